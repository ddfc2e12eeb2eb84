/*
 * Wraps the server's player_api.php requests in one singleton: three login routines check an
 * account and record the session, and the fetch routines load categories, streams, series, episode
 * lists, movie details and EPG data for screens to use. Each request is enqueued on Retrofit, so
 * its result arrives later in onResponse or onFailure and is passed to a MessageListener,
 * ListLoadListener, SelectionListener or EpisodeListener. The fetch routines read the username and
 * password from AppPrefs when they are called, so a login routine must have stored them first. A
 * 301 or 302 reply with a Location header makes each routine call itself again, using the part of
 * that header before "/player_api.php" as the new base URL. Shared state lives in AppPrefs,
 * UserSession, EnterActivity.status and the user database, and the login paths overwrite it.
 */
package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.velbevel.naturalplus.R
import com.google.gson.Gson
import com.zenvizo.xtreamproiptv.activities.AppActivity
import com.zenvizo.xtreamproiptv.activities.ImportActivity
import com.zenvizo.xtreamproiptv.activities.EnterActivity
import com.zenvizo.xtreamproiptv.callbacks.EpisodeListener
import com.zenvizo.xtreamproiptv.callbacks.ListLoadListener
import com.zenvizo.xtreamproiptv.callbacks.MessageListener
import com.zenvizo.xtreamproiptv.callbacks.SelectionListener
import com.zenvizo.xtreamproiptv.database.UserSession
import com.zenvizo.xtreamproiptv.database.AppPrefs
import com.zenvizo.xtreamproiptv.database.MultiUserDbHelper
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.EpgResponse
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.models.UserAuthModelClass
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles all Xtream API calls (Login, Category fetch, Stream info, Series, VOD, EPG, etc.).
 */
object XtreamApiClient {

    /**
     * Logs in again with a stored account row. When AppUtils reports a network, it shows the
     * loading dialog and hands the row to loginWithModel with an ImportRedirectCallback, which
     * later dismisses the dialog and either opens the import screen or shows the failure text.
     * With no network nothing happens at all: no dialog, no request and no message. isUpdate is
     * passed through unchanged; when it is true, loginWithModel skips every session and preference
     * write.
     */
    fun loginSavedUser(
        activity: Activity,
        multiUserDBModel: MultiUserDBModel,
        isUpdate: Boolean
    ) {
        // Only synchronous failures reach this catch, such as the network check or showDialog
        // throwing. loginWithModel catches its own setup errors and reports results through the
        // callback.
        try {
            if (AppUtils.isNetworkAvailable()) {
                LoadingDialog.showDialog(activity)
                // loginWithModel builds and enqueues the request itself. The dialog stays up until
                // the callback dismisses it on either outcome.
                loginWithModel(multiUserDBModel, isUpdate, ImportRedirectCallback(activity))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // showDialog may already have run when the exception is thrown, so the dialog is
            // dismissed here before the toast appears.
            LoadingDialog.dismissDialog()
            ToastUtils.INSTANCE.showErrorToastApp("Something went wrong, Please try again Please check Url")
        }
    }

    /** Opens the import screen after a successful saved-user login, or shows the error message. */
    private class ImportRedirectCallback(private val activity: Activity) : MessageListener {
        /**
         * loginWithModel calls this on success. By then it has written the session and prefs,
         * unless isUpdate was true, so the import screen starts from the new values.
         */
        override fun onDismissed() {
            LoadingDialog.dismissDialog()
            // The logged-in flag is set here as well, because loginWithModel sets it only for a
            // non-update login. An update login therefore also ends marked as logged in.
            UserSession.INSTANCE.userLogin = true
            val intent = Intent(activity, ImportActivity::class.java)
            // CLEAR_TASK together with NEW_TASK starts the import screen in a fresh task with
            // every earlier activity removed, so Back cannot return to the login screens.
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
            activity.finish()
        }

        /**
         * Every failure text arrives here. The dialog is dismissed in all cases, but a null or
         * empty message shows no toast.
         */
        override fun onMessage(message: String?) {
            LoadingDialog.dismissDialog()
            if (!message.isNullOrEmpty()) ToastUtils.INSTANCE.showErrorToastApp(message)
        }
    }

    /**
     * Logs in with a username, password and server address that the user typed. The address is
     * normalized, a Retrofit service is built on it and the login call is enqueued. The outcome
     * reaches loginCallBack as onDismissed on success or as onMessage with a text otherwise. When
     * isEdit is false, a successful login also records the account in the user database and writes
     * the session, the prefs and the server URL. When isEdit is true, the reply is only checked.
     * name is the profile label stored in the database row and in AppPrefs.name.
     */
    fun loginWithCredentials(
        context: Context,
        username: String?,
        password: String?,
        name: String?,
        url: String?,
        isEdit: Boolean,
        loginCallBack: MessageListener
    ) {
        try {
            // A null url becomes an empty string before normalizing. The normalized value is kept
            // as baseUrl and is reused below as the database row's protocol field, and as the
            // stored URL when the server reports none.
            val baseUrl = AppUtils.getNormalizedUrl(url ?: "")
            val apiService = RetrofitClient.INSTANCE.createApiService(baseUrl)
            // If createApiService returns null, the safe calls skip both login and enqueue. In
            // that case no request is made and loginCallBack is never called.
            val userAuthModelClassCall = apiService?.login(username, password)
            userAuthModelClassCall?.enqueue(object : Callback<UserAuthModelClass> {
                override fun onResponse(
                    call: Call<UserAuthModelClass>,
                    response: Response<UserAuthModelClass>
                ) {
                    // Holds the failure text for the shared onMessage call at the end. Every
                    // success or early-exit branch returns before reaching that call.
                    var msg = ""
                    // The user and server sections are read only from a 2xx reply with a parsed
                    // body. Other replies fall through to the 404, redirect and generic branches
                    // below.
                    if (response.isSuccessful &&
                        response.body() != null
                    ) {

                        val obj = response.body()!!.userInfo
                        val serverInfo = response.body()!!.serverInfo
                        // Authentication counts only when both sections are present and auth
                        // equals 1. Anything else, including a missing section, produces the
                        // wrong-credentials string resource.
                        if (serverInfo != null && obj != null && obj.auth == 1) {
                            // Only a status of "Active", in any letter case, is accepted. Any
                            // other status produces the account_expire text.
                            if (obj.status.equals("Active", ignoreCase = true)) {
                                // In edit mode this whole block is skipped. The stored session,
                                // prefs and database stay as they were, and only the validation
                                // result reaches the callback.
                                if (!isEdit) {
                                    UserSession.INSTANCE.userLogin = true

                                    // A different account was logged in: clear its cached state
                                    if (!obj.username.equals(AppPrefs.INSTANCE.username, ignoreCase = true)) {
                                        AppUtils.resetUserState()
                                        // The flag records whether the account changed: "yes"
                                        // after a switch, "no" when the same account logged in
                                        // again.
                                        EnterActivity.status = "yes"
                                        StreamDatabaseHelper(context).dropStreamTables()
                                        // The stream tables are dropped and AppPrefs is cleared
                                        // before any new value is written below. Clearing
                                        // afterwards would erase the new account's credentials and
                                        // URL.
                                        AppPrefs.INSTANCE.clearAll()
                                    } else {
                                        EnterActivity.status = "no"
                                    }

                                    // The row stores the username in url, the password in host,
                                    // the normalized base URL in protocol and the typed name in
                                    // username. loginWithModel reads the same fields back in this
                                    // layout, so the two routines must stay in step.
                                    val multiUserDBModel = MultiUserDBModel()
                                    multiUserDBModel.url = username ?: ""
                                    multiUserDBModel.host = password ?: ""
                                    multiUserDBModel.protocol = baseUrl
                                    multiUserDBModel.username = name ?: ""
                                    multiUserDBModel.profileName = "xtream code api"
                                    val dbHelper = MultiUserDbHelper(context)
                                    // The row is inserted only when userExists finds no match, and
                                    // its id is then read back. If the insert left no matching
                                    // row, UserSession.userId keeps its earlier value. An existing
                                    // row just supplies its id, so repeated logins do not add
                                    // duplicate rows.
                                    if (!dbHelper.userExists(multiUserDBModel)) {
                                        dbHelper.insertUser(multiUserDBModel)
                                        if (dbHelper.userExists(multiUserDBModel)) {
                                            UserSession.INSTANCE.userId =
                                                dbHelper.getUserId(multiUserDBModel)
                                        }
                                    } else {
                                        UserSession.INSTANCE.userId =
                                            dbHelper.getUserId(multiUserDBModel)
                                    }
                                    // A server section without a protocol is treated as plain
                                    // http.
                                    var serverProtocol = serverInfo.serverProtocol

                                    if (serverProtocol.isNullOrEmpty()) {
                                        serverProtocol = "http"
                                    }
                                    val serverUrl = serverInfo.url
                                    // This string is built before knowing whether the server sent
                                    // a url. It is used only in the branches below where serverUrl
                                    // is present.
                                    val baseUrl1 = "$serverProtocol://$serverUrl"
                                    val port = serverInfo.port

                                    // Without a server url the normalized typed base (which
                                    // already holds any typed port and the trailing "/") is kept.
                                    AppPrefs.INSTANCE.url = if (serverUrl.isNullOrEmpty()) baseUrl
                                        else if (port.isNullOrEmpty()) "$baseUrl1/" else "$baseUrl1:$port/"
                                    // The stored username and password are the ones the server
                                    // echoes back, not the typed ones. A null value from the
                                    // server is stored as an empty string.
                                    AppPrefs.INSTANCE.username = obj.username ?: ""
                                    AppPrefs.INSTANCE.password = obj.password ?: ""
                                    AppPrefs.INSTANCE.name = name ?: ""

                                    // The account's connection limit, status, active connection
                                    // count and expiry are copied into AppPrefs as received in the
                                    // reply.
                                    AppPrefs.INSTANCE.setMaxConnection(obj.maxConnection)
                                    AppPrefs.INSTANCE.setStatus(obj.status)
                                    AppPrefs.INSTANCE.setActiveConnection(obj.activeConnection)
                                    AppPrefs.INSTANCE.setExpDate(obj.expDate)
                                    AppUtils.resetUserStateQuietly()
                                    UserSession.INSTANCE.loginType = "xtream code api"
                                    // A trial value of "0", in any letter case, is stored as "No".
                                    // Any other value is stored as "yes".
                                    AppPrefs.INSTANCE.setIsTrail(
                                        if (obj.isTrial.equals("0", ignoreCase = true)) "No" else "yes")
                                    AppPrefs.INSTANCE.setCreatedAt(obj.createdAt)
                                }
                                // This check runs after the writes above and tests the url as
                                // typed, not the normalized or server-reported one. Only when
                                // AppSettings is in debug mode and AppUtils.matchesAnyHost rejects
                                // that url does the caller get "Invalid Server URL". In every
                                // other case an active, authenticated reply ends in onDismissed.
                                if (AppSettings.INSTANCE.isDebugMode() && !AppUtils.matchesAnyHost(url ?: "")) {
                                    loginCallBack.onMessage("Invalid Server URL")
                                } else {
                                    loginCallBack.onDismissed()
                                }
                                // Returning here skips the shared onMessage at the end of
                                // onResponse, so the caller receives exactly one outcome.
                                return
                            } else {
                                msg = context.getString(R.string.account_expire)
                            }
                        } else {
                            msg = context.getString(R.string.validation_un_pw_error)
                        }
                    } else if (response.code() == 404) {
                        // A 404 is reported as a bad server address and returns at once, skipping
                        // the shared message.
                        loginCallBack.onMessage("Invalid Server URL")
                        return
                    } else if (response.code() == 301 || response.code() == 302) {
                        // Retry against the redirected base URL (the part before /player_api.php)
                        val redirectUrl = response.raw().header("Location")
                        // A redirect without a Location header falls through to the fixed redirect
                        // error text.
                        if (redirectUrl != null) {
                            // Splitting at "/player_api.php" keeps the part before it. For a
                            // Location of "B/player_api.php?x=1", element 0 is "B", and a header
                            // without that text is used whole. From here on, the local url shadows
                            // the url parameter.
                            val url = redirectUrl.split("/player_api.php".toRegex(), 0).toTypedArray()
                            url[0].also {
                                // The redirected base is written to AppPrefs before the retry, in
                                // edit mode as well. A successful non-edit retry then replaces it
                                // with the URL built from the server section.
                                AppPrefs.INSTANCE.url = it
                            }
                            // The retry sends the username and password passed in, with the
                            // redirected base as the new url.
                            loginWithCredentials(
                                context, username,
                                password, name, url[0], isEdit, loginCallBack
                            )
                            // The retry delivers its own outcome to the same loginCallBack, so
                            // this call stops here without reporting anything.
                            return
                        } else {
                            msg = "ERROR Code 301 || 302: Network error occured! Please try again"
                        }
                    } else {
                        msg = "Something went wrong, Please try again"
                    }
                    loginCallBack.onMessage(msg)
                }

                // Transport failures arrive here. Throwable.toString() begins with the exception's
                // class name, so a host lookup failure (UnknownHostException) is reported as a bad
                // server address and any other failure as the generic retry text.
                override fun onFailure(call: Call<UserAuthModelClass>, t: Throwable) {
                    t.printStackTrace()
                    try {
                        val strError = t.toString()
                        if (strError.isNotEmpty() && strError.contains("java.net.UnknownHostException")) {
                            loginCallBack.onMessage("Invalid Server URL")
                        } else {
                            loginCallBack.onMessage("Something went wrong, Please try again")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        loginCallBack.onMessage("Something went wrong, Please try again")
                    }
                }
            })
        } catch (e: Exception) {
            // Covers exceptions thrown while normalizing the URL or building the service, before
            // anything is enqueued.
            e.printStackTrace()
            loginCallBack.onMessage("Something went wrong, Please try again")
        }
    }

    /**
     * Logs in again with a row from the user database, using the layout loginWithCredentials
     * writes: url holds the username, host the password and protocol the base URL. The reply rules
     * are the same as in loginWithCredentials. This routine takes its Context from
     * AppActivity.companion and its helper from MultiUserDbHelper.getInstance(), and it stores the
     * user and server details through AppPrefs.saveUserInfo and saveServerUrl. When isUpdate is
     * true, no session or preference writes happen. A redirect rewrites the model's protocol, so
     * the caller's object holds the new base afterwards.
     */
    fun loginWithModel(
        multiUserDBModel: MultiUserDBModel,
        isUpdate: Boolean,
        loginCallBack: MessageListener
    ) {
        try {
            val apiService = RetrofitClient.INSTANCE.createApiService(multiUserDBModel.protocol)
            // The model's url and host fields are sent as the username and password, matching the
            // way loginWithCredentials stores them.
            val userAuthModelClassCall = apiService?.login(multiUserDBModel.url, multiUserDBModel.host)
            userAuthModelClassCall?.enqueue(object : Callback<UserAuthModelClass> {
                override fun onResponse(
                    call: Call<UserAuthModelClass>,
                    response: Response<UserAuthModelClass>
                ) {
                    var msg = ""
                    if (response.isSuccessful &&
                        response.body() != null
                    ) {

                        val obj = response.body()!!.userInfo
                        val serverInfo = response.body()!!.serverInfo
                        // The acceptance rules are the same as in loginWithCredentials: both
                        // sections present, auth equal to 1, and then an "Active" status.
                        if (serverInfo != null && obj != null && obj.auth == 1) {
                            if (obj.status.equals("Active", ignoreCase = true)) {
                                // When isUpdate is true, everything up to the host check is
                                // skipped, so the session, prefs and database stay untouched.
                                if (!isUpdate) {
                                    UserSession.INSTANCE.userLogin = true
                                    // A different account was logged in: clear its cached state
                                    if (!obj.username.equals(AppPrefs.INSTANCE.username, ignoreCase = true)) {
                                        AppUtils.resetUserState()
                                        EnterActivity.status = "yes"
                                        // The application-wide context from AppActivity is used
                                        // here because this routine receives no Context of its
                                        // own.
                                        StreamDatabaseHelper(AppActivity.companion.context).dropStreamTables()
                                        // Cleared before the writes below, for the same reason as
                                        // in loginWithCredentials: clearing later would erase the
                                        // new account's values.
                                        AppPrefs.INSTANCE.clearAll()
                                    } else {
                                        EnterActivity.status = "no"
                                    }

                                    // The same model object is checked, inserted and looked up. A
                                    // protocol rewritten by an earlier redirect is therefore the
                                    // value that gets saved and matched.
                                    val dbHelper = MultiUserDbHelper.getInstance()
                                    if (!dbHelper.userExists(multiUserDBModel)) {
                                        dbHelper.insertUser(multiUserDBModel)
                                        if (dbHelper.userExists(multiUserDBModel)) {
                                            UserSession.INSTANCE.userId =
                                                dbHelper.getUserId(multiUserDBModel)
                                        }
                                    } else {
                                        UserSession.INSTANCE.userId =
                                            dbHelper.getUserId(multiUserDBModel)
                                    }
                                    AppPrefs.INSTANCE.saveUserInfo(obj)
                                    // saveServerUrl receives the model's protocol together with
                                    // the server section; this is the base this request was sent
                                    // to.
                                    AppPrefs.INSTANCE.saveServerUrl(serverInfo, multiUserDBModel.protocol)
                                    AppPrefs.INSTANCE.username = obj.username ?: ""
                                    AppPrefs.INSTANCE.password = obj.password ?: ""
                                    // AppPrefs.name comes from the model's username field, which
                                    // holds the profile name in this row layout.
                                    AppPrefs.INSTANCE.name = multiUserDBModel.username ?: ""
                                    AppUtils.resetUserStateQuietly()
                                    UserSession.INSTANCE.loginType = "xtream code api"
                                }
                                // In debug mode the model's protocol must pass
                                // AppUtils.matchesAnyDecodedHost, which is a different check from
                                // the one loginWithCredentials applies to its typed url. A base
                                // that fails is reported as "Invalid Server URL".
                                if (AppSettings.INSTANCE.isDebugMode() && !AppUtils.matchesAnyDecodedHost(multiUserDBModel.protocol ?: "")) {
                                    loginCallBack.onMessage("Invalid Server URL")
                                } else {
                                    loginCallBack.onDismissed()
                                }
                                return
                            } else {
                                // Strings come from AppUtils.getAppString because this routine has
                                // no Context parameter.
                                msg = AppUtils.getAppString(R.string.account_expire)
                            }
                        } else {
                            msg = AppUtils.getAppString(R.string.validation_un_pw_error)
                        }
                    } else if (response.code() == 404) {
                        loginCallBack.onMessage("Invalid Server URL")
                        return
                    } else if (response.code() == 301 || response.code() == 302) {
                        // Retry against the redirected base URL (the part before /player_api.php)
                        val redirectUrl = response.raw().header("Location")
                        if (redirectUrl != null) {
                            val url = redirectUrl.split("/player_api.php".toRegex(), 0).toTypedArray()
                            url[0].also {
                                AppPrefs.INSTANCE.url = it
                                // Writing the redirected base into the model makes the retry below
                                // use it, and it stays in the caller's object afterwards.
                                multiUserDBModel.protocol = it
                            }
                            // The retry reuses the same listener and isUpdate flag, so the caller
                            // sees a single outcome for the whole chain of redirects.
                            loginWithModel(multiUserDBModel, isUpdate, loginCallBack)
                            return
                        } else {
                            msg = "ERROR Code 301 || 302: Network error occured! Please try again"
                        }
                    } else {
                        msg = "Something went wrong, Please try again"
                    }
                    loginCallBack.onMessage(msg)
                }

                // Failures are mapped to messages the same way as in loginWithCredentials: a host
                // lookup failure becomes "Invalid Server URL" and anything else becomes the
                // generic retry text.
                override fun onFailure(call: Call<UserAuthModelClass>, t: Throwable) {
                    t.printStackTrace()
                    try {
                        val strError = t.toString()
                        if (strError.isNotEmpty() && strError.contains("java.net.UnknownHostException")) {
                            loginCallBack.onMessage("Invalid Server URL")
                        } else {
                            loginCallBack.onMessage("Something went wrong, Please try again")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        loginCallBack.onMessage("Something went wrong, Please try again")
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            loginCallBack.onMessage("Something went wrong, Please try again")
        }
    }

    /**
     * Logs in against a given base URL without touching the user database, UserSession.loginType,
     * EnterActivity.status or any cached data. An active, authenticated reply sets
     * UserSession.userLogin, stores the server URL, the echoed credentials and the account details
     * in AppPrefs, and then calls onDismissed, because this routine has no debug-mode host check.
     * The url goes to createApiService as passed, without the normalizing step
     * loginWithCredentials applies.
     */
    fun loginWithUrl(
        context: Context,
        un: String?,
        pw: String?,
        url: String?,
        loginCallBack: MessageListener
    ) {
        try {
            val apiService = RetrofitClient.INSTANCE.createApiService(url)
            // un and pw are sent unchanged, and they are sent again unchanged on any redirect
            // retry.
            val userAuthModelClassCall = apiService?.login(un, pw)
            userAuthModelClassCall?.enqueue(object : Callback<UserAuthModelClass> {

                override fun onResponse(
                    call: Call<UserAuthModelClass>,
                    response: Response<UserAuthModelClass>
                ) {
                    var msg = ""
                    if (response.isSuccessful &&
                        response.body() != null
                    ) {

                        val obj = response.body()!!.userInfo
                        val serverInfo = response.body()!!.serverInfo
                        if (serverInfo != null && obj != null && obj.auth == 1) {
                            if (obj.status.equals("Active", ignoreCase = true)) {
                                // No edit flag exists here, so every successful reply writes the
                                // session and prefs below.
                                UserSession.INSTANCE.userLogin = true


                                var serverProtocol = serverInfo.serverProtocol

                                // A missing or empty protocol defaults to http, as in the other
                                // login routines.
                                if (serverProtocol.isNullOrEmpty()) {
                                    serverProtocol = "http"
                                }
                                val serverUrl = serverInfo.url
                                // When the server sends no url, the passed url becomes the base
                                // and is stored exactly as given, with no port and no trailing "/"
                                // added.
                                val baseUrl = if (serverUrl.isNullOrEmpty()) {
                                    url ?: ""
                                } else {
                                    "$serverProtocol://$serverUrl"
                                }
                                val port = serverInfo.port

                                AppPrefs.INSTANCE.url = if (serverUrl.isNullOrEmpty()) baseUrl
                                    else if (port.isNullOrEmpty()) "$baseUrl/" else "$baseUrl:$port/"
                                AppPrefs.INSTANCE.username = obj.username ?: ""
                                AppPrefs.INSTANCE.password = obj.password ?: ""

                                AppPrefs.INSTANCE.setMaxConnection(obj.maxConnection)
                                AppPrefs.INSTANCE.setStatus(obj.status)
                                AppPrefs.INSTANCE.setActiveConnection(obj.activeConnection)
                                AppPrefs.INSTANCE.setExpDate(obj.expDate)

                                // A trial value of "0" is stored as "No" and any other value as
                                // "yes", as in loginWithCredentials.
                                AppPrefs.INSTANCE.setIsTrail(
                                    if (obj.isTrial.equals("0", ignoreCase = true)) "No" else "yes")
                                AppPrefs.INSTANCE.setCreatedAt(obj.createdAt)
                                // All writes above are done before this call, so the caller can
                                // read the new values from AppPrefs inside onDismissed.
                                loginCallBack.onDismissed()
                                return
                            } else {
                                msg = context.getString(R.string.account_expire)
                            }
                        } else {
                            msg = context.getString(R.string.validation_un_pw_error)
                        }
                    } else if (response.code() == 404) {
                        loginCallBack.onMessage("Invalid Server URL")
                        return
                    } else if (response.code() == 301 || response.code() == 302) {
                        // Retry against the redirected base URL (the part before /player_api.php)
                        val redirectUrl = response.raw().header("Location")
                        if (redirectUrl != null) {
                            // The part of the Location header before "/player_api.php" becomes the
                            // new base; a header without that text is used whole.
                            val url = redirectUrl.split("/player_api.php".toRegex(), 0).toTypedArray()
                            url[0].also {
                                AppPrefs.INSTANCE.url = it
                            }
                            // The retry keeps the same credentials and listener and targets the
                            // redirected base.
                            loginWithUrl(context, un, pw, url[0], loginCallBack)
                            return
                        } else {
                            msg = "ERROR Code 301 || 302: Network error occured! Please try again"
                        }
                    } else {
                        msg = "Something went wrong, Please try again"
                    }
                    loginCallBack.onMessage(msg)
                }

                // A host lookup failure is reported as "Invalid Server URL"; every other transport
                // failure gets the generic retry text.
                override fun onFailure(call: Call<UserAuthModelClass>, t: Throwable) {
                    t.printStackTrace()
                    try {
                        val strError = t.toString()
                        if (strError.isNotEmpty() && strError.contains("java.net.UnknownHostException")) {
                            loginCallBack.onMessage("Invalid Server URL")
                        } else {
                            loginCallBack.onMessage("Something went wrong, Please try again")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        loginCallBack.onMessage("Something went wrong, Please try again")
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            loginCallBack.onMessage("Something went wrong, Please try again")
        }
    }

    // -------- Category, Streams, Series Info, EPG etc --------

    fun fetchCategories(url: String?, callBack: ListLoadListener?, serverType: String) {
        // Loads the category list of kind serverType from the given base URL, using the
        // credentials stored in AppPrefs. A 2xx reply with a body goes to onCategoriesLoaded, and
        // the other outcomes go to onFailure. Both carry serverType, so one listener can tell
        // several category requests apart.
        try {
            val retrofit = RetrofitClient.INSTANCE.createRetrofit(url)
            val retrofitAPI = retrofit.create(ApiService::class.java)
            // The credentials are read from AppPrefs now, so a login routine must have stored them
            // before this call.
            val call = retrofitAPI.getCategories(
                AppPrefs.INSTANCE.username,
                AppPrefs.INSTANCE.password,
                serverType
            )
            // If the service returns no call, nothing is enqueued and callBack is never invoked.
            call?.enqueue(object : Callback<ArrayList<CategoryModel>> {
                override fun onResponse(
                    call: Call<ArrayList<CategoryModel>>,
                    response: Response<ArrayList<CategoryModel>>
                ) {
                    if (response.isSuccessful &&
                        response.body() != null
                    ) {
                        // The body is non-null here because of the check above. When callBack
                        // itself is null, the loaded list is dropped.
                        callBack?.onCategoriesLoaded(response.body(), serverType)
                    } else if (response.code() == 301 || response.code() == 302) {
                        val redirectUrl = response.raw().header("Location")
                        if (redirectUrl != null) {
                            // This routine uses the String overload of split, which matches
                            // "/player_api.php" literally; the login routines use a Regex.
                            val split = redirectUrl.split("/player_api.php").toTypedArray()
                            fetchCategories(split[0], callBack, serverType)
                        } else {
                            // A redirect without a Location header is reported as a failure with
                            // the same serverType tag.
                            callBack?.onFailure(serverType)
                        }
                    } else {
                        callBack?.onFailure(serverType)
                    }
                }

                override fun onFailure(call: Call<ArrayList<CategoryModel>>, t: Throwable) {
                    callBack?.onFailure(serverType)
                }
            })
        } catch (e: Exception) {
            // Setup exceptions, such as an invalid base URL, are reported through the same
            // onFailure path as network errors.
            callBack?.onFailure(serverType)
        }
    }

    fun fetchStreams(url: String?, callBack: ListLoadListener?, fetchType: String) {
        // Loads the stream list for the action fetchType with the stored credentials. The list
        // goes unchanged to onItemsLoaded, tagged with fetchType. Redirects and failures are
        // handled as in fetchCategories.
        try {
            val retrofit = RetrofitClient.INSTANCE.createRetrofit(url)
            val retrofitAPI = retrofit.create(ApiService::class.java)
            // fetchType is sent as the request's action argument and is also the tag passed to
            // every callback.
            val call = retrofitAPI.getStreams(
                AppPrefs.INSTANCE.username,
                AppPrefs.INSTANCE.password,
                fetchType
            )

            call?.enqueue(object : Callback<ArrayList<StreamDataModel>> {
                override fun onResponse(
                    call: Call<ArrayList<StreamDataModel>>,
                    response: Response<ArrayList<StreamDataModel>>
                ) {
                    if (response.isSuccessful &&
                        response.body() != null
                    ) {
                        callBack?.onItemsLoaded(response.body(), fetchType)
                    } else if (response.code() == 301 || response.code() == 302) {
                        val redirectUrl = response.raw().header("Location")
                        if (redirectUrl != null) {
                            val split = redirectUrl.split("/player_api.php").toTypedArray()
                            // The retry keeps callBack and fetchType and changes only the base
                            // URL.
                            fetchStreams(split[0], callBack, fetchType)
                        } else {
                            callBack?.onFailure(fetchType)
                        }
                    } else {
                        callBack?.onFailure(fetchType)
                    }
                }

                override fun onFailure(call: Call<ArrayList<StreamDataModel>>, t: Throwable) {
                    // Transport failures are not logged here; the listener receives only the
                    // fetchType tag.
                    callBack?.onFailure(fetchType)
                }
            })
        } catch (e: Exception) {
            callBack?.onFailure(fetchType)
        }
    }

    fun fetchSimpleDataTable(url: String?, streamId: String?, callBack: SelectionListener) {
        // Requests the "get_simple_data_table" EPG data for one stream through postStreamInfo and
        // passes the parsed EpgResponse to onSelected. A reply that is neither 2xx nor a redirect,
        // a transport failure or a setup exception calls onEmpty.
        try {
            val retrofit = RetrofitClient.INSTANCE.createRetrofit(url)
            val retrofitAPI = retrofit.create(ApiService::class.java)
            val call = retrofitAPI.postStreamInfo(
                AppPrefs.INSTANCE.username,
                AppPrefs.INSTANCE.password,
                "get_simple_data_table", streamId
            )
            call?.enqueue(object : Callback<EpgResponse> {
                override fun onResponse(call: Call<EpgResponse>, response: Response<EpgResponse>) {
                    if (response.isSuccessful &&
                        response.body() != null
                    ) {
                        // The non-null assertion holds because of the body check just above.
                        callBack.onSelected(response.body()!!)
                    } else if (response.code() == 301 || response.code() == 302) {
                        val redirectUrl = response.raw().header("Location")
                        if (redirectUrl != null) {
                            val split = redirectUrl.split("/player_api.php").toTypedArray()
                            // The retry keeps streamId and callBack and changes only the base URL.
                            fetchSimpleDataTable(split[0], streamId, callBack)
                        }
                    } else {
                        callBack.onEmpty()
                    }
                }

                override fun onFailure(call: Call<EpgResponse>, t: Throwable) {
                    callBack.onEmpty()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            callBack.onEmpty()
        }
    }

    fun fetchShortEpg(url: String?, streamId: String?, limit: Boolean, callBack: SelectionListener) {
        // Fetches the "get_short_epg" listing for one stream. limit chooses between two service
        // methods: getStreamInfoWithLimit, which also receives 0 as its last argument, and
        // getStreamInfo, which has no such argument.
        try {
            val retrofit = RetrofitClient.INSTANCE.createRetrofit(url)
            val retrofitAPI = retrofit.create(ApiService::class.java)
            var call: Call<EpgResponse>? = null
            if (limit) {
                call =
                    retrofitAPI?.getStreamInfoWithLimit(AppPrefs.INSTANCE.username, AppPrefs.INSTANCE.password, "get_short_epg", streamId,0)
            } else {
                call = retrofitAPI?.getStreamInfo(AppPrefs.INSTANCE.username, AppPrefs.INSTANCE.password, "get_short_epg", streamId)
            }
            call?.enqueue(object : Callback<EpgResponse> {
                override fun onResponse(call: Call<EpgResponse>, response: Response<EpgResponse>) {
                    if (response.isSuccessful &&
                        response.body() != null
                    ) {
                        // The 2xx check above guarantees the body passed to onSelected is not
                        // null.
                        callBack.onSelected(response.body())
                    } else if (response.code() == 301 || response.code() == 302) {
                        val redirectUrl = response.raw().header("Location")
                        if (redirectUrl != null) {
                            val split = redirectUrl.split("/player_api.php").toTypedArray()
                            // The retry keeps the same limit choice, so it calls the same service
                            // method against the new base.
                            fetchShortEpg(split[0], streamId, limit, callBack)
                        } else {
                            callBack.onEmpty()
                        }
                    } else {
                        callBack.onEmpty()
                    }
                }

                override fun onFailure(call: Call<EpgResponse>, t: Throwable) {
                    // The throwable is logged, and the listener then learns only that no data came
                    // back.
                    t.printStackTrace()
                    callBack.onEmpty()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            callBack.onEmpty()
        }
    }

    /**
     * Loads the episode list of one series with the "get_series_info" action and turns each
     * episode object into an EpisodeSeasonModel. The reply is first read with "episodes" as an
     * object keyed by season, each key holding an array. If anything in that first pass throws, a
     * second pass reads "episodes" as an array of arrays. The list goes to onEpisodesLoaded, and
     * the failures shown call onEpisodeError with a message. useCache controls whether the first
     * pass saves the list to CacheManager.
     */
    fun fetchSeriesInfo(
        seriesId: String,
        url: String?,
        categoryId: String?,
        useCache: Boolean = true,
        listener: EpisodeListener?
    ) {
        try {
            // One list is created per call and filled by whichever parse pass runs. A redirect
            // retry starts a new call with its own list.
            val episodeSeasonModels = ArrayList<EpisodeSeasonModel>()
            val retrofit = RetrofitClient.INSTANCE.createRetrofit(url)
            val retrofitAPI = retrofit.create(ApiService::class.java)
            val call = retrofitAPI.getSeriesDetails(
                AppPrefs.INSTANCE.username,
                AppPrefs.INSTANCE.password,
                "get_series_info",
                seriesId
            )
            call?.enqueue(object : retrofit2.Callback<com.google.gson.JsonObject> {
                override fun onResponse(
                    call: Call<com.google.gson.JsonObject>,
                    response: Response<com.google.gson.JsonObject>
                ) {
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            val gson = Gson()
                            val stringBuilder = StringBuilder()
                            // The Gson tree is serialized back to text so that org.json can walk
                            // it; the Gson JsonObject itself is never read field by field.
                            stringBuilder.append(gson.toJson(response.body()))
                            val `object` = stringBuilder.toString()
                            try {
                                val jsonObject1 = JSONObject(`object`)
                                // A reply without an "episodes" key reports the no_data_found
                                // string.
                                if (jsonObject1.has("episodes")) {
                                    // getJSONObject throws when "episodes" is an array. That sends
                                    // control to the catch below, which holds the array-of-arrays
                                    // pass.
                                    val object1 = jsonObject1.getJSONObject("episodes")
                                    if (object1 != null) {
                                        val seasonName = object1.keys()
                                        while (seasonName.hasNext()){
                                            val sessonNumber = seasonName.next()
                                            // Is the value for that key an array?
                                            if (object1.get(sessonNumber) is JSONArray) {
                                                // Season keys whose value is not an array are
                                                // skipped and add nothing. The array is rebuilt from
                                                // its own text before it is walked.
                                                val array = JSONArray(object1.get(sessonNumber).toString())
                                                for (j in 0 until array.length()){
                                                    val obj = array.getJSONObject(j)
                                                    val episodeSeasonModel = EpisodeSeasonModel()
                                                    // In this pass, backdropPath holds the categoryId
                                                    // argument and added holds seriesId. Readers of
                                                    // these models must expect those ids in these two
                                                    // fields.
                                                    episodeSeasonModel.backdropPath = categoryId
                                                    episodeSeasonModel.added = seriesId

                                                    // Each field is set only when its key is present, so
                                                    // missing keys leave the model's defaults. getInt
                                                    // throws if "id" or "season" cannot be read as a
                                                    // number, and that abandons this pass for the
                                                    // fallback.
                                                    if (obj.has("id")) {
                                                        episodeSeasonModel.episodeId = obj.getInt("id")
                                                    }

                                                    if (obj.has("title")) {
                                                        episodeSeasonModel.title = obj.getString("title")
                                                    }

                                                    if (obj.has("container_extension")) {
                                                        episodeSeasonModel.containerExtension =
                                                            obj.getString("container_extension")
                                                    }

                                                    if (obj.has("season")) {
                                                        episodeSeasonModel.season = obj.getInt("season")
                                                    }
                                                    if (obj.has("info")) {
                                                        // optJSONObject returns null for an info value that
                                                        // is not an object, so such a value is skipped
                                                        // instead of throwing.
                                                        val seasonInfo = obj.optJSONObject("info")
                                                        if (seasonInfo != null) {
                                                            if (seasonInfo.has("movie_image")) {
                                                                // getString turns numeric values into text, so a
                                                                // numeric rating or duration is still stored as a
                                                                // string.
                                                                episodeSeasonModel.movieImage =
                                                                    seasonInfo.getString("movie_image")
                                                            }

                                                            if (seasonInfo.has("plot")) {
                                                                episodeSeasonModel.plot =
                                                                    seasonInfo.getString("plot")
                                                            }
                                                            if (seasonInfo.has("releasedate")) {
                                                                episodeSeasonModel.releaseDate =
                                                                    seasonInfo.getString("releasedate")
                                                            }
                                                            if (seasonInfo.has("rating")) {
                                                                episodeSeasonModel.rating =
                                                                    seasonInfo.getString("rating")
                                                            }
                                                            if (seasonInfo.has("name")) {
                                                                episodeSeasonModel.name =
                                                                    seasonInfo.getString("name")
                                                            }
                                                            if (seasonInfo.has("duration")) {
                                                                episodeSeasonModel.duration =
                                                                    seasonInfo.getString("duration")
                                                            }
                                                        }
                                                    }
                                                    episodeSeasonModels.add(episodeSeasonModel)
                                                }
                                            }
                                        }
                                        // Cache the parsed episodes
                                        if (useCache) {
                                            // The cache instance may be null; in that case nothing
                                            // is cached, but the listener still receives the list.
                                            val cacheManager = CacheManager.ContentCache.instance
                                            cacheManager?.saveEpisodes(episodeSeasonModels)
                                        }
                                        // An "episodes" object with no array values delivers an
                                        // empty list here, not an error.
                                        listener?.onEpisodesLoaded(episodeSeasonModels)


                                    }

                                } else {
                                    listener?.onEpisodeError(AppActivity.companion.context.getString(R.string.no_data_found))
                                }
                            } catch (e: Exception) {
                                // Fallback: "episodes" is an array of per-season arrays
                                try {
                                    // The fallback re-parses the same text. If "episodes" is not
                                    // an array either, getJSONArray throws and the listener gets
                                    // no_data_found.
                                    val jsonArray =
                                        JSONObject(`object`).getJSONArray("episodes")
                                    if (jsonArray != null) {
                                        for (j in 0 until jsonArray.length()) {
                                            // Each element is re-parsed as an array from its text.
                                            // An element that is not an array throws and ends the
                                            // whole pass with the error message.
                                            val nestedArray =
                                                JSONArray(jsonArray.get(j).toString())
                                            for (i in 0 until nestedArray.length()) {
                                                val obj = nestedArray.getJSONObject(i)
                                                val episodeSeasonModel =
                                                    EpisodeSeasonModel()
                                                // Unlike the first pass, added comes from the
                                                // episode's own "added" key, and seriesId is not
                                                // stored.
                                                episodeSeasonModel.backdropPath =
                                                    categoryId

                                                if (obj.has("id")) {
                                                    episodeSeasonModel.episodeId =
                                                        obj.getInt("id")
                                                }

                                                if (obj.has("title")) {
                                                    episodeSeasonModel.title =
                                                        obj.getString("title")
                                                }

                                                if (obj.has("container_extension")) {
                                                    episodeSeasonModel.containerExtension =
                                                        obj.getString("container_extension")
                                                }


                                                if (obj.has("added")) {
                                                    episodeSeasonModel.added =
                                                        obj.getString("added")
                                                }

                                                if (obj.has("season")) {
                                                    episodeSeasonModel.season =
                                                        obj.getInt("season")
                                                }
                                                if (obj.has("info")) {
                                                    // As in the first pass, an info value that is not an
                                                    // object is skipped rather than failing the episode.
                                                    val seasonInfo =
                                                        obj.optJSONObject("info")
                                                    if (seasonInfo != null) {
                                                        if (seasonInfo.has("movie_image")) {
                                                            episodeSeasonModel.movieImage =
                                                                seasonInfo.getString("movie_image")
                                                        }

                                                        if (seasonInfo.has("plot")) {
                                                            episodeSeasonModel.plot =
                                                                seasonInfo.getString("plot")
                                                        }
                                                        if (seasonInfo.has("releasedate")) {
                                                            episodeSeasonModel.releaseDate =
                                                                seasonInfo.getString("releasedate")
                                                        }
                                                        if (seasonInfo.has("rating")) {
                                                            episodeSeasonModel.rating =
                                                                seasonInfo.getString("rating")
                                                        }
                                                        if (seasonInfo.has("name")) {
                                                            episodeSeasonModel.name =
                                                                seasonInfo.getString("name")
                                                        }
                                                        if (seasonInfo.has("duration")) {
                                                            episodeSeasonModel.duration =
                                                                seasonInfo.getString("duration")
                                                        }
                                                    }
                                                }
                                                episodeSeasonModels.add(
                                                    episodeSeasonModel
                                                )
                                            }
                                        }
                                        // Cache the parsed episodes
                                        val cacheManager =
                                            CacheManager.ContentCache.instance
                                        // The list is saved to the content cache when an instance
                                        // exists and is then handed to the listener.
                                        cacheManager?.saveEpisodes(episodeSeasonModels)
                                        listener?.onEpisodesLoaded(episodeSeasonModels)

                                    }
                                } catch (err: Exception) {
                                    // Reached when both parse passes fail; the listener receives
                                    // the localized no-data text.
                                    listener?.onEpisodeError(AppActivity.companion.context.getString(R.string.no_data_found))
                                }
                            }
                        } else {
                            // A 2xx reply with no body is treated the same as a reply without
                            // episodes.
                            listener?.onEpisodeError(AppActivity.companion.context.getString(R.string.no_data_found))
                        }
                    } else {
                        if (response.code() == 301 || response.code() == 302) {
                            val redirectUrl = response.raw().header("Location")
                            if (redirectUrl != null) {
                                val split = redirectUrl.split("/player_api.php").toTypedArray()
                                // The retry carries categoryId, useCache and listener forward
                                // unchanged.
                                fetchSeriesInfo(seriesId, split[0], categoryId, useCache, listener)
                            } else {
                                listener?.onEpisodeError("Something went wrong, Please try again")
                            }
                        } else {
                            // Any other non-2xx code is reported with the network error text.
                            listener?.onEpisodeError("Network error occured! Please try again")
                        }
                    }
                }

                override fun onFailure(call: Call<com.google.gson.JsonObject>, t: Throwable) {
                    // Transport failures produce the generic retry text, without logging.
                    listener?.onEpisodeError("Something went wrong, Please try again")
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            listener?.onEpisodeError("Something went wrong, Please try again")
        }
    }

    /**
     * Loads the detail record of one movie with "get_vod_info" for models.streamId and delivers it
     * to onItemsLoaded as a one-element list tagged with fetchType. The reply's "info" object is
     * mapped onto a StreamDataModel. Identity and listing fields are then copied over from models,
     * the list item being shown. A missing or non-object "info", a JSON error, a redirect without
     * Location, any other non-2xx code and a transport failure each call onFailure with fetchType.
     */
    fun fetchVodInfo(
        models: StreamDataModel, url: String?,
        fetchType: String, callBack: ListLoadListener
    ) {
        try {
            val retrofit = RetrofitClient.INSTANCE.createRetrofit(url)
            val retrofitAPI = retrofit.create(ApiService::class.java)
            val call = retrofitAPI.getVodInfo(
                AppPrefs.INSTANCE.username,
                AppPrefs.INSTANCE.password,
                "get_vod_info", models.streamId
            )
            call?.enqueue(object : Callback<com.google.gson.JsonObject> {
                override fun onResponse(call: Call<com.google.gson.JsonObject>, response: Response<com.google.gson.JsonObject>) {
                    if (response.isSuccessful &&
                        response.body() != null
                    ) {
                        val gson = Gson()
                        val stringBuilder = StringBuilder()
                        stringBuilder.append(gson.toJson(response.body()))
                        // Declared outside the try so the log line below can print it. It stays
                        // null when the text fails to parse.
                        var jsonObject: JSONObject? = null

                        try {
                            jsonObject = JSONObject(stringBuilder.toString())
                            // A reply without an "info" key is treated as a failure and falls
                            // through to onFailure.
                            if (jsonObject.has("info")) {
                                val object1 = jsonObject.optJSONObject("info")
                                if (object1 != null) {
                                    var streamDataModels: StreamDataModel
                                    try {
                                        // Gson maps the info object using the model's own field
                                        // keys. If the mapping throws, the catch below builds the
                                        // model by hand from the known keys.
                                        streamDataModels = gson.fromJson<StreamDataModel>(object1.toString(), StreamDataModel::class.java)
                                        // The model's Gson key is "releaseDate"; get_vod_info sends "releasedate".
                                        if (streamDataModels.releaseDate.isNullOrEmpty() && object1.has("releasedate")) streamDataModels.releaseDate = object1.getString("releasedate")
                                    } catch (e2: Exception) {
                                        e2.printStackTrace()

                                        // In the manual fallback, each field is set only when its
                                        // key exists. getString turns numbers into text, so
                                        // numeric ratings and durations are kept as strings.
                                        val streamDataModel = StreamDataModel()
                                        if (object1.has("genre")) {
                                            streamDataModel.genre = object1.getString("genre")
                                        }

                                        if (object1.has("description")) {
                                            streamDataModel.description = object1.getString("description")
                                        }
                                        if (object1.has("plot")) {
                                            streamDataModel.plot = object1.getString("plot")
                                        }

                                        if (object1.has("youtube_trailer")) {
                                            streamDataModel.youtubeTrailer =
                                                object1.getString("youtube_trailer")
                                        }

                                        if (object1.has("director")) {
                                            streamDataModel.director =
                                                object1.getString("director")
                                        }

                                        if (object1.has("plot")) {
                                            streamDataModel.plot =
                                                object1.getString("plot")
                                        }

                                        if (object1.has("cast")) {
                                            streamDataModel.cast = object1.getString("cast")
                                        }

                                        if (object1.has("rating")) {
                                            streamDataModel.rating =
                                                object1.getString("rating")
                                        }

                                        if (object1.has("releasedate")) {
                                            streamDataModel.releaseDate =
                                                object1.getString("releasedate")
                                        }
                                        if (object1.has("duration")) {
                                            streamDataModel.duration = object1.getString("duration")
                                        }

                                        if (object1.has("movie_image")) {
                                            streamDataModel.movieImage = object1.getString("movie_image")
                                        }

                                        if (object1.has("genre")) {
                                            streamDataModel.genre =
                                                object1.getString("genre")
                                        }

                                        if (object1.has("cover_big")) {
                                            streamDataModel.coverBig = object1.getString("cover_big")
                                        }

                                        if (object1.has("actors")) {
                                            streamDataModel.actors =
                                                object1.getString("actors")
                                        }

                                        if (object1.has("youtube_trailer")) {
                                            streamDataModel.youtubeTrailer =
                                                object1.getString("youtube_trailer")
                                        }
                                        streamDataModels = streamDataModel
                                    }
                                    // These fields are always taken from models, overwriting
                                    // anything "info" supplied. The detail record therefore keeps
                                    // the list item's id, name, icon, number, category, container
                                    // and added value, and its streamType is fixed to "movie".
                                    streamDataModels.streamType = "movie"
                                    streamDataModels.categoryId = models.categoryId
                                    streamDataModels.containerExtension = models.containerExtension
                                    streamDataModels.added = models.added

                                    streamDataModels.name = models.name
                                    streamDataModels.streamIcon = models.streamIcon
                                    streamDataModels.num = models.num
                                    streamDataModels.streamId = models.streamId

                                    // A rating from "info" wins; the list item's rating is used
                                    // only when "info" gave none or an empty one.
                                    if (streamDataModels.rating.isNullOrEmpty()) {
                                        streamDataModels.rating = models.rating
                                    }

                                    // backdrop_path may arrive as an object, an array or a plain
                                    // value. If reading it fails, the error is logged and the
                                    // model keeps whatever backdropPath Gson had set.
                                    try {
                                        if (object1.has("backdrop_path")) {
                                            var strBack = ""
                                            val jsonObject2 = object1.optJSONObject("backdrop_path")
                                            if (jsonObject2 != null) {
                                                // An object backdrop is joined from its values.
                                                strBack = jsonObject2.keys().asSequence().joinToString(",") { jsonObject2.getString(it) }
                                                // The values are joined in the order keys() yields
                                                // them. For example, {"0":"a","1":"b"} gives "a,b"
                                                // when the keys come in that order.
                                                streamDataModels.backdropPath = strBack
                                            } else {
                                                val jsonArray1 = object1.optJSONArray("backdrop_path")
                                                if (jsonArray1 != null) {
                                                    // An array backdrop is joined with commas. For
                                                    // example, ["a","b","c"] is stored as "a,b,c" in
                                                    // backdropPath.
                                                    for (l in 0 until jsonArray1.length()) {
                                                        // A comma follows every element except the last. A
                                                        // one-element array gives just that element, and an
                                                        // empty array gives an empty string.
                                                        if (l == jsonArray1.length() - 1) {
                                                            strBack += jsonArray1.get(l)
                                                        } else {
                                                            strBack += jsonArray1.get(l)
                                                            strBack += ","
                                                        }
                                                    }
                                                    streamDataModels.backdropPath = strBack
                                                } else {
                                                    // Any other value, such as a plain string, is stored
                                                    // as returned by getString.
                                                    if (object1.has("backdrop_path")) {
                                                        streamDataModels.backdropPath =
                                                            object1.getString("backdrop_path")
                                                    }
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                    // The single record is wrapped in a list because onItemsLoaded
                                    // receives lists, as it does in fetchStreams.
                                    val tempList = ArrayList<StreamDataModel>()
                                    tempList.add(streamDataModels)

                                    callBack.onItemsLoaded(tempList, fetchType)
                                } else {
                                    // An "info" value that is not an object counts as a failure.
                                    callBack.onFailure(fetchType)
                                }
                            } else {
                                callBack.onFailure(fetchType)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            // Only JSONException is caught here, and it is reported as a failure
                            // with the fetchType tag.
                            callBack.onFailure(fetchType)
                        }

                        // Logs the parsed object, or null after a parse failure, after the
                        // callback has already run.
                        Log.i("Commonapi", "json object" + jsonObject)

                    } else if (response.code() == 301 || response.code() == 302) {
                        val redirectUrl = response.raw().header("Location")
                        if (redirectUrl != null) {
                            val split = redirectUrl.split("/player_api.php").toTypedArray()
                            // The retry keeps models, fetchType and callBack and changes only the
                            // base URL.
                            fetchVodInfo(models, split[0], fetchType, callBack)
                        } else {
                            callBack.onFailure(fetchType)
                        }
                    } else {
                        callBack.onFailure(fetchType)
                    }
                }

                override fun onFailure(call: Call<com.google.gson.JsonObject>, t: Throwable) {
                    t.printStackTrace()
                    callBack.onFailure(fetchType)
                }
            })
        } catch (e: Exception) {
            callBack.onFailure(fetchType)
        }
    }

    /**
     * Loads every series with the "get_series" action and turns each array element into a
     * StreamDataModel, using Gson first and building the model by hand when Gson throws. The whole
     * list is delivered in one onItemsLoaded call tagged with fetchType. An exception while
     * walking the array discards all items and calls onFailure instead.
     */
    fun fetchSeries(url: String?, callBack: ListLoadListener, fetchType: String) {
        try {
            val retrofit = RetrofitClient.INSTANCE.createRetrofit(url)
            val retrofitAPI = retrofit.create(ApiService::class.java)
            // Only the credentials and the action are sent; there is no category argument.
            val call = retrofitAPI.getDetails(
                AppPrefs.INSTANCE.username,
                AppPrefs.INSTANCE.password,
                "get_series"
            )
            call?.enqueue(object : Callback<com.google.gson.JsonArray> {
                override fun onResponse(call: Call<com.google.gson.JsonArray>, response: Response<com.google.gson.JsonArray>) {
                    if (response.isSuccessful &&
                        response.body() != null
                    ) {
                        val gson = Gson()
                        // The Gson array is serialized back to text so that org.json can walk it
                        // element by element.
                        val json = gson.toJson(response.body())
                        val streamModels = ArrayList<StreamDataModel>()
                        try {
                            val jsonArray = JSONArray(json)
                            for (i in 0 until jsonArray.length()) {
                                val item = jsonArray.getJSONObject(i)
                                var streamCategory: StreamDataModel
                                try {
                                    // Gson maps each element by the model's own keys. An element
                                    // that Gson cannot map is rebuilt by hand below instead of
                                    // being dropped.
                                    streamCategory = gson.fromJson<StreamDataModel>(item.toString(), StreamDataModel::class.java)
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()

                                    // The manual model sets only fields whose keys exist, reading
                                    // each with getString.
                                    val streamDataModel = StreamDataModel()

                                    if (item.has("genre")) {
                                        streamDataModel.genre = item.getString("genre")
                                    }

                                    if (item.has("description")) {
                                        streamDataModel.description = item.getString("description")
                                    }
                                    if (item.has("plot")) {
                                        streamDataModel.plot = item.getString("plot")
                                    }

                                    if (item.has("youtube_trailer")) {
                                        streamDataModel.youtubeTrailer =
                                            item.getString("youtube_trailer")
                                    }

                                    if (item.has("director")) {
                                        streamDataModel.director = item.getString("director")
                                    }

                                    if (item.has("plot")) {
                                        streamDataModel.plot = item.getString("plot")
                                    }

                                    if (item.has("cast")) {
                                        streamDataModel.cast = item.getString("cast")
                                    }

                                    if (item.has("rating")) {
                                        streamDataModel.rating = item.getString("rating")
                                    }

                                    if (item.has("releasedate")) {
                                        streamDataModel.releaseDate = item.getString("releasedate")
                                    }
                                    if (item.has("duration")) {
                                        streamDataModel.duration = item.getString("duration")
                                    }

                                    if (item.has("movie_image")) {
                                        streamDataModel.movieImage = item.getString("movie_image")
                                    }

                                    if (item.has("genre")) {
                                        streamDataModel.genre = item.getString("genre")
                                    }
                                    if (item.has("cover_big")) {
                                        streamDataModel.coverBig = item.getString("cover_big")
                                    }

                                    if (item.has("actors")) {
                                        streamDataModel.actors = item.getString("actors")
                                    }

                                    if (item.has("youtube_trailer")) {
                                        streamDataModel.youtubeTrailer =
                                            item.getString("youtube_trailer")
                                    }
                                    streamCategory = streamDataModel
                                }

                                // backdrop_path is handled as in fetchVodInfo, but outside any
                                // inner try, so a failure here ends the whole list with onFailure.
                                if (item.has("backdrop_path")) {
                                    var strBack = ""
                                    val jsonObject2 = item.optJSONObject("backdrop_path")
                                    if (jsonObject2 != null) {
                                        // An object backdrop is joined from its values.
                                        strBack = jsonObject2.keys().asSequence().joinToString(",") { jsonObject2.getString(it) }
                                        // Object values are joined with commas in the order keys()
                                        // yields them.
                                        streamCategory.backdropPath = strBack
                                    } else {
                                        val jsonArray1 = item.optJSONArray("backdrop_path")
                                        if (jsonArray1 != null) {
                                            // An array backdrop is joined with commas. For
                                            // example, ["x","y"] is stored as "x,y" in
                                            // backdropPath.
                                            for (j in 0 until jsonArray1.length()) {
                                                if (j == jsonArray1.length() - 1) strBack += jsonArray1.get(j) else {
                                                    strBack += jsonArray1.get(j)
                                                    strBack += ","
                                                }
                                            }
                                            // For an empty array, strBack stays empty and an empty
                                            // backdropPath is stored.
                                            streamCategory.backdropPath = strBack
                                        } else {
                                            if (item.has("backdrop_path")) {
                                                streamCategory.backdropPath = item.getString("backdrop_path")
                                            }
                                        }
                                    }
                                }

                                // Each element becomes exactly one entry, so the list keeps the
                                // order of the server's array.
                                streamModels.add(streamCategory)
                            }

                            callBack.onItemsLoaded(streamModels, fetchType)
                        } catch (e: Exception) {
                            // Any exception inside the loop, whether from parsing or from the
                            // backdrop handling, drops all items collected so far.
                            callBack.onFailure(fetchType)
                        }
                    } else if (response.code() == 301 || response.code() == 302) {
                        val redirectUrl = response.raw().header("Location")
                        if (redirectUrl != null) {
                            val split = redirectUrl.split("/player_api.php").toTypedArray()
                            // The retry targets the redirected base with the same callBack.
                            fetchSeries(split[0], callBack, "get_series")
                        } else {
                            callBack.onFailure(fetchType)
                        }
                    } else {
                        callBack.onFailure(fetchType)
                    }
                }

                override fun onFailure(call: Call<com.google.gson.JsonArray>, t: Throwable) {
                    // Transport failures are reported with the fetchType tag, without logging.
                    callBack.onFailure(fetchType)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            // Setup exceptions are logged and then reported through the same onFailure path.
            callBack.onFailure(fetchType)
        }
    }
}

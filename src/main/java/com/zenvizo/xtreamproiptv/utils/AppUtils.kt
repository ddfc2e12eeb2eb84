/*
 * Shared helpers for the app's screens, grouped in one singleton object. Most of them read or
 * reset fields on UserSession.INSTANCE and clear the CacheManager caches, so content lists load
 * again on the next import; startImportOperation and navigateToEnter then launch the next
 * activity. The other helpers cover theme colors, screen and device checks, URL and host-list
 * handling, safe number parsing with zero fallbacks, and filtering out categories or streams that
 * ParentalControlDb marks as hidden. Several helpers resolve resources through
 * AppActivity.companion.context rather than a caller's context, so that context must already be
 * set when they run.
 */
package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.ImageView
import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.activities.AppActivity
import com.zenvizo.xtreamproiptv.activities.EnterActivity
import com.zenvizo.xtreamproiptv.activities.ImportActivity
import com.zenvizo.xtreamproiptv.activities.ImportM3uActivity
import com.zenvizo.xtreamproiptv.database.UserSession
import com.zenvizo.xtreamproiptv.database.AppPrefs
import com.zenvizo.xtreamproiptv.database.ParentalControlDb
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.MediaUtils
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.PackUtils
import java.net.MalformedURLException
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppUtils {

    /**
     * Resolves through the application-wide context on AppActivity.companion, so callers without a
     * Context can still read strings.
     */
    @JvmStatic fun getAppString(stringRes: Int): String {
        return AppActivity.companion.context.getString(stringRes)
    }

    /**
     * With resolveRefs true, a theme attribute that points at a color resource comes back
     * resolved, and data holds the packed ARGB int.
     */
    @JvmStatic fun getColorPrimary(context: Context): Int {
        val typedValue =  TypedValue()
        val theme = context.theme
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        return typedValue.data
    }

    @JvmStatic fun getMainBackgroundColor(context: Context): Int {
        val typedValue =  TypedValue()
        val theme = context.theme
        theme.resolveAttribute(R.attr.colorMainBackground, typedValue, true)
        return typedValue.data
    }

    @JvmStatic fun getColorPrimaryDark(context: Context): Int {
        val typedValue =  TypedValue()
        val theme = context.theme
        theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true)
        return typedValue.data
    }

    /**
     * Only "movie", "live" and "series" clear anything; any other value, including null, does
     * nothing.
     */
    @JvmStatic fun clearCacheForType(type: String?) {
        when (type) {
            "movie" -> CacheManager.MovieCache.instance.clearCache()
            "live" -> CacheManager.LiveCache.instance.clearCache()
            "series" -> CacheManager.SeriesCache.instance.clearCache()
        }
    }

    /**
     * Clears every CacheManager cache that the file touches, so the next read has to go back to
     * the stored or downloaded data.
     */
    @JvmStatic fun clearAllCaches() {
        CacheManager.BackdropCache.instance.clearCache()
        CacheManager.ContentCache.instance.clearCache()
        CacheManager.LiveCache.instance.clearCache()
        CacheManager.MovieCache.instance.clearCache()
        CacheManager.SeriesCache.instance.clearCache()
    }

    /**
     * Marks every content section as not loaded, using "0" for string flags and false for boolean
     * ones, then empties all caches so the import screens fetch again.
     */
    @JvmStatic fun resetUserState() {
        val prefs = UserSession.INSTANCE
        prefs.seriesCatStatus = "0"
        prefs.seriesDataStatus = "0"
        prefs.movieCategoryApiStatus = false
        prefs.movieDataApiStatus = false
        prefs.liveCatStatus = "0"
        prefs.liveDataStatus = "0"
        prefs.backdropDataStatus = "0"

        clearAllCaches()
    }

    /**
     * Resets the same section flags as resetUserState and also clears epgApiStatus, but it leaves
     * the caches untouched.
     */
    @JvmStatic fun resetUserStateWithEpg() {
        val prefs = UserSession.INSTANCE
        prefs.seriesCatStatus = "0"
        prefs.seriesDataStatus = "0"
        prefs.movieCategoryApiStatus = false
        prefs.movieDataApiStatus = false
        prefs.backdropDataStatus = "0"
        prefs.liveCatStatus = "0"
        prefs.liveDataStatus = "0"
        prefs.epgApiStatus = false
    }

    /**
     * Sets the same flags and clears the same caches as resetUserState.
     */
    @JvmStatic fun resetUserStateQuietly() {
        val prefs = UserSession.INSTANCE
        prefs.seriesCatStatus = "0"
        prefs.seriesDataStatus = "0"
        prefs.movieCategoryApiStatus = false
        prefs.movieDataApiStatus = false
        prefs.liveCatStatus = "0"
        prefs.liveDataStatus = "0"
        prefs.backdropDataStatus = "0"

        clearAllCaches()
    }

    /**
     * Logs the user out locally and starts EnterActivity; CLEAR_TASK together with NEW_TASK
     * removes the existing back stack, so Back cannot return to content screens.
     */
    @JvmStatic fun navigateToEnter(context: Context?) {
        val intent = Intent(context, EnterActivity::class.java)
        AppSettings.INSTANCE.maxItems = 0
        val prefs = UserSession.INSTANCE
        // With a null context the session is still reset, but no activity starts.
        prefs.setStatusChecked(false)
        prefs.userLogin = false
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context?.startActivity(intent)
    }

    /**
     * The action string both picks which part of the session to reset and travels on to the import
     * activity as the Intent action, so that screen knows what to reload.
     */
    @JvmStatic fun startImportOperation(context: Context?, action: String) {
        try {
            // isNetworkAvailable shows its own no-internet toast when offline, so the else branch
            // below adds a second, error toast.
            if (isNetworkAvailable()) {
                when (action) {
                    " drop only live" -> {
                        val prefs = UserSession.INSTANCE
                        prefs.liveCatStatus = "0"
                        prefs.liveDataStatus = "0"
                        CacheManager.LiveCache.instance.clearCache()
                    }
                    " drop only movie" -> {
                        val prefs = UserSession.INSTANCE
                        prefs.movieCategoryApiStatus = false
                        prefs.movieDataApiStatus = false
                        // Backdrops are reset together with movies, so the movie import also
                        // rebuilds backdrop data.
                        prefs.backdropDataStatus = "0"
                        CacheManager.MovieCache.instance.clearCache()
                        CacheManager.BackdropCache.instance.clearCache()
                    }
                    "drop only series" -> {
                        val prefs = UserSession.INSTANCE
                        prefs.seriesCatStatus = "0"
                        prefs.seriesDataStatus = "0"
                        CacheManager.ContentCache.instance.clearCache()
                        CacheManager.SeriesCache.instance.clearCache()
                        prefs.backdropDataStatus = "0"
                        CacheManager.BackdropCache.instance.clearCache()
                    }
                    else -> {
                        // Any action not matched above does a full reset of all sections and
                        // caches.
                        resetUserState()
                    }
                }
                // M3U logins import through ImportM3uActivity; every other login type uses
                // ImportActivity.
                val activityClass = if (UserSession.INSTANCE.loginType == "xtream code m3u") {
                    ImportM3uActivity::class.java
                } else {
                    ImportActivity::class.java
                }
                val intent = Intent(context, activityClass)
                intent.action = action
                context?.startActivity(intent)
            } else {
                ToastUtils.INSTANCE.showErrorToastApp("Network error occurred! Please check your internet connection")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the chosen sort order in the session field for the given screen type; unknown types
     * are ignored.
     */
    @JvmStatic fun updateSavedValue(type: String, sortingValue: String) {
        when (type) {
            "movie" -> UserSession.INSTANCE.vodSort = sortingValue
            "live" -> UserSession.INSTANCE.liveSort = sortingValue
            "series" -> UserSession.INSTANCE.seriesSort = sortingValue
            "movie_category" -> {
                // Changing a category sort clears that section's cache before saving the new
                // value.
                CacheManager.MovieCache.instance.clearCache()
                UserSession.INSTANCE.movieCatSort = sortingValue
            }
            "live_category" -> {
                CacheManager.LiveCache.instance.clearCache()
                UserSession.INSTANCE.liveCatSort = sortingValue
            }
            "series_category" -> {
                CacheManager.SeriesCache.instance.clearCache()
                UserSession.INSTANCE.seriesCatSort = sortingValue
            }
            "playlist_category" -> UserSession.INSTANCE.playListCatSort = sortingValue
            "playlist" -> UserSession.INSTANCE.playListSubCatSort = sortingValue
            "favourite" -> UserSession.INSTANCE.favoriteSort = sortingValue
            else -> {}
        }
    }

    /**
     * Maps a content type to its category key for updateSavedValue; "movie" and any unknown type
     * both give "movie_category".
     */
    @JvmStatic fun toCategoryType(type: String): String {
        return when(type) {
            "live" -> "live_category"
            "series" -> "series_category"
            "playlist" -> "playlist_category"
            else -> "movie_category"
        }
    }

    /**
     * Sets the live, VOD and series sort values back to "0".
     */
    @JvmStatic fun resetPlaylistIds() {
        val prefs = UserSession.INSTANCE
        prefs.liveSort = "0"
        prefs.vodSort = "0"
        prefs.seriesSort = "0"
    }

    @JvmStatic fun isLandscape(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Tablets keep their system bars; on phones, landscape hides the status and navigation bars in
     * sticky immersive mode, and portrait shows them again.
     */
    @JvmStatic fun setFullScreen(orientation: Int, context: Activity) {
        // Returns without changes when the activity has no window yet.
        val window = context.window ?: return
        if (isTablet(context)) return

        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.decorView.systemUiVisibility = 8
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    /**
     * A null view passes a null window token; any failure from the input manager is printed and
     * ignored.
     */
    @JvmStatic fun hideKeyboard(context: Context, view: View?) {
        try {
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Counts both large and extra-large screen-size buckets as tablets; normal and small screens
     * are not.
     */
    @JvmStatic fun isTablet(context: Context): Boolean {
        val xlarge =
            context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == 4
        val large =
            context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE
        return xlarge || large
    }

    /**
     * True on a television (leanback UI mode).
     */
    @JvmStatic fun isTvDevice(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        return uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    /**
     * Reads the session's hideEpg setting.
     */
    @JvmStatic fun isEpgDisabled(): Boolean {
        return UserSession.INSTANCE.hideEpg
    }

    /**
     * From API 24 it uses the two-argument Html.fromHtml; older versions fall back to the
     * one-argument overload.
     */
    @JvmStatic fun fromHtmlText(text: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Typeface.BOLD)
        } else {
            Html.fromHtml(text)
        }
    }

    /**
     * Compares the stored login type with the same string that startImportOperation checks.
     */
    @JvmStatic fun isM3uMode(): Boolean {
        return "xtream code m3u" == UserSession.INSTANCE.loginType
    }

    /**
     * A string passes only when both URLUtil and Patterns.WEB_URL accept it; any exception gives
     * false.
     */
    @JvmStatic fun isValidUrl(urlString: String): Boolean {
        try {
            if (URLUtil.isValidUrl(urlString) && Patterns.WEB_URL.matcher(urlString).matches()) {
                return true
            }
            return false
        } catch (e: MalformedURLException) {
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    @JvmStatic fun formatUrl(url: String): String {
        var newUrl = url
        if (newUrl.startsWith("http") && !newUrl.endsWith("/")) {
            newUrl += "/"
        } else if (newUrl.startsWith("http") && newUrl.endsWith("/")) {
            newUrl = url
        } else if (!newUrl.startsWith("http") && newUrl.endsWith("/")) {
            newUrl = "http://" + url
        } else if (!newUrl.startsWith("http") && !newUrl.endsWith("/")) {
            newUrl = "http://" + url + "/"
        }
        return newUrl
    }

    /**
     * These converters turn null into zero of the target type instead of throwing.
     */
    @JvmStatic fun integerToDouble(value: Int?) : Double {
        return try {
            value?.toDouble() ?: 0.0
        }catch (e: Exception) {
            e.printStackTrace()
            0.0
        }
    }

    @JvmStatic fun doubleToFloat(value: Double?) : Float {
        return try {
            value?.toFloat() ?: 0.0f
        }catch (e: Exception) {
            e.printStackTrace()
            0.0f
        }
    }

    @JvmStatic fun intToFloat(value: Int?) : Float {
        return try {
            value?.toFloat() ?: 0.0f
        }catch (e: Exception) {
            e.printStackTrace()
            0.0f
        }
    }

    /**
     * Null or empty input gives ""; if the replacement throws, the input comes back unchanged.
     */
    @JvmStatic fun stripSymbols(name: String?): String {
        return try {
            if (name.isNullOrEmpty()) {
                ""
            }else {
                name.replace("[^-+*.-\$#@…]*", "")
            }
        }catch (e: Exception) {
            e.printStackTrace()
            name ?: ""
        }
    }

    /**
     * True only when the installed app label equals expectedAppLabel and the decoded PackUtils
     * value equals a fixed package name.
     */
    @JvmStatic fun isPackageValid(): Boolean {
        return getAppLabel() == expectedAppLabel && "com.velbevel.naturalplus" == decodeBase64(PackUtils.getmypack())
    }

    /**
     * Built from two decoded Base64 parts joined by a single space.
     */
    private val expectedAppLabel: String
        get() = decodeBase64(MediaUtils.myApp1()) + " " + decodeBase64(
            Package
        )

    private val Package: String
        get() = "UExVUw=="

    /**
     * Reads the label from the application info through the global context, so it reflects the
     * installed app's label resource.
     */
    private fun getAppLabel(): String {
        return AppActivity.companion.context.applicationInfo.loadLabel(AppActivity.companion.context.packageManager).toString()
    }

    /**
     * Picks the selected or unselected heart drawable from the flag, then runs the bounce
     * animation.
     */
    @JvmStatic fun setFavouriteIcon(favItem: ImageView?, it: Boolean) {
        favItem?.setImageResource(if (it) R.drawable.ic_heart_selected else R.drawable.ic_heart_unselected)
        ViewAnimator.INSTANCE.bounce(favItem)
    }

    /**
     * Opens the store listing for the running package through ACTION_VIEW; if no app can handle
     * it, the exception is caught and a not-supported toast is shown.
     */
    @JvmStatic fun openPlayStore(context: Context) {
        val appPackageName = context.packageName
        try {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=$appPackageName"
                    )
                )
            )
        } catch (exception: Exception) {
            exception.printStackTrace()
            ToastUtils.INSTANCE.showErrorToastApp(context.getString(R.string.device_not_supported))
        }
    }

    /**
     * Returns a fixed listing URL instead of one built from the runtime package name.
     */
    @JvmStatic fun getPlayStoreUrl(): String {
        return "https://play.google.com/store/apps/details?id=com.velbevel.naturalplus&hl=en"
    }

    /**
     * Request code 200 lets the calling activity match the result in onActivityResult; the toast
     * tells the user which permission to grant while settings is open.
     */
    @JvmStatic fun openAppSettings(appCompatActivity: Activity) {
        try {
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            )
            intent.data = Uri.fromParts("package", appCompatActivity.packageName, null)
            appCompatActivity.startActivityForResult(intent, 200)
            ToastUtils.INSTANCE.showInfoToast(
                appCompatActivity,
                appCompatActivity.getString(R.string.grant_the_permission)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Decodes the encoded string from getNotOriginalNoticeEncoded; a decode failure gives "".
     */
    @JvmStatic fun getNotOriginalNotice(): String {
        return decodeBase64(getNotOriginalNoticeEncoded())
    }

    @JvmStatic fun getNotOriginalNoticeEncoded(): String {
        return "VGhpcyBhcHAgaXMgbm90IG9yaWduYWwgQXBwbGljYXRpb24="
    }

    /**
     * Null gives 0L.
     */
    @JvmStatic fun intToLong(value: Int?): Long {
        return try {
            value?.toLong() ?: 0L
        }catch (e: Exception) {
            e.printStackTrace()
            0L
        }
    }

    @JvmStatic fun longToFloat(value: Long?): Float {
        return try {
            value?.toFloat() ?: 0.0F
        }catch (e: Exception) {
            e.printStackTrace()
            0.0F
        }
    }

    /**
     * Decodes standard Base64 to UTF-8 text; malformed input is printed and gives "".
     */
    @JvmStatic fun decodeBase64Text(text: String): String {
        return try {
            String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8)
        }catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Turns each letter into its 1-based alphabet position and keeps other characters as they are;
     * for example, "Ab1" gives "1" + "2" + "1" = "121". Upper and lower case map to the same
     * numbers.
     */
    @JvmStatic fun getSortingKey(title: String): String {
        var result = ""
        for (char in title) {
            if (char.isLetter()) {
                val start = if (char.isUpperCase()) 'A' else 'a'
                val number = char.code - start.code + 1
                result += number
            } else {
                result += char
            }
        }

        Log.d("sorting", "result-> $result")
        return result
    }

    /**
     * Returns the encoded entries split on commas, without decoding them.
     */
    val rawHostList: List<String>
        get() {
            val encodedPart = "dHYubmF0dXJhbHBsdXMubGl2ZToyNTQ2MQ=="
            return if (
                encodedPart.isNotEmpty()
            ) ArrayList(encodedPart.split(","))
            else emptyList()
        }

    /**
     * In debug mode the argument is ignored and the fixed encoded list is used instead; an empty
     * string gives an empty list.
     */
    @JvmStatic fun parseHostList(encodedString: String): List<String> {
        val encodedPart = if (AppSettings.INSTANCE.isDebugMode) "dHYubmF0dXJhbHBsdXMubGl2ZToyNTQ2MQ==" else encodedString
        return if (
            encodedPart.isNotEmpty()
        ) ArrayList(encodedPart.split(","))
        else emptyList()
    }

    /**
     * Matches by substring against the still-encoded entries, so the url must contain the encoded
     * text itself.
     */
    @JvmStatic fun matchesAnyHost(url: String): Boolean {
        val hostList = rawHostList
        return hostList.any { url.contains(it) }
    }

    @JvmStatic fun matchesAnyDecodedHost(url: String): Boolean {
        val hostList = rawHostList
        return hostList.any { url.contains(formatUrl(decodeBase64Text(it))) }
    }

    /**
     * In debug mode the input is treated as Base64 and decoded first; in both modes the result
     * then goes through formatUrl.
     */
    @JvmStatic fun getNormalizedUrl(url: String): String {
        return formatUrl(if (AppSettings.INSTANCE.isDebugMode) decodeBase64Text(url) else url)
    }

    /**
     * Decodes the fixed string and splits it on commas; a decode failure or empty result gives an
     * empty list.
     */
    val backupServerHosts: List<String>
        get() {
            val encodedHosts = "dHYubmF0dXJhbHBsdXMubGl2ZToyNTQ2MQ=="
            val decoded = runCatching {
                String(Base64.decode(encodedHosts, Base64.DEFAULT), StandardCharsets.UTF_8)
            }.getOrElse {
                it.printStackTrace()
                null
            }
            return if (decoded.isNullOrEmpty()) {
                emptyList()
            } else {
                ArrayList(decoded.split(","))
            }
        }

    /**
     * Keeps the low 32 bits; for example, 4294967297L becomes 1.
     */
    @JvmStatic fun longToInt(value: Long): Int {
        return value.toInt()
    }

    /**
     * Gives a 14-character stamp, year first, down to seconds, so stamps from the same locale sort
     * in time order; any failure gives "".
     */
    @JvmStatic fun getTimeStamp(): String {
        return runCatching {
            SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date(System.currentTimeMillis()))
        }.getOrDefault("")

    }

    /**
     * Shows the no-internet toast when offline; if the check itself throws, the device is treated
     * as connected.
     */
    @JvmStatic fun isNetworkAvailable(): Boolean {
        try {
            val isConnected = NetworkUtils.isNetworkAvailable()
            if (!isConnected) {
                ToastUtils.INSTANCE.showNoInternetToast()
            }
            return isConnected
        }catch (e: java.lang.Exception){
            return true
        }
    }

    /**
     * Null or empty input gives 0f, and text that toFloat rejects, such as "1,5", also ends in 0f.
     */
    @JvmStatic fun parseFloatSafe(value: String?) : Float {
        return try {
            if (value.isNullOrEmpty()) 0.0f
            else value.toFloat()
        }catch (e: Exception) {
            e.printStackTrace()
            0.0f
        }
    }

    /**
     * Fits one column per 180 dp of screen width; for example, 1080 px at density 3.0 is 360 dp,
     * which gives 2 columns. If reading the metrics fails, it falls back to 4 columns on tablets
     * and 3 otherwise.
     */
    @JvmStatic fun getColumnCount(context: Context): Int {
        return try {
            val metrics = context.resources.displayMetrics
            (metrics.widthPixels / metrics.density / 180).toInt()
        }catch (e: Exception) {
            if (isTablet(context)) 4 else 3
        }
    }

    /**
     * Uses the same decode-and-split steps as backupServerHosts.
     */
    @JvmStatic fun getDefaultHosts(): List<String> {
        val encodedHosts = "dHYubmF0dXJhbHBsdXMubGl2ZToyNTQ2MQ=="
        val decoded = runCatching {
            String(Base64.decode(encodedHosts, Base64.DEFAULT), StandardCharsets.UTF_8)
        }.getOrElse {
            it.printStackTrace()
            null
        }
        return if (decoded.isNullOrEmpty()) {
            emptyList()
        } else {
            ArrayList(decoded.split(","))
        }
    }

    /**
     * Behaves the same as decodeBase64Text: standard Base64 to UTF-8, with "" on failure.
     */
    @JvmStatic fun decodeBase64(encoded: String): String {
        return try {
            String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Copies the list and removes each category whose categoryId is marked hidden for this stream
     * type and adult flag. When nothing is hidden, the same list instance comes back, not a copy.
     */
    @JvmStatic fun excludeHiddenCategories(catModels: ArrayList<CategoryModel>, streamType: String, isAdult: Boolean): ArrayList<CategoryModel> {

        // Uses the global context, not a caller's context, to open the parental control database.
        val parentalControlDb = ParentalControlDb(AppActivity.companion.context)
        val hiddenItems = parentalControlDb.queryCategories(streamType, isAdult)
        if (!hiddenItems.isNullOrEmpty()) {
            val listWithoutHidden = ArrayList<CategoryModel>()
            listWithoutHidden.addAll(catModels)
            hiddenItems.forEach { hiddenItem ->
                catModels.forEach { model ->
                    if (hiddenItem.categoryId == model.categoryId) {
                        listWithoutHidden.remove(model)
                    }
                }
            }

            return listWithoutHidden
        } else {
            return catModels
        }
    }

    /**
     * Removes streams whose categoryId is hidden for the type, always querying with isAdult false.
     * Empty input gives a new empty list, no hidden entries give the input list itself, and
     * otherwise a filtered copy is returned.
     */
    @JvmStatic fun excludeHiddenStreams(context: Context, streams: ArrayList<StreamDataModel>, streamType: String): ArrayList<StreamDataModel> {
        val listWithoutHidden = ArrayList<StreamDataModel>()
        if (streams.isNotEmpty()) {
            val parentalControlDb = ParentalControlDb(context)
            val hiddenItems = parentalControlDb.queryCategories(streamType, false)
            if (hiddenItems.isNullOrEmpty()) {
                return streams
            }
            listWithoutHidden.addAll(streams)
            hiddenItems.forEach { hiddenItem ->
                streams.forEach { model ->
                    if (hiddenItem.categoryId == model.categoryId) {
                        listWithoutHidden.remove(model)
                    }
                }
            }
        }
        return listWithoutHidden
    }

    /**
     * Maps an hour offset string to a position in a 25-entry list; "-12" gives 0 and "+12" gives
     * 24, while null, "0" or any unlisted value gives 12, the slot between "-1" and "+1".
     */
    @JvmStatic fun getTimeZoneIndex(timeZone: String?): Int {

        return when(timeZone) {
            "-12" -> 0
            "-11" -> 1
            "-10" -> 2
            "-9" -> 3
            "-8" -> 4
            "-7" -> 5
            "-6" -> 6
            "-5" -> 7
            "-4" -> 8
            "-3" -> 9
            "-2" -> 10
            "-1" -> 11
            "+1" -> 13
            "+2" -> 14
            "+3" -> 15
            "+4" -> 16
            "+5" -> 17
            "+6" -> 18
            "+7" -> 19
            "+8" -> 20
            "+9" -> 21
            "+10" -> 22
            "+11" -> 23
            "+12" -> 24
            else -> 12
        }

    }

    /**
     * Null, empty or unparseable input gives 0 (database columns such as episode_id are NULL
     * for movie rows).
     */
    @JvmStatic fun parseIntSafe(value: String?) : Int {
        // Input with surrounding spaces, such as " 5", is rejected by toInt and also gives 0.
        return try {
            if (value.isNullOrEmpty()) 0 else value.toInt()
        }catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * The second parameter is a Context despite its name; a null context or a package the manager
     * does not know gives false.
     */
    @JvmStatic fun isPackageInstalled(packageName: String, packageManager: Context?): Boolean {
        if (packageManager != null) {
            val pm = packageManager.packageManager
            return try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                true
            }catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
        return false
    }

    /**
     * Null, empty or non-numeric input gives 0L.
     */
    @JvmStatic fun parseLongSafe(value: String?) : Long {
        return try {
            if (value.isNullOrEmpty()) 0L
            else value.toLong()
        }catch (e: Exception) {
            e.printStackTrace()
            0L
        }
    }

    /**
     * Treats the stored expiry as Unix seconds, multiplying by 1000L after the Long parse. For
     * example, 1000000000 gives September 9, 2001 in UTC. A value that is not a number falls
     * back to 1. An empty or null value shows the unlimited text instead.
     */
    @JvmStatic fun getExpiryDateText(context: Context?): String {
        val expDateStr = AppPrefs.INSTANCE.expDate
        return if (!expDateStr.isNullOrEmpty()) {
            // falls back to 1 second after the epoch when the stored value is not a number
            var epochSeconds = 1L
            try {
                epochSeconds = expDateStr.toLong()
            } catch (e: NumberFormatException) {
            }
            val date = Date(epochSeconds * 1000L)
            // Locale.US keeps the month names in English whatever the device language is.
            val formatter = SimpleDateFormat(
                "MMMM d, yyyy", // Full month name, e.g., "June"
                Locale.US
            )
            formatter.format(date)
        } else {
            // With a null context, the string is resolved through the global context.
            context?.getString(R.string.unlimited) ?: AppUtils.getAppString(R.string.unlimited)
        }
    }

    /**
     * Turns a signed hour string into milliseconds; for example, "+5" splits into ["", "5"] and
     * gives 18000000, and "-3" gives -10800000. A string without a leading sign gives 0, and
     * non-numeric hours throw NumberFormatException to the caller.
     */
    @JvmStatic fun parseTimeOffset(timeShift: String?) : Long {
        var result: Long = 0
        if (!timeShift.isNullOrEmpty()) {
            if (timeShift.startsWith("+")) {
                val parts = timeShift.split("+")
                val hours = parts[1]
                result = (hours.toInt() * 60 * 60 * 1000).toLong()
            }else if (timeShift.startsWith("-")) {
                val parts = timeShift.split("-")
                val hours = parts[1]
                result = (-hours.toInt() * 60 * 60 * 1000).toLong()
            }
        }
        return result
    }

    /**
     * Applies parseTimeOffset to the session's EPG time shift, so an unset value gives 0.
     */
    @JvmStatic fun getTimeOffsetMillis() : Long {
        return parseTimeOffset(UserSession.INSTANCE.epgTimeShift)
    }
}

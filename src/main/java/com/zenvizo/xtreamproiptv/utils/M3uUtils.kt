/*
 * Turns an M3U playlist link into a stored profile and an import, and parses downloaded playlist
 * text into StreamDataModel entries. checkUrlAndAddPlaylist probes the link off the main thread
 * and, when it answers, hands it to addPlaylist. addPlaylist derives the profile fields from the
 * query string, stores the profile, and then either returns to the profile list or calls
 * startM3uImport. startM3uImport copies the profile into AppPrefs and UserSession before
 * ImportM3uActivity is started. parseM3uPlaylist takes the whole playlist as a string, cuts it
 * into #EXTINF entries and reports progress through a TextListener.
 */
package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.util.Log
import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.activities.ImportM3uActivity
import com.zenvizo.xtreamproiptv.activities.MultiUserActivity
import com.zenvizo.xtreamproiptv.callbacks.TextListener
import com.zenvizo.xtreamproiptv.database.AppPrefs
import com.zenvizo.xtreamproiptv.database.UserSession
import com.zenvizo.xtreamproiptv.database.MultiUserDbHelper
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.Scanner

object M3uUtils {


    /**
     * Base64.DEFAULT breaks its output into lines, so the newlines are stripped to give one
     * unbroken string; parseM3uPlaylist uses this to turn a group title into a category id.
     */
    @JvmStatic fun encodeBase64(string: String): String? {
        val encodedBytes: ByteArray =
            Base64.encode(string.toByteArray(StandardCharsets.UTF_8), Base64.DEFAULT)
        return String(encodedBytes).replace("\n","")
    }



    /**
     * A Scanner built from a String reads that text itself, and the "\\A" delimiter makes next()
     * return all of it as one token. Empty input makes next() throw, which is caught, so the
     * result is then "". An OutOfMemoryError shows a toast and also yields "".
     */
    @JvmStatic fun readFileContent(file: String): String {
        var text = ""
        try {
            text = Scanner(file).useDelimiter("\\A").next()
        } catch (e: OutOfMemoryError) {
            ToastUtils.INSTANCE.showErrorToastApp("Out of memory ")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }


        return text
    }

    /**
     * Returns the part after the last "/" without its extension, or "" for null, empty or failing input.
     */
    @JvmStatic fun getFileName(name: String?): String {
        var finalName = ""
        try {
            if (!name.isNullOrEmpty()) {
                val name = name.substring(name.lastIndexOf("/") + 1)
                // the extension is dropped, so "123.ts" gives the stream id "123"
                finalName = name.substringBefore(".")
            }
        } catch (e: Exception) {
        }
        return finalName
    }

    @JvmStatic fun getServerBase(url: String): String? {
        var serverBase = ""
        try {

            val splitUrl = url.split("&")
            val firstUrl = if (splitUrl.isNotEmpty()) {
                splitUrl[0]
            } else {
                ""
            }
            val baseUrl = firstUrl.substring(0, firstUrl.lastIndexOf("/") + 1)
            serverBase = baseUrl
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return serverBase
    }

    @JvmStatic fun startM3uImport(
        database: MultiUserDbHelper,
        multiUserDBModel: MultiUserDBModel,
        context: Activity,
        url1: String
    ) {
        // The profile's url field goes to the username pref, host to password, and protocol to
        // url; addPlaylist fills protocol with the full link. Each falls back when null, and all
        // of them plus the user id are written before the activity is started.
        UserSession.INSTANCE.userId = database.getUserId(multiUserDBModel)
        AppPrefs.INSTANCE.username = multiUserDBModel.url ?: "playlist"
        AppPrefs.INSTANCE.password = multiUserDBModel.host ?: "playlist"
        AppPrefs.INSTANCE.url = multiUserDBModel.protocol ?: url1
        context.startActivity(Intent(context, ImportM3uActivity::class.java))
    }

    /**
     * Builds a profile from the link and then follows one of three paths: replace, multi-user, or
     * direct import.
     */
    @JvmStatic fun addPlaylist(
        context: Activity,
        url: String,
        name: String,
        isMultiUser: Boolean,
        isReplace: Boolean
    ) {
        val database = MultiUserDbHelper(context)
        val multiUserDBModel = MultiUserDBModel()

        multiUserDBModel.protocol = url
        multiUserDBModel.profileName = "xtream code m3u"
        try {
            val urlPart = url.split("&")
            if (urlPart.size >= 2) {
                multiUserDBModel.url = urlPart[0].substring(urlPart[0].indexOf("=") + 1)
                multiUserDBModel.host = urlPart[1].substring(urlPart[1].indexOf("=") + 1)
            } else {
                multiUserDBModel.url = "playlist"
                multiUserDBModel.host = "playlist"
            }
            multiUserDBModel.username = name

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            multiUserDBModel.url = "playlist"
            multiUserDBModel.host = "playlist"
            multiUserDBModel.username = name
        }

        // Replacing resets the user state and restarts ImportM3uActivity as the only task; this
        // path inserts no profile and writes no prefs here.
        if (isReplace) {
            AppUtils.resetUserState()
            val intent = Intent(context, ImportM3uActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        } else if (isMultiUser) {
            if (database.userExists(multiUserDBModel)) {
                ToastUtils.INSTANCE.showErrorToastApp(context.getString(R.string.profile_exist))
            } else {
                database.insertUser(multiUserDBModel)
                val intent = Intent(context, MultiUserActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                context.startActivity(intent)
                context.finish()
            }
        } else {
            // The profile is inserted only when it is new, and the import starts either way.
            if (!database.userExists(multiUserDBModel)) {
                database.insertUser(multiUserDBModel)
            }
            startM3uImport(database, multiUserDBModel, context, url)
        }


    }


    /**
     * The inputStream argument is the playlist text, not a stream. Each chunk between #EXTINF
     * markers yields one model unless it is skipped or throws; a chunk that throws is logged and
     * dropped without stopping the loop.
     */
    @JvmStatic fun parseM3uPlaylist(
        inputStream: String,
        callBack: TextListener
    ): java.util.ArrayList<StreamDataModel>? {

        val m3uPlayListArr = java.util.ArrayList<StreamDataModel>()


        // Splitting on #EXTINF leaves everything before the first marker as chunk 0, which holds
        // #EXTM3U in a normal playlist. Each later chunk holds one entry's attributes, title and
        // link lines.
        val data = readFileContent(inputStream).split("#EXTINF").toTypedArray()


        val size = data.size
        var count = 0
        for (i in data.indices) {
            // Progress is reported for every chunk, skipped ones included, and i starts at 0, so
            // the last message reads (size-1)/size.
            callBack.onTextReceived("Loading: $i/$size")

            val m3uRawLine = data[i]
            val model = StreamDataModel()

            try {


                var line = ""
                // Header, empty and lone "#" chunks are skipped and not counted, so the first
                // channel gets num 1.
                if (m3uRawLine.contains("#EXTM3U")) continue else if (m3uRawLine == "") continue else if (m3uRawLine == "#") continue else {
                    line = m3uRawLine
                }
                count++

                // The stream link is the last line of the chunk that is not a "#" directive; other
                // schemes than http(s) give "".
                var nlink = line.lines().drop(1).lastOrNull { it.isNotBlank() && !it.trim().startsWith("#") }?.trim() ?: ""
                if (!nlink.startsWith("http://") && !nlink.startsWith("https://")) {
                    nlink = ""
                }

                var isM3uAttri = false
                if (line.contains("tvg-logo") || line.contains("group-title") || line.contains("tvg-name")) {
                    isM3uAttri = true
                    // Splitting on quotes puts each attribute key in one piece and its value in
                    // the next. For example, tvg-id="x" tvg-name="News" group-title="TV",News
                    // gives ..."x", " tvg-name=", "News", " group-title=", "TV", ",News..., so
                    // data1[k + 1] is the value. A key in the final piece gets "".
                    val data1 = line.split("\"").toTypedArray()

                    for (k in data1.indices) {
                        if (data1[k].contains("tvg-id") || data1[k].contains("tvg-ID")) {
                            if (k + 1 < data1.size) {
                                model.epgChannelId = data1[k + 1]
                            } else {
                                model.epgChannelId = ""
                            }
                        } else if (data1[k].contains("tvg-name")) {
                            if (k + 1 < data1.size) {
                                model.name = data1[k + 1]
                            } else {
                                model.name = ""
                            }
                        } else if (data1[k].contains("tvg-logo")) {
                            if (k + 1 < data1.size) {
                                model.streamIcon = data1[k + 1]
                            } else {
                                model.streamIcon = ""
                            }
                        } else if (data1[k].contains("group-title")) {
                            if (k + 1 < data1.size) {
                                val groupName = data1[k + 1]
                                // The category id is the Base64 of the group title, so entries
                                // with the same title share an id; an empty title leaves
                                // categoryId unset.
                                model.categoryName = groupName
                                if (groupName != "") {
                                    model.categoryName = groupName
                                    model.categoryId =
                                        encodeBase64(groupName).toString()
                                }
                            } else {
                                model.categoryName = ""
                            }
                        }
                    }
                }


                // With attributes, the title starts after the closing quote and comma ("\",") and
                // runs up to the link. If that range is invalid, it runs to the last newline
                // instead.
                val name = if (isM3uAttri) {
                    if (nlink.startsWith("http://")) {
                        try {
                            val name1 = line.substring(line.indexOf("\",") + 2, line.lastIndexOf("http://"))
                            name1.replace("\n", "")
                        } catch (e: java.lang.Exception) {
                            val name1 = line.substring(line.indexOf("\",") + 2, line.lastIndexOf("\n"))
                            name1.replace("\n", "")
                        }

                    } else if (nlink.startsWith("https://")) {

                        try {
                            val name1 = line.substring(line.indexOf("\",") + 2, line.lastIndexOf("https://"))
                            name1.replace("\n", "")
                        } catch (e: java.lang.Exception) {
                            val name1 = line.substring(line.indexOf("\",") + 2, line.lastIndexOf("\n"))
                            name1.replace("\n", "")
                        }


                    } else {
                        ""
                    }
                } else {
                    if (nlink.startsWith("http://")) {
                        try {
                            val name1 = line.substring(line.indexOf("\",") + 5, line.lastIndexOf("http://"))
                            name1.replace("\n", "")
                        } catch (e: java.lang.Exception) {
                            ""
                        }

                    } else if (nlink.startsWith("https://")) {
                        try {
                            val name1 = line.substring(line.indexOf("\",") + 5, line.lastIndexOf("https://"))
                            name1.replace("\n", "")
                        } catch (e: java.lang.Exception) {
                            ""
                        }


                    } else {
                        ""
                    }
                }


                model.num = count
                // The title text, after AppUtils.stripSymbols, replaces any tvg-name value set
                // above.
                model.name = AppUtils.stripSymbols(name)
                model.streamId = nlink

                // The type comes from path keywords in the link, checked in the order movie,
                // series, live. Anything unmatched, radio included, is live, while
                // ".../series/u/p/9.mkv" is series.
                model.streamType = if (nlink.contains("/movie/") || nlink.contains("/vod/filme") || nlink.contains("/flim/") || nlink.contains("/flims/") || nlink.contains("/filme/")) {
                    "movie"
                } else if (nlink.contains("/series/") || nlink.contains("/serie/")) {
                    "series"
                } else if (nlink.contains("/live/") || nlink.contains("/aovivo/")) {
                    "live"
                } else if (nlink.contains("/radio/")) {
                    "live"
                } else {
                    "live"
                }
                // the series table keys its rows on the series id: a playlist's series is its link
                if (model.streamType == "series") model.seriesId = nlink

                m3uPlayListArr.add(model)
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
        return m3uPlayListArr
    }

    /**
     * An isReplace of null is treated as false.
     */
    @JvmStatic fun checkUrlAndAddPlaylist(
        context: Activity,
        url: String,
        name: String,
        isMultiUser: Boolean,
        isReplace: Boolean?
    ) {
        // The link is probed on an IO thread with a POST that follows redirects, using 30-second
        // connect and read timeouts. It counts as reachable on 200 or 405, so a server that
        // refuses POST still passes; any exception yields false instead of an error.
        Observable.fromCallable {
            try {
                val url = URL(url)
                val connection = url.openConnection() as HttpURLConnection
                connection.instanceFollowRedirects = true
                connection.connectTimeout = 30000
                connection.readTimeout = 30000
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.doInput = true
                connection.connect()
                val responseCode = connection.responseCode
                responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_BAD_METHOD
            } catch (e: Exception) {
                Log.e("Google", e.toString())
                false
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Boolean> {
                // The loading dialog opens when the probe is subscribed and closes in onComplete,
                // after onNext has acted on the result on the main thread.
                override fun onSubscribe(d: Disposable) {
                    LoadingDialog.showDialog(context)
                }

                override fun onNext(b: Boolean) {
                    if (b) {
                        addPlaylist(context, url, name, isMultiUser, isReplace ?: false)
                    } else {
                        ToastUtils.INSTANCE.showErrorToastApp(context.getString(R.string.url_not_valid))
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onComplete() {
                    LoadingDialog.dismissDialog()
                }
            })

    }
}

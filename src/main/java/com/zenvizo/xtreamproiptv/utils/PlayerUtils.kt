/*
 * Builds the server's stream addresses from the saved URL, user name and password, and starts live
 * channels, movies, episodes and catch-up in the player the user chose for each kind. Every launch
 * goes through startChosenPlayer, which picks one of two in-app screens or hands the URL to the
 * external-player screen. playWithCastCheck first diverts to the cast menu when a cast session is
 * connected. An M3U log-in skips the URL building, since its stream ids are already full
 * addresses. The image helpers wrap Glide, with the app logo as placeholder and error image.
 */
package com.zenvizo.xtreamproiptv.utils

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.activities.PlayExternalPlayerActivity
import com.zenvizo.xtreamproiptv.callbacks.LifecycleListener
import com.zenvizo.xtreamproiptv.database.AppPrefs
import com.zenvizo.xtreamproiptv.database.UserSession
import com.zenvizo.xtreamproiptv.models.EpgEntry
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.player.StreamLivePlayerActivity
import com.zenvizo.xtreamproiptv.player.StreamPlayerActivity
import com.zenvizo.xtreamproiptv.player.myplayer.activities.IJKLivePlayerActivity
import com.zenvizo.xtreamproiptv.player.myplayer.activities.MyMoviePlayerActivity
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * Stream URLs of the Xtream server, the launch of the player chosen for each kind of content, and
 * the image loading the lists share.
 *
 * Player choice (PlayerSelectionActivity): "Native Player" opens the IJK screens, "Default
 * Player" the ExoPlayer screens, and any other saved name the external app of that package.
 */
object PlayerUtils {

    private const val NATIVE_PLAYER = "Native Player"
    private const val DEFAULT_PLAYER = "Default Player"
    /**
     * This is compared exactly with the saved log-in type; any other type builds Xtream paths.
     */
    private const val M3U_LOGIN = "xtream code m3u"

    // ---- Stream URLs ----

    /** `{url}` with exactly one trailing slash, then `{kind}/{user}/{password}/`. */
    private fun basePath(kind: String): String {
        val url = AppPrefs.INSTANCE.getUrl()
        // A slash is added only when missing, so "{url}" and "{url}/" both give
        // "{url}/live/{user}/{password}/" for the kind live.
        val base = if (url.endsWith("/")) url else "$url/"
        return base + kind + "/" + AppPrefs.INSTANCE.getUsername() + "/" + AppPrefs.INSTANCE.getPassword() + "/"
    }

    private fun isM3uLogin(): Boolean = UserSession.INSTANCE.getLoginType() == M3U_LOGIN

    /** With an M3U log-in the stream id already holds the stream's full URL. */
    @JvmStatic
    fun getStreamUrl(model: StreamDataModel?): String {
        if (model == null) return ""
        // The id is returned as it stands, so a null id gives an empty string.
        if (isM3uLogin()) return model.streamId ?: ""
        // Any streamType other than live or series, null included, takes the movie path. For
        // example, id 42 with extension mkv gives "{base}movie/{user}/{password}/42.mkv", and a
        // missing extension gives .mp4.
        return when (model.streamType) {
            "live" -> liveStreamUrl(model.streamId)
            "series" -> basePath("series") + model.streamId + "." + (model.containerExtension ?: "mp4")
            else -> basePath("movie") + model.streamId + "." + (model.containerExtension ?: "mp4")
        }
    }

    /** The live format setting holds ".m3u8", ".ts" or "" (the default, served as .ts). */
    @JvmStatic
    fun liveStreamUrl(streamId: String?): String {
        if (isM3uLogin()) return streamId ?: ""
        val format = UserSession.INSTANCE.getLiveFormat()
        // The setting is appended as it is, so it must carry its dot. ".m3u8" gives ".../42.m3u8",
        // while null or "" gives ".../42.ts".
        return basePath("live") + streamId + (if (format.isNullOrEmpty()) ".ts" else format)
    }

    @JvmStatic
    fun seriesStreamUrl(episode: EpisodeSeasonModel?): String {
        if (episode == null) return ""
        // This always builds the series path, whatever the log-in type, with .mp4 when the episode
        // has no extension.
        return basePath("series") + episode.episodeId + "." + (episode.containerExtension ?: "mp4")
    }

    /**
     * Catch-up URL of a past programme: `timeshift/{user}/{password}/{minutes}/{yyyy-MM-dd:HH-mm}/{id}.ts`.
     * "" when the programme times can't be read or the log-in is an M3U list (no archive there).
     */
    @JvmStatic
    fun timeshiftUrl(program: EpgEntry, streamId: String?): String {
        if (isM3uLogin() || streamId.isNullOrEmpty()) return ""
        return try {
            val serverFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            // Both times are read in the device's zone. A return inside the try leaves the whole
            // function with "", and a ParseException lands in the catch.
            val start = serverFormat.parse(program.start ?: return "") ?: return ""
            val stop = serverFormat.parse(program.stop ?: return "") ?: return ""
            // The duration is counted in whole minutes, truncated: 20:00:00 to 21:30:45 gives 90.
            // A programme shorter than a minute, or one whose stop is before its start, gives 0 or
            // less and so no URL.
            val minutes = (stop.time - start.time) / 60000L
            if (minutes <= 0) return ""
            // A start of 20:05 is written with dashes in the time part, as "...:20-05".
            val startText = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(start)
            basePath("timeshift") + minutes + "/" + startText + "/" + streamId + ".ts"
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    // ---- Player launch ----

    /**
     * With a connected cast session the play/cast menu is shown on the view; otherwise the stream
     * plays in the player chosen for its kind.
     */
    @JvmStatic
    fun playWithCastCheck(context: Context, view: View?, model: StreamDataModel, categoryId: String?, type: String?) {
        val session = currentCastSession(context)
        // The menu needs a view to anchor on, so without one the stream plays locally even while a
        // cast session is connected.
        if (session != null && session.isConnected && view != null) {
            // A missing type is passed to the cast menu as "", while local playback falls back to
            // live or movie.
            CastMenuHelper.showStreamCastMenu(context, view, model, categoryId, type ?: "", session)
            return
        }
        // Series streams also go to startMoviePlayer, which then reads the series player setting.
        if (model.streamType == "live") {
            startLivePlayer(context, model, categoryId, type ?: "live")
        } else {
            startMoviePlayer(context, model, categoryId, type ?: "movie")
        }
    }

    @JvmStatic
    fun startLivePlayer(context: Context, model: StreamDataModel, categoryId: String?, type: String) {
        // Each launcher passes its own extras as a receiver lambda, and that lambda is applied
        // only to an in-app intent.
        startChosenPlayer(
            context, UserSession.INSTANCE.getLivePlayerName(), UserSession.INSTANCE.getLivePlayerPackageName(),
            getStreamUrl(model), IJKLivePlayerActivity::class.java, StreamLivePlayerActivity::class.java
        ) {
            putExtra("type", type)
            putExtra("model", model)
            putExtra("category_id", categoryId)
        }
    }

    /** Movies, and the series of an M3U list (whose entries are single streams). */
    @JvmStatic
    fun startMoviePlayer(context: Context, model: StreamDataModel, categoryId: String?, type: String) {
        // For a series stream the series player settings are read instead of the movie ones, while
        // the URL still comes from getStreamUrl's series path.
        val series = model.streamType == "series"
        startChosenPlayer(
            context,
            if (series) UserSession.INSTANCE.getSeriesPlayerName() else UserSession.INSTANCE.getMoviePlayerName(),
            if (series) UserSession.INSTANCE.getSeriesPlayerPackageName() else UserSession.INSTANCE.getMoviePlayerPackageName(),
            getStreamUrl(model), MyMoviePlayerActivity::class.java, StreamPlayerActivity::class.java
        ) {
            putExtra("type", type)
            putExtra("model", model)
            putExtra("category_id", categoryId)
        }
    }

    /** An episode with its season's episodes, for next/previous and autoplay; series is the show. */
    @JvmStatic
    fun startSeriesPlayer(
        context: Context,
        episode: EpisodeSeasonModel?,
        episodes: ArrayList<EpisodeSeasonModel>?,
        series: StreamDataModel?
    ) {
        if (episode == null) return
        startChosenPlayer(
            context, UserSession.INSTANCE.getSeriesPlayerName(), UserSession.INSTANCE.getSeriesPlayerPackageName(),
            seriesStreamUrl(episode), MyMoviePlayerActivity::class.java, StreamPlayerActivity::class.java
        ) {
            putExtra("type", "series")
            putExtra("episode_model", episode)
            // Without a season list the player still gets a list, holding just this episode.
            putParcelableArrayListExtra("episode_list", episodes ?: arrayListOf(episode))
            putExtra("model", series)
        }
    }

    /** A past programme of a live channel (CatchUpActivity), in the catch-up player chosen. */
    @JvmStatic
    fun startCatchUpPlayer(context: Context, url: String, title: String) {
        startChosenPlayer(
            context, UserSession.INSTANCE.getCatchupPlayerName(), UserSession.INSTANCE.getCatchupPlayerPackageName(),
            url, MyMoviePlayerActivity::class.java, StreamPlayerActivity::class.java
        ) {
            putExtra("type", "timeshift")
            // The URL travels both as an extra for the in-app players and, through
            // startChosenPlayer, to an external app.
            putExtra("url", url)
            putExtra("title", title)
        }
    }

    /** "mx" opens MX Player, "vlc" VLC, through the screen that checks the app is installed. */
    @JvmStatic
    fun startExternalPlayer(context: Context, url: String, player: String) {
        // Any other value returns without launching anything.
        val (appName, packageName) = when (player) {
            "mx" -> "MX Player" to "com.mxtech.videoplayer.ad"
            "vlc" -> "VLC" to "org.videolan.vlc"
            else -> return
        }
        startExternalApp(context, url, appName, packageName)
    }

    private fun startChosenPlayer(
        context: Context,
        playerName: String?,
        packageName: String?,
        url: String,
        nativePlayer: Class<*>,
        defaultPlayer: Class<*>,
        extras: Intent.() -> Unit
    ) {
        // A null or empty saved name falls back to the in-app native screen. Any other name is
        // treated as an external app, and then the extras block is not applied. The external
        // screen gets only the URL, the name and the package, which is "" when none was saved.
        when (playerName) {
            null, "", NATIVE_PLAYER -> context.startActivity(Intent(context, nativePlayer).apply(extras))
            DEFAULT_PLAYER -> context.startActivity(Intent(context, defaultPlayer).apply(extras))
            else -> startExternalApp(context, url, playerName, packageName ?: "")
        }
    }

    private fun startExternalApp(context: Context, url: String, appName: String, packageName: String) {
        context.startActivity(
            Intent(context, PlayExternalPlayerActivity::class.java)
                .putExtra("url", url)
                .putExtra("app_name", appName)
                .putExtra("package_name", packageName)
        )
    }

    private fun currentCastSession(context: Context): CastSession? {
        // getSharedInstance throws where Play services are missing; then nothing is cast.
        return try {
            CastContext.getSharedInstance(context).sessionManager.currentCastSession
        } catch (e: Exception) {
            null
        }
    }

    // ---- Images ----

    @JvmStatic
    fun loadImageGlide(context: Context?, url: String?, imageView: ImageView?) {
        if (context == null || imageView == null) return
        // The app logo shows until the image arrives, and it stays when loading fails.
        Glide.with(context)
            .load(url)
            .placeholder(R.drawable.ic_app_logo)
            .error(R.drawable.ic_app_logo)
            .into(imageView)
    }

    /** The image shown in a list's place while it loads. */
    @JvmStatic
    fun loadPlaceholderGif(context: Context?, imageView: ImageView?) {
        if (context == null || imageView == null) return
        Glide.with(context).load(R.drawable.ic_app_logo).into(imageView)
    }

    /** The selected theme's background behind a list screen. */
    @JvmStatic
    fun loadBackgroundImage(context: Context?, imageView: ImageView?) {
        if (context == null || imageView == null) return
        Glide.with(context).load(ThemeUtils.getThemeShadow(context)).into(imageView)
    }

    /** Loads a backdrop; listener.onStart() when it shows, listener.onStop() when it fails. */
    @JvmStatic
    fun loadImagePicasso(url: String?, imageView: ImageView?, listener: LifecycleListener?) {
        if (imageView == null) return
        // The request is tied to the view's context, so it follows that screen's lifecycle.
        Glide.with(imageView.context)
            .load(url)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean
                ): Boolean {
                    // Returning false in both callbacks lets Glide still put the image, or its
                    // error drawable, on the view after the listener has run.
                    listener?.onStop()
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    listener?.onStart()
                    return false
                }
            })
            .into(imageView)
    }
}

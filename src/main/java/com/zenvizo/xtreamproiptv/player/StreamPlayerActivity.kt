/*
 * Fullscreen ExoPlayer screen that picks what to play from the launching intent, builds a playlist
 * of streams or series episodes, and plays one item at a time. loadContentFromIntent fills
 * streamList or episodeList and calls selectAndPlay, which sets playlistIndex and hands off to
 * loadCurrentItem. That method resolves the URL, looks up saved watch time, may ask whether to
 * resume, and calls initializePlayer. Only one player exists at a time, so next, previous and
 * retries go through releasePlayer before a new player is built. A shared listener drives
 * buffering, the resume seek, completion and up to five delayed retries, while releasePlayer
 * writes watch progress to RecentWatchDatabase.
 */
package com.zenvizo.xtreamproiptv.player

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.velbevel.naturalplus.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.q.PlayerSelectedSinglton
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.PlaybackPreparer
import com.google.android.exoplayer2.Player
import com.zenvizo.xtreamproiptv.ViewIds
import com.zenvizo.xtreamproiptv.database.UserSession
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper
import com.zenvizo.xtreamproiptv.callbacks2.ResumeCallBack
import com.zenvizo.xtreamproiptv.media.DialogHelper
import com.zenvizo.xtreamproiptv.fragments.AutoPlayDialogFragment
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.AppSettings
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.getCurrentDateTime
import com.zenvizo.xtreamproiptv.utils.PlayerUtils
import com.zenvizo.xtreamproiptv.utils.ToastUtils
import com.zenvizo.xtreamproiptv.utils.CacheManager
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.ArrayList
import java.util.UUID

/**
 * A fullscreen activity to play audio or video streams.
 */
class StreamPlayerActivity : AppCompatActivity(), View.OnClickListener, PlaybackPreparer,
    PlayerControlView.VisibilityListener, AutoPlayDialogFragment.DialogListener {

    private var pauseButton: ImageButton? = null
    private var playButton: ImageButton? = null
    private var trackerButton: ImageButton? = null
    private var aspectRatioButton: ImageButton? = null

    private var dateTimeView: TextView? = null

    /**
     * Holds the FrameworkMediaDrm created for the current DRM session so releaseDrmSession can
     * release it; a new one is stored only after the old one has been released.
     */
    private var drmSessionManager: FrameworkMediaDrm? = null

    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Track selection parameters carried across player instances: saved from the selector in
     * releasePlayer and applied to each new DefaultTrackSelector in initializePlayer, so track
     * choices survive a retry or an item switch.
     */
    private var trackParameters: DefaultTrackSelector.Parameters? = null
    /**
     * Last track group array seen by onTracksChanged; reset to null for each new player so that
     * player's first tracks are always checked for unsupported types.
     */
    private var lastTrackGroups: TrackGroupArray? = null

    private var playWhenReady = false
    /**
     * Window index for the next prepare; -1, set by resetPlaybackState, means nothing is stored,
     * so initializePlayer skips the seek and prepares with a position reset.
     */
    private var resumeWindowIndex: Int = 0
    private var resumePosition: Long = 0
    private var uri: Uri? = null
    private var retrying = false
    private var seekHandler: Handler? = null
    internal var seekOverlayHandler: Handler? = null
    private var streamList: ArrayList<StreamDataModel>? = null
    private var episodeList: List<EpisodeSeasonModel>? = null
    private var currentEpisode: EpisodeSeasonModel? = null
    private var mainHandler: Handler? = null
    /**
     * Counts failed attempts for the current item against maxRetries; it is reset to 0 when a new
     * URI is loaded and whenever the player reaches the ready state, so the limit bounds failures
     * in a row, not the total.
     */
    private var retryCount = 0
    private val maxRetries = 5
    private var dataSourceFactory: DataSource.Factory? = null
    private var player: SimpleExoPlayer? = null
    private var rewindButton: ImageButton? = null
    private var nextButton: ImageButton? = null
    private var prevButton: ImageButton? = null
    private var fastForwardButton: ImageButton? = null
    private var currentStream: StreamDataModel? = null
    /**
     * Which kind of content the intent asked for (movie, series, timeshift, playlist, recent-watch
     * types); it chooses between episodeList and streamList throughout, and recent-watch types are
     * rewritten to movie before the playlist is loaded.
     */
    private var contentType: String = "movie"
    private var titleView: TextView? = null
    private var retryHandler: Handler? = null
    private var pendingRetry: Runnable? = null
    private var pendingRetryHandler: Handler? = null
    /**
     * Position of the current item in episodeList or streamList; moveToNext and moveToPrevious
     * wrap it at both ends.
     */
    private var playlistIndex: Int = 0
    private var mediaSource: MediaSource? = null
    /**
     * Category used to load the playlist: the intent's value when it is -3, otherwise the stream's
     * playlist category or regular category.
     */
    private var categoryId: String? = null

    /**
     * Saved watch time in milliseconds to seek to once the player is ready; 0 means start from the
     * beginning.
     */
    private var playbackPosition: Long = 0
    /**
     * When true, the next ready state seeks to playbackPosition once and clears the flag, so later
     * returns to the ready state don't jump back.
     */
    private var resumeAvailable: Boolean = true
    /**
     * Index into resizeModes, stored through UserSession so the chosen aspect ratio is restored on
     * the next launch.
     */
    private var aspectRatioMode: Int = 3
    private var resizeMode: Int = resizeModes[3]

    private var repository: StreamDatabaseHelper? = null

    /**
     * Set when a non-live item plays to its end so releasePlayer does not record the end position
     * as watch progress; loadCurrentItem clears it for the next item.
     */
    private var positionSaveBlocked = false

    /**
     * Builds a DRM session manager whose license requests go through HttpMediaDrmCallback to
     * licenseUrl. keyRequestProperties is read as name/value pairs: an array of 5 entries sets
     * pairs (0,1) and (2,3) and ignores entry 4, and an empty array sets nothing because the loop
     * bound is -1. Any previous FrameworkMediaDrm is released before the new one is created and
     * stored, so only one is held at a time.
     */
    @Throws(com.google.android.exoplayer2.drm.UnsupportedDrmException::class)
    private fun createDrmSessionManager(
        uuid: UUID,
        licenseUrl: String,
        keyRequestProperties: Array<String>?,
        multiSession: Boolean
    ): DefaultDrmSessionManager {
        val httpDataSourceFactory = PlayerApp.getInstance(this).buildHttpDataSourceFactory()
        val drmCallback = HttpMediaDrmCallback(licenseUrl, httpDataSourceFactory)
        if (keyRequestProperties != null) {
            var i = 0
            while (i < keyRequestProperties.size - 1) {
                drmCallback.setKeyRequestProperty(keyRequestProperties[i], keyRequestProperties[i + 1])
                i += 2
            }
        }
        releaseDrmSession()
        val mediaDrm = FrameworkMediaDrm.newInstance(uuid)
        drmSessionManager = mediaDrm
        return DefaultDrmSessionManager(uuid, mediaDrm, drmCallback, null, multiSession)
    }

    /**
     * Builds the media source for one URI. Callers pass an empty extension, so the URI alone
     * decides the type; dataSourceFactory must already be set by onCreate or the !! throws.
     */
    private fun createMediaSource3(uri: Uri, extension: String, drm: com.google.android.exoplayer2.drm.DrmSessionManager?): MediaSource {
        // The inferred type selects the source builder below; RTSP throws
        // IllegalStateException.
        val type: Int = Util.inferContentType(uri, extension)
        val source: MediaSource
        source = when (type) {
            // Type 0 gives DASH, 1 SmoothStreaming and 2 HLS, each with a manifest or playlist
            // parser filtered by the download tracker's stream keys for this URI; progressive
            // media falls to C.TYPE_OTHER and gets no such filter.
            0 -> DashMediaSource.Factory(dataSourceFactory!!)
                .setManifestParser(
                    com.google.android.exoplayer2.offline.FilteringManifestParser(
                        com.google.android.exoplayer2.source.dash.manifest.DashManifestParser(),
                        getOfflineStreamKeys(uri)
                    )
                )
                .setDrmSessionManager(drm).createMediaSource(uri)

            1 -> SsMediaSource.Factory(dataSourceFactory!!)
                .setManifestParser(
                    com.google.android.exoplayer2.offline.FilteringManifestParser(
                        com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser(),
                        getOfflineStreamKeys(uri)
                    )
                )
                .setDrmSessionManager(drm).createMediaSource(uri)

            2 -> com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(dataSourceFactory!!)
                .setPlaylistParserFactory(com.google.android.exoplayer2.source.hls.playlist.FilteringHlsPlaylistParserFactory(com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory(), getOfflineStreamKeys(uri)))
                .setDrmSessionManager(drm).createMediaSource(uri)

            C.TYPE_OTHER -> ProgressiveMediaSource.Factory(dataSourceFactory!!)
                .setDrmSessionManager(drm).createMediaSource(uri)

            else -> {
                throw IllegalStateException("Unsupported type: $type")
            }
        }
        return source
    }

    /**
     * Sets up the window, data source factory, cookie handling, saved aspect ratio and controller
     * views, then starts loading content. Handlers and buttons are assigned before
     * loadContentFromIntent because that call can reach initializePlayer, setTitleText and the
     * next and previous buttons straight away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(1024, 1024)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exo_player)

        repository = StreamDatabaseHelper(this)

        AppSettings.INSTANCE.setDebugMode(false)

        dataSourceFactory = createDataSourceFactory()
        // The cookie manager is one companion instance, so it is installed as the process-wide
        // CookieHandler only when a different handler is set; later launches find the same
        // instance and skip this.
        if (CookieHandler.getDefault() !== cookieManager) {
            CookieHandler.setDefault(cookieManager)
        }
        // Stored values 0 to 4 pass straight through as the resize mode; any other stored value
        // falls back to 3, the same default as the resizeMode field.
        aspectRatioMode = UserSession.INSTANCE.getAspectRatio()
        (findCachedViewById(ViewIds.playerView) as PlayerView?)?.setResizeMode(
            when (aspectRatioMode) {
                0 -> 0
                1 -> 1
                2 -> 2
                3 -> 3
                4 -> 4
                else -> 3
            }
        )
        (findCachedViewById(ViewIds.playerView) as PlayerView?)?.setControllerVisibilityListener(this)
        (findCachedViewById(ViewIds.playerView) as PlayerView?)?.requestFocus()

        // Default track parameters for the first player; saveTrackParameters later replaces them
        // with the selector's current ones.
        trackParameters = DefaultTrackSelector.ParametersBuilder(this).build()
        // Clears any stored resume window so the first prepare starts fresh.
        resetPlaybackState()

        dateTimeView = findViewById<TextView>(R.id.tvDateTime)
        pauseButton = findViewById<ImageButton>(R.id.exo_pause)
        playButton = findViewById<ImageButton>(R.id.exo_play)
        prevButton = findViewById<ImageButton>(R.id.exo_prevv)
        rewindButton = findViewById<ImageButton>(R.id.exo_reww)
        fastForwardButton = findViewById<ImageButton>(R.id.exo_ffwdd)
        nextButton = findViewById<ImageButton>(R.id.exo_nextt)
        titleView = findViewById<TextView>(R.id.exo_title)
        pendingRetryHandler = Handler(Looper.getMainLooper())
        trackerButton = findViewById<ImageButton>(R.id.btn_player_tracker)
        trackerButton?.setOnClickListener(this)
        aspectRatioButton = findViewById<ImageButton>(R.id.btn_aspect_ratio)
        aspectRatioButton?.setOnClickListener(this)
        prevButton?.setOnClickListener(this)
        rewindButton?.setOnClickListener(this)
        fastForwardButton?.setOnClickListener(this)
        nextButton?.setOnClickListener(this)

        seekHandler = Handler(Looper.getMainLooper())
        seekOverlayHandler = Handler(Looper.getMainLooper())
        retryHandler = Handler(Looper.getMainLooper())

        loadContentFromIntent()
    }

    private fun handleIntentAction(action: String?) {
        if (action == null) {
            onUnsupportedFile()
        } else {
            when (action) {
                Intent.ACTION_VIEW -> {
                    val intent = intent
                    val path = intent.dataString
                    if (path.isNullOrEmpty()) {
                        onUnsupportedFile()
                    } else {
                        val index = path.lastIndexOf("/") + 1
                        val title = path.substring(index)
                        setTitleText(title)
                        playUri(path)
                    }
                }

                Intent.ACTION_SEND -> {
                    val type = intent.type
                    val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                    if ((type == "audio/*" || type == "video/*") && uri != null) {
                        this.uri = uri
                        // A fresh retry budget for the new URI, as playUri gives the ACTION_VIEW
                        // case.
                        retryCount = 0
                        retrying = false
                        initializePlayer()
                    } else {
                        onUnsupportedFile()
                    }
                }

                Intent.ACTION_SEND_MULTIPLE -> {
                    // Sharing several items at once is ignored.
                }

                else -> onUnsupportedFile()
            }
        }

        mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Chooses the playlist source from the intent. Checks run in order: a VIEW or SEND action wins
     * over any type extra, then timeshift plays a single URL, then series under the xtream code
     * m3u login uses the stream table, other series use the episode list passed in the intent, and
     * everything else loads streams of the same category from StreamDatabaseHelper. A missing
     * model or episode sends the user back before anything plays.
     */
    private fun loadContentFromIntent() {
        // Defaults to movie when the extra is absent.
        contentType = intent?.getStringExtra("type") ?: "movie"

        val action = intent.action
        if (action == Intent.ACTION_SEND || action == Intent.ACTION_VIEW) {
            handleIntentAction(action)
        }
        else if (contentType == "timeshift") {
            val url = intent?.getStringExtra("url")
            val title = intent.getStringExtra("title")
            setTitleText(title ?: "")
            // Timeshift is a single URL with no playlist, so next and previous are hidden and only
            // the seek buttons are offered.
            nextButton?.visibility = View.GONE
            prevButton?.visibility = View.GONE
            rewindButton?.visibility = View.VISIBLE
            fastForwardButton?.visibility = View.VISIBLE

            if (url.isNullOrEmpty()) {
                onUnsupportedFile()
            } else {
                playUri(url)
            }
        }
        else if (contentType == "series" && UserSession.INSTANCE.getLoginType() == "xtream code m3u") {
            currentStream = intent.getParcelableExtra<StreamDataModel>("model")
            if (currentStream == null) {
                onBackPressed()
                finish()
                return
            }

            val categoryId = intent?.getStringExtra("category_id") ?: "-1"
            // -3 is kept as given; any other category comes from the stream itself, using its
            // playlist category, or -1, for playlist content.
            this.categoryId = if (categoryId == "-3") categoryId else (
                    if (contentType == "playlist") currentStream?.playlistCategoryId ?: "-1" else currentStream?.categoryId
                    )

            streamList = ArrayList()
            streamList = StreamDatabaseHelper(this).getStreamsByPlaylist(categoryId, contentType, currentStream?.streamType)
            // If the database returns nothing for this category, the playlist becomes just the
            // current stream, so next and previous wrap onto the same item.
            if (streamList.isNullOrEmpty()) {
                streamList = ArrayList<StreamDataModel>().apply {
                    currentStream?.let { add(it) }
                }
            }

            currentStream?.let { stream ->
                PlayerSelectedSinglton.getInstance().set(stream.streamType)
                selectAndPlay(stream.streamId)
            }
        }
        else if (contentType == "series") {
            currentStream = intent.getParcelableExtra<StreamDataModel>("model")
            currentEpisode = intent.getParcelableExtra<EpisodeSeasonModel>("episode_model")
            episodeList = intent.getParcelableArrayListExtra<EpisodeSeasonModel>("episode_list")

            PlayerSelectedSinglton.getInstance().set("movie")

            if (episodeList.isNullOrEmpty()) onBackPressed()

            if (currentEpisode == null) {
                onBackPressed()
                return
            }

            // Episodes are matched by their numeric id as text, the same form indexOfStream
            // compares against.
            selectAndPlay(currentEpisode!!.episodeId.toString())
        }
        else {
            currentStream = intent.getParcelableExtra<StreamDataModel>("model")
            if (currentStream == null) {
                onBackPressed()
                finish()
                return
            }

            val categoryId = intent?.getStringExtra("category_id") ?: "-1"
            this.categoryId = if (categoryId == "-3") categoryId else (
                    if (contentType == "playlist") currentStream?.playlistCategoryId ?: "-1" else currentStream?.categoryId
                    )

            streamList = ArrayList()
            // Recent-watch entries are loaded and handled as movies from here on, since
            // contentType stays rewritten for the rest of the screen's life.
            if (contentType == "recent_watch_series" || contentType == "recent_watch_movie") {
                contentType = "movie"
            }
            streamList = StreamDatabaseHelper(this).getStreamsByPlaylist(this.categoryId, contentType, currentStream?.streamType)
            if (streamList.isNullOrEmpty()) {
                streamList = ArrayList<StreamDataModel>().apply {
                    currentStream?.let { add(it) }
                }
            }

            currentStream?.let { stream ->
                PlayerSelectedSinglton.getInstance().set(stream.streamType)
                // A stream that is not playable is listed but not started.
                if (stream.isPlayable) {
                    selectAndPlay(stream.streamId)
                }
            }
        }

        mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Plays a single URI with a fresh retry budget; it builds no playlist.
     */
    private fun playUri(uriString: String) {
        uri = Uri.parse(uriString)
        retryCount = 0
        retrying = false
        initializePlayer()
    }

    /**
     * Picks the list the current content type uses, episodes for non-m3u series and streams
     * otherwise, leaves the screen if it is empty, and otherwise moves playlistIndex to the item
     * with the given id and loads it.
     */
    private fun selectAndPlay(id: String?) {
        val listEmpty = if (contentType == "series" && UserSession.INSTANCE.getLoginType() != "xtream code m3u") {
            episodeList.isNullOrEmpty()
        } else {
            streamList.isNullOrEmpty()
        }

        if (listEmpty) {
            onBackPressed()
        } else {
            playlistIndex = indexOfStream(id)
            loadCurrentItem()
        }
    }

    /**
     * Returns the position of the item whose id matches, comparing stream ids for streams and the
     * episode id as text for episodes. The scan runs to the end, so the last match wins: ids a, b,
     * a with id a give 2. With no match, or a null list, the result is 0, so playback starts at
     * the first item.
     */
    private fun indexOfStream(id: String?): Int {
        var index = 0
        if (contentType == "series") {
            if (UserSession.INSTANCE.getLoginType() == "xtream code m3u") {
                var counter = 0
                streamList?.forEach {
                    if (it.streamId == id) index = counter
                    counter++
                }
            } else {
                var counter = 0
                episodeList?.forEach {
                    if (it.episodeId.toString() == id) index = counter
                    counter++
                }
            }
        } else {
            var counter = 0
            streamList?.forEach {
                if (it.streamId == id) index = counter
                counter++
            }
        }
        return index
    }

    /**
     * Returns the display title of the item after playlistIndex, wrapping to the first: with 5
     * items and index 4 it returns item 0's title. An absent or empty list, or an item with no
     * title or name, gives an empty string. The result is what the auto-play dialog receives.
     */
    private fun getNextContentId(): String {
        val index = playlistIndex
        return when {
            contentType == "series" && UserSession.INSTANCE.getLoginType() != "xtream code m3u" -> {
                val eps = episodeList ?: return ""
                if (eps.isEmpty()) return ""
                if (index == eps.size - 1) eps[0].title ?: "" else eps[index + 1].title ?: ""
            }

            else -> {
                val stream = streamList ?: return ""
                if (stream.isEmpty()) return ""
                if (index == stream.size - 1) stream[0].name ?: "" else stream[index + 1].name ?: ""
            }
        }
    }

    /**
     * Loads the item at playlistIndex and starts it, or leaves the start to the resume dialog.
     * Each branch sets the title and URI, resets retries and resumeAvailable, then checks
     * RecentWatchDatabase for saved progress. With a record, playbackPosition takes the saved time
     * and resumeAvailable is set so the ready state seeks there; if resume prompts are enabled,
     * the dialog's choice calls initializePlayer later. Any exception, such as an index outside
     * the list, is printed and the item is not played.
     */
    private fun loadCurrentItem() {
        try {
            positionSaveBlocked = false
            if (contentType != "series") {
                val streams = streamList
                if (streams.isNullOrEmpty()) return
                currentStream = streams[playlistIndex]
                val model = currentStream ?: return
                setTitleText(model.name)
                // Regular streams get their URL from PlayerUtils; the m3u branch below parses the
                // stream id itself.
                uri = Uri.parse(PlayerUtils.getStreamUrl(model))
                retryCount = 0
                playbackPosition = 0
                retrying = false

                resumeAvailable = false
                if (RecentWatchDatabase(this).existsRecentWatch(model.streamId, model.streamType)) {
                    resumeAvailable = true
                    playbackPosition = RecentWatchDatabase(this).getWatchtimeByStreamId(model.streamId)
                    if (model.isPlayable) {
                        if (UserSession.INSTANCE.getResumeEnable()) {
                            showResumeOptions(model.name ?: "")
                        } else {
                            initializePlayer()
                        }
                    }
                    (findCachedViewById(ViewIds.playerView) as PlayerView?)?.hideController()
                    return
                }

                // Without a saved record, an unplayable stream still gets its title and URI but no
                // player is created.
                if (!model.isPlayable) return
            } else if (UserSession.INSTANCE.getLoginType() == "xtream code m3u") {
                val streams = streamList
                if (streams.isNullOrEmpty()) return
                currentStream = streams[playlistIndex]
                val model = currentStream ?: return
                setTitleText(model.name)
                // Under the m3u login the stream id is what gets parsed as the URI.
                uri = Uri.parse(model.streamId ?: "")
                retryCount = 0
                retrying = false

                resumeAvailable = false
                // m3u entries are stored as "movie" rows keyed by stream id.
                if (RecentWatchDatabase(this).existsRecentWatch(currentStream?.streamId, "movie")) {
                    resumeAvailable = true
                    playbackPosition = RecentWatchDatabase(this).getWatchtimeByStreamId(model.streamId)
                    if (model.isPlayable) {
                        if (UserSession.INSTANCE.getResumeEnable()) {
                            showResumeOptions(model.name ?: "")
                        } else {
                            initializePlayer()
                        }
                    }
                    (findCachedViewById(ViewIds.playerView) as PlayerView?)?.hideController()
                    return
                }
            } else {
                val episodes = episodeList
                if (episodes.isNullOrEmpty()) return
                currentEpisode = episodes[playlistIndex]
                setTitleText(currentEpisode!!.title)
                uri = Uri.parse(PlayerUtils.seriesStreamUrl(currentEpisode))
                retryCount = 0
                retrying = false

                resumeAvailable = false
                // Episode progress is keyed by episode id alone, and unlike the stream branches it
                // is resumed without checking isPlayable.
                if (RecentWatchDatabase(this).existsSeriesEpisode(currentEpisode?.episodeId)) {
                    resumeAvailable = true
                    playbackPosition = RecentWatchDatabase(this).getSeriesWatchtime(currentEpisode?.episodeId)
                    if (UserSession.INSTANCE.getResumeEnable()) {
                        showResumeOptions(currentEpisode?.title ?: "")
                    } else {
                        initializePlayer()
                    }
                    (findCachedViewById(ViewIds.playerView) as PlayerView?)?.hideController()
                    return
                }
            }

            // Reached when no saved progress was found (and, for regular streams, the item is
            // playable), so playback starts without a resume seek.
            initializePlayer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates, configures and prepares a new player for uri, doing nothing if one already exists,
     * so callers switching items call releasePlayer first. It also returns early while the
     * debug-mode flag is set, which onBackPressed, onCancel and onDestroy set, so no player is
     * built while the screen is leaving. Cleartext traffic not permitted, a pending storage
     * permission request, failed DRM setup or an unknown ABR extra each stop it; the last two also
     * finish the activity.
     */
    private fun initializePlayer() {
        if (player != null) return
        if (AppSettings.INSTANCE.isDebugMode()) return

        val intent = intent
        val mediaUris = arrayOfNulls<Uri>(1)
        mediaUris[0] = intent.data
        mediaUris[0] = uri
        // A null uri makes requireNoNulls throw IllegalArgumentException here before any player is
        // built.
        if (!Util.checkCleartextTrafficPermitted(*mediaUris.requireNoNulls().map { MediaItem.fromUri(it) }.toTypedArray())) {
            ToastUtils.INSTANCE.showErrorToastApp(getString(R.string.error_cleartext_not_permitted))
            return
        }
        // If a read-storage permission request had to be made, this attempt stops; the player is
        // built only when initializePlayer is called again.
        if (Util.maybeRequestReadExternalStoragePermission(this, *mediaUris.requireNoNulls())) return

        var drmSessionManager: DefaultDrmSessionManager? = null

        if (intent.hasExtra("drm_scheme") || intent.hasExtra("drm_scheme_uuid")) {
            val drmLicenseUrl = intent.getStringExtra("drm_license_url")
            val drmKeyRequestProperties = intent.getStringArrayExtra("drm_key_request_properties")
            val multiSession = intent.getBooleanExtra("drm_multi_session", false)

            // The error message is narrowed as setup proceeds: unsupported scheme by default, not
            // supported below SDK 18, and unknown once a manager was built or the exception reason
            // differs from 1. It is shown only if no manager was created.
            var errorStringId = R.string.error_drm_unsupported_scheme
            if (Util.SDK_INT >= 18) {
                try {
                    // drm_scheme takes priority over drm_scheme_uuid when both are present;
                    // Util.getDrmUuid turns the given string into the scheme UUID.
                    val drmSchemeUuid = Util.getDrmUuid(intent.getStringExtra(if (intent.hasExtra("drm_scheme")) "drm_scheme" else "drm_scheme_uuid")!!)

                    if (drmSchemeUuid != null) {
                        drmSessionManager = createDrmSessionManager(drmSchemeUuid, drmLicenseUrl ?: "", drmKeyRequestProperties, multiSession)
                        errorStringId = R.string.error_drm_unknown
                    }
                } catch (e: com.google.android.exoplayer2.drm.UnsupportedDrmException) {
                    if (e.reason != 1) errorStringId = R.string.error_drm_unknown
                }
            } else errorStringId = R.string.error_drm_not_supported

            if (drmSessionManager == null) {
                ToastUtils.INSTANCE.showErrorToastApp(getString(errorStringId))
                finish()
                return
            }
        }

        var abrAlgorithm: com.google.android.exoplayer2.trackselection.ExoTrackSelection.Factory =
            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory()
        val abrAlgorithmExtra = intent.getStringExtra("abr_algorithm")

        // No extra or default keeps adaptive selection, random switches to random track selection,
        // and any other value shows an error and closes the screen.
        if (abrAlgorithmExtra != null && abrAlgorithmExtra != "default") {
            if (abrAlgorithmExtra == "random") abrAlgorithm = RandomTrackSelection.Factory()
            else {
                ToastUtils.INSTANCE.showErrorToastApp(getString(R.string.error_unrecognized_abr_algorithm))
                finish()
                return
            }
        }

        val renderersFactory = DefaultRenderersFactory(this, 2)

        trackSelector = DefaultTrackSelector(abrAlgorithm)
        // Restores the parameters kept from the previous player so track choices carry over.
        trackSelector!!.setParameters(trackParameters!!)
        lastTrackGroups = null

        // The listener added here is removed in onPause and added again in onResume.
        player = SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector!!).build()
        player?.addListener(playerListener)

        // Playback starts as soon as the source is ready.
        player?.playWhenReady = true
        player?.addAnalyticsListener(EventLogger(trackSelector))
        (findCachedViewById(ViewIds.playerView) as PlayerView?)?.setPlayer(player)
        (findCachedViewById(ViewIds.playerView) as PlayerView?)?.setPlaybackPreparer(this)

        // One source is built, for uri, with the DRM manager when one was created and none
        // otherwise.
        val mediaSources = arrayOfNulls<MediaSource>(1)
        for (i in 0 until 1) {
            mediaSources[i] = createMediaSource3(mediaUris[i]!!, "", drmSessionManager)
        }
        mediaSource = mediaSources[0]

        // With a stored window index the player seeks there before prepare and keeps that
        // position; with -1 it prepares from the default position. Saved watch time is applied
        // later, in the ready state, not here.
        val haveResumePosition = resumeWindowIndex != -1
        if (haveResumePosition) player?.seekTo(resumeWindowIndex, resumePosition)

        player?.prepare(mediaSource!!, !haveResumePosition, false)
    }

    /**
     * Stream keys of any download of this URI, used by the manifest parsers in createMediaSource3.
     */
    private fun getOfflineStreamKeys(uri: Uri): List<com.google.android.exoplayer2.offline.StreamKey> {
        return PlayerApp.getInstance(this)
            .getDownloadTracker()
            .getOfflineStreamKeys(uri)
    }

    /**
     * Built once in onCreate and reused by every media source this screen creates.
     */
    private fun createDataSourceFactory(): DataSource.Factory {
        val app = PlayerApp.getInstance(this)
        return app.buildDataSourceFactory()
    }

    /**
     * Stores progress and state for the current player, then releases it and any DRM session. The
     * position is read and saved before seekTo(0), so the stored watch time is where the user
     * stopped. Track parameters are copied before the selector is dropped, and resumeAvailable is
     * set so a retry of the same item seeks to playbackPosition once ready. With no player only
     * the DRM session is released.
     */
    private fun releasePlayer() {
        player?.let { exoPlayer ->
            playbackPosition = exoPlayer.currentPosition
            saveWatchProgress(playbackPosition)
            resumeAvailable = true
            exoPlayer.seekTo(0)

            saveTrackParameters()
            saveResumeState()
            exoPlayer.release()

            player = null
            mediaSource = null
            trackSelector = null
        }
        releaseDrmSession()
    }

    private fun releaseDrmSession() {
        drmSessionManager?.let {
            it.release()
            drmSessionManager = null
        }
    }

    /**
     * Writes position in milliseconds to RecentWatchDatabase, updating an existing row or
     * inserting one. Nothing is saved once the item has ended or for positions of 100 ms or less,
     * so an item stopped at 80 ms leaves no record. Movies and every m3u entry are stored as movie
     * rows keyed by stream id; otherwise the current episode's time is stored, and the parent
     * series row is updated with that episode and season or inserted.
     */
    private fun saveWatchProgress(position: Long) {
        if (positionSaveBlocked || position <= 100) return

        val stream = currentStream
        if (stream != null && (stream.streamType == "movie" || UserSession.INSTANCE.getLoginType() == "xtream code m3u")) {
            AppSettings.INSTANCE.setLiveEnabled(true)
            CacheManager.MovieCache.instance.clearCache()

            val repo = RecentWatchDatabase(this)
            val exists = repo.existsRecentWatch(stream.streamId, "movie")
            if (exists) RecentWatchDatabase(this).updateWatchtimeByStreamId(stream.streamId, position)
            else {
                // A new row takes its watch time from the model, so the position is copied into it
                // first.
                stream.watchtime = position.toString()
                RecentWatchDatabase(this).insertRecentWatch(stream, "movie")
            }
        } else {
            AppSettings.INSTANCE.setVodEnabled(true)
            currentEpisode?.let { ep ->
                val exists = RecentWatchDatabase(this).existsSeriesEpisode(ep.episodeId)
                if (exists) RecentWatchDatabase(this).updateSeriesWatchtime(ep.episodeId, position)
                else {
                    ep.watchTime = position
                    RecentWatchDatabase(this).insertSeriesEpisode(ep)
                }

                currentStream?.let { series ->
                    series.episodeId = ep.episodeId ?: 0
                    series.seasonNumber = ep.season ?: 0

                    CacheManager.SeriesCache.instance.clearCache()
                    val recentRepo = RecentWatchDatabase.getInstance()

                    // The series row is keyed by seriesId with type series, separate from the
                    // per-episode rows.
                    val seriesExists = recentRepo.existsRecentWatch(series.seriesId, "series")
                    if (seriesExists) recentRepo.updateEpisodeSeason(ep.episodeId ?: 0, ep.season ?: 0, series.seriesId)
                    else recentRepo.insertRecentWatch(series, "series")
                }
            }
        }
    }

    /**
     * Captures window index, position and play state for the next prepare in initializePlayer; a
     * negative content position is stored as 0.
     */
    private fun saveResumeState() {
        player?.let { exoPlayer ->
            playWhenReady = exoPlayer.playWhenReady
            resumeWindowIndex = exoPlayer.currentWindowIndex
            resumePosition = 0L.coerceAtLeast(exoPlayer.contentPosition)
        }
    }

    /**
     * Keeps the selector's current parameters so the next DefaultTrackSelector starts with them.
     */
    private fun saveTrackParameters() {
        trackSelector?.let { trackParameters = it.parameters }
    }

    /**
     * Schedules another attempt 3000 ms later, or gives up after maxRetries. Each scheduled
     * attempt, if the screen is not finishing by then, increments retryCount, shows a toast such
     * as (1/5 ) and rebuilds the player through releasePlayer and initializePlayer. Once
     * retryCount reaches 5 the error layout is shown and the player is released instead. Reaching
     * the ready state resets the count, so only five failures in a row end playback.
     */
    private fun retryOrFail() {
        if (retryCount >= maxRetries) {
            showError(getString(R.string.playback_error_message))
            releasePlayer()
            retrying = false
            (findCachedViewById(ViewIds.progressBar) as ProgressBar)!!.visibility = View.GONE
        } else if (!activityFinishing) {
            retrying = true
            // The counter increases inside the delayed task, not when it is scheduled; onDestroy
            // removes any task still pending.
            retryHandler?.postDelayed(object : Runnable {
                override fun run() {
                    if (!activityFinishing) {
                        retryCount++
                        ToastUtils.INSTANCE.showErrorToastApp("${getString(R.string.play_back_error)} ($retryCount/$maxRetries )")
                        releasePlayer()
                        initializePlayer()
                    }
                }
            }, 3000)
        }
    }

    /**
     * Marks that no resume window is stored: initializePlayer only checks resumeWindowIndex
     * against -1, and resumePosition is reset along with it.
     */
    private fun resetPlaybackState() {
        playWhenReady = true
        resumeWindowIndex = -1
        resumePosition = -9223372036854775807L
    }

    /**
     * Shows the controller with focus on play or pause, re-attaches the player listener removed in
     * onPause and clears activityFinishing so errors and retries are handled again.
     */
    override fun onResume() {
        super.onResume()
        (findCachedViewById(ViewIds.playerView) as PlayerView?)?.showController()
        focusControls()
        player?.addListener(playerListener)
        activityFinishing = false

        // The PlayerView's own onResume and onPause are called only above SDK 23, here and in
        // onPause and onStop.
        if (Util.SDK_INT > 23)
            (findCachedViewById(ViewIds.playerView) as PlayerView?)?.onResume()
    }

    private fun removePlayerListener() {
        player?.removeListener(playerListener)
    }

    /**
     * Stops listening to the player and pauses by clicking the controller's pause button, the same
     * path as a user press; resumed is cleared so no auto-play dialog is shown while paused.
     */
    override fun onPause() {
        super.onPause()
        removePlayerListener()

        findViewById<ImageButton>(R.id.exo_pause)!!.performClick()
        if (Util.SDK_INT > 23)
            (findCachedViewById(ViewIds.playerView) as PlayerView?)?.onPause()
        resumed = false
    }

    override fun onPostResume() {
        super.onPostResume()
        resumed = true
    }

    /**
     * Setting activityFinishing before super means player errors and pending retries are ignored
     * from here until onResume clears it.
     */
    override fun onStop() {
        activityFinishing = true
        super.onStop()
        if (Util.SDK_INT > 23)
            (findCachedViewById(ViewIds.playerView) as PlayerView?)?.onPause()
    }

    public override fun onSaveInstanceState(
        bundle: Bundle,
        outPersistableBundle: PersistableBundle
    ) {
        // Intentionally does not call super: nothing is saved here.
    }

    /**
     * Back is two-step while the controller is shown: the first press only hides it. Otherwise the
     * activity goes back, the debug-mode flag is set so initializePlayer and the auto-play dialog
     * do nothing, and error handling stops.
     */
    override fun onBackPressed() {
        val playerView = findCachedViewById(ViewIds.playerView) as PlayerView?
        if (playerView != null && playerView.isControllerVisible) {
            playerView.hideController()
        } else {
            super.onBackPressed()
            AppSettings.INSTANCE.setDebugMode(true)
            activityFinishing = true
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in)
        }
    }

    // Media keys act once per press, in onKeyDown; key up only brings up the controller.
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            val playerView = findCachedViewById(ViewIds.playerView) as PlayerView?
            if (playerView != null && !playerView.isControllerVisible)
                playerView.showController()
            return (true)
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Maps remote and keyboard keys to the same actions as the on-screen controls. Back goes
     * through onBackPressed, so it too first hides a visible controller. Play/pause, play and
     * pause/stop use the controller buttons; the step, skip, fast-forward and rewind keys click
     * the seek buttons, though dispatchKeyEvent consumes these codes before they would arrive
     * here.
     */
    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true
        } else if (keyCode in listOf(
                KeyEvent.KEYCODE_SPACE,
                KeyEvent.KEYCODE_HEADSETHOOK,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
            )
        ) {
            togglePlayPause()
            return true
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            resumePlayback()
            return true
        } else if (keyCode in listOf(
                KeyEvent.KEYCODE_MEDIA_PAUSE,
                KeyEvent.KEYCODE_MEDIA_STOP
            )
        ) {
            pausePlayback()
            return true
        } else if (keyCode in listOf(
                KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD,
                KeyEvent.KEYCODE_MEDIA_STEP_FORWARD,
                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
            )
        ) {
            fastForwardButton?.performClick()
            return true
        } else if (keyCode in listOf(
                KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD,
                KeyEvent.KEYCODE_MEDIA_REWIND
            )
        ) {
            rewindButton?.performClick()
            return true
        }
        return super.onKeyDown(keyCode, keyEvent)
    }

    /**
     * Shows the controller, then clicks pause when playWhenReady is set and play otherwise, moving
     * focus to the clicked button. A null player counts as not playing, so play is clicked.
     * Exceptions, such as a missing view, are only printed.
     */
    private fun togglePlayPause() {
        try {
            (findCachedViewById(ViewIds.playerView) as PlayerView)!!.showController()
            if (player?.playWhenReady == true) {
                findViewById<ImageButton>(R.id.exo_pause)!!.requestFocus()
                findViewById<ImageButton>(R.id.exo_pause)!!.performClick()
            } else {
                findViewById<ImageButton>(R.id.exo_play)!!.requestFocus()
                findViewById<ImageButton>(R.id.exo_play)!!.performClick()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A pause or stop key with the controller visible only hides it and does not pause; with the
     * controller hidden it shows it and clicks pause. Nothing happens without a player.
     */
    private fun pausePlayback() {
        try {
            if (player != null) {
                val pv = findCachedViewById(ViewIds.playerView) as PlayerView?
                if (pv != null && pv.isControllerVisible) {
                    pv.hideController()
                    return
                }
                pv?.showController()
                findViewById<View>(R.id.exo_pause)!!.requestFocus()
                findViewById<View>(R.id.exo_pause)!!.performClick()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the controller and clicks its play button only when AppUtils.isPackageValid() returns
     * true; otherwise the key is consumed with no effect.
     */
    private fun resumePlayback() {
        try {
            val pkg = AppUtils.isPackageValid()
            if (pkg) {
                (findCachedViewById(ViewIds.playerView) as PlayerView)!!.showController()
                findViewById<ImageButton>(R.id.exo_play)!!.requestFocus()
                findViewById<ImageButton>(R.id.exo_play)!!.performClick()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Puts focus on pause if that button is visible and on play otherwise, so a remote's center
     * key lands on the shown control.
     */
    private fun focusControls() {
        if (pauseButton != null && pauseButton!!.visibility == View.VISIBLE) {
            pauseButton?.isFocusable = true
            pauseButton?.requestFocus()
        } else {
            playButton?.isFocusable = true
            playButton?.requestFocus()
        }
    }

    /**
     * Refreshes the clock text; onVisibilityChange calls it each time the controller appears.
     */
    private fun updateClock() {
        dateTimeView?.text = getCurrentDateTime()
    }

    /**
     * Accumulated seek offset in milliseconds shown in the seek overlay; internal, so other
     * classes in the module can reach it.
     */
    internal var seekOffsetMs: Int = 0

    /**
     * Adds or subtracts 10000 ms per press and defers the actual seek: each press cancels the
     * pending SeekRunnable and posts a new one 1000 ms later, so quick presses merge into one. Two
     * forward presses from 0 give 20000 ms and the text +20s; one backward press from 0 gives
     * -10s, and a net 0 shows 0s with no sign. Nothing happens without a player.
     */
    private fun seekBy(forward: Boolean) {
        try {
            val exoPlayer = player ?: return
            val duration = 10000

            seekHandler!!.removeCallbacksAndMessages(null)

            seekOffsetMs = if (forward) seekOffsetMs + duration else seekOffsetMs - duration

            if (seekOffsetMs > 0) (findCachedViewById(ViewIds.seekOffsetText) as TextView?)?.text = "+${seekOffsetMs / 1000}s"
            else (findCachedViewById(ViewIds.seekOffsetText) as TextView?)?.text = "${(seekOffsetMs / 1000)}s"

            (findCachedViewById(ViewIds.seekOverlay) as LinearLayout?)?.visibility = View.VISIBLE

            seekHandler!!.postDelayed(SeekRunnable(exoPlayer, this, forward), 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setTitleText(title: String?) {
        titleView?.text = title
    }

    /**
     * Shows a fixed message and goes back through onBackPressed.
     */
    private fun onUnsupportedFile() {
        ToastUtils.INSTANCE.showErrorToastApp("file not supported")
        onBackPressed()
    }

    private fun cancelPendingRetry() {
        val runnable = pendingRetry
        if (runnable != null) {
            pendingRetryHandler?.removeCallbacks(runnable)
            pendingRetry = null
        }
    }

    /**
     * Makes the error layout visible with the message; retryOrFail uses it once retries are
     * exhausted.
     */
    private fun showError(message: String) {
        (findCachedViewById(ViewIds.errorLayout) as LinearLayout?)?.visibility = View.VISIBLE
        (findCachedViewById(ViewIds.errorText) as TextView?)?.text = message
    }

    /**
     * Reapplies immersive fullscreen flags on the player view; onVisibilityChange calls it
     * whenever the controller hides.
     */
    private fun hideSystemUi() {
        try {
            val playerView = findCachedViewById(ViewIds.playerView) as PlayerView?
            if (playerView != null) {
                playerView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the auto-play dialog with the next item's title only while resumed is true, that is
     * between onPostResume and onPause, so no fragment transaction is committed while the activity
     * is paused. The transaction is added to the back stack.
     */
    private fun showNextDialog(nextId: String) {
        try {
            if (resumed) {
                val ft = supportFragmentManager.beginTransaction()
                ft.addToBackStack(null)
                AutoPlayDialogFragment.factory
                    .newInstance(nextId)
                    .show(ft, "dialog")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs when a non-live item ends. Progress is cleared first: a non-m3u series episode has its
     * watch time set to 0, and anything else loses its recent-watch row. Then, if auto-play is on
     * and the debug-mode flag is clear, the dialog offers the next item by title.
     */
    fun onComplete() {
        if (
            (contentType == "series" &&
                    UserSession.INSTANCE.getLoginType() != "xtream code m3u") ||
            (contentType == "recent_watch_series" &&
                    UserSession.INSTANCE.getLoginType() != "xtream code m3u")
        ) {
            currentEpisode?.let {
                val dbHelper = RecentWatchDatabase(this)
                dbHelper.updateSeriesWatchtime(it.episodeId, (0).toLong())
            }
        } else {
            currentStream?.let {
                // m3u series entries were stored as "movie" rows, keyed by stream id.
                val rowType = if (UserSession.INSTANCE.getLoginType() == "xtream code m3u" && contentType == "series") "movie" else contentType
                RecentWatchDatabase(this).deleteRecentWatch(it.streamId, rowType)
            }
        }

        if (
            UserSession.INSTANCE.getAutoPlay() &&
            (!isDestroyed || !isFinishing) &&
            !AppSettings.INSTANCE.isDebugMode()
        ) {
            showNextDialog(
                getNextContentId()
            )
        }
    }

    /**
     * DPAD_UP with the controller hidden shows it and focuses play or pause, but the event still
     * goes on to super so normal focus movement happens.
     */
    public override fun dispatchKeyEvent(keyEvent: KeyEvent?): Boolean {
        val keyCode = keyEvent?.keyCode
        if
                (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            val playerView = findCachedViewById(ViewIds.playerView) as PlayerView?
            if (playerView != null && !playerView.isControllerVisible) {
                playerView.showController()
                focusControls()
            }
        }
        // Seek keys click once, on key down; both key events are consumed, so onKeyDown and
        // onKeyUp don't seek again.
        else if
                (keyCode == KeyEvent.KEYCODE_MEDIA_STEP_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            if (keyEvent?.action == KeyEvent.ACTION_DOWN) fastForwardButton?.performClick()
            return true
        }
        else if
                (keyCode == KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
            if (keyEvent?.action == KeyEvent.ACTION_DOWN) rewindButton?.performClick()
            return true
        }

        return super.dispatchKeyEvent(keyEvent)
    }

    /**
     * Advances playlistIndex, wrapping from the last item to 0: with 3 items, index 2 becomes 0.
     * An absent or empty list leaves the index unchanged. Nothing is loaded here; onClick calls
     * loadCurrentItem afterwards.
     */
    private fun moveToNext() {
        when {
            contentType == "series" && UserSession.INSTANCE.getLoginType() != "xtream code m3u" -> {
                val eps = episodeList
                if (eps.isNullOrEmpty()) return
                if (playlistIndex == eps.size - 1) playlistIndex = 0 else playlistIndex++
            }
            else -> {
                val streams = streamList
                if (streams.isNullOrEmpty()) return
                if (playlistIndex == streams.size - 1) playlistIndex = 0 else playlistIndex++
            }
        }
    }

    /**
     * Steps playlistIndex back, wrapping from 0 to the last item: with 3 items, 0 becomes 2. For
     * non-m3u series episodeList must be non-null here; for streams an absent or empty list leaves
     * the index unchanged.
     */
    private fun moveToPrevious() {
        when {
            contentType == "series" && UserSession.INSTANCE.getLoginType() != "xtream code m3u" -> {
                if (playlistIndex == 0) playlistIndex = episodeList!!.size - 1
                else playlistIndex--
            }
            else -> {
                if (streamList.isNullOrEmpty()) return
                if (playlistIndex == 0) playlistIndex = streamList!!.size - 1
                else playlistIndex--
            }
        }
    }

    /**
     * Declining auto-play leaves the screen: the controller is hidden first so onBackPressed goes
     * back instead of only hiding it, then the flags stop further playback and the activity
     * finishes.
     */
    override fun onCancel() {
        (findCachedViewById(ViewIds.playerView) as PlayerView?)?.hideController()
        onBackPressed()
        AppSettings.INSTANCE.setDebugMode(true)
        activityFinishing = true
        finish()
    }

    /**
     * Accepting auto-play shows the controller first because the next button's click handler only
     * shows the controller when it is hidden; with it visible the click releases the player and
     * loads the next item.
     */
    override fun onConfirm() {
        (findCachedViewById(ViewIds.playerView) as PlayerView?)?.showController()
        nextButton?.performClick()
    }

    /**
     * The PlayerView calls this through setPlaybackPreparer; it builds a player only if none
     * exists.
     */
    override fun preparePlayback() {
        initializePlayer()
    }

    /**
     * Each control acts in two steps: when the controller is hidden a click only shows it, and
     * only a click while it is visible acts. A null player view compares unequal to false, so in
     * that case the click acts directly.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.exo_reww -> {
                val playerView = findCachedViewById(ViewIds.playerView) as PlayerView?
                if (playerView?.isControllerVisible == false) {
                    playerView.showController()
                } else {
                    rewindButton?.isFocusable = true
                    rewindButton?.requestFocus()
                    seekBy(false)
                }
            }

            R.id.exo_ffwdd -> {
                val playerView = findCachedViewById(ViewIds.playerView) as PlayerView?
                if (playerView?.isControllerVisible == false) {
                    playerView.showController()
                } else {
                    fastForwardButton?.requestFocus()
                    seekBy(true)
                }
            }

            R.id.exo_prevv -> {
                val playerView = findCachedViewById(ViewIds.playerView) as PlayerView?
                if (playerView?.isControllerVisible == false) {
                    playerView.showController()
                } else {
                    prevButton?.isFocusable = true
                    prevButton?.requestFocus()
                    // releasePlayer still saves the current item's position before moving to the
                    // previous one, unless that item played to its end.
                    releasePlayer()
                    positionSaveBlocked = false
                    moveToPrevious()
                    playbackPosition = 0
                    loadCurrentItem()
                }
            }

            R.id.exo_nextt -> {
                val playerView = findCachedViewById(ViewIds.playerView) as PlayerView?
                if (playerView?.isControllerVisible == false) {
                    playerView.showController()
                } else {
                    nextButton?.requestFocus()
                    // Same order as previous: save and release the current item, move the index,
                    // clear the position, then load.
                    releasePlayer()
                    moveToNext()
                    playbackPosition = 0
                    loadCurrentItem()
                }
            }

            R.id.btn_player_tracker -> {
                val playerView = findCachedViewById(ViewIds.playerView) as PlayerView?
                if (playerView?.isControllerVisible == false) {
                    playerView.showController()
                } else {
                    trackerButton?.requestFocus()
                    // The dialog receives the current selector and player, which are null after a
                    // release.
                    PlayerSettingsDialog.show(
                        this,
                        trackSelector,
                        player
                    )
                }
            }

            R.id.btn_aspect_ratio -> {
                val playerView = findCachedViewById(ViewIds.playerView) as PlayerView?
                if (playerView?.isControllerVisible == false) {
                    playerView.showController()
                } else {
                    aspectRatioButton?.requestFocus()
                    cycleAspectRatio()
                }
            }
        }
    }

    /**
     * Sets the debug-mode and finishing flags before releasing, so any listener callback or
     * pending retry that still runs builds no new player; releasePlayer still saves the current
     * progress, and pending retry tasks are then removed.
     */
    override fun onDestroy() {
        AppSettings.INSTANCE.setDebugMode(true)
        activityFinishing = true
        super.onDestroy()
        playbackPosition = 0
        releasePlayer()
        removePlayerListener()

        retryHandler?.removeCallbacksAndMessages(null)
        cancelPendingRetry()
    }

    /**
     * On show, the clock is refreshed and focus moves to pause if visible, otherwise play,
     * including in touch mode through requestFocusFromTouch; on hide, the immersive flags are
     * reapplied.
     */
    override fun onVisibilityChange(visibility: Int) {
        if (visibility == View.VISIBLE) {
            updateClock()
            if (pauseButton?.visibility == (View.VISIBLE)) {
                pauseButton?.isFocusable = (true)
                pauseButton?.requestFocus()
                pauseButton?.requestFocusFromTouch()
            } else {
                playButton?.isFocusable = (true)
                playButton?.requestFocus()
                playButton?.requestFocusFromTouch()
            }
        } else {
            hideSystemUi()
        }
    }

    /**
     * One listener shared by every player this screen creates; it turns player events into the
     * progress bar, the one-time resume seek, retries and completion handling.
     */
    private val playerListener: Player.EventListener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // State 2 shows the progress bar; state 3 hides it, resets retryCount and performs the
            // one-time resume seek; state 4 leads to either a retry or onComplete.
            when (playbackState) {
                2 -> (findCachedViewById(ViewIds.progressBar) as ProgressBar?)?.visibility = View.VISIBLE
                3 -> {
                    retryCount = 0
                    (findCachedViewById(ViewIds.progressBar) as ProgressBar?)?.visibility = View.GONE

                    try {
                        if (player != null) {
                            // Seeks once to the saved position: resumeAvailable is cleared first,
                            // so later returns to this state don't seek back.
                            if (resumeAvailable) {
                                resumeAvailable = false
                                player?.seekTo(playbackPosition)
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
                4 -> {
                    // A live stream reaching this state is treated as a failure and goes through
                    // the retry path.
                    if (currentStream?.streamType == "live") {
                        saveResumeState()
                        retryOrFail()
                    } else {
                        // Blocks progress saving so releasePlayer won't store the final position
                        // over the progress onComplete clears.
                        positionSaveBlocked = true
                        saveResumeState()
                        if (!isDestroyed) {
                            onComplete()
                        }
                    }
                }
            }
        }

        // Ignored while the screen is stopping. Falling behind the live window releases the
        // player, drops the resume window and rebuilds from the default position. An ffmpeg
        // decoder error, matched by class name in the error text, shows an audio-track toast and
        // rebuilds at once without using the retry budget. Any other error keeps the resume state
        // and goes through retryOrFail.
        override fun onPlayerError(error: ExoPlaybackException) {
            if (activityFinishing) return

            if (isBehindLiveWindow(error)) {
                releasePlayer()
                resetPlaybackState()
            }
            else if (!error.toString().contains("com.google.android.exoplayer2.ext.ffmpeg.FfmpegDecoderException")) {
                saveResumeState()
                retryOrFail()
                return
            } else {
                ToastUtils.INSTANCE.showErrorToastApp(
                    "Audio track issue found. Please change the audio track to none.",
                )
                releasePlayer()
            }
            initializePlayer()
        }

        override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            sel: TrackSelectionArray
        ) {
            // Reference comparison: checks run once per new track group array, and lastTrackGroups
            // is cleared for each new player.
            if (trackGroups !== lastTrackGroups) {
                val info = trackSelector?.currentMappedTrackInfo
                if (info != null) {
                    // Each type is checked separately, so one stream can raise both the video and
                    // the audio toast.
                    if (info.getTypeSupport(2) == 1) {
                        ToastUtils.INSTANCE.showErrorToastApp(getString(R.string.error_unsupported_video))
                    }
                    if (info.getTypeSupport(1) == 1) {
                        ToastUtils.INSTANCE.showErrorToastApp(getString(R.string.error_unsupported_audio))
                    }
                }
                lastTrackGroups = trackGroups
            }
        }

        // While the player holds an error, the position is captured on each discontinuity so the
        // next prepare resumes there.
        override fun onPositionDiscontinuity(reason: Int) {
            if (player != null && player?.playerError != null) {
                saveResumeState()
            }
        }
    }

    /**
     * Asks whether to resume the named item. For the first two options resumeAvailable is set and
     * a player is created, so the ready state seeks to playbackPosition, which the first option
     * resets to 0.
     */
    private fun showResumeOptions(name: String) {
        DialogHelper.showResumeDialog(this, name, object : ResumeCallBack {
            override fun onOptionSelected(selectedOption: Int) {
                // 1 starts from the beginning, 2 keeps the saved position, 3 leaves the player.
                when (selectedOption) {
                    1 -> {
                        playbackPosition = 0
                    }
                    2 -> {
                    }
                    3 -> {
                        onBackPressed()
                        return
                    }
                    else -> return
                }
                resumeAvailable = true
                initializePlayer()
            }
        })
    }

    /**
     * Set in onStop, onBackPressed, onCancel and onDestroy and cleared in onResume; player errors
     * and delayed retries do nothing while it is true.
     */
    private var activityFinishing = false

    /**
     * True between onPostResume and onPause; showNextDialog shows nothing while it is false.
     */
    private var resumed = true

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Caches views by id, creating the map on first use. A null lookup is stored but looked up
     * again next time because the cached value is checked for null, so a view added later is still
     * found.
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Moves to the next resize mode, wrapping through resizeModes: mode 3 becomes 4, and 4 becomes
     * 0. When the player view exists, it applies the mode, shows its label in the aspect-ratio
     * overlay, saves the index in UserSession and hides the overlay 3000 ms later with
     * HideOverlayRunnable. Returns the resize mode now in use.
     */
    private fun cycleAspectRatio(): Int {
        aspectRatioMode = (aspectRatioMode + 1) % resizeModes.size
        resizeMode = resizeModes[aspectRatioMode]

        if ((findCachedViewById(ViewIds.playerView) as PlayerView?) != null) {
            val container = findViewById<View>(R.id.ll_aspect_ratio) as LinearLayout
            val text = findViewById<View>(R.id.app_aspect_ratio_text) as TextView
            (findCachedViewById(ViewIds.playerView) as PlayerView?)?.setResizeMode(resizeMode)

            // Labels follow the mode index: fit, fixed width, fixed height, fill, zoom; an index
            // outside 0 to 4 leaves the text unchanged.
            val labelRes = when (aspectRatioMode) {
                0 -> R.string.exo_fit
                1 -> R.string.exo_fixed_width
                2 -> R.string.exo_fixed_height
                3 -> R.string.exo_fill
                4 -> R.string.exo_zoom
                else -> null
            }
            if (labelRes != null) text.text = getString(labelRes)

            UserSession.INSTANCE.setAspectRatio(aspectRatioMode)

            container.visibility = View.VISIBLE
            Handler(Looper.getMainLooper()).apply {
                removeCallbacksAndMessages(null)
                postDelayed(HideOverlayRunnable(container), 3000L)
            }
        }

        return resizeMode
    }

    companion object {
        // Resize modes cycled by the aspect-ratio button.
        private val resizeModes = intArrayOf(0, 1, 2, 3, 4)

        /**
         * One cookie manager shared by every instance of this activity; onCreate installs it as
         * the default CookieHandler, and it accepts cookies only from the original server.
         */
        private val cookieManager: CookieManager = CookieManager()

        init {
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }

        // True for source errors caused by falling behind the live window.
        private fun isBehindLiveWindow(error: ExoPlaybackException): Boolean {
            // Only errors of type 0 are examined; the source exception and its causes are walked
            // until a BehindLiveWindowException is found or the chain ends.
            if (error.type != 0) return false
            var cause: Throwable? = error.sourceException
            while (cause != null) {
                if (cause is com.google.android.exoplayer2.source.BehindLiveWindowException) return true
                cause = cause.cause
            }
            return false
        }
    }

}

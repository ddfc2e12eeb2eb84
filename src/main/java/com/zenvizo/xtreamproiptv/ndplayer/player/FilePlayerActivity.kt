/*
 * Plays local video and audio files with ExoPlayer in a full-screen activity, stepping through a
 * list of files taken from a shared file index. initPlaylist reads the launching model and picks
 * the list. playCurrent then sets up the chosen file, may ask whether to resume, and calls
 * preparePlayer, which builds the track selector, player and media source. releasePlayer is the
 * teardown path: it stores a video's watch position in PlayerDatabaseHelper, captures state for
 * restoring and frees the player and DRM objects, and the previous and next buttons call it before
 * moving currentIndex. Rewind and fast-forward presses add up in seekAmount until SeekRunnable
 * applies them, and the aspect mode cycles through RESIZE_MODES and is saved in AppPreferences.
 */
package com.zenvizo.xtreamproiptv.ndplayer.player

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.velbevel.naturalplus.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackPreparer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.offline.FilteringManifestParser
import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory
import com.google.android.exoplayer2.source.hls.playlist.FilteringHlsPlaylistParserFactory
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.q.PlayerSelectedSinglton
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.zenvizo.xtreamproiptv.ViewIds
import com.zenvizo.xtreamproiptv.activities.BaseActivity
import com.zenvizo.xtreamproiptv.callbacks2.ResumeCallBack
import com.zenvizo.xtreamproiptv.media.DialogHelper
import com.zenvizo.xtreamproiptv.media.files.FileIndex
import com.zenvizo.xtreamproiptv.media.files.FileIndexCache
import com.zenvizo.xtreamproiptv.storage.AppPreferences
import com.zenvizo.xtreamproiptv.storage.PlayerDatabaseHelper
import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel
import com.zenvizo.xtreamproiptv.player.PlayerApp
import com.zenvizo.xtreamproiptv.player.PlayerSettingsDialog
import com.zenvizo.xtreamproiptv.utils.ToastUtils
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.UUID

/**
 * An activity that plays media using [ExoPlayer].
 */
@Suppress("DEPRECATION")
class FilePlayerActivity : BaseActivity(),
    View.OnClickListener, PlaybackPreparer, PlayerControlView.VisibilityListener {
    private var playerView: PlayerView? = null
    private var nextButton: ImageButton? = null
    private var trackerButton: ImageButton? = null
    private var ffwdButton: ImageButton? = null
    private var rewButton: ImageButton? = null
    private var prevButton: ImageButton? = null
    private var playButton: ImageButton? = null
    private var pauseButton: ImageButton? = null
    private var titleText: TextView? = null
    private var channelNameText: TextView? = null
    private var channelTimeText: TextView? = null
    private var timeLineBar: ProgressBar? = null
    /**
     * Null whenever no file is prepared; preparePlayer builds a player only while this is null,
     * and releasePlayer sets it back to null.
     */
    private var player: SimpleExoPlayer? = null
    private var mediaSource: MediaSource? = null
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Outlives each selector: updateTrackSelectorParams copies the selector's parameters here
     * before release, and preparePlayer applies them to the next selector, so track choices
     * survive file changes and recreation.
     */
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    /**
     * Compared by identity in onTracksChanged so the unsupported-track toasts appear once per new
     * track set; reset to null for each new player.
     */
    private var lastSeenTracks: TrackGroupArray? = null
    /**
     * Start state restored from the saved bundle; a startWindow of C.INDEX_UNSET means there is no
     * start position, so preparePlayer skips the initial seek and prepare resets the position.
     */
    private var startAutoPlay = false
    private var startWindow = 0
    private var startPosition = 0L
    /**
     * The FrameworkMediaDrm instance owned by this activity; buildDrmSessionManager releases any
     * previous one before storing a new one, and releaseDrm frees it.
     */
    private var drmSessionManager: FrameworkMediaDrm? = null
    /**
     * Set in initPlaylist from FileIndexCache for audio or FileIndex for video; the index helpers
     * below use it with !! and assume it is non-null.
     */
    private var fileList: List<FileModel>? = null
    private var currentUri: Uri? = null
    private var currentFile: FileModel? = null
    /**
     * Position in fileList of the playing file; nextIndex and previousIndex wrap it around both
     * ends.
     */
    private var currentIndex = 0
    private var readyState = 0
    private var appContext: Context? = null

    // Widgets
    private var loadingBar: ProgressBar? = null
    private var statusText: TextView? = null
    private var statusLayout: LinearLayout? = null

    // Time Controller
    internal var overlayHandler: Handler? = null
    private var hideHandler: Handler? = null
    private var mainHandler: Handler? = null
    /**
     * Holds at most the latest SeekRunnable, because seekBy clears it before each post.
     */
    private var seekHandler: Handler? = null
    internal var seekOverlayLayout: LinearLayout? = null
    private var seekOverlayText: TextView? = null
    /**
     * Pending seek offset in milliseconds, changed by 10000 per rewind or fast-forward press.
     * SeekRunnable applies it and resets it to 0.
     */
    internal var seekAmount = 0

    private var seekPending = false
    private var dataSourceFactory: DataSource.Factory? = null
    private var dbHelper: PlayerDatabaseHelper? = null

    /**
     * resumePosition is the millisecond position that the first STATE_READY seeks to while
     * resumeEnabled is true; that seek clears resumeEnabled, so later READY states do not seek
     * again.
     */
    private var resumePosition = 0L
    private var resumeEnabled = true
    /**
     * Set when a video ends, so releasePlayer neither updates nor inserts its progress;
     * playCurrent clears it for the next file.
     */
    private var skipSaveProgress = false
    private var overlayVisible = false

    private var intentAction: String? = null
    /**
     * Only "type_video" and "type_audio" are compared. The value comes from the model's type in
     * initPlaylist.
     */
    private var mediaType = "type_video"
    /**
     * Name of the current file, used as the key for saved watch positions in dbHelper and for the
     * resume dialog check.
     */
    private var mediaId = "0"
    /**
     * Index into RESIZE_MODES, persisted through AppPreferences.
     */
    private var aspectIndex = 0
    private var resizeMode = RESIZE_MODES[0]
    private val aspectModeCount = 5
    override fun onCreate(savedInstanceState: Bundle?) {
        // The full-screen flag is set before super.onCreate and setContentView, so the window is
        // created without the status bar.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                    .LayoutParams.FLAG_FULLSCREEN
        )

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exo_player)
        appContext = this

        playerView = findViewById(R.id.playerView)

        // Widget controller
        loadingBar = findViewById(R.id.progressBar)
        seekOverlayText = findViewById(R.id.tv_seek_overlay)
        statusText = findViewById(R.id.app_video_status_text)
        statusLayout = findViewById(R.id.app_video_status)

        seekOverlayLayout = findViewById(R.id.ll_seek_overlay)
        dbHelper = PlayerDatabaseHelper(this)
        dataSourceFactory = buildDataSourceFactory()
        // The shared CookieManager becomes the process-wide default handler; the identity check
        // skips the call when it is already installed, for example by an earlier instance.
        if (CookieHandler.getDefault() !== FilePlayerActivity.cookieManager) {
            CookieHandler.setDefault(FilePlayerActivity.cookieManager)
        }
        // The aspect mode saved by cycleAspectRatio is restored and applied.
        aspectIndex = AppPreferences.getAspectRatio().coerceIn(0, RESIZE_MODES.size - 1)
        resizeMode = RESIZE_MODES[aspectIndex]
        playerView?.resizeMode = resizeMode
        playerView?.setControllerVisibilityListener(this)
        playerView?.requestFocus()

        // A saved bundle restores the track parameters and start state written by
        // onSaveInstanceState; a fresh start uses default parameters and clears the start state.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable("track_selector_parameters")
            startAutoPlay = savedInstanceState.getBoolean("auto_play")
            startWindow = savedInstanceState.getInt("window")
            startPosition = savedInstanceState.getLong("position")
        } else {
            trackSelectorParameters = DefaultTrackSelector.ParametersBuilder().build()
            clearStartPosition()
        }
        pauseButton = findViewById(R.id.exo_pause)
        playButton = findViewById(R.id.exo_play)
        prevButton = findViewById(R.id.exo_prevv)
        rewButton = findViewById(R.id.exo_reww)
        ffwdButton = findViewById(R.id.exo_ffwdd)
        nextButton = findViewById(R.id.exo_nextt)

        titleText = findViewById(R.id.exo_title)
        channelNameText = findViewById(R.id.exo_channel_name)
        channelTimeText = findViewById(R.id.exo_channel_time)
        timeLineBar = findViewById(R.id.progress_time_line)
        // Only these custom controls are routed to onClick; the exo_play and exo_pause toggles are
        // left to the player view's controller.
        findViewById<View>(R.id.btn_aspect_ratio)?.setOnClickListener(this)
        trackerButton = findViewById(R.id.btn_player_tracker)
        trackerButton?.setOnClickListener(this)
        prevButton?.setOnClickListener(this)
        rewButton?.setOnClickListener(this)
        ffwdButton?.setOnClickListener(this)
        nextButton?.setOnClickListener(this)

        // Handler() binds to the calling thread's looper, here the main thread, so posted
        // runnables run on the UI thread.
        seekHandler = Handler()
        overlayHandler = Handler()
        hideHandler = Handler()
        mainHandler = Handler()
        // Comes last because it may start playback at once, which needs the views, handlers,
        // dbHelper and data source factory set up above.
        initPlaylist()
    }

    private fun buildDataSourceFactory(): DataSource.Factory {
        return PlayerApp.getInstance(this).buildDataSourceFactory()
    }

    /**
     * Builds a DRM session manager that fetches licenses from licenseUrl over HTTP using the app's
     * DRM data source factory.
     */
    private fun buildDrmSessionManager(
        uuid: UUID,
        licenseUrl: String,
        keyRequestPropertiesArray: Array<String>?,
        multiSession: Boolean
    ): DefaultDrmSessionManager {
        val drmDataSourceFactory =
            PlayerApp.getInstance(this).buildDrmDataSourceFactory()
        val drmCallback = HttpMediaDrmCallback(
            licenseUrl, drmDataSourceFactory
        )
        // Key request properties come as name and value pairs in a flat array; a trailing unpaired
        // entry is ignored, so [A, 1, B] sets only A to 1.
        if (keyRequestPropertiesArray != null) {
            var i = 0
            while (i < keyRequestPropertiesArray.size - 1) {
                drmCallback.setKeyRequestProperty(
                    keyRequestPropertiesArray.get(i),
                    keyRequestPropertiesArray.get(i + 1)
                )
                i += 2
            }
        }
        // Any earlier FrameworkMediaDrm is released before a new one is stored, so the activity
        // holds at most one.
        releaseDrm()
        drmSessionManager = FrameworkMediaDrm.newInstance(uuid)
        return DefaultDrmSessionManager(uuid, drmSessionManager!!, drmCallback, null, multiSession)
    }

    private fun buildMediaSource(uri: Uri, overrideExtension: String, drm: DrmSessionManager?): MediaSource {
        // With an empty override the type is inferred from the URI's path, for example a .m3u8
        // path selects HLS and a .mp4 file falls to TYPE_OTHER.
        val type = Util.inferContentType(uri, overrideExtension)
        return when (type) {
            // The adaptive formats filter their manifests or playlists through the stream keys
            // that the download tracker holds for this URI.
            C.TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory!!)
                .setManifestParser(
                    FilteringManifestParser(
                        DashManifestParser(),
                        getOfflineStreamKeys(
                            uri
                        )
                    )
                )
                .createMediaSource(uri)

            C.TYPE_SS -> SsMediaSource.Factory(dataSourceFactory!!)
                .setManifestParser(
                    FilteringManifestParser(
                        SsManifestParser(),
                        getOfflineStreamKeys(
                            uri
                        )
                    )
                )
                .createMediaSource(uri)

            C.TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory!!)
                .setPlaylistParserFactory(
                    FilteringHlsPlaylistParserFactory(
                        DefaultHlsPlaylistParserFactory(),
                        getOfflineStreamKeys(
                            uri
                        )
                    )
                )
                .createMediaSource(uri)

            // Only this progressive branch receives the DRM session manager; the DASH,
            // SmoothStreaming and HLS branches are built without it.
            C.TYPE_OTHER -> ProgressiveMediaSource.Factory(dataSourceFactory!!).setDrmSessionManager(drm).createMediaSource(uri)
            else -> throw IllegalStateException("Unsupported type: $type")
        }
    }

    /**
     * Resets to the unset sentinels, so the next preparePlayer skips the initial seek and lets
     * prepare reset the position.
     */
    private fun clearStartPosition() {
        startAutoPlay = true
        startWindow = C.INDEX_UNSET
        startPosition = C.TIME_UNSET
    }

    /**
     * Returns the first case-insensitive name match, or 0 when none matches; with names [a.mp4,
     * B.mp4], "b.MP4" gives 1 and "c.mp4" gives 0.
     */
    private fun findFileIndex(name: String?): Int {
        var index = 0
        for (i in fileList!!.indices) {
            if (fileList!![i].name.equals(name, ignoreCase = true)) {
                index = i
                break
            }
        }
        return index
    }

    private fun getOfflineStreamKeys(uri: Uri): List<StreamKey> {
        return PlayerApp.getInstance(this).getDownloadTracker()
            .getOfflineStreamKeys(uri)
    }

    /**
     * Each step looks the slot up again; after it is made visible and set to height 160, the final
     * hideLayout call leaves it gone.
     */
    private fun showAdLayout() {
        findViewById<RelativeLayout>(ViewIds.rl_ads)?.visibility = View.VISIBLE
        findViewById<RelativeLayout>(ViewIds.rl_ads)?.layoutParams?.height = 160
        findViewById<RelativeLayout>(ViewIds.rl_ads)?.hideLayout()
    }

    /**
     * Turns player events into UI and playlist actions; preparePlayer adds one instance to each
     * new player.
     */
    internal inner class PlayerEventListener : Player.EventListener {

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            // Identity comparison: the checks run only when a new TrackGroupArray object arrives,
            // not on every callback for the same tracks.
            if (trackGroups !== lastSeenTracks) {
                val mappedTrackInfo = trackSelector?.currentMappedTrackInfo
                if (mappedTrackInfo != null) {
                    // RENDERER_SUPPORT_UNSUPPORTED_TRACKS means renderers for the type exist but
                    // none can play these tracks, so a toast names the failing type.
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        ToastUtils.INSTANCE.showErrorToastApp(getString(R.string.error_unsupported_video))
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        ToastUtils.INSTANCE.showErrorToastApp(getString(R.string.error_unsupported_audio))
                    }
                }
                lastSeenTracks = trackGroups
            }
        }

        /**
         * Captures the playback state only when the player holds an error; any other discontinuity
         * is ignored.
         */
        override fun onPositionDiscontinuity(reason: Int) {
            if (player == null) {

            } else {
                if (player?.playerError == null) {

                } else {
                    updatePlaybackState()
                }
            }
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_BUFFERING -> loadingBar?.visibility = View.VISIBLE
                // The first READY after a prepare applies the pending resume seek; resumeEnabled
                // is cleared before the seek, so the READY that follows the seek does not repeat
                // it.
                Player.STATE_READY -> {
                    readyState = 0
                    loadingBar?.visibility = View.GONE
                    try {
                        if (player != null && resumeEnabled) {
                            resumeEnabled = false
                            player?.seekTo(resumePosition)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // A finished video's saved position is deleted, and skipSaveProgress stops
                // releasePlayer from inserting it again during the next-file switch.
                Player.STATE_ENDED -> {
                    if (mediaType == "type_video") {
                        if (dbHelper!!.hasEntry(mediaId)) {
                            dbHelper!!.deleteEntry(mediaId)
                        }
                        skipSaveProgress = true
                    }
                    // Clicking next reuses onClick, which releases this player and moves to the
                    // following file, wrapping to the first after the last.
                    nextButton?.performClick()
                }
            }
        }

        /**
         * While the activity is finishing or destroyed only the player is released; otherwise the
         * error is shown in a toast, the player released, and the controller shown again.
         */
        override fun onPlayerError(e: ExoPlaybackException) {
            if (isFinishing || isDestroyed) {
                overlayVisible = true
                releasePlayer()
            } else {
                loadingBar?.visibility = View.GONE
                ToastUtils.INSTANCE.showErrorToastApp(e.localizedMessage ?: e.toString())
                releasePlayer()
                playerView?.showController()
            }
        }
    }

    /**
     * Reads the FileModel passed under "model"; without one the activity backs out at once.
     */
    private fun initPlaylist() {
        val model: FileModel? = intent.getParcelableExtra("model")

        currentFile = model
        if (model != null) {
            // The model's name serves both as the lookup key for findFileIndex and as the
            // watch-position key.
            mediaId = model.name
            mediaType = model.type ?: "type_video"
            PlayerSelectedSinglton.getInstance().set(mediaType)
            val intent = intent
            intentAction = intent.action
            mainHandler = Handler(Looper.getMainLooper())
            fileList = ArrayList()
            // Audio and video draw their lists from different indexes; a null result from either
            // getInstance leaves fileList null, which startPlayback treats like an empty list and
            // backs out.
            fileList = if (mediaType == "type_audio") {
                FileIndexCache.getInstance()?.files
            } else {
                FileIndex.getInstance()?.files
            }
            startPlayback(mediaId)
        } else {
            onBackPressed()
        }
    }

    /**
     * Does nothing while a player exists, so callers must call releasePlayer before switching
     * files. Returns early without a player when cleartext is blocked, a permission request
     * starts, or DRM or ABR setup fails; the last two also finish the activity.
     */
    private fun preparePlayer() {
        if (player == null) {
            val intent = intent
            // A one-element URI array, kept as an array for the vararg helpers below.
            val uris = arrayOf<Uri?>(
                currentUri
            )
            uris[0] = currentUri
            // The last-played id and folder are stored per media type before any of the checks can
            // return.
            if (mediaType == "type_audio") {
                AppPreferences.setLastPlayAudioId(currentFile?.id)
                AppPreferences.setLastPlayAudioFolder(currentFile?.folderName)
            } else {
                AppPreferences.setLastPlayVideoId(currentFile?.id)
                AppPreferences.setLastPlayVideoFolder(currentFile?.folderName)
            }
            // The cleartext check concerns only http URIs that the network security config
            // forbids; file URIs built by playCurrent pass it.
            if (!Util.checkCleartextTrafficPermitted(
                    *uris.map { MediaItem.fromUri(it!!) }.toTypedArray()
                )
            ) {
                ToastUtils.INSTANCE.showErrorToastApp(getString(R.string.error_cleartext_not_permitted))
                return
            }
            // When a permission request is started, return with player still null. A later
            // preparePlayback call retries. From Android 13 the media permission the lists asked
            // for covers these files, and READ_EXTERNAL_STORAGE is never granted.
            if (Util.SDK_INT < 33 && Util.maybeRequestReadExternalStoragePermission(this, *uris.requireNoNulls())) {
                return
            }
            var drmSessionManager: DefaultDrmSessionManager? = null
            // DRM setup runs only when the intent names a scheme; any failure leaves the manager
            // null, which shows errorStringId and ends the activity.
            if (intent.hasExtra("drm_scheme") || intent.hasExtra("drm_scheme_uuid")) {
                val drmLicenseUrl = intent.getStringExtra("drm_license_url")
                val keyRequestPropertiesArray =
                    intent.getStringArrayExtra("drm_key_request_properties")
                val multiSession =
                    intent.getBooleanExtra("drm_multi_session", false)
                var errorStringId = R.string.error_drm_unknown
                // Framework MediaDrm only exists from API 18, so below that no scheme is tried.
                if (Util.SDK_INT < 18) {
                    errorStringId = R.string.error_drm_not_supported
                } else {
                    try {
                        val drmSchemeExtra =
                            if (intent.hasExtra("drm_scheme")) "drm_scheme" else "drm_scheme_uuid"
                        // getDrmUuid accepts a known scheme name or a UUID string and gives null
                        // for anything else, which maps to the unsupported-scheme message.
                        val drmSchemeUuid =
                            Util.getDrmUuid(
                                intent.getStringExtra(
                                    drmSchemeExtra
                                ) ?: ""
                            )
                        if (drmSchemeUuid == null) {
                            errorStringId = R.string.error_drm_unsupported_scheme
                        } else {
                            drmSessionManager =
                                buildDrmSessionManager(
                                    drmSchemeUuid,
                                    drmLicenseUrl ?: "",
                                    keyRequestPropertiesArray,
                                    multiSession
                                )
                        }
                    } catch (e: UnsupportedDrmException) {
                        errorStringId = if (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
                            R.string.error_drm_unsupported_scheme
                        } else {
                            R.string.error_drm_unknown
                        }
                    }
                }
                if (drmSessionManager == null) {
                    ToastUtils.INSTANCE.showErrorToastApp(getString(errorStringId))
                    finish()
                    return
                }
            }
            var trackSelectionFactory: ExoTrackSelection.Factory?
            val abrAlgorithm = intent.getStringExtra("abr_algorithm")
            // No extra or "default" selects adaptive track selection and "random" selects random
            // selection; any other value is rejected and the activity finishes.
            if (abrAlgorithm == null || abrAlgorithm == "default") {
                trackSelectionFactory = AdaptiveTrackSelection.Factory()
            } else if (abrAlgorithm == "random") {
                trackSelectionFactory = RandomTrackSelection.Factory()
            } else {
                ToastUtils.INSTANCE.showErrorToastApp(getString(R.string.error_unrecognized_abr_algorithm))
                finish()
                return
            }
            val renderersFactory =
                DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
            // The new selector takes the parameters saved from the previous one, keeping track
            // choices across files.
            trackSelector = DefaultTrackSelector(trackSelectionFactory)
            trackSelector!!.setParameters(trackSelectorParameters!!)
            lastSeenTracks = null
            // The DRM manager goes to the media source (buildMediaSource), not to the player.
            player = SimpleExoPlayer.Builder(this, renderersFactory)
                .setTrackSelector(trackSelector!!)
                .build()
            player?.addListener(PlayerEventListener())
            player?.playWhenReady = true
            player?.addAnalyticsListener(EventLogger(trackSelector))

            playerView?.player = player
            playerView?.setPlaybackPreparer(this)
            val mediaSources =
                arrayOfNulls<MediaSource>(uris.size)
            for (i in mediaSources.indices) {
                mediaSources[i] = buildMediaSource(
                    uris[i]!!,
                    "",
                    drmSessionManager
                )
            }
            mediaSource = mediaSources[0]
            // With a saved window the player seeks there first and prepare keeps that position; a
            // startWindow of INDEX_UNSET makes resetPosition true, so playback starts from the
            // beginning.
            val haveStartPosition = startWindow != C.INDEX_UNSET
            if (haveStartPosition) {
                player?.seekTo(startWindow, startPosition)
            }

            player?.prepare(
                mediaSource!!, !haveStartPosition, false
            )
        }
    }

    /**
     * Wraps forward: with three files, index 1 becomes 2 and index 2 becomes 0.
     */
    private fun nextIndex() {
        val size = fileList!!.size
        currentIndex = if (currentIndex == size - 1) 0 else currentIndex + 1
    }

    /**
     * releasePlayer still saves the video's progress from the live player, and it sets
     * resumePosition again from the player's position.
     */
    override fun onDestroy() {
        super.onDestroy()
        resumePosition = 0
        releasePlayer()
    }

    override fun onPause() {
        super.onPause()
        if (mediaType == "type_video") {
            pausePlayback()
            // The toggle only hides a visible controller, so playback is stopped here as well.
            player?.playWhenReady = false
        }
        // Only on API 23 and lower is the view paused here, while onResume resumes it only above
        // API 23.
        if (Util.SDK_INT <= 23 && mediaType == "type_video") {
            playerView?.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (mediaType == "type_audio") {
            showAdLayout()
        }
        // Focus goes to whichever of pause and play is showing, so D-pad or remote input lands on
        // the visible toggle.
        if (pauseButton?.visibility == View.VISIBLE) {
            pauseButton?.isFocusable = true
            pauseButton?.requestFocus()
            pauseButton?.requestFocusFromTouch()
        } else {
            playButton?.isFocusable = true
            playButton?.requestFocus()
            playButton?.requestFocusFromTouch()
        }
        playerView?.showController()
        if (Util.SDK_INT > 23) {
            playerView?.onResume()
        }
    }

    /**
     * When the controller is visible a call only hides it; otherwise it shows the controller and
     * clicks its pause button, which pauses through the controller.
     */
    private fun pausePlayback() {
        try {
            if (player == null) {
            } else {
                if (playerView?.isControllerVisible == true) {
                    playerView?.hideController()
                    return
                }
                playerView?.showController()
                val pauseFocusedButton = findViewById<View>(R.id.exo_pause)
                pauseFocusedButton?.requestFocus()
                pauseFocusedButton?.performClick()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads the file at currentIndex: sets the title, orientation or artwork and currentUri, then
     * prepares at once or waits on the resume dialog for a video with a saved entry. Any exception
     * is printed and leaves the player unprepared.
     */
    private fun playCurrent() {
        try {
            skipSaveProgress = false
            if (fileList.isNullOrEmpty()) {
                return
            }
            currentFile = fileList?.get(currentIndex)
            // The name becomes mediaId, the key for the resume check here and for progress saved
            // later.
            mediaId = fileList?.get(currentIndex)?.name.toString()
            val title = fileList?.get(currentIndex)?.name

            // The file path is used for the orientation probe and artwork lookup.
            val imagePath = fileList?.get(currentIndex)?.path ?: ""
            showTitle(title)
            if (mediaType == "type_video") {
                // A throwaway MediaPlayer reads the frame size: 1080 by 1920 gives portrait, while
                // 1920 by 1080 or a square frame gives sensor landscape.
                val mediaPlayer = MediaPlayer()
                mediaPlayer.setDataSource(imagePath)
                mediaPlayer.prepare()
                requestedOrientation =
                    if (mediaPlayer.videoHeight > mediaPlayer.videoWidth) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                mediaPlayer.release()
            } else {
                loadAudioArtwork(imagePath)
            }
            // currentUri is a file URI built from the model's File; preparePlayer reads it.
            currentUri = Uri.fromFile(currentFile?.file)
            readyState = 0
            seekPending = false
            // A saved entry for this name opens the resume dialog, and preparePlayer then runs
            // only from the dialog's callback.
            if (mediaType == "type_video") {
                if (dbHelper!!.hasEntry(mediaId)) {
                    playerView?.hideController()
                    DialogHelper.showResumeDialog(
                        this, title, object : ResumeCallBack {
                            override fun onOptionSelected(optionNo: Int) {
                                // Option 1 plays from the start, 2 resumes from the saved watch
                                // time, 3 leaves the player, and any other value returns without
                                // preparing.
                                when (optionNo) {
                                    1 -> {
                                        resumePosition = 0
                                        resumeEnabled = true
                                    }

                                    2 -> {
                                        if (dbHelper == null) {
                                            dbHelper =
                                                PlayerDatabaseHelper(this@FilePlayerActivity)
                                        }
                                        resumeEnabled = true
                                        resumePosition = dbHelper!!.getWatchTime(mediaId)
                                    }

                                    3 -> {
                                        onBackPressed()
                                        return
                                    }

                                    else -> {
                                        return
                                    }
                                }
                                preparePlayer()
                            }
                        })
                } else {
                    preparePlayer()
                }
            } else {
                preparePlayer()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A missing or empty list backs out; otherwise playback starts at the file named id, or at
     * index 0 when no name matches.
     */
    private fun startPlayback(id: String?) {
        if (fileList.isNullOrEmpty()) {
            onBackPressed()
            return
        }
        currentIndex = findFileIndex(id)
        playCurrent()
    }

    /**
     * Wraps backward: index 0 moves to the last file, so with three files 0 becomes 2 and 2
     * becomes 1.
     */
    private fun previousIndex() {
        if (currentIndex == 0) {
            currentIndex = fileList!!.size - 1
            return
        }
        currentIndex -= 1
        if (currentIndex < 0) {
            currentIndex = 0
        }
    }

    /**
     * Saves progress and start state before freeing the player. For a video not marked finished,
     * an existing entry is updated with the position and a missing one is inserted from
     * currentFile, whose lastModified carries the position. DRM is released even when no player
     * exists.
     */
    private fun releasePlayer() {
        if (player != null) {
            resumePosition = player!!.currentPosition.toLong()
            resumeEnabled = true
            if (!skipSaveProgress) {
                if (mediaType == "type_video") {
                    val isExist = dbHelper!!.hasEntry(mediaId)
                    if (isExist != false) {
                        dbHelper?.updateEntry(mediaId, player!!.currentPosition)
                    } else {
                        currentFile?.lastModified = player!!.currentPosition
                        dbHelper?.insertEntry(currentFile)
                    }
                }
            }
            player!!.seekTo(0)
            // Track parameters and start state are captured before release, because the player and
            // selector are dropped right after.
            updateTrackSelectorParams()
            updatePlaybackState()
            player!!.release()
            player = null
            mediaSource = null
            trackSelector = null
        }
        releaseDrm()
    }

    /**
     * The current track parameters and position are captured first, then stored under the keys
     * that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        updateTrackSelectorParams()
        updatePlaybackState()
        outState.putParcelable(
            "track_selector_parameters",
            trackSelectorParameters
        )
        outState.putBoolean("auto_play", startAutoPlay)
        outState.putInt("window", startWindow)
        outState.putLong("position", startPosition)
    }

    /**
     * Nulling the field makes later calls do nothing until a new DRM instance is created.
     */
    private fun releaseDrm() {
        if (drmSessionManager != null) {
            drmSessionManager!!.release()
            drmSessionManager = null
        }
    }

    /**
     * The album-art view is hidden first and shown only when the file has an embedded picture that
     * decodes to a bitmap, so a file without art never keeps the previous cover.
     */
    private fun loadAudioArtwork(path: String?) {
        if (path.isNullOrEmpty()) {
            return
        }
        findViewById<RelativeLayout>(ViewIds.rl_album_art)?.visibility = View.GONE
        val mediaMetadataRetriever = MediaMetadataRetriever()
        mediaMetadataRetriever.setDataSource(path)
        val art = mediaMetadataRetriever.embeddedPicture
        mediaMetadataRetriever.release()
        if (art != null) {
            var songImage = BitmapFactory.decodeByteArray(art, 0, art.size)
            if (songImage != null) {

                findViewById<RelativeLayout>(ViewIds.rl_album_art)?.visibility =
                    View.VISIBLE
                findViewById<ImageView>(ViewIds.iv_album_art)?.setImageBitmap(songImage)
            }
        }
    }

    /**
     * The player view calls this through PlaybackPreparer; it builds a player only when none
     * exists.
     */
    override fun preparePlayback() {
        preparePlayer()
    }

    /**
     * Previous and next release the current player, saving its progress, before moving the index,
     * and clear resumePosition, so the new file starts at 0 unless the resume dialog changes it.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.exo_prevv -> {
                if (mediaType == "type_audio") {
                    showAdLayout()
                }
                releasePlayer()
                previousIndex()
                resumePosition = 0L
                playCurrent()
            }

            R.id.exo_reww -> seekBy(false)
            R.id.exo_ffwdd -> seekBy(true)
            R.id.exo_nextt -> {
                if (mediaType == "type_audio") {
                    showAdLayout()
                }
                releasePlayer()
                nextIndex()
                resumePosition = 0L
                playCurrent()
            }

            R.id.btn_player_tracker -> {
                PlayerSettingsDialog.show(this, trackSelector, player)
                return
            }

            R.id.btn_aspect_ratio -> {
                cycleAspectRatio()
            }
        }
    }

    /**
     * Presses add up: two fast-forwards make seekAmount 20000 and show "+20s", and one rewind from
     * 0 makes -10000 and shows "-10s". Each press cancels the pending SeekRunnable and posts a new
     * one, so one seek runs 1000 ms after the last press.
     */
    private fun seekBy(forward: Boolean) {
        try {
            if (player == null) {
            } else {
                seekHandler!!.removeCallbacksAndMessages(null)
                seekAmount =
                    if (forward) seekAmount + 10000 else seekAmount - 10000
                // A total of exactly 0 after mixed presses takes the else branch and shows "0s".
                if (seekAmount > 0) {
                    seekOverlayText?.text = "+" + seekAmount / 1000 + "s"
                } else {
                    seekOverlayText?.text = (seekAmount / 1000).toString() + "s"
                }
                seekOverlayLayout?.visibility = View.VISIBLE
                seekHandler!!.postDelayed(SeekRunnable(player!!, this, forward), 1000)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showTitle(s: String?) {
        titleText?.text = s
    }

    /**
     * Only MENU is routed by hand, down to onKeyDown and up to onKeyUp; other keys go through
     * normal dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val keyCode = event!!.keyCode
        val isDown = event.action == KeyEvent.ACTION_DOWN
        return if (keyCode != KeyEvent.KEYCODE_MENU) {
            super.dispatchKeyEvent(event)
        } else if (isDown) {
            onKeyDown(keyCode, event)
        } else {
            onKeyUp(keyCode, event)
        }
    }

    /**
     * Any key down that reaches this handler hides the controller, and the matching key up in
     * onKeyUp shows it again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        playerView?.hideController()
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        playerView?.showController()
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Immersive sticky mode hides the status and navigation bars; bars swiped into view hide again
     * by themselves.
     */
    private fun setLowProfileUi() {
        try {
            playerView?.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View
                    .SYSTEM_UI_FLAG_HIDE_NAVIGATION
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showSystemUi() {
        try {
            // View.VISIBLE is 0, the same value as SYSTEM_UI_FLAG_VISIBLE, so this clears the
            // hiding flags.
            playerView?.setSystemUiVisibility(View.VISIBLE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Advances to the next mode, wrapping from ZOOM at index 4 back to FIT at 0, then applies and
     * saves it and shows its name for 3000 ms.
     */
    private fun cycleAspectRatio(): Int {
        aspectIndex = (aspectIndex + 1) % RESIZE_MODES.size
        resizeMode = RESIZE_MODES.get(aspectIndex)
        if (playerView != null) {
            val overlay: LinearLayout = findViewById(R.id.ll_aspect_ratio)!!
            val aspectRatioText: TextView = findViewById(R.id.app_aspect_ratio_text)!!
            playerView?.resizeMode = resizeMode
            // aspectIndex is matched against the mode constants, which works because RESIZE_MODES
            // lists them in the order of their values 0 to 4.
            when (aspectIndex) {
                RESIZE_MODE_FIT -> aspectRatioText.text = getString(R.string.exo_fit)
                RESIZE_MODE_FIXED_WIDTH -> aspectRatioText.text = getString(R.string.exo_fixed_width)
                RESIZE_MODE_FIXED_HEIGHT -> aspectRatioText.text =
                    getString(R.string.exo_fixed_height)

                RESIZE_MODE_FILL -> aspectRatioText.text = getString(R.string.exo_fill)
                RESIZE_MODE_ZOOM -> aspectRatioText.text = getString(R.string.exo_zoom)
            }

            AppPreferences.setAspectRatio(aspectIndex)
            overlay.visibility = View.VISIBLE
            val handler = Handler()
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(HideOverlayRunnable(overlay), 3000)
        }
        return resizeMode
    }

    /**
     * Keeps the last saved parameters when no selector exists.
     */
    private fun updateTrackSelectorParams() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector!!.parameters
        }
    }

    private fun updatePlaybackState() {
        if (player != null) {
            startAutoPlay = player!!.playWhenReady
            startWindow = player!!.currentWindowIndex
            // Negative content positions are clamped to 0, so a restored seek never targets a
            // point before the start.
            startPosition = maxOf(0L, player!!.contentPosition)
        }
    }

    /**
     * When the controller shows, the system bars return and focus goes to the visible toggle. When
     * it hides, audio shows the controls again, while video switches to immersive mode.
     */
    override fun onVisibilityChange(visibility: Int) {

        if (visibility == View.VISIBLE) {
            showSystemUi()
            if (pauseButton?.visibility == View.VISIBLE) {
                pauseButton?.isFocusable = true
                pauseButton?.requestFocus()
                pauseButton?.requestFocusFromTouch()
            } else {
                playButton?.isFocusable = true
                playButton?.requestFocus()
                playButton?.requestFocusFromTouch()
            }
        } else {
            if (mediaType == "type_audio") {
                showSystemUi()
                playerView?.showController()
            } else {
                this.setLowProfileUi()
            }
        }
    }

    companion object {
        /**
         * Order matters: aspectIndex indexes this array, and cycleAspectRatio also compares that
         * index with these constants.
         */
        private val RESIZE_MODES = intArrayOf(
            RESIZE_MODE_FIT,
            RESIZE_MODE_FIXED_WIDTH,
            RESIZE_MODE_FIXED_HEIGHT,
            RESIZE_MODE_FILL,
            RESIZE_MODE_ZOOM
        )

        /**
         * One cookie manager shared by all instances, accepting cookies only from the server that
         * set them; onCreate installs it as the default handler.
         */
        private val cookieManager = CookieManager()

        init {
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }
    }
}

/** Hides the ad slot again; this build shows no ads. */
private fun View.hideLayout() {
    visibility = View.GONE
}

/*
 * Plays a media URI that another app hands over by intent, using an ExoPlayer instance that is
 * built on demand with an optional DRM session manager and a track selector that survives
 * configuration changes. handleIntent turns the intent into a Uri and calls initializePlayer,
 * which builds the player, picks a media source by the inferred content type and prepares it.
 * releasePlayer tears the player down and records its position so the next initializePlayer can
 * resume from there. Player errors and stream ends go through PlayerEventListener into
 * retryPlayback, which rebuilds the player after a delay, up to maxRetries times. Remote and
 * keyboard keys go through dispatchKeyEvent to the controller and play/pause helpers, and
 * rewind/forward presses add up into one delayed relative seek.
 */
package com.zenvizo.xtreamproiptv.player

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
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
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.PlaybackPreparer
import com.google.android.exoplayer2.Player

import com.zenvizo.xtreamproiptv.ViewIds
import com.zenvizo.xtreamproiptv.database.UserSession
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.ToastUtils

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.UUID

import kotlin.math.max

/**
 * Registers itself as the click listener for the custom buttons, as the PlayerView's playback
 * preparer and as its controller visibility listener, so every callback lands on this one instance
 * and its shared fields.
 */
class ExternalVideoPlayerActivity : AppCompatActivity(), View.OnClickListener, PlaybackPreparer,
    PlayerControlView.VisibilityListener {

    /**
     * Null whenever no playback is active. initializePlayer builds a player only while this is
     * null, and releasePlayer sets it back to null.
     */
    private var player: SimpleExoPlayer? = null

    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Read only in the ended-state branch. While it is null, streamType does not equal "live", so
     * a finished stream takes the next-button path.
     */
    private var streamModel: StreamDataModel? = null

    /**
     * Position in milliseconds, narrowed to Int. releasePlayer and onPause write it, and the first
     * STATE_READY after seekPending is set applies it.
     */
    private var resumePosition = 0
    /**
     * Starts true, so the first READY state seeks to resumePosition. Restoring saved state sets it
     * false so the saved window position is not overwritten.
     */
    private var seekPending = true
    var nextButton: ImageButton? = null
        private set
    private var prevButton: ImageButton? = null
    private var rewindButton: ImageButton? = null
    private var ffwdButton: ImageButton? = null
    private var titleView: TextView? = null
    private var pauseButton: ImageButton? = null
    private var playButton: ImageButton? = null

    /**
     * Runs the 3 s hide of the seek-offset overlay. The seek code clears it before each new post,
     * so only the latest hide stays pending.
     */
    private var handler: Handler? = null
    /**
     * Carries the delayed retry runnables. onDestroy clears it, so no retry fires after the
     * activity is gone.
     */
    private var delayHandler: Handler? = null
    /**
     * Carries the 1 s delayed seek. seekRelative clears it on every press so that offsets add up
     * into one seek.
     */
    private var overlayHandler: Handler? = null
    private var trackerButton: ImageButton? = null
    /**
     * Shared by every media source factory in buildMediaSource. onCreate sets it before
     * handleIntent, and each media source factory dereferences it with !!.
     */
    private var mediaSourceFactory: DataSource.Factory? = null
    /**
     * Holds the framework DRM object so that releaseDrm can free it before a new one is made or
     * when the player is released.
     */
    private var drmSessionManager: FrameworkMediaDrm? = null
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    /**
     * The last track group array that was checked for support. The identity comparison in
     * onTracksChanged shows the unsupported-track toasts once per new array, and initializePlayer
     * clears it.
     */
    private var lastTrackGroups: TrackGroupArray? = null
    private var mediaSource: MediaSource? = null
    /**
     * Reset to 0 when a new URI starts and when the player reaches READY. Each fired retry raises
     * it by one.
     */
    var retryCount = 0
    /**
     * Number of delayed retries allowed before the error screen replaces playback.
     */
    private val maxRetries = 5

    /**
     * Index into RESIZE_MODES. It is persisted through UserSession and advanced by
     * cycleAspectRatio.
     */
    private var resizeModeIndex = 0
    private var resizeMode = RESIZE_MODES[resizeModeIndex]
    private var reconnecting = false
    /**
     * Pending relative seek in milliseconds, built up in steps of ±10 000 until the delayed seek
     * applies it.
     */
    private var seekOffsetMs = 0
    private var startHandler: Handler? = null
    var playbackStopped = false
        private set
    /**
     * Restored from saved state or copied from the player's content position. It is applied
     * together with windowIndex in initializePlayer.
     */
    private var startPositionMs: Long = 0
    /**
     * A value of -1 means there is no start position. initializePlayer then skips the seek and
     * asks prepare to reset the position.
     */
    private var windowIndex: Int = 0
    private var autoPlay = false
    private var uri: Uri? = null
    /**
     * Set true while a retry is scheduled and false once a new URI starts or the retry limit is
     * reached.
     */
    private var retrying = false

    /**
     * Called when the controller hides. It puts the player view into sticky immersive mode, so
     * swipes reveal the bars only briefly.
     */
    private fun hideSystemUi() {
        try {
            findViewById<PlayerView>(ViewIds.playerView)?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Called when the controller appears. Clearing every flag brings back the navigation and
     * status bars.
     */
    private fun showSystemUi() {
        try {
            findViewById<PlayerView>(ViewIds.playerView)?.systemUiVisibility = 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a new factory from the application object on each access. onCreate reads it once and
     * keeps the result in mediaSourceFactory.
     */
    private val createDataSourceFactory: DataSource.Factory
        get() {
            val v = PlayerApp.getInstance(this)
            return v.buildDataSourceFactory()
        }

    // Controller visibility changed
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
            hideSystemUi()
        }
    }

    /**
     * Supplies the stream keys for the filtering manifest and playlist parsers in
     * buildMediaSource, taken from the app's download tracker for this URI.
     */
    private fun getOfflineStreamKeys(uri: Uri): List<com.google.android.exoplayer2.offline.StreamKey> {
        return PlayerApp.getInstance(this).getDownloadTracker().getOfflineStreamKeys(uri)
    }

    /**
     * Sets the fullscreen flag before super and the layout. It then prepares the data source
     * factory, the cookie handler and the resize mode, and restores or resets the saved player
     * state. Buttons and handlers come next, and handleIntent runs last because it may start
     * playback, which needs mediaSourceFactory and trackSelectorParameters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exo_player)

        mediaSourceFactory = createDataSourceFactory

        // Installs the shared cookie manager as the process-wide default only when it is not
        // already set, so recreating the activity does not replace it.
        if (CookieHandler.getDefault() !== cookieManager) {
            CookieHandler.setDefault(cookieManager)
        }
        // Clamps a stored index to 0..4, so a stored 7 becomes 4 (zoom) and a negative value
        // becomes 0 (fit).
        resizeModeIndex = UserSession.INSTANCE.getAspectRatio().coerceIn(0, RESIZE_MODES.size - 1)
        resizeMode = RESIZE_MODES[resizeModeIndex]
        findViewById<PlayerView>(ViewIds.playerView)?.setResizeMode(resizeMode)

        findViewById<PlayerView>(ViewIds.playerView)?.setControllerVisibilityListener(
            this
        )
        findViewById<FrameLayout>(ViewIds.playerView)?.requestFocus()
        // On recreation the saved window and position drive the start seek in initializePlayer.
        // Clearing seekPending stops the first READY state from seeking again to resumePosition.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS)
            autoPlay = savedInstanceState.getBoolean(KEY_AUTO_PLAY)
            windowIndex = savedInstanceState.getInt(KEY_WINDOW)
            startPositionMs = savedInstanceState.getLong(KEY_POSITION)
            seekPending = false
        } else {
            // On a fresh start the default track parameters are used, and resetStartPosition marks
            // that there is no start position.
            trackSelectorParameters = DefaultTrackSelector.ParametersBuilder(this).build()
            resetStartPosition()
        }
        pauseButton = findViewById(R.id.exo_pause)
        playButton = findViewById(R.id.exo_play)
        prevButton = findViewById(R.id.exo_prevv)
        rewindButton = findViewById(R.id.exo_reww)
        ffwdButton = findViewById(R.id.exo_ffwdd)
        nextButton = findViewById(R.id.exo_nextt)
        titleView = findViewById(R.id.exo_title)
        trackerButton = findViewById(R.id.btn_player_tracker)
        trackerButton?.setOnClickListener(this)
        findViewById<View>(R.id.btn_aspect_ratio)!!.setOnClickListener(this)
        prevButton?.setOnClickListener(this)
        rewindButton?.setOnClickListener(this)
        ffwdButton?.setOnClickListener(this)
        nextButton?.setOnClickListener(this)
        // Only rewind and fast-forward are offered. Previous and next stay hidden, and onClick has
        // no branch for them.
        nextButton?.setVisibility(View.GONE)
        prevButton?.setVisibility(View.GONE)
        rewindButton?.setVisibility(View.VISIBLE)
        ffwdButton?.setVisibility(View.VISIBLE)
        // All three handlers run on the main looper, so their runnables touch views and the player
        // on the UI thread.
        overlayHandler = Handler(Looper.getMainLooper())
        handler = Handler(Looper.getMainLooper())
        delayHandler = Handler(Looper.getMainLooper())
        handleIntent()
    }

    /**
     * Needs both an action and a MIME type, otherwise the file is reported unsupported.
     * ACTION_VIEW plays the data string, ACTION_SEND plays EXTRA_STREAM, and the custom
     * "timeshift" action plays a "url" extra. ACTION_SEND_MULTIPLE does nothing, and any other
     * action is rejected.
     */
    private fun handleIntent() {
        val action = intent.action
        val type = intent.type
        if (type == null || action == null) {
            showUnsupportedFile()
        } else {
            when (action) {
                Intent.ACTION_VIEW -> {
                    val fullPath = intent.dataString
                    if (fullPath.isNullOrEmpty()) {
                        showUnsupportedFile()
                    } else {
                        // The title is the text after the last slash, so "…/videos/clip.mp4" gives
                        // "clip.mp4". With no slash, lastIndexOf gives -1, the start index becomes
                        // 0 and the whole string is used.
                        val startIndex = fullPath.lastIndexOf("/") + 1
                        setPlayerTitle(fullPath.substring(startIndex))
                        playUri(fullPath)
                    }
                }

                Intent.ACTION_SEND -> when (type) {
                    "video/*", "audio/*" -> {
                        val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                        if (uri != null) {
                            this.uri = uri
                            retryCount = 0
                            retrying = false
                            initializePlayer()
                        } else showUnsupportedFile()
                    }

                    else -> showUnsupportedFile()
                }
                Intent.ACTION_SEND_MULTIPLE -> {}
                "timeshift" -> {
                    val url = intent?.extras?.getString("url")
                    intent.extras?.getString("title")
                    if (url.isNullOrEmpty()) showUnsupportedFile() else playUri(url)
                }
                else -> showUnsupportedFile()
            }
        }
        startHandler = Handler(Looper.getMainLooper())
    }

    private fun setPlayerTitle(title: String) {
        titleView?.text = title
    }

    /**
     * Shows the error toast and then runs the back action, which leaves the player screen.
     */
    private fun showUnsupportedFile() {
        ToastUtils.INSTANCE.showErrorToastApp("file not supported")
        onBackPressed()
    }

    /**
     * Copies the live selector parameters and player position into the fields first, so the bundle
     * holds current values that onCreate reads back under the same keys.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveTrackParameters()
        savePlayerState()
        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters)
        outState.putBoolean(KEY_AUTO_PLAY, autoPlay)
        outState.putInt(KEY_WINDOW, windowIndex)
        outState.putLong(KEY_POSITION, startPositionMs)
    }

    private fun saveTrackParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector!!.parameters
        }
    }

    /**
     * Does nothing when no player exists. The content position is clamped to at least 0 before it
     * is stored.
     */
    private fun savePlayerState() {
        player?.let {
            autoPlay = it.playWhenReady
            windowIndex = it.currentWindowIndex
            startPositionMs = max(0L, it.contentPosition)
        }
    }

    /**
     * A new URI starts with a full retry budget.
     */
    private fun playUri(url: String) {
        uri = Uri.parse(url)
        retryCount = 0
        retrying = false
        initializePlayer()
    }

    /**
     * Clearing resumePosition before releasePlayer has no lasting effect while a player exists,
     * because releasePlayer writes the current position back into it. Pending retries are then
     * dropped.
     */
    override fun onDestroy() {
        super.onDestroy()
        resumePosition = 0
        releasePlayer()
        delayHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * handlePauseToggle only shows or hides the controller, so the explicit playWhenReady write
     * below is what pauses playback.
     */
    override fun onPause() {
        super.onPause()
        handlePauseToggle()
        // The toggle only hides a visible controller, so playback is stopped here as well.
        player?.playWhenReady = false
        player?.let {
            resumePosition = AppUtils.longToInt(it.currentPosition)
        }
    }

    /**
     * Showing the controller on resume also triggers onVisibilityChange, which restores the system
     * bars and focuses play or pause.
     */
    override fun onResume() {
        super.onResume()
        findViewById<PlayerView>(ViewIds.playerView)?.showController()
    }

    /**
     * A new instance is attached to each player that initializePlayer builds. It drives the
     * progress bar, the one-time resume seek, retries and the unsupported-track toasts.
     */
    private inner class PlayerEventListener : Player.EventListener {

        override fun onPlayerStateChanged(
            playWhenReady: Boolean, playbackState: Int
        ) {
            val progressBar = findViewById<ProgressBar>(ViewIds.progressBar)
            if (playbackState == Player.STATE_BUFFERING) {
                progressBar?.visibility = View.VISIBLE
            } else if (playbackState == Player.STATE_READY) {
                // Reaching READY clears retryCount, so a stream that recovers gets a full five
                // retries on its next failure.
                retryCount = 0
                progressBar?.visibility = View.GONE
                try {
                    val player = this@ExternalVideoPlayerActivity.player
                    // The seek runs only once per prepare, because seekPending is cleared before
                    // seeking. Later READY transitions after buffering do not jump back.
                    if (player != null && seekPending) {
                        seekPending = false
                        player.seekTo(resumePosition.toLong())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else if (playbackState == Player.STATE_ENDED) {
                // A live stream that ends is retried like an error. Any other stream sets
                // reconnecting and clicks the next button instead.
                if (streamModel?.streamType == "live") {
                    savePlayerState()
                    retryPlayback()
                } else {
                    reconnecting = true
                    savePlayerState()
                    nextButton?.performClick()
                }
            }
        }

        /**
         * Records the position on a discontinuity only while the player reports an error.
         */
        override fun onPositionDiscontinuity(reason: Int) {
            if (player != null && player?.playerError != null) {
                savePlayerState()
            }
        }

        /**
         * Takes one of three paths. Behind-live-window releases the player, clears the start
         * position and rebuilds at once at the live edge; seekPending is set false so the
         * resumePosition stored by releasePlayer is not applied. An FFmpeg decoder error shows a
         * toast, releases and rebuilds. Any other error goes to the delayed retry and returns
         * early. Errors are ignored while playbackStopped is set.
         */
        override fun onPlayerError(error: ExoPlaybackException) {
            if (playbackStopped) {
                return
            }
            if (PlaybackErrorHelper.isBehindLiveWindow(error)) {
                releasePlayer()
                resetStartPosition()
                seekPending = false
            } else {
                // The check uses the exception's string form, so it matches on the class name text
                // without referencing that decoder exception class.
                if (error.toString().contains("com.google.android.exoplayer2.ext.ffmpeg.FfmpegDecoderException")){
                    ToastUtils.INSTANCE.showErrorToastApp("Audio track issue found. Please change the audio track to none.")
                    releasePlayer()
                } else {
                    savePlayerState()
                    retryPlayback()
                    return
                }
            }
            // Reached only by the first two paths. The player is null after releasePlayer, so a
            // new one is built.
            initializePlayer()
        }

        override fun onTracksChanged(
            trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray
        ) {
            // Compares by reference. A new array instance triggers the support check even if its
            // contents match the previous one.
            if (trackGroups !== lastTrackGroups) {
                val mappedTrackInfo = trackSelector?.currentMappedTrackInfo
                mappedTrackInfo?.let {
                    // renderer type 2 = video, support level 1 = unsupported tracks
                    if (it.getTypeSupport(2) == 1) {
                        ToastUtils.INSTANCE.showErrorToastApp(
                            getString(R.string.error_unsupported_video)
                        )
                    }
                    // renderer type 1 = audio
                    if (it.getTypeSupport(1) == 1) {
                        ToastUtils.INSTANCE.showErrorToastApp(
                            getString(R.string.error_unsupported_audio)
                        )
                    }
                }
                lastTrackGroups = trackGroups
            }

        }
    }

    // Called by the player view to prepare playback again
    override fun preparePlayback() {
        initializePlayer()
    }

    /**
     * Does nothing while a player exists. In order, it checks cleartext and storage permission,
     * builds the DRM manager if asked, picks the ABR factory, creates the selector and player,
     * wires the view, then builds the media source, applies any start position and prepares. Any
     * failing check shows a message and returns, and the DRM and ABR failures also finish the
     * activity.
     */
    private fun initializePlayer() {
        if (player == null) {
            val intent = intent
            // The array starts with the intent data but slot 0 is then replaced by the uri field,
            // so playback always uses uri. requireNoNulls throws if uri is still null.
            val loadUris = arrayOf(intent.data)
            loadUris[0] = uri
            // Returns false when any URI is plain HTTP and the app's network security settings
            // forbid cleartext traffic. The player is then not built.
            if (!Util.checkCleartextTrafficPermitted(*loadUris.requireNoNulls().map { MediaItem.fromUri(it) }.toTypedArray())) {
                ToastUtils.INSTANCE.showErrorToastApp(getString(R.string.error_cleartext_not_permitted))
                return
            }
            // Returns true when a storage read permission request was just issued for a local URI.
            // The method then returns without building a player.
            if (Util.maybeRequestReadExternalStoragePermission(
                    this, *loadUris.requireNoNulls()
                )
            ) {
                return
            }
            var drmDialog: DefaultDrmSessionManager? = null
            // DRM is used only when the intent carries a scheme name or UUID. License URL, key
            // request properties and multi-session come from the other extras, and a missing
            // license URL becomes an empty string.
            if (intent.hasExtra("drm_scheme") || intent.hasExtra("drm_scheme_uuid")) {
                val drmLicenseUrl = intent.getStringExtra("drm_license_url")
                val keyRequestPropertiesArray =
                    intent.getStringArrayExtra("drm_key_request_properties")
                val multiSession = intent.getBooleanExtra("drm_multi_session", false)
                // This message id is shown only if no manager was built. It starts as
                // unsupported-scheme, becomes not-supported below SDK 18, and stays
                // unsupported-scheme when getDrmUuid returns null for an unknown name.
                var errorStringId = R.string.error_drm_unsupported_scheme
                if (Util.SDK_INT < 18) {
                    errorStringId = R.string.error_drm_not_supported
                } else {
                    try {
                        val drmSchemeExtra =
                            if (intent.hasExtra("drm_scheme")) "drm_scheme" else "drm_scheme_uuid"
                        val drmSchemeUuid = Util.getDrmUuid(intent.getStringExtra(drmSchemeExtra)!!)
                        if (drmSchemeUuid != null) {
                            drmDialog = this.createDrmSessionManager(
                                drmSchemeUuid, drmLicenseUrl ?: "", keyRequestPropertiesArray, multiSession
                            )
                            errorStringId = R.string.error_drm_unknown
                        }
                    } catch (e: com.google.android.exoplayer2.drm.UnsupportedDrmException) {
                        // For one reason code the unsupported-scheme message is kept. Any other
                        // reason switches to the unknown-error message.
                        if (e.reason != 1) {
                            errorStringId = R.string.error_drm_unknown
                        }
                    }
                }
                if (drmDialog == null) {
                    ToastUtils.INSTANCE.showErrorToastApp(getString(errorStringId))
                    finish()
                    return
                }
            }

            val trackSelectionFactory: com.google.android.exoplayer2.trackselection.ExoTrackSelection.Factory
            val abrAlgorithm =
                intent.getStringExtra("abr_algorithm")
            // A missing extra or "default" selects adaptive selection and "random" selects random
            // selection. Any other value shows an error and finishes the activity.
            if (abrAlgorithm == null || "default" == abrAlgorithm) {
                trackSelectionFactory = com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory()
            } else if ("random" == abrAlgorithm) {
                trackSelectionFactory = RandomTrackSelection.Factory()
            } else {
                ToastUtils.INSTANCE.showErrorToastApp(getString(R.string.error_unrecognized_abr_algorithm))
                finish()
                return
            }

            val renderersFactory = DefaultRenderersFactory(
                this, 2
            )

            // The selector starts from the restored or default parameters, so track choices made
            // before recreation carry over.
            trackSelector = DefaultTrackSelector(trackSelectionFactory)
            trackSelector!!.setParameters(trackSelectorParameters!!)
            // Clearing the reference makes the first onTracksChanged of the new player run the
            // support check.
            lastTrackGroups = null
            player = SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector!!).build()

            player?.addListener(PlayerEventListener())
            // The player is always set to start playing once ready. The restored autoPlay value is
            // not applied here.
            player?.playWhenReady = true
            player?.addAnalyticsListener(
                EventLogger(trackSelector)
            )
            findViewById<PlayerView>(ViewIds.playerView)?.setPlayer(player)
            findViewById<PlayerView>(ViewIds.playerView)?.setPlaybackPreparer(this)
            val mediaSources = arrayOfNulls<MediaSource>(1)
            for (i in mediaSources.indices) {
                mediaSources[i] = buildMediaSource(loadUris[i]!!, "", drmDialog)
            }
            mediaSource = mediaSources[0]
            // resetStartPosition sets windowIndex to -1, so a fresh start skips the seek and
            // prepare resets the position. A restored window, such as 0 at 42 000 ms, seeks there
            // first and prepare keeps that position.
            val haveStartPosition = windowIndex != -1
            if (haveStartPosition) {
                player?.seekTo(windowIndex, startPositionMs)
            }


            player?.prepare(mediaSource!!, !haveStartPosition, false)

        }
    }

    /**
     * Key request properties come as a flat array of alternating keys and values. ["A","1","B"]
     * sets only A=1, because the loop stops when i reaches 2 and 2 < 2 is false. Any earlier
     * framework DRM object is released before a new one is made for this UUID.
     */
    private fun createDrmSessionManager(
        uuid: UUID,
        licenseUrl: String,
        keyRequestPropertiesArray: Array<String>?,
        multiSession: Boolean
    ): DefaultDrmSessionManager {
        val dataSourceFactory = PlayerApp.getInstance(this@ExternalVideoPlayerActivity).buildHttpDataSourceFactory()
        val drmCallback = HttpMediaDrmCallback(licenseUrl,dataSourceFactory)
        if (keyRequestPropertiesArray != null) {
            var i = 0
            while (i < keyRequestPropertiesArray.size - 1) {
                val key = keyRequestPropertiesArray[i]
                val value = keyRequestPropertiesArray[i + 1]
                drmCallback.setKeyRequestProperty(key, value)
                i += 2
            }
        }
        releaseDrm()
        drmSessionManager = FrameworkMediaDrm.newInstance(uuid)
        return DefaultDrmSessionManager(
            uuid,
            drmSessionManager!!,
            drmCallback,
            null,
            multiSession
        )
    }

    /**
     * Util.inferContentType works from the URI itself because the override extension is empty.
     * Types 0, 1 and 2 get DASH, SmoothStreaming and HLS sources whose parsers are filtered by the
     * offline stream keys, and TYPE_OTHER gets a progressive source. Any other value throws
     * IllegalStateException. Each source receives the given DRM manager, which may be null.
     */
    private fun buildMediaSource(uri: Uri, overrideExtension: String, drm: com.google.android.exoplayer2.drm.DrmSessionManager?): MediaSource {
        val type = Util.inferContentType(uri, overrideExtension)
        return when (type) {
            // DASH
            0 -> DashMediaSource.Factory(mediaSourceFactory!!)
                .setManifestParser(
                    com.google.android.exoplayer2.offline.FilteringManifestParser(
                        com.google.android.exoplayer2.source.dash.manifest.DashManifestParser(), getOfflineStreamKeys(uri)
                    )
                )
                .setDrmSessionManager(drm).createMediaSource(uri)
            // SmoothStreaming
            1 -> com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource.Factory(
                mediaSourceFactory!!
            )
                .setManifestParser(
                    com.google.android.exoplayer2.offline.FilteringManifestParser(
                        com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser(), getOfflineStreamKeys(uri)
                    )
                )
                .setDrmSessionManager(drm).createMediaSource(uri)
            // HLS
            2 -> com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(
                mediaSourceFactory!!
            )
                .setPlaylistParserFactory(com.google.android.exoplayer2.source.hls.playlist.FilteringHlsPlaylistParserFactory(com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory(), getOfflineStreamKeys(uri))
                )
                .setDrmSessionManager(drm).createMediaSource(uri)
            // other formats
            C.TYPE_OTHER -> ProgressiveMediaSource.Factory(mediaSourceFactory!!).setDrmSessionManager(drm).createMediaSource(uri)
            else -> throw IllegalStateException("Unsupported type: $type")
        }
    }

    /**
     * Stores the position and track parameters and frees the player, then nulls the player, source
     * and selector so the next initializePlayer builds fresh ones. DRM is released even when no
     * player exists.
     */
    private fun releasePlayer() {
        if (player != null) {
            // The position is taken before the seek to 0 below. seekPending makes the next READY
            // state seek back to it.
            resumePosition = player!!.currentPosition.toInt()
            seekPending = true
            player?.seekTo(0)
            saveTrackParameters()
            savePlayerState()
            player!!.release()

            player = null
            mediaSource = null
            trackSelector = null

        }
        releaseDrm()
    }

    private fun releaseDrm() {
        if (drmSessionManager != null) {
            drmSessionManager!!.release()
            drmSessionManager = null
        }
    }

    /**
     * Each scheduled retry waits 3 s, raises retryCount, releases the player and rebuilds it.
     * Retries number 1 through 5 run, and the next call finds retryCount 5 >= 5, shows the error
     * screen and releases the player. playbackStopped is checked again inside the runnable,
     * because it may change during the delay.
     */
    private fun retryPlayback() {
        if (retryCount >= maxRetries) {
            val message = getString(R.string.playback_error_message)
            updateErrorScreen(message)
            releasePlayer()
            retrying = false
            findViewById<ProgressBar>(ViewIds.progressBar)!!.visibility = View.GONE
        } else if (!playbackStopped) {
            retrying = true
            delayHandler?.postDelayed({
                if (!playbackStopped) {
                    retryCount = retryCount + 1
                    ToastUtils.INSTANCE.showErrorToastApp(
                        "${getString(R.string.play_back_error)} ($retryCount/$maxRetries )"
                    )
                    releasePlayer()
                    initializePlayer()
                }
            }, 3000)
        }
    }

    /**
     * windowIndex -1 is the marker that initializePlayer checks to skip the start seek and reset
     * the position on prepare.
     */
    private fun resetStartPosition() {
        autoPlay = true
        windowIndex = -1
        startPositionMs = -9223372036854775807L
    }

    /**
     * Routes the tracker, aspect-ratio, rewind and fast-forward buttons. Clicks on previous and
     * next fall into the empty branch.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_player_tracker -> PlayerSettingsDialog.show(
                this, trackSelector, player
            )
            R.id.btn_aspect_ratio -> cycleAspectRatio()
            R.id.exo_reww -> seekRelative(false)
            R.id.exo_ffwdd -> seekRelative(true)

            else -> {}
        }
    }

    /**
     * Every press adds ±10 s and restarts the 1 s timer, so three forward presses within a second
     * show "+30s" and make one seek of 30 000 ms. A result at or below zero clamps to 0, so −10 s
     * at 5 s seeks to 0. The overlay shows "-20s" for −20 000 ms, and an offset of 0 shows "0s".
     */
    private fun seekRelative(forward: Boolean) {
        try {
            val player = player ?: return
            // Cancelling the pending seek is what merges quick presses into one offset instead of
            // several seeks.
            overlayHandler!!.removeCallbacksAndMessages(null)

            // Accumulate the seek offset
            seekOffsetMs += if (forward) 10_000 else -10_000

            // Show updated offset
            findViewById<TextView?>(ViewIds.seekOffsetText)?.apply {
                text = if (seekOffsetMs > 0) {
                    "+${seekOffsetMs / 1000}s"
                } else {
                    "${seekOffsetMs / 1000}s"
                }
            }
            findViewById<LinearLayout?>(ViewIds.seekOffsetLayout)?.visibility = View.VISIBLE
            // Apply the seek after a short delay
            overlayHandler!!.postDelayed({

                // Calculate new position
                val newPosition = player.currentPosition + seekOffsetMs
                // The target is computed from the position when the delay ends, not when the key
                // was pressed.
                if (newPosition > 0) {
                    player.seekTo(player.currentPosition + seekOffsetMs)
                } else {
                    player.seekTo(0)
                }
                // The offset is cleared once applied, so presses during the 3 s hide delay start a
                // new total.
                seekOffsetMs = 0
                // Schedule overlay hide
                handler?.removeCallbacksAndMessages(null)
                handler?.postDelayed({
                    seekOffsetMs = 0
                    findViewById<LinearLayout?>(ViewIds.seekOffsetLayout)?.visibility = View.GONE
                }, 3000)

            }, 1000)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Maps the same three media-key groups as dispatchKeyEvent. That method consumes those keys on
     * both down and up, so this path only matters for events that do not pass through it.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                togglePlayPauseFocus()
                return true
            }

            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                handlePlayToggle()
                return true
            }

            KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_STOP -> {
                handlePauseToggle()
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * After the media keys, it handles D-pad center or Enter released while the controller is
     * hidden: it shows the controller, moves focus and consumes the key. Fast-forward and rewind
     * keys on key down click the custom buttons, which feeds seekRelative. Every other key,
     * including D-pad navigation inside the controller, goes to super.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.keyCode
        val isDown = event.action == KeyEvent.ACTION_DOWN

        when (keyCode) {
            // Media keys act once per press, on key down; the key up is consumed too, so onKeyUp
            // does not toggle a second time.
            KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                if (isDown) togglePlayPauseFocus()
                return true
            }

            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                if (isDown) handlePlayToggle()
                return true
            }

            KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_STOP -> {
                if (isDown) handlePauseToggle()
                return true
            }
        }

        try {
            if (player != null) {
                val playerView = findViewById<PlayerView>(ViewIds.playerView)!!
                if (!playerView.isControllerVisible && !isDown &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                ) {
                    if (player != null && !findViewById<PlayerView>(ViewIds.playerView)!!.isControllerVisible) {
                        findViewById<PlayerView>(ViewIds.playerView)!!.showController()
                        // Focus is requested on pause and then on play. A hidden view cannot take
                        // focus, so whichever button is currently visible ends up focused.
                        findViewById<ImageButton>(R.id.exo_pause)!!.requestFocus()
                        findViewById<ImageButton>(R.id.exo_play)!!.requestFocus()
                    }
                    return true
                }
                if (isDown) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_MEDIA_STEP_FORWARD, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                            ffwdButton?.performClick()
                            return true
                        }

                        KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD, KeyEvent.KEYCODE_MEDIA_REWIND -> {
                            rewindButton?.performClick()
                            return true
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * A visible controller is only hidden, with no change to playback. A hidden controller is
     * shown, and the play button is focused and clicked, so the key resumes playback only when the
     * controller was hidden.
     */
    private fun handlePlayToggle() {
        try {
            if (player != null) {
                val playerView = findViewById<PlayerView>(ViewIds.playerView)!!
                if (playerView.isControllerVisible) {
                    findViewById<PlayerView>(ViewIds.playerView)?.hideController()
                } else {
                    findViewById<PlayerView>(ViewIds.playerView)?.showController()
                    findViewById<ImageButton>(R.id.exo_play)!!.requestFocus()
                    findViewById<ImageButton>(R.id.exo_play)!!.performClick()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Mirrors handlePlayToggle with the pause button: it hides a visible controller, otherwise it
     * shows it and clicks pause. onPause depends on this behaviour.
     */
    private fun handlePauseToggle() {
        try {
            if (player != null) {
                if (findViewById<PlayerView>(ViewIds.playerView)?.isControllerVisible == true) {
                    findViewById<PlayerView>(ViewIds.playerView)?.hideController()
                } else {
                    findViewById<PlayerView>(ViewIds.playerView)?.showController()
                    findViewById<View>(R.id.exo_pause)!!.requestFocus()
                    findViewById<View>(R.id.exo_pause)!!.performClick()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the error panel with the message. Playback views are left unchanged, and the caller
     * releases the player.
     */
    private fun updateErrorScreen(message: String) {
        findViewById<LinearLayout?>(ViewIds.errorLayout)?.visibility = View.VISIBLE
        findViewById<TextView?>(ViewIds.errorText)?.text = message
    }

    companion object {
        /**
         * Bundle keys written in onSaveInstanceState and read back in onCreate.
         */
        private const val KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters"
        private const val KEY_WINDOW = "window"
        private const val KEY_POSITION = "position"
        private const val KEY_AUTO_PLAY = "auto_play"
        /**
         * The order fixes the meaning of the index stored in UserSession and the label chosen in
         * cycleAspectRatio, so a reorder must update both.
         */
        private val RESIZE_MODES = intArrayOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT,
            AspectRatioFrameLayout.RESIZE_MODE_FILL,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        )
        /**
         * One manager is shared by every instance of the activity and installed as the process
         * default in onCreate. ACCEPT_ORIGINAL_SERVER accepts only cookies whose domain matches
         * the server that sent them.
         */
        private val cookieManager: CookieManager = CookieManager().apply {
            setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }
    }

    /**
     * Advances the index with wrap-around, so 4 (zoom) goes to (4+1) % 5 = 0 (fit). It applies the
     * mode, shows its label for 3 s and persists the index for the next start. The returned mode
     * is not used by onClick.
     */
    private fun cycleAspectRatio(): Int {
        resizeModeIndex = (resizeModeIndex + 1) % RESIZE_MODES.size
        resizeMode = RESIZE_MODES[resizeModeIndex]
        findViewById<PlayerView>(ViewIds.playerView)?.let {
            val llAspectRatio = findViewById<LinearLayout>(R.id.ll_aspect_ratio)!!
            val tvAspectRatio = findViewById<TextView>(R.id.app_aspect_ratio_text)!!
            findViewById<PlayerView>(ViewIds.playerView)?.setResizeMode(resizeMode)

            val text = when (resizeModeIndex) {
                0 -> R.string.exo_fit
                1 -> R.string.exo_fixed_width
                2 -> R.string.exo_fixed_height
                3 -> R.string.exo_fill
                4 -> R.string.exo_zoom
                else -> null
            }
            text?.let { tvAspectRatio.text = getString(it) }

            UserSession.INSTANCE.setAspectRatio(resizeModeIndex)
            llAspectRatio.visibility = View.VISIBLE
            Handler().apply {
                removeCallbacksAndMessages(null)
                postDelayed({
                    llAspectRatio.visibility = View.GONE
                }, 3000)
            }
        }
        return resizeMode
    }


    /**
     * A visible controller is only hidden. Otherwise the controller is shown and pause is clicked
     * while playWhenReady is true, play while it is false, so one key press flips the playback
     * state.
     */
    private fun togglePlayPauseFocus() {
        try {
            val player = player ?: return
            val playerView = findViewById<PlayerView>(ViewIds.playerView)!!

            if (playerView.isControllerVisible) {
                findViewById<PlayerView>(ViewIds.playerView)?.hideController()
            } else {
                findViewById<PlayerView>(ViewIds.playerView)!!.showController()
                val button = if (player.playWhenReady) {
                    findViewById<ImageButton>(R.id.exo_pause)!!.requestFocus()
                    findViewById<ImageButton>(R.id.exo_pause)!!
                } else {
                    findViewById<ImageButton>(R.id.exo_play)!!.requestFocus()
                    findViewById<ImageButton>(R.id.exo_play)!!
                }
                button.performClick()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tells whether a playback error was caused by falling behind a live stream's window, by
     * walking the exception's cause chain.
     */
    class PlaybackErrorHelper {

        companion object {
            /**
             * Static entry point that delegates to a fresh instance's private check.
             */
            fun isBehindLiveWindow(e: ExoPlaybackException): Boolean {
                return PlaybackErrorHelper().isBehindLiveWindow(e)
            }
        }

        private fun isBehindLiveWindow(e: ExoPlaybackException): Boolean {
            // Errors whose type is not 0 are never treated as behind-live-window.
            if (e.type != 0) return false

            var cause: Throwable? = e.sourceException
            // Starts at the source exception and follows the causes until one is
            // BehindLiveWindowException or the chain ends in null.
            while (cause != null) {
                if (cause is com.google.android.exoplayer2.source.BehindLiveWindowException) return true
                cause = cause.cause
            }
            return false
        }
    }
}

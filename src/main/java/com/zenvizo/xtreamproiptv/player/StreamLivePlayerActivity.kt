/*
 * Plays live TV channels full screen with ExoPlayer and lets the user move between channels and
 * categories through controller buttons, remote keys, typed channel numbers and a channel-list
 * dialog. Intent extras pick either one stream or one category, and the matching stream list comes
 * from StreamDatabaseHelper into streamList. Channel changes set currentIndex and end in
 * loadCurrentStream, which sets title, logo, URL and EPG and then calls preparePlayer to build a
 * fresh SimpleExoPlayer once releasePlayer has dropped the old one. Category lists load on the io
 * scheduler through loadChannelsInBackground, with isCategoryLoading blocking overlapping loads.
 * Playback errors either rebuild the player at once or go through a delayed retry counted against
 * maxRetries.
 */
package com.zenvizo.xtreamproiptv.player

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.velbevel.naturalplus.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.q.PlayerSelectedSinglton
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.PlaybackPreparer
import com.google.android.exoplayer2.Player
import com.zenvizo.xtreamproiptv.adapters.CategoryListAdapter
import com.zenvizo.xtreamproiptv.callbacks.DialogListener
import com.zenvizo.xtreamproiptv.callbacks.PlaylistListener
import com.zenvizo.xtreamproiptv.callbacks.SelectionListener
import com.zenvizo.xtreamproiptv.callbacks.StreamActionListener
import com.zenvizo.xtreamproiptv.database.UserSession
import com.zenvizo.xtreamproiptv.database.AppPrefs
import com.zenvizo.xtreamproiptv.database.ParentalControlDb
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper
import com.zenvizo.xtreamproiptv.fragments.LiveCategoryDialogFragment
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.EpgEntry
import com.zenvizo.xtreamproiptv.models.EpgResponse
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.AppSettings
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.EpgListBuilder
import com.zenvizo.xtreamproiptv.utils.M3uUtils
import com.zenvizo.xtreamproiptv.utils.PlayerUtils
import com.zenvizo.xtreamproiptv.utils.PlaylistDialogs
import com.zenvizo.xtreamproiptv.utils.StoragePermissionHelper
import com.zenvizo.xtreamproiptv.utils.ThemeUtils
import com.zenvizo.xtreamproiptv.utils.ToastUtils
import com.zenvizo.xtreamproiptv.utils.XtreamApiClient
import com.zenvizo.xtreamproiptv.utils.getFormattedCurrentDate
import com.zenvizo.xtreamproiptv.utils.showCategoryListDialog
import com.zenvizo.xtreamproiptv.utils.showParentalPasswordDialog
import com.zenvizo.xtreamproiptv.utils.showRecordingDialog
import com.zenvizo.xtreamproiptv.utils.showRefreshDataDialog
import com.zenvizo.xtreamproiptv.utils.parseToMillis
import com.zenvizo.xtreamproiptv.utils.formatEpochMillis
import com.zenvizo.xtreamproiptv.utils.formatEpochTime
import com.zenvizo.xtreamproiptv.utils.progressPercent
import com.zenvizo.xtreamproiptv.utils.progressPercentNow

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.UUID
import java.util.concurrent.Callable

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Implements View.OnClickListener for its own controller buttons, PlaybackPreparer so the
 * PlayerView can ask it to prepare again, and PlayerControlView.VisibilityListener so it can
 * refresh EPG, the clock and focus whenever the controller appears.
 */
@Suppress("DEPRECATION")
class StreamLivePlayerActivity : AppCompatActivity(), View.OnClickListener, PlaybackPreparer, PlayerControlView.VisibilityListener {
    /**
     * Set to the activity itself in onCreate; the category loaders, which may run on the io
     * scheduler, build their StreamDatabaseHelper instances from it.
     */
    private lateinit var appContext: Context

    // UI (views)
    private var titleView: TextView? = null
    private var playButton: ImageButton? = null
    private var pauseButton: ImageButton? = null
    private var previousButton: ImageButton? = null
    private var nextButton: ImageButton? = null
    private var rewindButton: ImageButton? = null
    private var fastForwardButton: ImageButton? = null
    private var dateTimeView: TextView? = null
    private var recordingView: TextView? = null

    private var trackerButton: ImageButton? = null
    private var channelMenuButton: ImageButton? = null
    /**
     * Mirrors resizeModes[aspectRatioIndex] once cycleAspectRatio runs; until then it holds the
     * first mode, while onCreate applies the saved index straight to the PlayerView.
     */
    private var resizeMode = resizeModes[0]

    private var channelLogoView: ImageView? = null
    private var channelNameView: TextView? = null
    private var channelTimeView: TextView? = null
    private var epgView: TextView? = null

    private var nextChannelNameView: TextView? = null
    private var nextChannelTimeView: TextView? = null
    private var timeProgressBar: ProgressBar? = null

    // Handlers and database
    private var dbHelper: StreamDatabaseHelper? = null
    /**
     * seekHandler debounces the ten-second seek presses, zappingHandler debounces typed channel
     * digits and retryHandler delays playback retries; all of them post to the main looper.
     */
    private var seekHandler: Handler? = null
    internal var uiHandler: Handler? = null
    private var mainHandler: Handler? = null
    private var zappingHandler: Handler = Handler(Looper.getMainLooper())
    private var retryHandler: Handler? = null

    // ExoPlayer state
    private var drmSessionManager: FrameworkMediaDrm? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var mediaSource: MediaSource? = null
    private var player: SimpleExoPlayer? = null
    private var dataSourceFactory: DataSource.Factory? = null
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    /**
     * The last TrackGroupArray checked in onTracksChanged; preparePlayer resets it to null so the
     * first track report of each new player is always checked.
     */
    private var lastTrackGroups: TrackGroupArray? = null

    // Playback / resume state
    private var startAutoPlay: Boolean = false
    /**
     * A value of -1 here, together with the sentinel in startPosition, means no saved position;
     * savePlaybackState fills both, and preparePlayer seeks to them before prepare when
     * startWindow is not -1.
     */
    private var startWindow = 0
    private var startPosition: Long = 0
    private var streamUrl: String? = null
    internal var currentStream: StreamDataModel? = null
    internal var currentCategory: CategoryModel? = null

    /**
     * Index into categoriesList; selectNextCategory and selectPreviousCategory wrap it at both
     * ends, and hasCategoryStreams reads the category at this index.
     */
    private var categoryIndex = 0
    private var seekPosition = 0
    /**
     * Becomes true only in onPlayerStateChanged when the player reaches the ready state;
     * releasePlayer writes the recent-watch entry only while it is true, and the next/previous
     * buttons clear it before releasing.
     */
    private var isChannelChanging: kotlin.Boolean = false
    /**
     * Arms a single seek to seekPosition on the next ready state; releasePlayer and
     * resetPlaybackState set it back to true, and the ready handler clears it after seeking.
     */
    private var shouldSeekOnReady: kotlin.Boolean = true
    /**
     * Index into resizeModes, read from UserSession.aspectRatio at start and written back there by
     * cycleAspectRatio.
     */
    private var aspectRatioIndex: Int = 0

    /**
     * Overwritten in readIntentExtras from the "type" extra, with "playlist" mapped to "live";
     * loadInitialStream passes it to getStreamsByPlaylist.
     */
    private var streamType = "movie"
    internal var streamList: ArrayList<StreamDataModel>? = null
    private var categoriesList: ArrayList<CategoryModel>? = null
    private var epgList: ArrayList<EpgEntry> = ArrayList()

    /**
     * Digits typed on the remote accumulate here; showZappingNumber looks the whole string up
     * three seconds after the last digit and the text is cleared two seconds after that lookup.
     */
    private var zappingChannelNumber = StringBuilder()
    private var noChannelMessage = ""
    private var channelLockedMessage = ""
    private var channelListFragment: LiveCategoryDialogFragment? = null
    /**
     * True from subscription to onComplete of loadChannelsInBackground; the category arrow buttons
     * do nothing while it is set.
     */
    private var isCategoryLoading: kotlin.Boolean = false
    private var pendingLoad: Boolean = false
    /**
     * Set once the activity is leaving; retryOnError and the delayed retry check it so no new
     * player is built during exit, and onPlayerError skips all recovery when it is true.
     */
    private var isExiting = false
    /**
     * Position of currentStream inside streamList; loadCurrentStream reads the stream at this
     * index, so it must stay below streamList.size.
     */
    private var currentIndex: Int = 0
    private var channelSwitchHandler: Handler? = null
    private var channelSwitchRunnable: Runnable? = null
    /**
     * Accumulated seek offset in milliseconds; SeekRunnable applies it and sets it back to 0.
     */
    internal var seekOffsetMs = 0
    private var isRetrying: Boolean = false

    // Intent / misc
    private var intentAction: String? = null
    /**
     * The order matters: the theme is applied before super.onCreate and setContentView, the track
     * selector parameters are built once and reused by every new DefaultTrackSelector, and
     * readIntentExtras comes last because it can start playback and needs the views, handlers and
     * messages set up above.
     */
    override fun onCreate(bundle: Bundle?) {

        // Initializing the window
        window.setFlags(1024, 1024)
        // Starts as "live"; loadInitialStream later replaces it with the stream's own streamType.
        PlayerSelectedSinglton.getInstance().set("live")
        ThemeUtils.applyTheme(this)
        super.onCreate(null)
        setContentView(R.layout.live_new_layout_activity)


        this.appContext = this
        AppSettings.INSTANCE.setDebugMode(false)
        // Initializing the database
        this.dbHelper = StreamDatabaseHelper(this)
        this.dataSourceFactory = buildDataSourceFactory()
        // The companion's CookieManager is installed as the process-wide default handler only if
        // it is not already the default, so repeated activity starts keep a single shared cookie
        // store.
        if (CookieHandler.getDefault() !== cookieManager) {
            CookieHandler.setDefault(cookieManager)
        }

        // Retrieving the aspect ratio index from the preferences
        this.aspectRatioIndex = UserSession.INSTANCE.aspectRatio

        // Setting the resize mode based on the aspect ratio index
        findViewById<PlayerView?>(R.id.exo_vqplayer)?.setResizeMode(
            when (aspectRatioIndex) {
                0 -> 0
                1 -> 1
                2 -> 2
                4 -> 4
                else -> 3
            }
        )

        // Adding a listener for showing/hiding the controller UI
        findViewById<PlayerView?>(R.id.exo_vqplayer)?.setControllerVisibilityListener(this)
        findViewById<PlayerView?>(R.id.exo_vqplayer)?.requestFocus()

        val builder = DefaultTrackSelector.ParametersBuilder(this)
        this.trackSelectorParameters = builder.build()

        // Clears the resume position so the first preparePlayer starts from the stream's default
        // position rather than seeking.
        resetPlaybackState()
        bindViews()

        this.seekHandler = Handler(Looper.getMainLooper())
        this.uiHandler = Handler(Looper.getMainLooper())
        this.retryHandler = Handler(Looper.getMainLooper())

        this.noChannelMessage = this.getString(R.string.no_channel_found)
        this.channelLockedMessage = this.getString(R.string.channel_locked)
        // Reads the stream or category from the intent and starts loading; a missing model ends
        // the activity right here.
        readIntentExtras()
        initializeUnused()
    }

    private var controlsVisible = false

    private fun initializeUnused() {
    }

    /**
     * Toggles the visibility of the controls in the user interface.
     */
    private fun applyControlsLayout() {
        // When controlsVisible is true the info panel loses its padding and the toolbar and bottom
        // layout are GONE; when false the controller is hidden, padding 10/20/30/10 is applied and
        // both are shown. Callers set controlsVisible first and then call this.
        val anchorBottom: RelativeLayout?
        if (this.controlsVisible) {

            // Set the padding of the view to 0
            this.findViewById<RelativeLayout?>(R.id.rl_controller_info)
                ?.setPadding(0, 0, 0, 0)
            // Hide the player toolbar
            this.findViewById<LinearLayout?>(R.id.exo_toolbar)?.setVisibility(View.GONE)

            // Hide the bottom layout
            anchorBottom = this.findViewById<RelativeLayout?>(R.id.playerBottomLayout)
            if (anchorBottom == null) return
            anchorBottom.visibility = View.GONE
        } else {
            // Hide the controller
            this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.hideController()
            this.findViewById<RelativeLayout?>(R.id.rl_controller_info)
                ?.setPadding(10, 20, 30, 10)
            // Show the player toolbar
            this.findViewById<LinearLayout?>(R.id.exo_toolbar)?.setVisibility(View.VISIBLE)

            // Show the bottom layout
            anchorBottom = this.findViewById<RelativeLayout?>(R.id.playerBottomLayout)
            if (anchorBottom == null) return
            anchorBottom.visibility = View.VISIBLE
        }
    }


    /**
     * Every controller button wired here goes to onClick, whose branches act only while the
     * controller is visible; exo_play and exo_pause are looked up but get no listener here.
     * btn_aspect_ratio is read with !!, so the layout must contain it.
     */
    private fun bindViews() {
        this.epgView = this.findViewById(R.id.exo_epg)
        this.dateTimeView = findViewById(R.id.tvDateTime)
        this.epgView?.setOnClickListener(this)
        this.pauseButton = findViewById(R.id.exo_pause)
        this.playButton = findViewById(R.id.exo_play)
        this.previousButton = findViewById(R.id.exo_prevv)
        this.rewindButton = findViewById(R.id.exo_reww)
        this.fastForwardButton = findViewById(R.id.exo_ffwdd)
        this.nextButton = findViewById(R.id.exo_nextt)
        this.titleView = findViewById(R.id.exo_title)
        this.recordingView = this.findViewById(R.id.exo_recording)
        this.channelLogoView = findViewById(R.id.exo_channel_logo)
        this.channelNameView = findViewById(R.id.exo_channel_name)
        this.channelTimeView = findViewById(R.id.exo_channel_time)
        this.channelMenuButton = findViewById(R.id.btn_channel_menu)
        this.nextChannelNameView = findViewById(R.id.exo_next_channel_name)
        this.nextChannelTimeView = findViewById(R.id.exo_next_channel_time)
        this.timeProgressBar = findViewById(R.id.progress_time_line)
        findViewById<View>(R.id.btn_aspect_ratio)!!.setOnClickListener(this)
        this.trackerButton = findViewById(R.id.btn_player_tracker)
        this.trackerButton?.setOnClickListener(this)

        this.previousButton?.setOnClickListener(this)
        this.rewindButton?.setOnClickListener(this)
        this.fastForwardButton?.setOnClickListener(this)
        this.nextButton?.setOnClickListener(this)
        this.recordingView?.setOnClickListener(this)

        this.channelMenuButton?.setOnClickListener(this)
        // The EPG list in showEpgList is shown in this RecyclerView, so its layout manager must be
        // set before any adapter arrives.
        this.findViewById<RecyclerView?>(R.id.recyclerView)?.setLayoutManager(
            LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false
            )
        )

        // A tap on the player only turns controlsVisible on and reapplies the layout when it was
        // off; an already set flag is left as it is.
        this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.setOnClickListener(View.OnClickListener {
            if (!this.controlsVisible) {
                this.controlsVisible = true
                this.applyControlsLayout()
            }
        })
        this.findViewById<ImageView?>(R.id.ivFrameSettings)?.setOnClickListener(View.OnClickListener {
            this.openSourceSettings()
        })
    }

    /**
     * Called each time the controller appears, so the shown date and time are a snapshot and are
     * not kept ticking.
     */
    private fun showDateTime() {
        val formattedDate = getFormattedCurrentDate()
        dateTimeView?.text = formattedDate
    }

    /**
     * The first back press only hides a visible controller; the second one releases the player and
     * leaves with the fade transition.
     */
    override fun onBackPressed() {

        if (this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.isControllerVisible == true) {
            this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.hideController()
            return
        }
        // While this AppSettings flag is true, preparePlayer and toggleChannelList return at once,
        // so a pending retry or channel-list request cannot restart anything while the activity
        // leaves.
        AppSettings.INSTANCE.setDebugMode(true)
        this.isExiting = true
        this.releasePlayer()
        super.onBackPressed()
        this.overridePendingTransition(R.anim.fade_out, R.anim.fade_in)
    }

    /**
     * Above API level 23 the player is released in onStop, and onResume prepares it again for the
     * current stream before resuming the view.
     */
    public override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > 23) {
            this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.onPause()
            this.releasePlayer()
        }
    }

    /**
     * The PlayerView calls this through setPlaybackPreparer; preparePlayer does nothing while a
     * player already exists.
     */
    override fun preparePlayback() {
        this.preparePlayer()
    }

    override fun onVisibilityChange(visibility: Int) {
        // On every appearance of the controller the EPG is fetched again, so the now and next
        // lines follow the clock.
        if (visibility == View.VISIBLE) {

            this.refreshEpg()

            // While controlsVisible is false the controller that just appeared is hidden again at
            // once.
            if (!this.controlsVisible) {
                this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.hideController()
            }
            this.findViewById<View?>(R.id.transparentFrameLayout)?.setVisibility(View.GONE)

            this.showDateTime()

            // Focus goes to whichever of pause or play is visible, so the D-pad centre key lands
            // on the button that is currently shown.
            val view: ImageButton?
            if (this.pauseButton?.getVisibility() == View.VISIBLE) {
                this.pauseButton?.setFocusable(true)
                this.pauseButton?.requestFocus()

                view = this.pauseButton
            } else {
                this.playButton?.setFocusable(true)
                this.playButton?.requestFocus()

                view = this.playButton
            }
            view?.requestFocusFromTouch()
        } else {
            // When the controller hides, the system bars are hidden again so the video stays full
            // screen.
            this.hideSystemUi()
        }
    }

    /**
     * Sets immersive-sticky, fullscreen and hide-navigation flags on the PlayerView; any exception
     * is only printed.
     */
    private fun hideSystemUi() {
        this.findViewById<View?>(R.id.transparentFrameLayout)?.setVisibility(View.GONE)
        try {
            this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Focus and controller state are restored from controlsVisible before the player is rebuilt.
     */
    public override fun onResume() {
        super.onResume()
        if ((this.pauseButton?.visibility == View.VISIBLE)) {
            if (this.controlsVisible) {
                // Focus the pause button only while the controller is shown
                this.pauseButton?.setFocusable(true)
                this.pauseButton?.requestFocus()
            }
        } else if (this.controlsVisible) {
            this.playButton?.setFocusable(true)
            this.playButton?.requestFocus()
        }
        if (this.findViewById<PlayerView?>(R.id.exo_vqplayer) != null) {
            if (this.controlsVisible) {
                this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.showController()
            } else {
                this.findViewById<PlayerView>(R.id.exo_vqplayer)!!.hideController()
            }
        }
        if (Util.SDK_INT > 23) {
            // A player is built only if none exists, a URL was already resolved and the current
            // stream is marked playable; otherwise the view just resumes.
            if (this.player == null && this.streamUrl != null && this.currentStream?.isPlayable == true) {
                this.preparePlayer()
            }
            this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.onResume()
        }
    }

    public override fun onPause() {
        super.onPause()
        // onPause runs the same path as the stop and pause keys; that path only hides a visible
        // controller, so playback is stopped here as well.
        togglePlaybackFromKey()
        this.player?.playWhenReady = false
        if (Util.SDK_INT > 23) {
            this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.onPause()
        }
    }

    /**
     * The debug flag is set before release so no later callback can prepare a new player, and
     * seekPosition returns to 0.
     */
    public override fun onDestroy() {
        AppSettings.INSTANCE.setDebugMode(true)
        super.onDestroy()
        this.seekPosition = 0
        this.releasePlayer()
    }

    // KeyUp
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the digit keys do their work on key up; the play, pause and menu keys are consumed
        // here because onKeyDown has already handled them.
        return when (keyCode) {
            // MENU toggles the channel list once per press, in onKeyDown; its key up is only consumed
            KeyEvent.KEYCODE_MENU -> {
                true
            }

            // Show controller if the key is KEYCODE_DPAD_CENTER or KEYCODE_ENTER
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                if (this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.isControllerVisible == false) {
                    this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.showController()
                }
                true
            }
            // Collect numeric keys (0-9) for channel zapping
            KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9 -> {
                // Digit key codes are consecutive, so subtracting KEYCODE_0 gives the digit
                // itself, for example KEYCODE_5 gives 5.
                val numericKey = keyCode - KeyEvent.KEYCODE_0
                this.zappingChannelNumber.append(numericKey)
                // Each digit restarts the three-second lookup timer, so pressing 1 and then 2
                // within three seconds looks up channel "12".
                this.showZappingNumber()
                true
            }
            // Play/pause keys act once per press, in onKeyDown; their key up is only consumed.
            KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PAUSE -> true

            else -> super.onKeyUp(keyCode, event)
        }
    }

    // KeyDown
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Channel up and down act only while controlsVisible is true; both keys are consumed
        // either way so they never move focus.
        return when (keyCode) {
            // Show channel list if the key is KEYCODE_MENU
            KeyEvent.KEYCODE_MENU -> {
                this.toggleChannelList()
                true
            }
            // Switch to the next stream
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP -> {

                // Check if controls are visible
                if (!this.controlsVisible) {
                    return true
                }
                // The controller is shown before performClick because every onClick branch for
                // these buttons acts only while the controller is visible; without it the click
                // would only show the controller and leave the channel unchanged.
                this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.showController()
                nextButton?.performClick()
                true
            }
            // Switch to the previous stream
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                // Check if controls are visible

                if (this.controlsVisible) {
                    this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.showController()
                    previousButton?.performClick()
                }
                true
            }
            // Space, the headset hook and play-pause all toggle through togglePlayPause, which
            // decides from playWhenReady which button to click.
            KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                this.togglePlayPause()
                true
            }

            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                this.playFromKey()
                true
            }

            // Stop and pause go through togglePlaybackFromKey, which only hides a visible
            // controller instead of pausing.
            KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                this.togglePlaybackFromKey()
                true
            }

            else -> super.onKeyDown(keyCode, event)
        }
    }


    /**
     * Each branch acts only when isControllerVisible is true, then returns. When it is false, the
     * branch falls through to showController() at the end. The channel menu always opens.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_aspect_ratio -> {
                if (this.findViewById<PlayerView>(R.id.exo_vqplayer)!!.isControllerVisible) {
                    this.cycleAspectRatio()
                    return
                }
            }

            R.id.btn_player_tracker -> {
                if (this.findViewById<PlayerView>(R.id.exo_vqplayer)!!.isControllerVisible) {
                    PlayerSettingsDialog.show(
                        this,
                        this.trackSelector,
                        this.player
                    )
                    return
                }
            }


            R.id.exo_recording -> {

                if (this.findViewById<PlayerView>(R.id.exo_vqplayer)!!.isControllerVisible) {

                    // Recording needs storage permission first; while UserSession reports
                    // "processing" an error toast is shown instead of the recording dialog, and
                    // nothing opens when currentStream is null.
                    if (StoragePermissionHelper.checkStoragePermissions(this)) {
                        if (UserSession.INSTANCE.recordingCurrentStatus == "processing") {
                            ToastUtils.INSTANCE.showErrorToastApp(this.getString(R.string.recording_running))
                        } else {
                            val stream = this.currentStream
                            if (stream != null) {
                                showRecordingDialog(this, stream)
                            }
                        }


                    }
                    return
                }
            }

            R.id.exo_nextt -> {
                if (this.findViewById<PlayerView>(R.id.exo_vqplayer)!!.isControllerVisible) {
                    // Clearing isChannelChanging before releasePlayer means the channel being left
                    // through this button is not written to the recent-watch list.
                    isChannelChanging = false
                    this.releasePlayer()
                    // Wraps from the last index to 0, then resets seekPosition so the new channel
                    // is not sought into.
                    this.currentIndex = getNextStreamIndex()
                    this.seekPosition = 0
                    this.loadCurrentStream()

                    return
                }
            }

            R.id.exo_prevv -> {
                if (this.findViewById<PlayerView>(R.id.exo_vqplayer)!!.isControllerVisible) {
                    isChannelChanging = false
                    this.releasePlayer()

                    // Steps currentIndex back and wraps from 0 to the last entry of streamList.
                    this.previousStream()
                    this.seekPosition = 0
                    this.loadCurrentStream()
                    return
                }
            }

            R.id.exo_reww -> {
                if (this.findViewById<PlayerView>(R.id.exo_vqplayer)!!.isControllerVisible) {
                    // Each press adds -10 s to the pending offset, and the actual seek happens one
                    // second after the last press.
                    this.seekByTenSeconds(false)
                    return
                }
            }

            R.id.exo_ffwdd -> {
                if (this.findViewById<PlayerView>(R.id.exo_vqplayer)!!.isControllerVisible) {
                    this.seekByTenSeconds(true)
                    return
                }
            }


            R.id.exo_epg -> {
                if (this.findViewById<PlayerView>(R.id.exo_vqplayer)!!.isControllerVisible) {

                    // The EPG dialog opens only when the current list has entries; the click is
                    // consumed either way.
                    if (this.epgList.isNotEmpty()) {
                        showCategoryListDialog(this, epgList)
                    }
                    return
                }
            }

            // The channel menu acts whether or not the controller is visible and never falls
            // through to showController.
            R.id.btn_channel_menu -> {
                this.toggleChannelList()
                return
            }

            else -> return
        }
        // Reached only when a known button was clicked while the controller was hidden; that first
        // click just brings the controller up.
        this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.showController()
    }


    /**
     * The dialog counts as open only when it is added and not being removed, so a dialog in the
     * middle of dismissing does not stop a new one from opening.
     */
    private fun toggleChannelList() {

        val fragment = channelListFragment
        if (fragment != null && fragment.isAdded && !fragment.isRemoving) {
            fragment.dismiss()
            return
        }
        // No new dialog opens while the activity is finishing or the AppSettings debug flag is
        // set, which onBackPressed and onDestroy turn on.
        if (this.isFinishing || AppSettings.INSTANCE.isDebugMode()) return

        showChannelListDialog()
    }


    /**
     * With a player present, a visible controller is only hidden; otherwise the pause button is
     * clicked, after showing the controller and focusing the button when controlsVisible is true.
     * Exceptions are printed and swallowed.
     */
    private fun togglePlaybackFromKey() {
        try {
            if (this.player != null){
                if (this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.isControllerVisible == true) {
                    this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.hideController()
                    return
                }

                if (this.controlsVisible) {
                    this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.showController()
                    this.pauseButton?.requestFocus()
                }

                this.pauseButton?.performClick()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Same shape as togglePlaybackFromKey but clicks the play button; it does nothing when no
     * player exists.
     */
    private fun playFromKey() {
        try {
            if (this.player != null){
                if (this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.isControllerVisible == true) {
                    this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.hideController()
                    return
                }

                if (this.controlsVisible) {
                    this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.showController()
                    this.playButton?.requestFocus()
                }

                this.playButton?.performClick()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The controller is shown first so the click reaches a visible button; playWhenReady being
     * true picks pause, anything else, including no player, picks play. Both buttons are read with
     * !!, so a missing view ends in the catch.
     */
    private fun togglePlayPause() {
        try {
            this.findViewById<PlayerView>(R.id.exo_vqplayer)!!.showController()

            val p: ImageButton
            val playWhenReady = (this.player != null && (this.player?.playWhenReady == true))
            if (playWhenReady) {
                if (this.controlsVisible) {
                    // Focus the pause button only while the controller is shown
                    this.findViewById<ImageButton>(R.id.exo_pause)!!.requestFocus()
                }
                p = this.findViewById<ImageButton>(R.id.exo_pause)!!
            } else {
                if (this.controlsVisible) {
                    this.findViewById<ImageButton>(R.id.exo_play)!!.requestFocus()
                }
                p = this.findViewById<ImageButton>(R.id.exo_play)!!
            }

            p.performClick()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Called from outside with the chosen stream. With isShowEpg only the layout is shown;
     * otherwise the player is released now and the switch itself runs one second later through
     * ChannelSwitchRunnable, and a null stream does nothing.
     */
    fun scheduleChannelSwitch(
        streamDataModel: StreamDataModel?,
        category: CategoryModel?,
        mStreamList: ArrayList<StreamDataModel>,
        isShowEpg: Boolean
    ) {
        if (isShowEpg) {
            controlsVisible = true
            applyControlsLayout()
        } else {
            if (streamDataModel != null) {
                releasePlayer()
                val handler = Handler(Looper.getMainLooper())
                channelSwitchHandler = handler
                // Remove the previous callback if it exists
                channelSwitchRunnable?.let {
                    handler.removeCallbacks(it)
                }
                // Create a new callback
                val runnable = ChannelSwitchRunnable(
                    streamDataModel, this, category, mStreamList
                )
                channelSwitchRunnable = runnable
                // Trigger the switch after 1 second
                channelSwitchHandler?.postDelayed(runnable, 1000L)
            }

        }
    }


    /**
     * The first EPG entry fills the now line and progress bar and the second fills the next line;
     * with a single entry the next views are hidden, and an empty list hides all program info.
     */
    fun showEpgList() {
        try {
            if (this.epgList.isNotEmpty()) {
                this.findViewById<TextView?>(R.id.tvNoEPG)?.setVisibility(View.GONE)
                val epgAdapter = CategoryListAdapter(
                    this,
                    this.epgList,
                    true
                )
                this.findViewById<RecyclerView?>(R.id.recyclerView)?.setAdapter(epgAdapter)

                this.epgView?.setVisibility(View.VISIBLE)
                this.showNowProgram(this.epgList[0])
                if (this.epgList.size >= 2) {
                    this.showNextProgram(this.epgList[1])
                } else {
                    this.nextChannelTimeView?.setVisibility(View.GONE)
                    this.nextChannelNameView?.setVisibility(View.GONE)
                }
            } else {
                this.setInfoVisibility(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showNowProgram(program: EpgEntry?) {
        if (program != null) {
            try {
                val title = program.title
                if (!title.isNullOrEmpty()) {
                    this.channelNameView?.setVisibility(View.VISIBLE)
                    // Program titles from the server path are passed through
                    // AppUtils.decodeBase64Text before display, unlike showProgramInfo, which
                    // shows titles as stored.
                    val name = this.getString(R.string.now) + ": " + AppUtils.decodeBase64Text(
                        title
                    )
                    this.channelNameView?.setText(name)
                } else {
                    this.channelNameView?.setText("")
                    this.channelNameView?.setVisibility(View.GONE)
                }
                val startText = program.start
                val stopText = program.stop
                if (!startText.isNullOrEmpty() && !stopText.isNullOrEmpty()) {
                    val start = parseToMillis(startText)
                    val end = parseToMillis(stopText)

                    // A nonzero result r from progressPercentNow is replaced by 100 - r, for
                    // example 30 becomes 70, while 0 is left at 0.
                    var progressPercent =
                        progressPercentNow(start, end)
                    if (progressPercent != 0) {
                        progressPercent = 100 - progressPercent
                    }
                    this.timeProgressBar?.setProgress(progressPercent)

                    // Start and stop strings are parsed to milliseconds and shown as "start-end";
                    // when either string is missing the time line is cleared instead.
                    val time = formatEpochMillis(start) + "-" + formatEpochMillis(end)
                    this.channelTimeView?.text = time
                } else {
                    this.channelTimeView?.setText("")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Fills the next-program line like showNowProgram but leaves the progress bar alone.
     */
    private fun showNextProgram(program: EpgEntry?) {
        if (program != null) {
            try {
                val title = program.title
                if (!title.isNullOrEmpty()) {
                    this.nextChannelNameView?.setVisibility(View.VISIBLE)
                    val name = this.getString(R.string.next) + ": " + AppUtils.decodeBase64Text(
                        title
                    )
                    this.nextChannelNameView?.setText(name)
                } else {
                    this.nextChannelNameView?.setText("")
                    this.nextChannelNameView?.setVisibility(View.GONE)
                }
                val startText = program.start
                val stopText = program.stop
                if (!startText.isNullOrEmpty() && !stopText.isNullOrEmpty()) {
                    val start = parseToMillis(startText)
                    val end = parseToMillis(stopText)

                    val time = formatEpochMillis(start) + "-" + formatEpochMillis(end)
                    this.nextChannelTimeView?.text = time
                } else {
                    this.nextChannelTimeView?.setText("")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Used for entries from the local EPG path: titles are shown as stored, times come from
     * startTimestamp and stopTimestamp, and isNextInfo picks the next or the now views.
     */
    private fun showProgramInfo(isNextInfo: Boolean, program: EpgEntry?) {
        if (program != null) {
            try {
                val title = program.title
                if (!title.isNullOrEmpty()) {
                    var view = if (isNextInfo) nextChannelNameView else channelNameView
                    view?.setVisibility(View.VISIBLE)
                    val name =
                        (if (isNextInfo) getString(R.string.next) else getString(R.string.now)) + ": " + title
                    view = if (isNextInfo) nextChannelNameView else channelNameView
                    view?.setText(name)
                } else {
                    var view = if (isNextInfo) nextChannelNameView else channelNameView
                    view?.setText("")
                    view = if (isNextInfo) nextChannelNameView else channelNameView
                    view?.setVisibility(View.GONE)
                }
                val start = program.startTimestamp
                val end = program.stopTimestamp
                // Times and progress show only when both timestamps are above 0; otherwise the
                // time view is cleared, and only the now line moves the progress bar, with the
                // same 100 - r rule as showNowProgram.
                if (start > 0 && end > 0) {
                    if (!isNextInfo) {
                        var progressPercent =
                            progressPercent(start, end)
                        if (progressPercent != 0) {
                            progressPercent = 100 - progressPercent
                        }
                        this.timeProgressBar?.setProgress(progressPercent)
                    }
                    val time = formatEpochTime(start) + "-" + formatEpochTime(end)
                    val view = if (isNextInfo) nextChannelTimeView else channelTimeView
                    view?.text = time
                } else {
                    val view = if (isNextInfo) nextChannelTimeView else channelTimeView
                    view?.setText("")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    internal fun readIntentExtras() {
        // A missing "type" extra counts as "live", and "playlist" is turned into "live" on the
        // next line.
        val mType = this.intent?.getStringExtra("type") ?: "live"
        this.streamType = mType
        this.streamType = if (mType == "playlist") "live" else this.streamType
        this.intentAction = this.intent.action
        // The "live_category" action starts from a category: categories load first, then that
        // category's streams, and the first stream plays.
        if ((this.intentAction != null) && (this.intentAction == "live_category")) {
            controlsVisible = true
            applyControlsLayout()
            this.currentCategory = this.intent.getParcelableExtra("model")
            // Without a model there is nothing to play, so the activity backs out and finishes
            // before any listener below is wired.
            if (this.currentCategory == null) {
                this.onBackPressed()
                this.finish()
                return
            }
            // Starts the chain loadCategoriesFromDb, selectCategoryIndex, reloadChannels(false,
            // true), hasCategoryStreams and then switchToStream.
            this.reloadChannels(true, true)
        } else {
            controlsVisible = true
            applyControlsLayout()
            this.currentStream = this.intent.getParcelableExtra("model")

            if (this.currentStream == null) {
                this.onBackPressed()
                this.finish()
                return
            }
            // Any other action starts from a single stream model and plays it inside its own
            // category's list.
            this.loadInitialStream()
        }
        // btn_zapp_next_player steps categoryIndex down through selectPreviousCategory and
        // btn_zapp_prev_player steps it up; both then load that category's streams with isReload
        // false, which changes the list but not the playing channel.
        this.findViewById<ImageView?>(R.id.btn_zapp_next_player)?.setOnClickListener(View.OnClickListener {
            if (!this@StreamLivePlayerActivity.isCategoryLoading) {
                this@StreamLivePlayerActivity.selectPreviousCategory()
                this@StreamLivePlayerActivity.reloadChannels(false, false)
            }
        })
        this.findViewById<ImageView?>(R.id.btn_zapp_prev_player)?.setOnClickListener(View.OnClickListener {

            if (!this@StreamLivePlayerActivity.isCategoryLoading) {
                this@StreamLivePlayerActivity.selectNextCategory()
                this@StreamLivePlayerActivity.reloadChannels(false, false)
            }
        })

        this.findViewById<ImageView?>(R.id.btn_zapp_back_player)?.setOnClickListener(View.OnClickListener {
            this@StreamLivePlayerActivity.finish()
        })
        this.mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Streams at currentIndex are read from streamList; an index past the end throws inside the
     * try and is only printed, leaving the old title and URL in place.
     */
    private fun loadCurrentStream() {
        try {
            this.pendingLoad = false
            if (streamList.isNullOrEmpty()) return
            currentStream = streamList?.get(currentIndex)
            // The title is number, dash and name; for num 12 and name "News" it reads "12-News",
            // and a null name gives "12-".
            this.showStreamTitle(currentStream!!.num.toString() + "-" + (currentStream!!.name ?: ""))
            this.loadChannelLogo(currentStream?.streamIcon)

            this.streamUrl = PlayerUtils.getStreamUrl(
                currentStream
            )
            this.refreshEpg()
            // A new stream starts with a clean retry count, so earlier failures do not carry over.
            this.retryCount = 0
            this.isRetrying = false

            // Non-playable streams still get title, logo and EPG but no player.
            if (currentStream!!.isPlayable) {
                this.preparePlayer()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Steps aspectRatioIndex modulo the number of resize modes, so 4 wraps to 0, applies the mode
     * to the PlayerView and shows its label. Returns the new resize mode.
     */
    private fun cycleAspectRatio(): Int {

        this.aspectRatioIndex = this.aspectRatioIndex + 1
        this.aspectRatioIndex = this.aspectRatioIndex % StreamLivePlayerActivity.resizeModes.size
        this.resizeMode = StreamLivePlayerActivity.resizeModes[this.aspectRatioIndex]
        if (this.findViewById<PlayerView?>(R.id.exo_vqplayer) != null) {
            val aspectLayout = this.findViewById<View>(R.id.ll_aspect_ratio) as LinearLayout
            val ratioView = this.findViewById<View>(R.id.app_aspect_ratio_text) as TextView
            val exoPlayer = this.findViewById<PlayerView?>(R.id.exo_vqplayer)
            exoPlayer!!.setResizeMode(this.resizeMode)
            when (this.aspectRatioIndex) {
                0 -> ratioView.text = this.getString(R.string.exo_fit)
                1 -> ratioView.text = this.getString(R.string.exo_fixed_width)
                2 -> ratioView.text = this.getString(R.string.exo_fixed_height)
                3 -> ratioView.text = this.getString(R.string.exo_fill)
                4 -> ratioView.text = this.getString(R.string.exo_zoom)
            }

            // The new index is saved in UserSession, and onCreate applies it on the next start.
            UserSession.INSTANCE.aspectRatio = this.aspectRatioIndex

            aspectLayout.setVisibility(View.VISIBLE)
            // The label is hidden three seconds later by HideAspectRatioRunnable.
            val mHideHandler = Handler(Looper.getMainLooper())
            mHideHandler.removeCallbacksAndMessages(null)
            mHideHandler.postDelayed(StreamLivePlayerActivity.HideAspectRatioRunnable(aspectLayout), 3000L)


        }
        return this.resizeMode
    }

    /**
     * Shows the typed digits and restarts a three-second timer; when it fires, the digits are
     * looked up as a channel number.
     */
    private fun showZappingNumber() {
        this.findViewById<LinearLayout?>(R.id.ll_channel_number)?.setVisibility(View.VISIBLE)
        // Removing every pending callback here is what lets later digits extend the number instead
        // of starting a lookup for each one.
        this.zappingHandler.removeCallbacksAndMessages(null)
        this.findViewById<TextView?>(R.id.player_channel_number)?.setText(this.zappingChannelNumber)
        this.zappingHandler.postDelayed(Runnable { // Open selected channel
            val model = StreamDatabaseHelper(this@StreamLivePlayerActivity).getStreamByChannelNumber(
                this@StreamLivePlayerActivity.zappingChannelNumber.toString()
            )
            // A missing stream or one without a category shows the no-channel message.
            if ((model?.categoryId == null) || (model.categoryId.isNullOrEmpty())) {
                this@StreamLivePlayerActivity.findViewById<TextView?>(R.id.player_channel_number)
                    ?.setText(this@StreamLivePlayerActivity.noChannelMessage)
                this@StreamLivePlayerActivity.findViewById<LinearLayout?>(R.id.ll_channel_number)
                    ?.setVisibility(View.VISIBLE)
            } else {
                // A password is asked only when the stream's type and category are in the
                // parental-control table and the stored password is not empty; the listener's
                // onShow loads the channel and onDismiss shows the locked message.
                val okCancel = ParentalControlDb(
                    this@StreamLivePlayerActivity
                ).hasCategory(model.streamType, model.categoryId, false)

                val password = if (okCancel) {
                    ParentalControlDb(this@StreamLivePlayerActivity).getPassword("")
                } else {
                    null
                }
                if (!password.isNullOrEmpty()) {
                    showParentalPasswordDialog(
                        this@StreamLivePlayerActivity,
                        password,
                        object : DialogListener {
                            override fun onShow() {
                                this@StreamLivePlayerActivity.loadStreamsOfModel(model)
                            }

                            override fun onDismiss() {
                                this@StreamLivePlayerActivity.findViewById<TextView?>(
                                    R.id.player_channel_number
                                )?.setText(this@StreamLivePlayerActivity.channelLockedMessage)

                                this@StreamLivePlayerActivity.findViewById<LinearLayout?>(R.id.ll_channel_number)
                                    ?.setVisibility(View.VISIBLE)
                            }
                        })
                } else {
                    // Switch to channel
                    this@StreamLivePlayerActivity.loadStreamsOfModel(model)
                }
            }
            // Clear the typed number shortly afterwards
            Handler(
                Looper.getMainLooper()
            ).postDelayed(Runnable {
                // The typed digits are cleared 2 seconds after the lookup.
                this@StreamLivePlayerActivity.zappingChannelNumber.clear()
                this@StreamLivePlayerActivity.findViewById<TextView?>(R.id.player_channel_number)
                    ?.setText("")
                this@StreamLivePlayerActivity.findViewById<LinearLayout?>(R.id.ll_channel_number)
                    ?.setVisibility(View.GONE)
            }, 2000L)
        }, 3000L)
    }


    /**
     * The choice of query runs on the io scheduler, and the results arrive on the main thread. isCategoryLoading stays true from subscription until onComplete, which blocks
     * overlapping category switches.
     */
    fun loadChannelsInBackground(isCategorySelection: Boolean, isReload: Boolean) {
        Observable.fromCallable(Callable<Boolean> {
            // isCategorySelection picks the loader: true rebuilds the category list, false loads
            // the stream list of the category at categoryIndex.
            if (isCategorySelection) {
                return@Callable this.loadCategoriesFromDb()
            } else {
                return@Callable this.hasCategoryStreams()
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Boolean> {
                override fun onSubscribe(b_: Disposable) {
                    isCategoryLoading = true
                    findViewById<RecyclerView?>(R.id.mRvSideMenu)?.setVisibility(View.GONE)
                    findViewById<View?>(R.id.mProgressBarSideBar)?.setVisibility(View.VISIBLE)
                }

                override fun onNext(z1: Boolean) {
                    if (z1) {

                        // After categories load, selectCategoryIndex finds the current category
                        // and calls reloadChannels(false, true), which loads its streams and comes
                        // back here in the isReload branch.
                        if (isCategorySelection) {
                            this@StreamLivePlayerActivity.selectCategoryIndex()
                        } else if (isReload) {
                            // In the "live_category" flow no stream was chosen yet, so the first
                            // stream of the loaded list becomes currentStream before switching.
                            if (this@StreamLivePlayerActivity.intentAction != null && (this@StreamLivePlayerActivity.intentAction == "live_category")) {
                                this@StreamLivePlayerActivity.currentStream =
                                    this@StreamLivePlayerActivity.streamList?.get(0)
                            }

                            this@StreamLivePlayerActivity.switchToStream(
                                this@StreamLivePlayerActivity.currentStream?.streamId
                            )
                        }
                    }
                }

                override fun onError(e1: Throwable) {
                    e1.printStackTrace()
                }

                override fun onComplete() {
                    isCategoryLoading = false
                    findViewById<View?>(R.id.mProgressBarSideBar)?.setVisibility(View.GONE)
                }
            })

    }


    /**
     * Wraps to the start: with 5 streams, index 4 gives 0 and index 2 gives 3. streamList must not
     * be null.
     */
    private fun getNextStreamIndex(): Int {
        return if (this.currentIndex == this.streamList!!.size - 1) 0 else this.currentIndex + 1
    }


    /**
     * With 6 categories, index 5 goes to 0; otherwise the index grows by one.
     */
    private fun selectNextCategory() {
        this.categoryIndex =
            if (this.categoryIndex == this.categoriesList!!.size - 1) 0 else this.categoryIndex + 1
    }

    /**
     * Index 0 wraps to the last category, so with 6 categories 0 becomes 5; any other index drops
     * by one.
     */
    private fun selectPreviousCategory() {
        this.categoryIndex =
            (if (this.categoryIndex == 0) this.categoriesList!!.size else this.categoryIndex) - 1
    }


    private fun showStreamTitle(streamTitle: String) {
        this.titleView?.setText(streamTitle)
    }

    /**
     * Builds categoriesList as a new list each time, keeping only live categories that have
     * streams, and returns true when at least one entry results; any exception is printed and
     * gives false.
     */
    internal fun loadCategoriesFromDb(): Boolean {
        try {
            this.categoriesList = ArrayList()


            val categories = StreamDatabaseHelper(appContext)
                .getCategories("live", "live", true)

            if (!categories.isNullOrEmpty()) {
                for (category in categories) {
                    if (StreamDatabaseHelper(appContext)
                            .hasStreams(category.categoryId, "live", "live")
                    ) {
                        this.categoriesList?.add(category)
                    }
                }
            }

            // The "-2" entry for streams without a category is added after all regular categories.
            if (StreamDatabaseHelper(appContext)
                    .hasStreams("-2", "live", "live")
            ) {
                val categoryModel = CategoryModel()
                categoryModel.categoryName = "UnCategories"
                categoryModel.categoryId = "-2"
                this.categoriesList?.add(categoryModel)
            }
            // The "-3" favourites entry goes to index 0, so a final order could be FAVORITES,
            // News, Sports, UnCategories.
            if (StreamDatabaseHelper(appContext)
                    .hasStreams("-3", "favourite", "live")
            ) {
                val categoryModel = CategoryModel()
                categoryModel.categoryName = "FAVORITES"
                categoryModel.categoryId = "-3"
                this.categoriesList?.add(0, categoryModel)
            }

            return !(this.categoriesList.isNullOrEmpty())
        } catch (ex: Exception) {
            ex.printStackTrace()
            return false
        }
    }

    /**
     * Steps back and wraps from 0 to size - 1, so with 5 streams index 0 becomes 4.
     */
    private fun previousStream() {
        this.currentIndex =
            (if (this.currentIndex == 0) this.streamList!!.size else this.currentIndex) - 1
    }

    /**
     * Drops the current player and its source and selector; when the channel had reached the ready
     * state it is also recorded as recently watched. The DRM session is released whether or not a
     * player existed.
     */
    private fun releasePlayer() {
        if (this.player != null) {
            // The next prepared player seeks to seekPosition once it is ready, because the flag is
            // set again here.
            this.shouldSeekOnReady = true
            this.player?.seekTo(0)
            this.player?.release()

            this.player = null
            this.mediaSource = null
            this.trackSelector = null
            if (this.isChannelChanging) {
                // Record the channel that was actually played in the recent list
                AppSettings.INSTANCE.setSeriesEnabled(true)
                val recentWatchLiveDb = RecentWatchDatabase(this@StreamLivePlayerActivity)

                // A stream already in the recent list is deleted and inserted again, so one row
                // per stream and type remains.
                if (!recentWatchLiveDb.existsRecentWatch(
                        this.currentStream?.streamId,
                        this.currentStream?.streamType
                    )
                ) {
                    if (this.currentStream != null) {
                        RecentWatchDatabase(this@StreamLivePlayerActivity).insertRecentWatch(
                            this.currentStream!!,
                            "live"
                        )
                    }
                } else {

                    if (this.currentStream != null) {
                        RecentWatchDatabase(this@StreamLivePlayerActivity).deleteRecentWatch(
                            this.currentStream!!.streamId, "live"
                        )
                        RecentWatchDatabase(this@StreamLivePlayerActivity).insertRecentWatch(
                            this.currentStream!!,
                            "live"
                        )

                    }
                }
            }
        }
        this.releaseDrmSession()
    }

    /**
     * The FrameworkMediaDrm is released once and the field cleared, so a second call does nothing.
     */
    private fun releaseDrmSession() {
        if (this.drmSessionManager != null) {
            this.drmSessionManager?.release()
            this.drmSessionManager = null
        }
    }


    /**
     * Stores playWhenReady, the window index and the content position clamped at 0, which
     * preparePlayer seeks to on the next build.
     */
    private fun savePlaybackState() {
        if (this.player != null) {
            this.startAutoPlay = this.player!!.playWhenReady
            this.startWindow = this.player!!.currentWindowIndex
            this.startPosition = Math.max(0L, this.player!!.contentPosition)
        }
    }

    /**
     * The factory comes from PlayerApp and is reused by createMediaSource2 for every source type.
     */
    private fun buildDataSourceFactory(): DataSource.Factory {
        return PlayerApp.getInstance(this).buildDataSourceFactory()
    }

    /**
     * Builds an HTTP license callback with the given key-request headers and a
     * DefaultDrmSessionManager on a new FrameworkMediaDrm; UnsupportedDrmException from
     * FrameworkMediaDrm.newInstance reaches preparePlayer.
     */
    @Throws(com.google.android.exoplayer2.drm.UnsupportedDrmException::class)
    private fun createDrmSessionManager(
        uuid: UUID,
        licenseUrl: String,
        keyRequestPropertiesArray: Array<String>?,
        multiSession: kotlin.Boolean
    ): DefaultDrmSessionManager {
        val httpDataSourceFactory = PlayerApp.getInstance(
            this.appContext
        ).buildHttpDataSourceFactory()
        val drmCallback =
            HttpMediaDrmCallback(
                licenseUrl,
                httpDataSourceFactory
            )
        // The array holds name, value pairs: for a size of 5, pairs 0-1 and 2-3 are set and
        // element 4 is left out.
        if (keyRequestPropertiesArray != null) {
            var i = 0
            while (i < keyRequestPropertiesArray.size - 1) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1])
                i += 2
            }
        }
        // Any earlier FrameworkMediaDrm is released before the new one is stored, so only one is
        // held at a time.
        this.releaseDrmSession()
        val mediaDrm = FrameworkMediaDrm.newInstance(uuid)
        this.drmSessionManager = mediaDrm
        return DefaultDrmSessionManager(
            uuid, mediaDrm, drmCallback, null, multiSession
        )
    }

    private fun createMediaSource2(uri: Uri, extension: String?, drm: com.google.android.exoplayer2.drm.DrmSessionManager?): MediaSource {

        val type = Util.inferContentType(uri, extension)

        // The type comes from the URI and extension. DASH, SS, HLS and other each build a different
        // source, and RTSP throws. Callers pass an empty extension, so only the URI decides.
        when (type) {
            // The DASH, SS and HLS sources parse their manifests through filtering parsers,
            // limited to the stream keys that getOfflineStreamKeys returns for this URI.
            0 -> return com.google.android.exoplayer2.source.dash.DashMediaSource.Factory(this.dataSourceFactory!!)
                .setManifestParser(com.google.android.exoplayer2.offline.FilteringManifestParser(
                    com.google.android.exoplayer2.source.dash.manifest.DashManifestParser(),
                    this.getOfflineStreamKeys(
                        uri
                    )
                ))
                .setDrmSessionManager(drm).createMediaSource(uri)

            1 -> return com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource.Factory(
                this.dataSourceFactory!!
            )
                .setManifestParser(com.google.android.exoplayer2.offline.FilteringManifestParser(
                    com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser(),
                    this.getOfflineStreamKeys(uri)
                )).setDrmSessionManager(drm).createMediaSource(uri)

            2 -> return com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(
                this.dataSourceFactory!!
            )
                .setPlaylistParserFactory(com.google.android.exoplayer2.source.hls.playlist.FilteringHlsPlaylistParserFactory(com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory(), this.getOfflineStreamKeys(uri)))
                .setDrmSessionManager(drm).createMediaSource(uri)

            C.TYPE_OTHER -> return ProgressiveMediaSource.Factory(this.dataSourceFactory!!).setDrmSessionManager(drm).createMediaSource(uri)
            else -> {
                throw IllegalStateException("Unsupported type: $type")
            }
        }
    }

    /**
     * Inner so it can reach the activity's fields; preparePlayer adds a new instance to each new
     * player.
     */
    internal inner class PlayerEventListener : Player.EventListener {

        // Called after audio/video/subtitle tracks change
        override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            trackSelections: TrackSelectionArray
        ) {

            // Compared by reference, so the support check runs once for each new TrackGroupArray
            // rather than on every selection change.
            if (trackGroups !== this@StreamLivePlayerActivity.lastTrackGroups) {
                val mappedTrackInfo = this@StreamLivePlayerActivity.trackSelector?.currentMappedTrackInfo
                if (mappedTrackInfo != null) {
                    // getTypeSupport(2) returning 1 raises the unsupported-video toast, and the
                    // same test with 1 raises the unsupported-audio toast.
                    if (mappedTrackInfo.getTypeSupport(2) == 1) {
                        ToastUtils.INSTANCE.showErrorToastApp(this@StreamLivePlayerActivity.getString(R.string.error_unsupported_video))
                    }
                    if (mappedTrackInfo.getTypeSupport(1) == 1) {
                        ToastUtils.INSTANCE.showErrorToastApp(this@StreamLivePlayerActivity.getString(R.string.error_unsupported_audio))
                    }
                }
                this@StreamLivePlayerActivity.lastTrackGroups = trackGroups
            }
        }

        /**
         * The playback state selects the branch. Buffering shows the loading spinner. Ready hides
         * it, clears the retry counter and does the one-time seek. Ended saves the position and
         * schedules a retry.
         */
        override fun onPlayerStateChanged(playWhenReady: kotlin.Boolean, playbackState: Int) {
            if (playbackState == Player.STATE_BUFFERING) {
                this@StreamLivePlayerActivity.findViewById<ProgressBar?>(R.id.loading)
                    ?.setVisibility(View.VISIBLE)
            } else if (playbackState == Player.STATE_READY) {
                // isChannelChanging becomes true only once the stream has reached the ready state
                // here. Because of that, releasePlayer writes the recent-watch entry only for
                // channels that actually played.
                this@StreamLivePlayerActivity.isChannelChanging = true
                this@StreamLivePlayerActivity.retryCount = 0
                this@StreamLivePlayerActivity.findViewById<ProgressBar?>(R.id.loading)
                    ?.setVisibility(View.GONE)
                try {
                    // The one-time seek runs only while shouldSeekOnReady is true, so later ready
                    // states after buffering do not jump back to seekPosition.
                    if (this@StreamLivePlayerActivity.player != null && this@StreamLivePlayerActivity.shouldSeekOnReady) {
                        this@StreamLivePlayerActivity.shouldSeekOnReady = false
                        this@StreamLivePlayerActivity.player?.seekTo(this@StreamLivePlayerActivity.seekPosition.toLong())
                    }
                } catch (exx: Exception) {
                    exx.printStackTrace()
                }
            } else if (playbackState == Player.STATE_ENDED) {
                // An ended live stream is treated like a failure: the position is saved and a
                // delayed retry is scheduled.
                this@StreamLivePlayerActivity.savePlaybackState()
                this@StreamLivePlayerActivity.retryOnError()
            }
        }

        override fun onPositionDiscontinuity(reason: Int) {
            // The position is saved only when a discontinuity comes with a player error set.
            if (this@StreamLivePlayerActivity.player != null && this@StreamLivePlayerActivity.player?.playerError != null) {
                this@StreamLivePlayerActivity.savePlaybackState()
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {

            // A finishing, destroyed activity is marked as exiting and releases the player, so no
            // recovery branch below runs.
            if (this@StreamLivePlayerActivity.isFinishing && this@StreamLivePlayerActivity.isDestroyed) {
                this@StreamLivePlayerActivity.isExiting = true
                this@StreamLivePlayerActivity.releasePlayer()
            }
            if (!this@StreamLivePlayerActivity.isExiting) {
                // Falling behind the live window releases the player and clears the resume
                // position so preparePlayer rejoins at the live default position without the retry
                // delay.
                if (checkSourceError(error)) {
                    this@StreamLivePlayerActivity.releasePlayer()
                    this@StreamLivePlayerActivity.resetPlaybackState()
                } else if (error.toString().contains(
                        "com.google.android.exoplayer2.ext.ffmpeg.FfmpegDecoderException",
                        false
                    )
                ) {
                    ToastUtils.INSTANCE.showErrorToastApp("Audio track issue found. Please change the audio track to none.")
                    this@StreamLivePlayerActivity.releasePlayer()
                } else {
                    // Every other error saves the position and goes through the delayed retry
                    // counted by retryCount.
                    this@StreamLivePlayerActivity.savePlaybackState()
                    this@StreamLivePlayerActivity.retryOnError()
                    return
                }
                // Runs only for the first two branches above, which release the player first, so
                // preparePlayer builds a new one.
                this@StreamLivePlayerActivity.preparePlayer()
            }


        }
    }

    /**
     * Counted by retryOnError and reset in loadCurrentStream and on the ready state.
     */
    private var retryCount = 0
    private val maxRetries = 5
    /**
     * Attempts are counted in retryCount. They reset to 0 whenever a new stream loads or the
     * player reports the ready state in onPlayerStateChanged. For example, four failures followed by
     * a success and then one more failure show "(1/5)" again, not "(5/5)".
     */
    private fun retryOnError() {
        // The check comes before the increment, so five failures each schedule a retry showing
        // (1/5) to (5/5) and the sixth failure shows the error message and releases the player.
        if (retryCount >= maxRetries) {
            // Stop retrying after max attempts
            this.showErrorMessage(
                this@StreamLivePlayerActivity.getString(
                    R.string.playback_error_message
                )
            )
            this.releasePlayer()
            isRetrying = false
            findViewById<ProgressBar?>(R.id.loading)?.visibility = View.GONE
        } else {
            if (this.isExiting) return
            isRetrying = true
            // Each retry waits three seconds, then counts, shows a toast, releases and prepares
            // again; isExiting is checked once more when it runs because the activity may have
            // started leaving during the delay.
            retryHandler?.postDelayed({
                if (this.isExiting) return@postDelayed

                retryCount++
                ToastUtils.INSTANCE.showErrorToastApp("${this.getString(R.string.play_back_error)} (${retryCount}/${maxRetries} )")
                this.releasePlayer()
                this.preparePlayer()

            }, 3000L)
        }

    }

    /**
     * Presses accumulate in seekOffsetMs and one seek runs a second after the last press; three
     * forward presses in a row show "+30s" and seek 30000 ms ahead.
     */
    private fun seekByTenSeconds(isForward: kotlin.Boolean) {

        try {
            val player = this.player
            if (player != null) {
                // Removing the pending seek is what turns rapid presses into one combined seek.
                seekHandler?.removeCallbacksAndMessages(null) // Reset the timer if already running

                if (isForward) {
                    this.seekOffsetMs += 1000 * 10 // Add 10 sec each click
                } else {
                    seekOffsetMs -= 1000 * 10 // Subtract 10 sec each click
                }
                // Only a positive offset gets a plus sign; one back press shows "-10s", and
                // forward then back shows "0s".
                if (seekOffsetMs > 0) {
                    this.findViewById<TextView?>(R.id.tvSeekTime)?.text =
                        "+${this.seekOffsetMs / 1000}s"
                } else {
                    this.findViewById<TextView?>(R.id.tvSeekTime)?.text =
                        "${this.seekOffsetMs / 1000}s"
                }
                this@StreamLivePlayerActivity.findViewById<LinearLayout?>(R.id.llSeekValueIndicator)
                    ?.visibility = View.VISIBLE


                // Start or extend the delay timer
                seekHandler?.postDelayed(SeekRunnable(player, this, isForward), 1000L)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * Sets the one-time ready seek again and clears the saved window and position, so the next
     * prepare resets the position instead of seeking.
     */
    private fun resetPlaybackState() {
        this.shouldSeekOnReady = true
        this.startWindow = -1
        this.startPosition = -9223372036854775807L
    }


    /**
     * Shows the error panel with the message text; nothing in this activity hides it again.
     */
    private fun showErrorMessage(message: String) {
        this.findViewById<LinearLayout?>(R.id.errorMessagee)?.visibility = View.VISIBLE
        this.findViewById<TextView?>(R.id.errorMessage)?.text = message
    }


    /**
     * true shows the no-EPG text and all four program lines; false hides them, clears the names
     * and also hides the EPG button.
     */
    private fun setInfoVisibility(visible: kotlin.Boolean) {
        if (visible) {
            this.findViewById<TextView?>(R.id.tvNoEPG)?.setVisibility(View.VISIBLE)
            this.channelTimeView?.setVisibility(View.VISIBLE)
            this.channelNameView?.setVisibility(View.VISIBLE)
            this.nextChannelTimeView?.setVisibility(View.VISIBLE)
            this.nextChannelNameView?.setVisibility(View.VISIBLE)
        } else {
            this.findViewById<TextView?>(R.id.tvNoEPG)?.setVisibility(View.GONE)
            this.epgView?.setVisibility(View.GONE)
            this.findViewById<ProgressBar?>(R.id.loading)?.setProgress(0)
            this.channelNameView?.setText("")
            this.nextChannelNameView?.setText("")
            this.channelTimeView?.setVisibility(View.GONE)
            this.channelNameView?.setVisibility(View.GONE)
            this.nextChannelTimeView?.setVisibility(View.GONE)
            this.nextChannelNameView?.setVisibility(View.GONE)
        }
    }


    /**
     * Nothing opens without a currentStream; the dialog goes on the back stack and its listener
     * either adds a stream to a playlist or plays it.
     */
    private fun showChannelListDialog() {
        val currentStream = this.currentStream

        if (currentStream != null) {
            val ft = supportFragmentManager.beginTransaction()
            ft.addToBackStack(null)
            channelListFragment = LiveCategoryDialogFragment.newInstance(
                currentStream, this.currentCategory, object : StreamActionListener {

                    override fun onStreamClicked(model: StreamDataModel) {
                        PlaylistDialogs.INSTANCE.showAddToPlaylistDialog(
                            this@StreamLivePlayerActivity,
                            model,
                            EmptyCallback()
                        )
                    }

                    override fun onPlayRequested(
                        stream: StreamDataModel?,
                        category: CategoryModel?,
                        mStreamList: ArrayList<StreamDataModel>,
                        isShowEpg: kotlin.Boolean

                    ) {
                        // Unlike scheduleChannelSwitch, a play request here switches at once,
                        // taking over the stream, category and list it passes.
                        if (isShowEpg) {
                            controlsVisible = true
                            applyControlsLayout()
                        } else {
                            if (stream != null) {
                                releasePlayer()
                                this@StreamLivePlayerActivity.currentStream = stream
                                this@StreamLivePlayerActivity.currentCategory = category
                                streamList = mStreamList
                                switchToStream(
                                    this@StreamLivePlayerActivity.currentStream?.streamId ?: "0"
                                )
                            }

                        }


                    }


                }
            )

            channelListFragment?.show(ft, "dialog")
        }
    }


    /**
     * When the refresh dialog's listener reports onShow, the current category's stream list loads
     * again without changing the playing channel.
     */
    private fun openSourceSettings() {

        showRefreshDataDialog(this@StreamLivePlayerActivity, "live", object : DialogListener {
            override fun onShow() {
                this@StreamLivePlayerActivity.reloadChannels(false, false)
            }

            override fun onDismiss() {
            }
        })

    }


    /**
     * The category comes from the "category_id" extra only for "-3", the favourites id used in
     * loadCategoriesFromDb; otherwise the stream's own category is used.
     */
    private fun loadInitialStream() {
        this.currentCategory = CategoryModel()
        var category: String? = null
        if (this.intent != null) {
            category = this.intent.getStringExtra("category_id")
        }

        if ((category != null) && (category == "-3")) {
            this.currentCategory?.categoryId = category
        } else {
            this.currentCategory?.categoryId = this.currentStream?.categoryId
        }
        this.streamList = ArrayList()

        val streams = StreamDatabaseHelper(this@StreamLivePlayerActivity)
            .getStreamsByPlaylist(
                this.currentCategory?.categoryId,
                streamType, "live"
            )

        this.streamList = streams

        // When the category has no streams, a one-item list holding the stream from the intent is
        // used so navigation still works.
        if (streams.isNullOrEmpty()) {
            this.streamList = ArrayList()
            this.streamList?.add(this.currentStream!!)
        }

        val stream = this.currentStream
        if (stream != null) {
            PlayerSelectedSinglton.getInstance().set(stream.streamType)
            // Only playable streams switch; the category bar setup below runs either way.
            if (stream.isPlayable) {
                this.switchToStream(stream.streamId)
            }
        }
        // the category bar's arrows walk the live categories: start them at this channel's one
        this.loadCategoriesFromDb()
        // Runs loadCategoriesFromDb on the calling thread; a category not in the list gives -1
        // from indexOfFirst, which maxOf turns into 0.
        this.categoryIndex = maxOf(0, this.categoriesList!!.indexOfFirst { it.categoryId == this.currentCategory?.categoryId })
    }

    /**
     * Loads the logo with Glide, showing the app logo as placeholder and on error; an empty URL
     * shows the app logo directly.
     */
    private fun loadChannelLogo(logoUrl: String?) {
        if (!logoUrl.isNullOrEmpty() && channelLogoView != null)
            Glide.with(this)
                .load(logoUrl)
                .placeholder(R.drawable.ic_app_logo)
                .error(R.drawable.ic_app_logo)
                .into(channelLogoView!!)
        else
            channelLogoView?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_app_logo))
    }

    /**
     * UserSession.externalEpg picks the local EPG builder; otherwise the short EPG is fetched from
     * the server.
     */
    private fun refreshEpg() {
        if (UserSession.INSTANCE.externalEpg) {
            this.loadEpgFromDatabase()
        } else {
            this.loadEpgFromServer()
        }
    }

    /**
     * The list is cleared first so an earlier channel's EPG is not shown when currentStream is
     * null or has no entries.
     */
    private fun loadEpgFromDatabase() {
        this.epgList = ArrayList()
        val mCurrentStream = this.currentStream
        if (mCurrentStream != null) {
            this.epgList =
                EpgListBuilder.buildActiveList(mCurrentStream, 4) ?: ArrayList()
            if (this.epgList.isNotEmpty()) {

                this.epgView?.setVisibility(View.VISIBLE)
                this.showProgramInfo(false, this.epgList[0])
                if (this.epgList.size >= 2) {
                    this.showProgramInfo(true, this.epgList[1])
                }
            } else {
                this.epgView?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * For the "xtream code m3u" login the server base and stream name are taken from the saved URL
     * and stream id through M3uUtils; any other login uses both as they are.
     */
    private fun loadEpgFromServer() {
        val serverUrl =
            if ((UserSession.INSTANCE.loginType == "xtream code m3u")) M3uUtils.getServerBase(
                AppPrefs.INSTANCE.url
            ) else AppPrefs.INSTANCE.url

        val streamName = if (UserSession.INSTANCE.loginType == "xtream code m3u") {
            M3uUtils.getFileName(this.currentStream?.streamId)
        } else {
            (this.currentStream?.streamId)
        }

        // No request is made when either the server URL or the stream name is empty, so the
        // previous EPG stays on screen.
        if (!serverUrl.isNullOrEmpty() && !streamName.isNullOrEmpty()) {
            XtreamApiClient
                .fetchShortEpg(
                    serverUrl, streamName, false,
                    object : SelectionListener {
                        // An empty or missing program list hides all program info; otherwise the
                        // programs replace epgList and showEpgList fills the views.
                        override fun onSelected(epgResponse: EpgResponse?) {
                            val epgPrograms = epgResponse?.programs


                            if (epgPrograms.isNullOrEmpty()) {
                                epgView?.setVisibility(View.GONE)
                                this@StreamLivePlayerActivity.setInfoVisibility(false)
                            } else {
                                epgList = epgPrograms
                                this@StreamLivePlayerActivity.showEpgList()
                            }
                        }

                        override fun onEmpty() {
                            this@StreamLivePlayerActivity.setInfoVisibility(false)
                        }
                    })
        }
    }


    /**
     * Stream keys from PlayerApp's download tracker for this URI; the filtering manifest parsers
     * in createMediaSource2 use them.
     */
    private fun getOfflineStreamKeys(uri: Uri): List<com.google.android.exoplayer2.offline.StreamKey> {
        return PlayerApp.getInstance(this.appContext)
            .getDownloadTracker().getOfflineStreamKeys(
                uri
            )
    }

    /**
     * Runs on the io scheduler: reads the category at categoryIndex, loads its live streams into
     * streamList and returns whether any were found. An empty or missing categoriesList throws
     * into onError.
     */
    private fun hasCategoryStreams(): Boolean {

        this.currentCategory = this.categoriesList?.get(this.categoryIndex)

        val name = this.currentCategory?.categoryName ?: ""
        val dbHelper = StreamDatabaseHelper(appContext)
        this.streamList = dbHelper.getStreamsByPlaylist(this.currentCategory?.categoryId, "live", "live")
        // The category name reaches the view through runOnUiThread because this method runs off
        // the main thread.
        this.runOnUiThread { this.findViewById<TextView?>(R.id.tvChannelName)?.text = name }

        return !(this.streamList.isNullOrEmpty())
    }

    /**
     * Replaces the contents of the current stream list with the category's streams. It then
     * switches to the typed channel's stream. If it is not in the list, the list changes but
     * playback does not.
     */
    private fun loadStreamsOfModel(model: StreamDataModel) {
        val dbHelper = StreamDatabaseHelper(this)
        val streams = dbHelper.getStreamsByPlaylist(model.categoryId, "live", "live")
        if (!streams.isNullOrEmpty()) {
            // clear and addAll work on the existing list object, so a list handed in through
            // onPlayRequested or ChannelSwitchRunnable is changed in place.
            this.streamList?.clear()
            this.streamList?.addAll(streams)

            val i = this.streamList!!.size
            for (j in 0 until i) {

                if (this.streamList!![j].streamId == model.streamId) {
                    this.releasePlayer()
                    this.switchToStream(this.streamList!![j].streamId)
                    return
                }
            }
        }
    }


    /**
     * Always releases first; an empty or missing streamList backs out of the activity instead of
     * playing.
     */
    internal fun switchToStream(streamId: String?) {
        this.releasePlayer()
        if (!this.streamList.isNullOrEmpty()) {
            this.currentIndex = this.findStreamIndex(streamId)
            this.loadCurrentStream()
        } else {
            this.onBackPressed()
        }
    }

    /**
     * Returns the first index whose streamId equals the given id, or 0 when none does; a null id
     * never matches, so it also gives 0.
     */
    private fun findStreamIndex(streamId: String?): Int {

        var streamIndex = 0

        val i = this.streamList!!.size
        for (j in 0 until i) {
            if (((this.streamList!![j].streamId ?: "") == streamId)) {
                streamIndex = j
                break

            }
        }

        return streamIndex

    }

    private fun selectCategoryIndex() {
        try {
            val i = this.categoriesList!!.size
            for (j in 0 until i) {
                // When no category matches, categoryIndex keeps its earlier value and the streams
                // of that category are loaded instead.
                if ((this.categoriesList!![j].categoryId == (this.currentCategory?.categoryId ?: 0))) {
                    this.categoryIndex = j
                    break
                }
            }
            this.findViewById<TextView?>(R.id.tvChannelName)?.text =
                this.currentCategory?.categoryName ?: ""
            // Loads the matched category's streams and then switches to currentStream within them.
            this.reloadChannels(false, true)
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }


    /**
     * Builds a new player only when none exists: checks cleartext policy and storage permission,
     * sets up optional DRM and the ABR track selection from intent extras, binds the player to the
     * PlayerView and prepares the single source from streamUrl.
     */
    private fun preparePlayer() {
        if (this.player == null) {
            // While the AppSettings debug flag is true no player is built.
            if (AppSettings.INSTANCE.isDebugMode()) return
            val intent = this.intent
            // The intent's data URI is always replaced by streamUrl, so the stream chosen in this
            // activity is what plays.
            val uris = arrayOf<Uri?>(intent.data)
            uris[0] = Uri.parse(this.streamUrl)
            this.initializeUnused()

            // A cleartext URL that the app's network policy forbids gives a toast and no player.
            if (!Util.checkCleartextTrafficPermitted(*uris.requireNoNulls().map { MediaItem.fromUri(it) }.toTypedArray())) {
                ToastUtils.INSTANCE.showErrorToastApp(getString(R.string.error_cleartext_not_permitted))
                return
            } else if (Util.maybeRequestReadExternalStoragePermission(this, *uris.requireNoNulls())) {
                return
            }
            var drmSessionManager: DefaultDrmSessionManager? = null
            // DRM is set up only when a scheme extra is present; the license URL, key-request
            // headers and multi-session flag come from the same intent.
            if (intent.hasExtra("drm_scheme") || intent.hasExtra("drm_scheme_uuid")) {
                val drmLicenseUrl = intent.getStringExtra("drm_license_url")
                val keyRequestPropertiesArray = intent.getStringArrayExtra("drm_key_request_properties")
                val multiSession = intent.getBooleanExtra("drm_multi_session", false)

                var errorStringId = R.string.error_drm_unsupported_scheme

                // Below SDK 18 the not-supported message is chosen and no session manager is
                // built.
                if (Util.SDK_INT < 18) {
                    errorStringId = R.string.error_drm_not_supported
                } else {
                    try {
                        val drmSchemeExtra = if (intent.hasExtra("drm_scheme")) "drm_scheme" else "drm_scheme_uuid"

                        // drm_scheme wins over drm_scheme_uuid when both exist; an unknown scheme
                        // leaves the manager null.
                        val drmSchemeUuid = Util.getDrmUuid(intent.getStringExtra(drmSchemeExtra)!!)
                        if (drmSchemeUuid != null) {
                            drmSessionManager = this.createDrmSessionManager(
                                drmSchemeUuid,
                                drmLicenseUrl ?: "",
                                keyRequestPropertiesArray,
                                multiSession
                            )
                            errorStringId = R.string.error_drm_unknown
                        }
                    } catch (e: com.google.android.exoplayer2.drm.UnsupportedDrmException) {
                        // A DRM exception whose reason equals 1 keeps the "unsupported scheme"
                        // message. Any other value reports "unknown".
                        if (e.reason != 1) {
                            errorStringId = R.string.error_drm_unknown
                        }
                    }

                }
                // With DRM requested but no manager built, the chosen error is shown and the
                // activity finishes.
                if (drmSessionManager == null) {
                    ToastUtils.INSTANCE.showErrorToastApp(getString(errorStringId))
                    this.finish()
                    return
                }
            }
            val trackSelectionFactory: com.google.android.exoplayer2.trackselection.ExoTrackSelection.Factory
            val abrAlgorithm = intent.getStringExtra("abr_algorithm")
            // A missing or "default" algorithm gives adaptive selection, "random" gives random
            // selection, and any other value finishes the activity after a toast.
            if ((abrAlgorithm == null) || "default" == abrAlgorithm) {
                trackSelectionFactory = com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory()
            } else if ("random" == abrAlgorithm) {
                trackSelectionFactory = RandomTrackSelection.Factory()
            } else {
                ToastUtils.INSTANCE.showErrorToastApp(this.getString(R.string.error_unrecognized_abr_algorithm))
                this.finish()
                return
            }
            val renderersFactory = DefaultRenderersFactory(this, 2)
            this.trackSelector = DefaultTrackSelector(trackSelectionFactory)
            this.trackSelector?.setParameters(trackSelectorParameters!!)
            // Reset so onTracksChanged checks support for the first tracks of this new player.
            this.lastTrackGroups = null
            this.player = SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(this.trackSelector!!).build()


            // Playback starts as soon as the source is ready, independent of the saved
            // startAutoPlay value.
            this.player?.addListener(this.PlayerEventListener())
            this.player?.playWhenReady = true

            this.player?.addAnalyticsListener(
                EventLogger(
                    this.trackSelector
                )
            )

            // Binding also sets this activity as the view's playback preparer, which calls back
            // into preparePlayer.
            this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.setPlayer(this.player)
            this.findViewById<PlayerView?>(R.id.exo_vqplayer)?.setPlaybackPreparer(this)


            // Builds exactly one source; the empty extension leaves inferContentType to decide
            // from the URI alone.
            val mediaSources = arrayOfNulls<MediaSource>(1)
            var i = 0
            while (i < 1) {
                mediaSources[i] = this.createMediaSource2(uris[i]!!, "", drmSessionManager)
                i++
            }
            this.mediaSource = mediaSources[0]
            val startWindow = this.startWindow
            // startWindow equal to -1 means there is no saved position. In that case the player is
            // not moved, and the second argument to prepare is true. resetPlaybackState sets -1
            // together with its startPosition sentinel.
            val haveStartPosition = startWindow != -1
            if (haveStartPosition) {
                this.player?.seekTo(
                    startWindow, this.startPosition
                )
            }
            // prepare's second argument is true only without a saved position, so a seek done just
            // above is kept; the third argument keeps the player's state.
            this.player?.prepare(
                this.mediaSource!!, !haveStartPosition, false
            )
        }
    }


    /**
     * Hides the aspect-ratio label when it runs; cycleAspectRatio posts it three seconds after
     * each change.
     */
    private class HideAspectRatioRunnable(layout: LinearLayout) : Runnable {
        private val aspectRatioLayout: LinearLayout = layout
        override fun run() {
            this.aspectRatioLayout.visibility = View.GONE
        }
    }

    private class PlaylistCallback : PlaylistListener {
        override fun onPlaylistUpdated() {
        }
    }

    /**
     * Seeks by the accumulated offset from the current content position, clamped at 0, so
     * rewinding past the start lands on 0.
     */
    private class SeekRunnable(
        private val player: SimpleExoPlayer,
        private val activity: StreamLivePlayerActivity,
        private val isForward: Boolean
    ) : Runnable {
        override fun run() {
            // Apply the accumulated offset once the user stops pressing
            player.seekTo(Math.max(0L, player.contentPosition + activity.seekOffsetMs))
            // The offset is cleared after the seek so the next press starts counting from zero.
            activity.seekOffsetMs = 0
            activity.findViewById<LinearLayout?>(R.id.llSeekValueIndicator)?.visibility = View.GONE
        }
    }

// -----------------------------
// Category / stream navigation
// -----------------------------

    private fun reloadChannels(isCategorySelection: Boolean, isReload: Boolean) {
        // Passes both flags through unchanged: isCategorySelection chooses the loader and isReload
        // decides whether a stream is switched to afterwards.
        this.loadChannelsInBackground(isCategorySelection, isReload)
    }

    /**
     * Holds the values from scheduleChannelSwitch until its one-second delay ends.
     */
    private class ChannelSwitchRunnable(
        private val stream: StreamDataModel,
        val mContext: StreamLivePlayerActivity,
        private val category: CategoryModel?,
        private val mStreamList: ArrayList<StreamDataModel>,
    ) : Runnable {
        /**
         * Assigns stream, category and list to the activity, then switches; a null streamId
         * becomes "0", and findStreamIndex gives 0 when nothing matches it.
         */
        override fun run() {
            mContext.currentStream = stream
            mContext.currentCategory = category
            mContext.streamList = mStreamList
            mContext.switchToStream(stream.streamId ?: "0")
        }
    }


    companion object {
        /**
         * Indexes 0 to 4 map to the fit, fixed width, fixed height, fill and zoom labels in
         * cycleAspectRatio.
         */
        private val resizeModes =
            intArrayOf(0, 1, 2, 3, 4)

        /**
         * Shared by every instance of this activity and installed as the default CookieHandler in
         * onCreate; the policy accepts cookies only from the server that set them.
         */
        private var cookieManager: CookieManager = CookieManager()

        init {
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }

        /**
         * Returns true only when the error's type field is 0 and some exception in its cause chain
         * is a BehindLiveWindowException. The caller then resets the resume state and prepares again at once
         * instead of going through the delayed retry path.
         */
        private fun checkSourceError(j: ExoPlaybackException): Boolean {
            if (j.type != 0) {
                return false
            }

            // The type check has to come first, since ExoPlaybackException.sourceException throws
            // IllegalStateException for errors of any other type.
            var cause: Throwable? = j.sourceException
            while (cause != null) {
                if (cause is com.google.android.exoplayer2.source.BehindLiveWindowException) {
                    return true
                }
                cause = cause.cause
            }
            return false
        }


    }


}

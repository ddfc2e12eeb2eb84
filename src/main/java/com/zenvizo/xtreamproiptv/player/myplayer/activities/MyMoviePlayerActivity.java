/*
 * Plays on-demand video (movies, series episodes and single timeshift URLs) full screen through
 * the IJK-based video view, with on-screen controls driven by clicks and remote keys.
 * initFromIntent reads the type and model extras, builds a stream list from the stream database or
 * takes an episode list from the intent, and picks a start index. playCurrentItem then resolves
 * the URL, looks up any saved position in the recent-watch database, and either asks whether to
 * resume or calls playUrl directly. contentType, currentIndex, streamList and episodeList are
 * shared state that next/previous, auto-play and the next-title lookup all read with the same
 * three-way test. When playback stops before the end, stopPlayback saves the position through
 * saveProgress; onComplete instead clears it and may offer the next item.
 */
package com.zenvizo.xtreamproiptv.player.myplayer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentTransaction;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.callbacks.CompletionListener;
import com.zenvizo.xtreamproiptv.callbacks2.ResumeCallBack;
import com.zenvizo.xtreamproiptv.media.DialogHelper;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.fragments.AutoPlayDialogFragment;
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.PlayerSettingsDialog;
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.IJKPlayerVOD;
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.PlayerController;
import com.zenvizo.xtreamproiptv.utils.AppSettings;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.DateUtilsKt;
import com.zenvizo.xtreamproiptv.utils.PlayerUtils;
import com.zenvizo.xtreamproiptv.utils.CacheManager.MovieCache;
import com.zenvizo.xtreamproiptv.utils.CacheManager.SeriesCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Acts as the click listener for its control buttons and the auto-play dialog's listener, and
 * passes itself to initPlayer as the last argument, where it is used as the CompletionListener
 * whose onComplete runs at the end of a stream.
 */
public final class MyMoviePlayerActivity extends AppCompatActivity
        implements View.OnClickListener, CompletionListener, AutoPlayDialogFragment.DialogListener {
    @NotNull
    public static final Companion Companion = new Companion();
    /**
     * Controls hide this many milliseconds after scheduleHideControls posts; resetHideTimer and
     * showControlsAndHide restart the countdown from the moment of the call.
     */
    private static final long INTERACTION_CONTROLS_AUTO_HIDE_DELAY_MS = 7000L;
    /**
     * Step added per rewind/fast-forward button press; seekBy accumulates presses, so three quick
     * taps produce a single 3000 ms jump rather than three separate ones.
     */
    private static final int SEEK_INCREMENT_BASIC_MS = 1000;
    /**
     * saveProgress ignores positions at or below this, so a stream stopped right after it started
     * leaves no recent-watch entry. Example: 80 ms is dropped, 101 ms is stored.
     */
    private static final long MINIMUM_WATCH_DURATION_MS = 100L;
    /**
     * Passed to setVideoUri and setAutoPlay; nothing in this class changes it, so every item
     * starts automatically once its URI is set.
     */
    private boolean autoPlay = true;


    /**
     * Handed to the player in initPlayer, together with the title view, so the player can drive
     * the progress display.
     */
    private SeekBar seekBar;
    @Nullable
    private TextView titleView;

    private Handler switchHandler;
    /**
     * Carries only the auto-hide runnable, so removeCallbacksAndMessages(null) on it cancels
     * exactly the pending hide and nothing else.
     */
    private Handler hideControlsHandler;
    private Handler progressHandler;
    private Handler timerHandler;

    @Nullable
    private RelativeLayout controlsLayout;
    private IJKPlayerVOD videoPlayer;
    private PlayerController mediaController;


    private Handler overlayHandler;

    @Nullable
    private StreamDataModel currentStream;
    /**
     * Selects which list drives navigation: "series" under a non-m3u login uses episodeList, every
     * other value or login uses streamList. initFromIntent rewrites it, turning recent-watch types
     * into "series" or "movie".
     */
    private String contentType = "movie";
    private List<EpisodeSeasonModel> episodeList;
    @Nullable
    private EpisodeSeasonModel currentEpisode;
    private boolean isSwitching;
    /**
     * Index into streamList or episodeList, whichever contentType selects; next and previous wrap
     * it around both ends of that list.
     */
    private int currentIndex;
    /**
     * View lookups keyed by resource id for getCachedView; created lazily on the first lookup.
     */
    private HashMap viewCache;
    /**
     * Milliseconds of seek gathered from presses not yet applied: positive means forward, negative
     * back. It is reset to 0 once the seek runs.
     */
    private int seekOffset;
    /**
     * Holds the one pending seek runnable; each seekBy call cancels it so rapid presses collapse
     * into one seek.
     */
    private Handler seekHandler;
    /**
     * Holds the runnable that hides the seek overlay 3 s after a seek is applied.
     */
    private Handler delayedSeekHandler;
    /**
     * True once the current item reached its end (and initially); while true, stopPlayback skips
     * saveProgress. playCurrentItem sets it to false for each new item, making that item's
     * progress eligible to save.
     */
    private boolean hasPlayed = true;
    /**
     * Streams for navigation when contentType isn't series or the login is m3u; filled from the
     * database by category, or with only the current model when the query finds nothing.
     */
    private ArrayList<StreamDataModel> streamList;
    /**
     * True between onPostResume and onPause; showDialogFragment commits the auto-play dialog only
     * while this holds.
     */
    private boolean isResumed = true;

    @Override
    public void onBackPressed() {
        // Back while the controls show only hides them; a second Back leaves. Leaving sets the
        // debug-mode flag, which onComplete checks so no auto-play dialog opens during exit, and
        // stopPlayback(true) cancels every handler before saving progress and stopping or
        // backgrounding the player.
        RelativeLayout layout = this.controlsLayout;
        if (layout != null && layout.getVisibility() == View.VISIBLE) {
            this.hideControls();
        } else {
            super.onBackPressed();
            AppSettings.INSTANCE.setDebugMode(true);
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
            this.stopPlayback(true);
        }
    }

    @Override
    public void onClick(@NotNull View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        ImageView view1;
        // Each control button id maps to one action; control actions also restart or reset the
        // auto-hide timer so the controls stay up while the user works them.
        switch (view.getId()) {
            case R.id.btn_aspect_ratio:
                resetHideTimer();
                if (videoPlayer != null) {
                    videoPlayer.toggleAspectRatio();
                }
                break;
            case R.id.btn_settings:
                resetHideTimer();
                if (videoPlayer != null) {
                    PlayerSettingsDialog.show(this, videoPlayer);
                }
                return;

            case R.id.exo_decoder_hw:
                // Tapping the hardware label switches to the software decoder: the two labels
                // swap, focus moves to the newly shown label so a remote stays on the control, and
                // the position is stored in the session seek time before reloadVideo restarts the
                // stream under the new decoder flag.
                TextView view2 = (TextView) getCachedView(ViewIds.exo_decoder_sw);
                if (view2 != null) {
                    view2.setVisibility(View.VISIBLE);
                }

                TextView view3 = (TextView) getCachedView(ViewIds.exo_decoder_hw);
                if (view3 != null) {
                    view3.setVisibility(View.GONE);
                }

                if (videoPlayer != null) {
                    TextView view4 = (TextView) getCachedView(ViewIds.exo_decoder_sw);
                    if (view4 != null) {
                        view4.requestFocus();
                    }

                    saveCurrentPosition();
                    UserSession.INSTANCE.setDecoder(false);
                    videoPlayer.isDecoderChanged = true;
                    videoPlayer.reloadVideo();
                    videoPlayer.start();
                }
                break;

            // Mirror of the hardware case: the software label switches the session decoder flag
            // back to true, swaps the labels and reloads the video from the stored position.
            case R.id.exo_decoder_sw:
                TextView hwView = (TextView) getCachedView(ViewIds.exo_decoder_hw);
                if (hwView != null) {
                    hwView.setVisibility(View.VISIBLE);
                }

                TextView swView = (TextView) getCachedView(ViewIds.exo_decoder_sw);
                if (swView != null) {
                    swView.setVisibility(View.GONE);
                }

                if (videoPlayer != null) {
                    TextView focusView = (TextView) getCachedView(ViewIds.exo_decoder_hw);
                    if (focusView != null) {
                        focusView.requestFocus();
                    }

                    saveCurrentPosition();
                    UserSession.INSTANCE.setDecoder(true);
                    videoPlayer.isDecoderChanged = true;
                    videoPlayer.reloadVideo();
                    videoPlayer.start();
                }
                break;

            case R.id.exo_ffwd:
                resetHideTimer();
                // false, false means forward by the basic 1000 ms step; each press adds to the
                // pending total in seekBy.
                seekBy(false, false);
                break;

            case R.id.exo_info:
                if (videoPlayer != null) {
                    videoPlayer.showMediaInfo();
                }
                break;

            case R.id.exo_next:
                resetHideTimer();
                ImageView view7 = (AppCompatImageView) getCachedView(ViewIds.exo_next);
                if (view7 != null) {
                    view7.requestFocus();
                }

                // stopPlayback(false) leaves the hide and seek timers alone but still saves the
                // leaving item's progress and stops or backgrounds the player before the index
                // moves on.
                stopPlayback(false);
                if (switchHandler != null) {
                    switchHandler.removeCallbacksAndMessages(null);
                }
                isSwitching = true;
                moveToNextIndex();
                playCurrentItem();
                break;

            case R.id.exo_pause:
                // Pausing shows the controls and swaps in the play button, then moves focus onto
                // play so the centre key can resume.
                showControlsAndHide();
                if (videoPlayer != null) videoPlayer.pause();
                showPlayButton();

                view1 = (AppCompatImageView) getCachedView(ViewIds.exo_play);
                if (view1 != null) {
                    view1.requestFocus();
                }
                break;

            case R.id.exo_play:
                // Starting playback swaps in the pause button and focuses it, keeping the visible
                // button and focus in step with the player state.
                showControlsAndHide();
                if (videoPlayer != null) videoPlayer.start();
                showPauseButton();


                view1 = (AppCompatImageView) getCachedView(ViewIds.exo_pause);
                if (view1 != null) {
                    view1.requestFocus();
                }
                break;

            case R.id.exo_prev:
                resetHideTimer();
                ImageView view6 = (AppCompatImageView) getCachedView(ViewIds.exo_prev);
                if (view6 != null) {
                    view6.requestFocus();
                }

                // Same sequence as next: stop and save the current item, drop switch callbacks,
                // step the index backwards with wrap, then play the new item.
                stopPlayback(false);
                if (switchHandler != null) {
                    switchHandler.removeCallbacksAndMessages(null);
                }
                moveToPreviousIndex();
                isSwitching = true;
                playCurrentItem();
                break;

            case R.id.exo_rew:
                resetHideTimer();
                seekBy(true, false);
                break;
            default:
        }
    }

    /**
     * Hides pause and shows play; showPauseButton does the reverse, and focusPlayButton reads this
     * visibility to choose its target.
     */
    private void showPlayButton() {
        ImageView view = (AppCompatImageView) getCachedView(ViewIds.exo_pause);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        ImageView view1 = (AppCompatImageView) getCachedView(ViewIds.exo_play);
        if (view1 != null) {
            view1.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Cancelling first leaves only one hide pending, so the 7 s countdown always runs from this
     * call.
     */
    private void showControlsAndHide() {
        cancelHideTimer();
        showControls();
        scheduleHideControls();
    }

    private void showPauseButton() {
        ImageView view = (AppCompatImageView) getCachedView(ViewIds.exo_play);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        ImageView view1 = (AppCompatImageView) getCachedView(ViewIds.exo_pause);
        if (view1 != null) {
            view1.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Steps forward through the list chosen by the same three-way test as findAndPlay and
     * playCurrentItem, wrapping to 0 after the last item: with 5 items, index 4 becomes 0 and
     * index 2 becomes 3. A null or empty list leaves the index unchanged.
     */
    private void moveToNextIndex() {
        String type = this.contentType;
        // The hashCode comparison is only a quick pre-test; equals decides. Any type other than
        // "series" walks streamList.
        if (type.hashCode() != -905838985 || !type.equals("series")) {
            Collection<StreamDataModel> streams = this.streamList;
            if (streams == null || streams.isEmpty()) {
                return;
            }

            int position = this.currentIndex;
            Intrinsics.checkNotNull(this.streamList);
            if (position != streamList.size() - 1) {
                this.currentIndex++;
            } else {
                this.currentIndex = 0;
            }
        } else if (Intrinsics.areEqual(UserSession.INSTANCE.getLoginType(), "xtream code m3u")) {
            Collection<StreamDataModel> streams = this.streamList;
            if (streams == null || streams.isEmpty()) {
                return;
            }

            int position = this.currentIndex;
            Intrinsics.checkNotNull(this.streamList);
            if (position != streamList.size() - 1) {
                this.currentIndex++;
            } else {
                this.currentIndex = 0;
            }
        } else {
            Collection<EpisodeSeasonModel> episodes = this.episodeList;
            if (episodes == null || episodes.isEmpty()) {
                return;
            }

            int position = this.currentIndex;
            Intrinsics.checkNotNull(this.episodeList);
            if (position != episodeList.size() - 1) {
                this.currentIndex++;
            } else {
                this.currentIndex = 0;
            }
        }

    }

    /**
     * Mirror of moveToNextIndex, wrapping index 0 to the last item: with 5 items, 0 becomes 4 and
     * 3 becomes 2. Here the middle branch is the non-m3u episode case, the reverse order of
     * moveToNextIndex's tests, with the same outcome per login.
     */
    private void moveToPreviousIndex() {
        String type = this.contentType;
        if (type.hashCode() != -905838985 || !type.equals("series")) {
            int position = this.currentIndex;
            if (position != 0) {
                this.currentIndex--;
            } else {
                Intrinsics.checkNotNull(this.streamList);
                this.currentIndex = streamList.size() - 1;
            }
        } else if (!Intrinsics.areEqual(UserSession.INSTANCE.getLoginType(), "xtream code m3u")) {
            int position = this.currentIndex;
            if (position != 0) {
                this.currentIndex--;
            } else {
                Intrinsics.checkNotNull(this.episodeList);
                this.currentIndex = episodeList.size() - 1;
            }
        } else {
            int position = this.currentIndex;
            if (position != 0) {
                this.currentIndex--;
            } else {
                Intrinsics.checkNotNull(this.streamList);
                this.currentIndex = streamList.size() - 1;
            }
        }

    }

    @Override
    public void onCancel() {
        AppSettings.INSTANCE.setDebugMode(true);
        onBackPressed();
        finish();
    }

    @Override
    public void onConfirm() {
        ImageView nextView = (AppCompatImageView) getCachedView(ViewIds.exo_next);
        if (nextView != null) {
            nextView.performClick();
        }
    }

    @Override
    public void onComplete() {
        hasPlayed = true;
        String type = this.contentType;
        RecentWatchDatabase recentWatchDatabase;
        if (type.hashCode() != -905838985 || !type.equals("series")) {
            if (this.currentStream != null) {
                recentWatchDatabase = new RecentWatchDatabase(this);
                StreamDataModel stream = this.currentStream;
                Intrinsics.checkNotNull(stream);
                recentWatchDatabase.deleteRecentWatch(stream.getStreamId(), this.contentType);
            }
        } else if (!Intrinsics.areEqual(UserSession.INSTANCE.getLoginType(), "xtream code m3u")) {
            if (this.currentEpisode != null) {
                recentWatchDatabase = new RecentWatchDatabase(this);
                EpisodeSeasonModel episode = this.currentEpisode;
                Intrinsics.checkNotNull(episode);
                recentWatchDatabase.updateSeriesWatchtime(episode.getEpisodeId(), 0L);
            }
        } else if (this.currentStream != null) {
            recentWatchDatabase = new RecentWatchDatabase(this);
            StreamDataModel stream = this.currentStream;
            Intrinsics.checkNotNull(stream);
            recentWatchDatabase.deleteRecentWatch(stream.getStreamId(), "movie");
        }

        // The dialog offers the title getNextTitle predicts; it needs auto-play enabled in the
        // session and the leaving flag clear, and showDialogFragment adds the resumed-state check.
        if (UserSession.INSTANCE.getAutoPlay()) {
            if (!this.isDestroyed() || !this.isFinishing()) {
                if (!AppSettings.INSTANCE.isDebugMode()) {
                    this.showDialogFragment(this.getNextTitle());
                }
            }
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        this.setContentView(R.layout.stream_player_ijk_activity);

        AppSettings.INSTANCE.setDebugMode(false);
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        // Every handler posts to the main looper, so hide, seek and overlay runnables update views
        // on the UI thread.
        switchHandler = new Handler(Looper.getMainLooper());
        hideControlsHandler = new Handler(Looper.getMainLooper());
        progressHandler = new Handler(Looper.getMainLooper());
        timerHandler = new Handler(Looper.getMainLooper());
        overlayHandler = new Handler(Looper.getMainLooper());
        seekHandler = new Handler(Looper.getMainLooper());
        delayedSeekHandler = new Handler(Looper.getMainLooper());

        this.videoPlayer = findViewById(R.id.video_view);
        this.seekBar = findViewById(R.id.vlcSeekbar);
        this.titleView = findViewById(R.id.txtDisplay);
        this.controlsLayout = findViewById(R.id.controls);
        // The controller and views are wired into the player before the intent is read, because
        // initFromIntent can start playback immediately.
        this.mediaController = new PlayerController(this, false);
        if (videoPlayer != null) {
            videoPlayer.setMediaController(this.mediaController);
        }
        if (videoPlayer != null)
            videoPlayer.initPlayer(this, videoPlayer, this.seekBar, this.titleView, this);

        try {
            // Native library load or profiling failures are only printed; setup goes on, and
            // stopPlayback later calls native_profileEnd to match native_profileBegin.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }

        // Listeners and default visibilities are set first, so the timeshift path in
        // initFromIntent can hide next/prev over them.
        this.bindControlClicks();
        this.initFromIntent();
    }

    @Override
    protected void onDestroy() {
        // The leaving flag is set before teardown so a completion arriving now opens no dialog;
        // stopPlayback(true) cancels every pending runnable.
        AppSettings.INSTANCE.setDebugMode(true);
        this.stopPlayback(true);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NotNull KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        ImageView view1;
        switch (keyCode) {
            case 19:
            case 20:
            case 166:
            case 167:
                if (controlsLayout != null && controlsLayout.getVisibility() == View.GONE) {
                    showControlsAndHide();
                } else {
                    hideControls();
                }
                return true;
            case 23:
            case 66:
                if (controlsLayout != null && controlsLayout.getVisibility() == View.GONE) {
                    showControlsAndHide();
                    if (videoPlayer != null && videoPlayer.isPlaying()) {
                        view1 = (AppCompatImageView) getCachedView(ViewIds.exo_pause);
                        if (view1 != null)
                            view1.requestFocus();
                    } else {
                        view1 = (AppCompatImageView) getCachedView(ViewIds.exo_play);
                        if (view1 != null)
                            view1.requestFocus();
                    }
                }
                return true;
            case 90:
            case 274:
                view1 = (AppCompatImageView) getCachedView(ViewIds.exo_ffwd);
                if (view1 != null)
                    view1.performClick();
                return true;
            case 89:
            case 275:
                view1 = (AppCompatImageView) getCachedView(ViewIds.exo_rew);
                if (view1 != null)
                    view1.performClick();
                return true;
            case 4:
                this.onBackPressed();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, @NotNull KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        return this.handleKeyCode(keyCode, event.getRepeatCount() == 0) ? true : super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so showDialogFragment won't commit a transaction once the activity is
        // pausing.
        this.isResumed = false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        this.isResumed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.INSTANCE.setDebugMode(false);
        this.showControls();
        this.restoreOnResume();
        if (this.videoPlayer != null) {
            if (this.videoPlayer != null) {
                this.videoPlayer.resume();
            }

            IJKPlayerVOD player = this.videoPlayer;
            Intrinsics.checkNotNull(player);
            if (!player.isPlaying()) {
                ImageView pauseView = (AppCompatImageView) this.getCachedView(ViewIds.exo_pause);
                if (pauseView != null) {
                    pauseView.setVisibility(View.GONE);
                }

                ImageView playView = (AppCompatImageView) this.getCachedView(ViewIds.exo_play);
                if (playView != null) {
                    playView.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState, @NotNull PersistableBundle outPersistentState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        Intrinsics.checkNotNullParameter(outPersistentState, "outPersistentState");
    }

    @Override
    protected void onStop() {
        // Pausing before the superclass stops keeps the stream from playing while the activity is
        // not visible.
        if (this.videoPlayer != null) {
            this.videoPlayer.pause();
        }

        super.onStop();
    }

    /**
     * Used on each interaction while the controls are up, so the 7 s hide delay restarts from now.
     */
    private final void resetHideTimer() {
        this.cancelHideTimer();
        this.scheduleHideControls();
    }


    /**
     * clearHandlers true (Back, destroy) cancels every pending runnable; false (next/prev) leaves
     * them. Progress is saved first, while the player still reports its position. With background
     * play enabled the player hands over through enterBackground; otherwise it is stopped,
     * released and background play stopped. Any exception here is printed and swallowed.
     */
    private final void stopPlayback(boolean clearHandlers) {
        if (clearHandlers) {
            if (switchHandler != null) {
                switchHandler.removeCallbacksAndMessages(null);
            }
            if (hideControlsHandler != null) {
                hideControlsHandler.removeCallbacksAndMessages(null);
            }
            if (progressHandler != null) {
                progressHandler.removeCallbacksAndMessages(null);
            }
            if (timerHandler != null) {
                timerHandler.removeCallbacksAndMessages(null);
            }
            if (overlayHandler != null) {
                overlayHandler.removeCallbacksAndMessages(null);
            }
            if (seekHandler != null) {
                seekHandler.removeCallbacksAndMessages(null);
            }
            if (delayedSeekHandler != null) {
                delayedSeekHandler.removeCallbacksAndMessages(null);
            }
        }

        try {
            if (this.videoPlayer != null) {
                // hasPlayed false means an item started and did not finish, so its position is
                // worth keeping.
                if (!this.hasPlayed) {
                    long position = AppUtils.intToLong(videoPlayer.getCurrentPosition());
                    this.saveProgress(position);
                }

                if (!this.videoPlayer.isBackgroundPlayEnabled()) {
                    this.videoPlayer.stopPlayback();
                    this.videoPlayer.release(true);
                    this.videoPlayer.stopBackgroundPlay();
                } else {
                    this.videoPlayer.enterBackground();
                }

                IjkMediaPlayer.native_profileEnd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts without cancelling; callers cancel first, otherwise two hides could be pending and
     * fire at different times.
     */
    private final void scheduleHideControls() {
        if (hideControlsHandler != null) {
            hideControlsHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    MyMoviePlayerActivity.this.hideControls();
                }
            }, INTERACTION_CONTROLS_AUTO_HIDE_DELAY_MS);
        }

    }

    private final void cancelHideTimer() {
        if (hideControlsHandler != null) {
            hideControlsHandler.removeCallbacksAndMessages(null);
        }


    }

    /**
     * Used before decoder reloads; it writes only the session seek time, not the recent-watch
     * database.
     */
    private final void saveCurrentPosition() {
        if (videoPlayer != null) {
            long position = AppUtils.intToLong(videoPlayer.getCurrentPosition());
            UserSession.INSTANCE.setSeekTime(position);
        }
    }


    /**
     * Handles keys on release. Left/right (21/22) seek 200 s when the controls are hidden, or keep
     * them up when shown. Play/pause-type keys (79, 85, 62) start a paused stream on a first press
     * and pause otherwise, so a repeated release always pauses. Stop/pause (86/127) only pause a
     * playing stream and play (126) only starts a paused one. Returns false for other keys.
     */
    private final boolean handleKeyCode(final int keyCode, final boolean down) {
        ImageView focusView;
        switch (keyCode) {
            case 21:
                if (controlsLayout != null && controlsLayout.getVisibility() == View.GONE) {
                    seekBy(true, true);
                } else {
                    resetHideTimer();
                }
                return true;

            case 22:
                if (controlsLayout != null && controlsLayout.getVisibility() == View.GONE) {
                    seekBy(false, true);
                } else {
                    resetHideTimer();
                }
                return true;

            case 79:
            case 85:
            case 62:
                if (down) {
                    // checkNotNull throws if the player view is missing, before the null check
                    // below ever runs.
                    Intrinsics.checkNotNull(videoPlayer);
                    if (!videoPlayer.isPlaying()) {
                        if (videoPlayer != null) {
                            videoPlayer.start();
                        }
                        showPauseButton();
                        focusView = (AppCompatImageView) getCachedView(ViewIds.exo_pause);
                        if (focusView != null)
                            focusView.requestFocus();
                        showControlsAndHide();
                        return true;
                    }
                }

                if (videoPlayer != null) {
                    videoPlayer.pause();
                }
                showPlayButton();


                focusView = (AppCompatImageView) getCachedView(ViewIds.exo_play);
                if (focusView != null) {
                    focusView.requestFocus();
                }

                showControlsAndHide();
                return true;
            case 86:
            case 127:
                // Repeated events and a stopped player are consumed without action, so holding the
                // key can't toggle anything.
                if (down) {
                    if (videoPlayer == null) {
                        return true;
                    }

                    Intrinsics.checkNotNull(videoPlayer);
                    if (!videoPlayer.isPlaying()) {
                        return true;
                    }

                    if (videoPlayer != null) {
                        videoPlayer.pause();
                    }

                    showPlayButton();
                    showControlsAndHide();
                    focusView = (AppCompatImageView) getCachedView(ViewIds.exo_play);
                    if (focusView != null) {
                        focusView.requestFocus();
                    }
                }

                return true;
            case 126:
                if (down) {
                    Intrinsics.checkNotNull(videoPlayer);
                    if (!videoPlayer.isPlaying()) {
                        if (videoPlayer != null) {
                            videoPlayer.start();
                        }
                        showPauseButton();
                        showControlsAndHide();
                        focusView = (AppCompatImageView) getCachedView(ViewIds.exo_pause);
                        if (focusView != null) {
                            focusView.requestFocus();
                        }
                    }
                }

                return true;
            // Fast-forward and rewind keys (90/274, 89/275) act once, in onKeyDown.
            default:
                break;
        }

        return false;
    }

    /**
     * The type defaults to "movie". Three paths follow: series types, timeshift, and everything
     * else. Each fills the list and index that playCurrentItem reads, or leaves the player when
     * the required model is absent.
     */
    private final void initFromIntent() {
        Intent intent = this.getIntent();
        String type = intent != null ? intent.getStringExtra("type") : null;

        if (type == null) {
            type = "movie";
        }

        this.contentType = type;

        // A switch on hashCode with equals checks inside; a hash match with different text breaks
        // out to the default path below.
        switch (type.hashCode()) {
            case -905838985:
            case 1878495051:
                if (type.equals("series") || type.equals("recent_watch_series")) {
                    // m3u series: the model is a stream; streams of its category are loaded from
                    // the database, the player-type singleton gets its stream type, and it plays
                    // only when the model is playable.
                    if (Intrinsics.areEqual(UserSession.INSTANCE.getLoginType(), "xtream code m3u")) {
                        this.currentStream = getIntent().getParcelableExtra("model");
                        if (this.currentStream == null) {
                            hideControls();
                            this.onBackPressed();
                            return;
                        }
                        this.streamList = new ArrayList<>();
                        StreamDatabaseHelper streamDatabaseHelper = new StreamDatabaseHelper(this);
                        StreamDataModel streamDataModel1 = currentStream;
                        ArrayList<StreamDataModel> streams = streamDatabaseHelper.getStreamsByPlaylist(streamDataModel1.getCategoryId(), this.contentType, streamDataModel1.getStreamType());

                        this.streamList = streams;

                        // With no database match, the list holds only the current model, so next
                        // and previous wrap onto the same item.
                        if (streams == null || streams.isEmpty()) {
                            streams = new ArrayList<>();
                            this.streamList = streams;
                            StreamDataModel streamDataModel2 = this.currentStream;
                            Intrinsics.checkNotNull(streamDataModel2);
                            streams.add(streamDataModel2);
                        }

                        StreamDataModel streamDataModel3 = currentStream;
                        if (streamDataModel3 != null) {
                            com.google.android.exoplayer2.ui.q.PlayerSelectedSinglton playerSelected = com.google.android.exoplayer2.ui.q.PlayerSelectedSinglton.getInstance();
                            Intrinsics.checkNotNullExpressionValue(playerSelected, "PlayerSelectedSinglton.getInstance()");
                            playerSelected.set(streamDataModel3.getStreamType());
                            if (streamDataModel3.isPlayable()) {
                                this.findAndPlay(streamDataModel3.getStreamId());
                            }
                        }
                        return;
                    }

                    // For series under other logins, the episode, its show and the episode list
                    // all come from intent extras. With no episode there is nothing to play, and
                    // the player exits. A recent series plays on the episode list like "series".
                    this.contentType = "series";
                    currentEpisode = getIntent().getParcelableExtra("episode_model");
                    currentStream = getIntent().getParcelableExtra("model");
                    episodeList = getIntent().getParcelableArrayListExtra("episode_list");
                    if (episodeList == null || episodeList.isEmpty()) {
                        hideControls();
                        this.onBackPressed();
                    }


                    if (this.currentEpisode != null) {
                        EpisodeSeasonModel currentEpisode = this.currentEpisode;
                        Intrinsics.checkNotNull(currentEpisode);
                        this.findAndPlay(String.valueOf(currentEpisode.getEpisodeId()));
                    } else {
                        hideControls();
                        this.onBackPressed();
                    }
                    return;
                }
                break;
            case 54776277:
                // Plays one URL from the intent with no list, so next/prev are hidden and only
                // rewind/fast-forward remain. A missing or empty URL leaves the player idle with
                // the controls up.
                if (type.equals("timeshift")) {
                    Intent timeshiftIntent = getIntent();
                    String url = timeshiftIntent != null ? timeshiftIntent.getStringExtra("url") : null;

                    String title = getIntent().getStringExtra("title");
                    if (title == null) {
                        title = "";
                    }

                    showTitle(title);
                    ImageView controlView = (AppCompatImageView) getCachedView(ViewIds.exo_next);
                    if (controlView != null) {
                        controlView.setVisibility(View.GONE);
                    }

                    controlView = (AppCompatImageView) getCachedView(ViewIds.exo_prev);
                    if (controlView != null) {
                        controlView.setVisibility(View.GONE);
                    }

                    controlView = (AppCompatImageView) getCachedView(ViewIds.exo_rew);
                    if (controlView != null) {
                        controlView.setVisibility(View.VISIBLE);
                    }

                    controlView = (AppCompatImageView) getCachedView(ViewIds.exo_ffwd);
                    if (controlView != null) {
                        controlView.setVisibility(View.VISIBLE);
                    }

                    if (url != null && !url.isEmpty()) {
                        this.playUrl(url, 0L);
                    }
                    return;
                }
                break;
            default:
        }

        // Movies, playlists and recent-watch items all need a model; without one the controls are
        // hidden and the activity closes.
        this.currentStream = this.getIntent().getParcelableExtra("model");
        if (this.currentStream == null) {
            hideControls();
            this.onBackPressed();
            this.finish();
            return;
        }

        this.streamList = new ArrayList<>();
        String catId = getIntent() != null ? getIntent().getStringExtra("category_id") : null;

        // Category "-3" from the intent is kept as is; otherwise playlists use the model's
        // playlist category, or "-1" when it has none, and other types use the model's category.
        // Example: type "playlist" with a null playlist category gives catId "-1".
        if (catId == null || catId.hashCode() != 1446 || !catId.equals("-3")) {
            String currentType = this.contentType;
            if (currentType.hashCode() != 1879474642 || !currentType.equals("playlist")) {
                StreamDataModel stream = this.currentStream;
                if (stream != null) {
                    catId = stream.getCategoryId();
                } else {
                    catId = null;
                }
            } else {
                StreamDataModel stream = this.currentStream;
                if (stream != null) {
                    catId = stream.getPlaylistCategoryId();
                    if (catId == null) {
                        catId = "-1";
                    }
                } else {
                    catId = "-1";
                }
            }
        }

        // Recent-watch entries are then treated as movies, both for this query and for every later
        // branch that tests contentType.
        if (Intrinsics.areEqual(this.contentType, "recent_watch_series") || Intrinsics.areEqual(this.contentType, "recent_watch_movie")) {
            this.contentType = "movie";
        }

        ArrayList<StreamDataModel> streamDataModels;
        StreamDatabaseHelper streamDatabaseHelper = new StreamDatabaseHelper(this);

        StreamDataModel streamDataModel5 = currentStream;

        String streamType = streamDataModel5 != null ? streamDataModel5.getStreamType() : null;

        streamDataModels = streamDatabaseHelper.getStreamsByPlaylist(catId, this.contentType, streamType);

        streamList = streamDataModels;

        // With no database match the list holds only the current model, so navigation always has
        // at least one item.
        if (streamDataModels == null || streamDataModels.isEmpty()) {
            streamList = new ArrayList<>();
            ArrayList<StreamDataModel> streamDataModelArrayList = streamList;
            if (streamDataModelArrayList != null) {
                StreamDataModel streamDataModel = currentStream;
                Intrinsics.checkNotNull(streamDataModel);
                streamDataModelArrayList.add(streamDataModel);
            }

        }
        if (currentStream != null && currentStream.isPlayable()) {
            this.findAndPlay(currentStream.getStreamId());
        }

    }

    /**
     * Locates the starting item in the active list and plays it; a null or empty list closes the
     * player instead. For episodes the id compared is the episode id converted to a string.
     */
    private final void findAndPlay(String streamId) {
        String type = this.contentType;
        ArrayList<StreamDataModel> arrayList;
        if (type.hashCode() != -905838985 || !type.equals("series")) {
            arrayList = this.streamList;
            boolean isEmpty;
            if (arrayList != null && !arrayList.isEmpty()) {
                isEmpty = false;
            } else {
                isEmpty = true;
            }
            if (!isEmpty) {
                this.currentIndex = this.indexOfStream(streamId);
                this.playCurrentItem();
                return;
            }
        } else if (Intrinsics.areEqual(UserSession.INSTANCE.getLoginType(), "xtream code m3u")) {
            arrayList = this.streamList;
            boolean isEmpty;
            if (arrayList != null && !arrayList.isEmpty()) {
                isEmpty = false;
            } else {
                isEmpty = true;
            }

            if (!isEmpty) {
                this.currentIndex = this.indexOfStream(streamId);
                this.playCurrentItem();
                return;
            }
        } else {
            List<EpisodeSeasonModel> episodes = this.episodeList;
            boolean isEmpty;
            if (episodes != null && !episodes.isEmpty()) {
                isEmpty = false;
            } else {
                isEmpty = true;
            }

            if (!isEmpty) {
                this.currentIndex = this.indexOfStream(streamId);
                this.playCurrentItem();
                return;
            }
        }

        this.hideControls();
        this.onBackPressed();
    }

    /**
     * Linear search by id; when nothing matches it returns 0, so playback starts at the first
     * item. Example: ids [a, b, c] with "b" gives 1, with "z" gives 0.
     */
    private final int indexOfStream(String streamId) {
        String type = this.contentType;
        int index;
        ArrayList<StreamDataModel> streamDataModels;
        int size;
        if (type.hashCode() != -905838985 || !type.equals("series")) {
            streamDataModels = this.streamList;
            Intrinsics.checkNotNull(streamDataModels);
            size = streamDataModels.size();

            for (index = 0; index < size; ++index) {
                List<StreamDataModel> streams = this.streamList;
                Intrinsics.checkNotNull(streams);
                if (Intrinsics.areEqual(streams.get(index).getStreamId(), streamId)) {
                    return index;
                }
            }
        } else if (Intrinsics.areEqual(UserSession.INSTANCE.getLoginType(), "xtream code m3u")) {
            streamDataModels = this.streamList;
            Intrinsics.checkNotNull(streamDataModels);
            size = streamDataModels.size();

            for (index = 0; index < size; ++index) {
                ArrayList<StreamDataModel> streams = this.streamList;
                Intrinsics.checkNotNull(streams);
                if (Intrinsics.areEqual((streams.get(index)).getStreamId(), streamId)) {
                    return index;
                }
            }
        } else {
            List<EpisodeSeasonModel> episodes = this.episodeList;
            Intrinsics.checkNotNull(episodes);
            int episodeCount = episodes.size();

            for (index = 0; index < episodeCount; ++index) {
                List<EpisodeSeasonModel> episodeItems = this.episodeList;
                Intrinsics.checkNotNull(episodeItems);
                if (Intrinsics.areEqual(String.valueOf(episodeItems.get(index).getEpisodeId()), streamId)) {
                    return index;
                }
            }
        }

        return 0;
    }

    /**
     * Starts the item at currentIndex, resuming from a recent-watch position when one exists: with
     * resume enabled the user chooses in a dialog, otherwise playback goes straight to the saved
     * point. Clearing hasPlayed first makes this item's progress eligible for saving. Any
     * exception is printed and nothing plays.
     */
    private final void playCurrentItem() {
        try {
            this.hasPlayed = false;
            String url;
            RecentWatchDatabase recentWatchDatabase;
            long position;
            EpisodeSeasonModel currentEpisode;
            String name;
            StreamDataModel streamDataModel;


            // Non-series streams get their URL from PlayerUtils.getStreamUrl, and history is
            // looked up by stream id and the stream's own type.
            if (this.contentType.hashCode() != -905838985 || !this.contentType.equals("series")) {
                Collection<StreamDataModel> streams = this.streamList;
                if (streams == null || streams.isEmpty()) {
                    return;
                }

                streamDataModel = streamList.get(this.currentIndex);
                this.currentStream = streamDataModel;

                if (streamDataModel != null) {
                    this.showTitle(streamDataModel.getName());
                    url = PlayerUtils.getStreamUrl(this.currentStream);
                    recentWatchDatabase = new RecentWatchDatabase(this);

                    if (recentWatchDatabase.existsRecentWatch(streamDataModel.getStreamId(), streamDataModel.getStreamType())) {
                        recentWatchDatabase = new RecentWatchDatabase(this);

                        position = recentWatchDatabase.getWatchtimeByStreamId(streamDataModel.getStreamId());
                        if (streamDataModel.isPlayable()) {


                            if (UserSession.INSTANCE.getResumeEnable()) {
                                name = streamDataModel.getName();
                                this.showResumeDialog(name, position, url);
                            } else {
                                this.playUrl(url, position);
                            }
                        }
                    } else {
                        this.playUrl(url, 0L);
                    }
                }

            } else if (Intrinsics.areEqual(UserSession.INSTANCE.getLoginType(), "xtream code m3u")) {
                Collection<StreamDataModel> streams = this.streamList;
                if (streams == null || streams.isEmpty()) {
                    return;
                }

                streamDataModel = streamList.get(this.currentIndex);
                this.currentStream = streamDataModel;
                if (streamDataModel == null) {
                    return;
                }

                this.showTitle(streamDataModel.getName());
                // m3u series entries carry their direct URL in the stream id field; a null id
                // becomes an empty URL.
                url = streamDataModel.getStreamId();
                if (url == null) {
                    url = "";
                }


                recentWatchDatabase = new RecentWatchDatabase(this);

                // Their history is kept under type "movie", matching what saveProgress writes and
                // onComplete deletes for m3u items.
                if (recentWatchDatabase.existsRecentWatch(streamDataModel.getStreamId(), "movie")) {
                    recentWatchDatabase = new RecentWatchDatabase(this);

                    StreamDataModel streamDataModel2 = currentStream;
                    position = recentWatchDatabase.getWatchtimeByStreamId(streamDataModel2 != null ? streamDataModel2.getStreamId() : null);
                    if (!streamDataModel.isPlayable()) {
                        return;
                    }
                    if (UserSession.INSTANCE.getResumeEnable()) {
                        name = streamDataModel.getName();
                        this.showResumeDialog(name, position, url);
                    } else {
                        this.playUrl(url, position);
                    }
                } else {
                    if (!streamDataModel.isPlayable()) {
                        return;
                    }
                    this.playUrl(url, 0L);
                }

            } else {
                List<EpisodeSeasonModel> episodes = this.episodeList;
                if (episodes == null || episodes.isEmpty()) {
                    return;
                }

                // Episodes take their URL from PlayerUtils.seriesStreamUrl and their history from
                // the per-episode watch time rather than the stream table.
                currentEpisode = this.episodeList.get(this.currentIndex);
                this.currentEpisode = currentEpisode;
                if (currentEpisode == null) {
                    return;
                }

                this.showTitle(currentEpisode.getTitle());

                url = PlayerUtils.seriesStreamUrl(this.currentEpisode);

                recentWatchDatabase = new RecentWatchDatabase(this);

                EpisodeSeasonModel episode = this.currentEpisode;
                if (recentWatchDatabase.existsSeriesEpisode(episode != null ? episode.getEpisodeId() : null)) {
                    recentWatchDatabase = new RecentWatchDatabase(this);
                    episode = this.currentEpisode;
                    position = recentWatchDatabase.getSeriesWatchtime(episode != null ? episode.getEpisodeId() : null);
                    if (UserSession.INSTANCE.getResumeEnable()) {
                        name = currentEpisode.getTitle();
                        this.showResumeDialog(name, position, url);
                    } else {
                        this.playUrl(url, position);
                    }
                } else {
                    this.playUrl(url, 0L);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null or empty title leaves the previous title on screen.
     */
    private final void showTitle(String title) {

        if (title != null && !title.isEmpty()) {
            TextView titleFragmentView = (TextView) getCachedView(ViewIds.txt_title_frag);
            if (titleFragmentView != null) {
                titleFragmentView.setText(title);
            }
        }
    }

    /**
     * Only hides the layout; any pending auto-hide stays posted and finds the layout already gone.
     */
    private final void hideControls() {
        if (this.controlsLayout != null) {
            this.controlsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the controls also moves focus onto play/pause and refreshes the date text.
     */
    private final void showControls() {
        if (this.controlsLayout != null) {
            this.controlsLayout.setVisibility(View.VISIBLE);
        }

        focusPlayButton();
        this.updateInfoText();
    }


    /**
     * The date text is set only when controls are shown or bound, so it does not tick while the
     * controls stay up.
     */
    private final void updateInfoText() {
        TextView infoView = (TextView) this.getCachedView(ViewIds.exo_time_display);
        if (infoView != null) {
            infoView.setText((CharSequence) DateUtilsKt.getFormattedCurrentDate());


        }

    }

    /**
     * Restores the subtitle view and the auto-play setting on resume, then restarts the auto-hide
     * countdown from now.
     */
    private final void restoreOnResume() {
        if (videoPlayer != null) {
            videoPlayer.resume();
        }

        if (videoPlayer != null && videoPlayer.subtitleView != null) {
            videoPlayer.subtitleView.setVisibility(View.VISIBLE);
        }

        if (videoPlayer != null) {
            videoPlayer.setAutoPlay(this.autoPlay);
        }
        this.cancelHideTimer();
        this.scheduleHideControls();
    }

    /**
     * Focuses whichever of pause/play is visible, checking pause first, so a remote's centre key
     * acts on the control that matches the state.
     */
    private final void focusPlayButton() {
        ImageView pauseView = (AppCompatImageView) this.getCachedView(ViewIds.exo_pause);
        ImageView focusView;
        if (pauseView != null && pauseView.getVisibility() == View.VISIBLE) {
            pauseView.setFocusable(true);
            focusView = pauseView;
        } else {
            ImageView playView = (AppCompatImageView) this.getCachedView(ViewIds.exo_play);
            if (playView != null) {
                playView.setFocusable(true);
            }
            focusView = playView;
        }

        if (focusView != null) {
            focusView.requestFocus();
        }
    }


    /**
     * Writes the position into the recent-watch database. Movie-type streams and every m3u item go
     * under "movie": update if a row exists, else insert the model carrying its watch time. Other
     * content updates or inserts the episode row, then records episode and season on the series
     * row. Each branch clears its cache and sets an AppSettings flag. Example: stopping at 95000
     * ms on a new movie sets watch time "95000" and inserts it.
     */
    private final void saveProgress(long position) {
        if (hasPlayed) {
            return;
        }

        if (position <= MINIMUM_WATCH_DURATION_MS) {
            return;
        }


        // The m3u test here uses the login, not contentType, so m3u series also land in the movie
        // branch.
        if (currentStream != null && (Intrinsics.areEqual(currentStream.getStreamType(), "movie") || Intrinsics.areEqual(UserSession.INSTANCE.getLoginType(), "xtream code m3u"))) {
            AppSettings.INSTANCE.setLiveEnabled(true);
            MovieCache movieCache = MovieCache.getInstance();
            if (movieCache != null) {
                movieCache.clearCache();
            }
            RecentWatchDatabase database = new RecentWatchDatabase(this);
            String streamId = currentStream.getStreamId();
            StreamDataModel streamDataModel = currentStream;
            if (database.existsRecentWatch(streamId, "movie")) {
                RecentWatchDatabase recentWatchDatabase = new RecentWatchDatabase(this);

                String id = currentStream.getStreamId();
                recentWatchDatabase.updateWatchtimeByStreamId(id, position);
            } else {
                currentStream.setWatchtime(String.valueOf(position));

                if (currentStream != null) {
                    RecentWatchDatabase recentWatchDatabase = new RecentWatchDatabase(this);
                    recentWatchDatabase.insertRecentWatch(currentStream, "movie");
                }
            }
        } else {
            AppSettings.INSTANCE.setVodEnabled(true);
            if (this.currentEpisode != null) {
                boolean isExists = new RecentWatchDatabase(this).existsSeriesEpisode(this.currentEpisode.getEpisodeId());

                if (isExists) {
                    RecentWatchDatabase recentWatchDatabase = new RecentWatchDatabase(this);
                    recentWatchDatabase.updateSeriesWatchtime(this.currentEpisode.getEpisodeId(), position);
                } else {
                    currentEpisode.setWatchTime(position);

                    RecentWatchDatabase recentWatchDatabase = new RecentWatchDatabase(this);
                    recentWatchDatabase.insertSeriesEpisode(currentEpisode);
                }


                // A null episode id or season becomes 0 before being stored on the series model.
                if (currentStream != null) {
                    StreamDataModel seriesStream = currentStream;
                    Integer seriesId = currentEpisode.getEpisodeId();
                    int seriesIdInt = 0;
                    if (seriesId != null) {
                        seriesIdInt = seriesId;
                    }
                    seriesStream.setEpisodeId(seriesIdInt);

                    Integer seasonNum = currentEpisode.getSeason();
                    int seasonNumberInt = 0;
                    if (seasonNum != null) {
                        seasonNumberInt = seasonNum;

                    }
                    seriesStream.setSeasonNumber(seasonNumberInt);

                    SeriesCache seriesCache = SeriesCache.getInstance();
                    if (seriesCache != null) {
                        seriesCache.clearCache();
                    }
                    // The series row is keyed by series id and accessed through the database
                    // singleton; an existing row only gets its episode and season updated.
                    boolean exists = RecentWatchDatabase.Companion.getInstance().existsRecentWatch(seriesStream.getSeriesId(), "series");
                    if (exists) {
                        RecentWatchDatabase.Companion.getInstance().updateEpisodeSeason(seriesIdInt, seasonNumberInt, seriesStream.getSeriesId());

                    } else {
                        RecentWatchDatabase.Companion.getInstance().insertRecentWatch(seriesStream, "series");
                    }
                }

            }

        }

    }

    /**
     * Dialog options: 1 plays from the start, 2 from the saved position, 3 leaves the player; any
     * other value does nothing. position and url are captured for the callback.
     */
    private final void showResumeDialog(String title, long position, String url) {
        DialogHelper.showResumeDialog(this, title, new ResumeCallBack() {
            @Override
            public void onOptionSelected(int option) {
                switch (option) {
                    case 1:
                        playUrl(url, 0L);
                        break;
                    case 2:
                        playUrl(url, position);
                        break;
                    case 3:
                        onBackPressed();
                        break;
                    default:
                }
            }
        });
    }

    /**
     * Shown only while resumed, since committing a fragment transaction after state is saved
     * throws; the transaction goes on the back stack under tag "dialog". Failures are printed.
     */
    private final void showDialogFragment(String nextTitle) {

        try {
            if (isResumed) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Intrinsics.checkNotNullExpressionValue(transaction, "supportFragmentManager.beginTransaction()");
                transaction.addToBackStack(null);
                AutoPlayDialogFragment.factory.newInstance(nextTitle).show(transaction, "dialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Predicts the title moveToNextIndex would reach, with the same wrap: 3 items at index 2 gives
     * item 0's name. Empty lists and null titles give "".
     */
    private final String getNextTitle() {
        String type = this.contentType;
        int position = currentIndex;
        String title;
        if (type.hashCode() != -905838985 || !type.equals("series")) {
            List<StreamDataModel> streams = this.streamList;
            if (streams == null || streams.isEmpty()) {
                return "";
            }

            if (position == streams.size() - 1) {
                title = streams.get(0).getName();
            } else {
                title = streams.get(position + 1).getName();
            }
        } else if (Intrinsics.areEqual(UserSession.INSTANCE.getLoginType(), "xtream code m3u")) {
            List<StreamDataModel> streams = this.streamList;
            if (streams == null || streams.isEmpty()) {
                return "";
            }

            if (position == streams.size() - 1) {
                title = streams.get(0).getName();
            } else {
                title = streams.get(position + 1).getName();
            }
        } else {
            List<EpisodeSeasonModel> episodes = this.episodeList;
            if (episodes == null || episodes.isEmpty()) {
                return "";
            }

            if (position == episodes.size() - 1) {
                title = episodes.get(0).getTitle();
            } else {
                title = episodes.get(position + 1).getTitle();
            }
        }

        if (title == null) {
            return "";
        }

        return title;
    }

    /**
     * Each call cancels the pending seek, adds one step to seekOffset and shows the running total;
     * the seek itself runs 1 s after the last call. Example: three fast-forward taps give
     * seekOffset 3000, the label "+3s" and one seekTo(current + 3000).
     */
    private final void seekBy(final boolean backward, final boolean isSeekBar) {
        Handler handler = this.seekHandler;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // arrow keys with hidden controls seek in much larger steps
        int seekBasicTime = SEEK_INCREMENT_BASIC_MS;
        if (isSeekBar) {
            seekBasicTime = 200000;
        }

        // Example: one left press with controls hidden gives seekOffset -200000 and the label
        // "-200s"; a second one before the seek runs makes it -400000.
        if (backward) seekOffset -= seekBasicTime;
        else seekOffset += seekBasicTime;


        String seekText;
        TextView seekIncDecTextView;
        // Zero and negative totals take the else branch, where integer division prints "0s" or,
        // for example, "-3s".
        if (seekOffset > 0) {
            seekText = "+" + this.seekOffset / 1000 + "s";

            seekIncDecTextView = (TextView) this.getCachedView(ViewIds.exo_setting_input);
            if (seekIncDecTextView != null) {
                seekIncDecTextView.setText((CharSequence) seekText);
            }

        } else {
            seekText = String.valueOf(this.seekOffset / 1000) + "s";
            seekIncDecTextView = (TextView) this.getCachedView(ViewIds.exo_setting_input);
            if (seekIncDecTextView != null) {
                seekIncDecTextView.setText((CharSequence) seekText);
            }

        }

        LinearLayout seekLayout = (LinearLayout) this.getCachedView(ViewIds.exo_setting_group);
        if (seekLayout != null) {
            seekLayout.setVisibility(View.VISIBLE);
        }

        handler = this.seekHandler;
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // A target at or before 0 clamps to the start: position 50000 with offset
                    // -200000 seeks to 0.
                    if (videoPlayer != null && videoPlayer.getCurrentPosition() + seekOffset > 0) {


                        if (videoPlayer != null) {
                            videoPlayer.seekTo(videoPlayer.getCurrentPosition() + seekOffset);
                        }
                    } else if (videoPlayer != null) {
                        videoPlayer.seekTo(0);
                    }
                    // The applied offset is cleared, so a later press starts a new total.
                    seekOffset = 0;

                    // The overlay stays up 3 s after the seek; a new seek landing first restarts
                    // that wait.
                    if (delayedSeekHandler != null) {
                        delayedSeekHandler.removeCallbacksAndMessages(null);
                    }

                    if (delayedSeekHandler != null) {
                        delayedSeekHandler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                seekOffset = 0;
                                LinearLayout layout = (LinearLayout) MyMoviePlayerActivity.this.getCachedView(ViewIds.exo_setting_group);
                                if (layout != null) {
                                    layout.setVisibility(View.GONE);
                                }

                            }
                        }, 3000L);
                    }

                }
            }, 1000L);
        }

    }

    /**
     * Configures the player for on-demand, non-live playback and starts it. A positive position
     * marks a resume and is passed to setVideoUri; 0 starts fresh. Retry counters are reset for
     * each URL.
     */
    private final void playUrl(String url, long position) {
        if (videoPlayer != null) {
            if (position > 0L) {
                videoPlayer.resumeFromPosition = true;
                videoPlayer.setProgress(true);
            } else {
                videoPlayer.setProgress(false);
            }

            // longToInt narrows the position for the seekbar; resetPlayer runs before the new URI
            // is set, clearing the previous item.
            videoPlayer.setCurrentPositionSeekbar(AppUtils.longToInt(position));
            videoPlayer.resetPlayer();
            videoPlayer.setVideoUri(Uri.parse(url), this.autoPlay, position, "movie");
            videoPlayer.isMoviePlayer = true;
            videoPlayer.showSeekBar = true;
            videoPlayer.isLive = false;
            videoPlayer.retryCount = 0;
            videoPlayer.isRetrying = false;
            videoPlayer.start();
        }

    }

    /**
     * Routes the control buttons to onClick, shows the picture-in-picture group and hides the
     * background and extra-controls groups. The decoder labels then follow the session flag: true
     * shows the hardware label, false the software one, matching what onClick sets when either is
     * tapped.
     */
    private final void bindControlClicks() {
        ImageView imageView = (AppCompatImageView) this.getCachedView(ViewIds.exo_next);
        if (imageView != null) {
            imageView.setOnClickListener(this);
        }

        imageView = (AppCompatImageView) this.getCachedView(ViewIds.exo_prev);
        if (imageView != null) {
            imageView.setOnClickListener(this);
        }

        imageView = (AppCompatImageView) this.getCachedView(ViewIds.exo_play);
        if (imageView != null) {
            imageView.setOnClickListener(this);
        }

        imageView = (AppCompatImageView) this.getCachedView(ViewIds.exo_pause);
        if (imageView != null) {
            imageView.setOnClickListener(this);
        }

        imageView = (AppCompatImageView) this.getCachedView(ViewIds.btn_aspect_ratio);
        if (imageView != null) {
            imageView.setOnClickListener(this);
        }

        imageView = (AppCompatImageView) this.getCachedView(ViewIds.btn_settings);
        if (imageView != null) {
            imageView.setOnClickListener(this);
        }

        ImageView buttonView = (AppCompatImageView) this.getCachedView(ViewIds.exo_subtitle);
        if (buttonView != null) {
            buttonView.setOnClickListener(this);
        }

        buttonView = (AppCompatImageView) this.getCachedView(ViewIds.exo_info);
        if (buttonView != null) {
            buttonView.setOnClickListener(this);
        }

        buttonView = (AppCompatImageView) this.getCachedView(ViewIds.btn_audio_track);
        if (buttonView != null) {
            buttonView.setOnClickListener(this);
        }

        buttonView = (AppCompatImageView) this.getCachedView(ViewIds.exo_ffwd);
        if (buttonView != null) {
            buttonView.setOnClickListener(this);
        }

        buttonView = (AppCompatImageView) this.getCachedView(ViewIds.exo_rew);
        if (buttonView != null) {
            buttonView.setOnClickListener(this);
        }

        TextView decoderView = (TextView) this.getCachedView(ViewIds.exo_decoder_hw);
        if (decoderView != null) {
            decoderView.setOnClickListener(this);
        }

        decoderView = (TextView) this.getCachedView(ViewIds.exo_decoder_sw);
        if (decoderView != null) {
            decoderView.setOnClickListener(this);
        }

        buttonView = (AppCompatImageView) this.getCachedView(ViewIds.btn_info);
        if (buttonView != null) {
            buttonView.setOnClickListener(this);
        }

        LinearLayout pipLayout = (LinearLayout) this.getCachedView(ViewIds.btn_pip_mode);
        if (pipLayout != null) {
            pipLayout.setVisibility(View.VISIBLE);
        }

        buttonView = (AppCompatImageView) this.getCachedView(ViewIds.btn_background);
        if (buttonView != null) {
            buttonView.setVisibility(View.GONE);
        }

        LinearLayout extraControlsLayout = (LinearLayout) this.getCachedView(ViewIds.layout_extra_controls);
        if (extraControlsLayout != null) {
            extraControlsLayout.setVisibility(View.GONE);
        }

        boolean isFallBack = UserSession.INSTANCE.getDecoder();
        if (isFallBack) {

            TextView decodeHwText1 = (TextView) this.getCachedView(ViewIds.exo_decoder_hw);
            decodeHwText1.setVisibility(View.VISIBLE);

            TextView decodeSwText1 = (TextView) this.getCachedView(ViewIds.exo_decoder_sw);
            decodeSwText1.setVisibility(View.GONE);
        } else {

            TextView decodeHwText = (TextView) this.getCachedView(ViewIds.exo_decoder_hw);
            decodeHwText.setVisibility(View.GONE);

            TextView decodeSwText = (TextView) this.getCachedView(ViewIds.exo_decoder_sw);
            decodeSwText.setVisibility(View.VISIBLE);
        }

        this.updateInfoText();
    }

    /**
     * Lazily caches findViewById results by id. A missing view is stored as null, and since a null
     * entry reads as a miss, it is looked up again on the next call.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    public static final class Companion {
        private Companion() {
        }
    }


}

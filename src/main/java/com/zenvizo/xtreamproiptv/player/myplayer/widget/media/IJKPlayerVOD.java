/*
 * Wraps an android.media.MediaPlayer in a view that tracks two states: currentState is where the
 * player is, and targetState is what the screen asked for. A start() before prepare is therefore
 * remembered and carried out in onPrepared. openVideo is the single path that builds a player for
 * uri. setVideoUri, the retry task, resume, reloadVideo and a live reconnect all go through it,
 * and it first releases the previous player and any background one. The progress and retry tasks
 * run on the main-looper handler and are removed whenever the player is released, stopped,
 * detached or moved to the background.
 */
package com.zenvizo.xtreamproiptv.player.myplayer.widget.media;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.callbacks.CompletionListener;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.utils.RecordingManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The video view of the two IJK screens (IJKLivePlayerActivity, MyMoviePlayerActivity), after
 * ijkplayer-example's IjkVideoView. The native IJK engine is not served, so the view plays through
 * android.media.MediaPlayer (the example's "AndroidMediaPlayer" choice) on a SurfaceView child.
 * It drives the screen's seek bar and status text given to initPlayer, retries a failed stream up to
 * MAX_RETRIES times 3 s apart, and reports the end of playback to the CompletionListener.
 */
public class IJKPlayerVOD extends FrameLayout implements MediaController.MediaPlayerControl {
    /**
     * With 5 retries 3 s apart, a stream that never opens shows the playback error at the sixth
     * failure, after about 15 s of waiting.
     */
    private static final int MAX_RETRIES = 5;
    private static final long RETRY_DELAY_MS = 3000L;
    /**
     * How often the seek bar is refreshed while playing.
     */
    private static final long PROGRESS_INTERVAL_MS = 1000L;

    // Aspect modes, numbered as IjkVideoView's IRenderView.AR_*; UserSession stores the index.
    private static final int AR_ASPECT_FIT_PARENT = 0;
    private static final int AR_ASPECT_FILL_PARENT = 1;
    private static final int AR_ASPECT_WRAP_CONTENT = 2;
    private static final int AR_MATCH_PARENT = 3;
    private static final int AR_16_9_FIT_PARENT = 4;
    private static final int AR_4_3_FIT_PARENT = 5;
    /**
     * Indexed by aspectMode, so its length bounds the stored index in the constructor and the
     * cycle in toggleAspectRatio.
     */
    private static final int[] ASPECT_NAMES = {
            R.string.ijk_aspect_fit_parent, R.string.ijk_aspect_fill_parent, R.string.ijk_aspect_wrap_content,
            R.string.ijk_aspect_match_parent, R.string.ijk_aspect_16_9, R.string.ijk_aspect_4_3};

    /**
     * Only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as playback states in
     * isInPlaybackState.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * A player moved to the background by enterBackground keeps playing here, without a surface,
     * until stopBackgroundPlay or the next stream opened by any IJKPlayerVOD.
     */
    private static MediaPlayer backgroundPlayer;

    /** Shows the stream's timed text (subtitles); the screens make it visible on resume. */
    public TextView subtitleView;
    /** Live streams that end are opened again instead of reporting completion. */
    public boolean looping;
    /** Screen state flags that the IJK screens set after each start (kept as set). */
    public boolean mirrored;
    public boolean cleanupPending;
    public boolean isMoviePlayer;
    /** The seek bar is shown and moved only while showSeekBar is set and the stream is not live. */
    public boolean showSeekBar;
    /** Set from the type given to setVideoUri ("live"); a live stream is never sought. */
    public boolean isLive;
    /** Set when the stream starts at a saved position rather than at 0. */
    public boolean resumeFromPosition;
    /** Failed opens since the last setVideoUri; a retry runs while it is below MAX_RETRIES. */
    public int retryCount;
    /**
     * True from a failure until the next successful prepare or the final failure. resetPlayer also
     * clears it.
     */
    public boolean isRetrying;
    /** Set before reloadVideo when the decoder setting changed: the reload resumes at UserSession's seek time. */
    public boolean isDecoderChanged;

    private final SurfaceView surfaceView;
    /**
     * Bound to the main looper, so the progress and retry tasks always run on the main thread,
     * whichever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null while no surface exists. A player opened during that time gets its display in
     * surfaceCreated.
     */
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    /**
     * Where the player is now. It is set by openVideo, the listeners, start, pause and the release
     * paths.
     */
    private int currentState = STATE_IDLE;
    /**
     * What the screen asked for. onPrepared plays only when this is STATE_PLAYING, so a start()
     * before prepare takes effect then.
     */
    private int targetState = STATE_IDLE;

    private Activity activity;
    private SeekBar seekBar;
    private TextView statusText;
    private CompletionListener completionListener;
    private PlayerController mediaController;

    private Uri uri;
    private String type = "movie";
    /**
     * Position in ms to seek to once prepared. onPrepared clears it after use, and it is set again
     * by an error, by seekTo before prepare, by reloadVideo and by enterBackground.
     */
    private long startPosition;
    private boolean fullScreen = true;
    private boolean autoPlay = true;
    private boolean showSavedProgress;
    private int videoWidth;
    private int videoHeight;
    /**
     * The last buffering percent, 0 to 100, used for the seek bar's secondary progress.
     */
    private int bufferPercentage;
    /**
     * Index into ASPECT_NAMES. It is used only while fullScreen is true, and fit-in-view applies
     * otherwise.
     */
    private int aspectMode;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself every second until removed. start() removes it before posting, so
            // only one chain runs.
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    private final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            openVideo();
            // When an open throws, openVideo leaves the target at STATE_ERROR. With autoPlay on,
            // the target is set back to playing so the next attempt that prepares starts on its
            // own.
            if (targetState != STATE_PLAYING && autoPlay) {
                targetState = STATE_PLAYING;
            }
        }
    };

    public IJKPlayerVOD(Context context) {
        this(context, null);
    }

    public IJKPlayerVOD(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IJKPlayerVOD(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        aspectMode = UserSession.INSTANCE.getAspectRatioIjk();
        // A stored index outside 0 to 5 falls back to match-parent.
        if (aspectMode < 0 || aspectMode >= ASPECT_NAMES.length) {
            aspectMode = AR_MATCH_PARENT;
        }

        surfaceView = new SurfaceView(context);
        // The surface first fills the view; applyAspect later resizes it inside the view and
        // centres it.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    // A player opened before the surface existed gets its display here.
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    // The player keeps running without a display while the surface is gone, and
                    // surfaceCreated attaches it again.
                    mediaPlayer.setDisplay(null);
                }
            }
        });

        subtitleView = new TextView(context);
        subtitleView.setTextColor(0xFFFFFFFF);
        subtitleView.setShadowLayer(2f, 1f, 1f, 0xFF000000);
        subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams subtitleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 48 dp turned into pixels by the display density; at density 3 that is 144 px above the
        // bottom edge.
        subtitleParams.bottomMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
        addView(subtitleView, subtitleParams);
    }

    /**
     * Binds the screen's views: the seek bar follows the position and seeks when the user lets go of
     * it, the text view shows retry and error messages, and listener hears the end of playback.
     */
    public void initPlayer(Activity activity, IJKPlayerVOD videoView, SeekBar seekBar, TextView statusText,
                           CompletionListener listener) {
        this.activity = activity;
        this.seekBar = seekBar;
        this.statusText = statusText;
        this.completionListener = listener;
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                    // Position updates stop while the thumb is dragged, so they do not pull it
                    // back.
                    handler.removeCallbacks(progressTask);
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    if (videoView != null) {
                        // Bar progress is in ms, because updateProgress sets the bar's max to the
                        // duration in ms. seekTo ignores live streams and, before prepare, stores
                        // the position instead.
                        videoView.seekTo(bar.getProgress());
                    }
                    // Updates resume right away instead of waiting a second.
                    handler.post(progressTask);
                }
            });
        }
    }

    public void setMediaController(PlayerController controller) {
        if (mediaController != null) {
            // The old controller is hidden before it is replaced.
            mediaController.hide();
        }
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            // The parent is the anchor when it is a View, otherwise this view itself.
            View anchor = getParent() instanceof View ? (View) getParent() : this;
            controller.setAnchorView(anchor);
            // Enabled only while playable. openVideo disables it and onPrepared enables it again.
            controller.setEnabled(isInPlaybackState());
        }
    }

    /**
     * Drops the current stream and its retry state, ready for setVideoUri.
     */
    public void resetPlayer() {
        // Removed first so a pending retry cannot reopen the stream being dropped. uri itself is
        // kept.
        handler.removeCallbacks(retryTask);
        // true also clears targetState, so nothing plays until it is asked for again.
        release(true);
        // The only place retryCount returns to 0.
        retryCount = 0;
        isRetrying = false;
        resumeFromPosition = false;
        videoWidth = 0;
        videoHeight = 0;
        bufferPercentage = 0;
        subtitleView.setText("");
        setStatus("");
    }

    /**
     * Opens uri and starts at position (ms) unless the type is "live". fullScreen picks the stored
     * aspect mode (true) or fit-in-view (false).
     */
    public void setVideoUri(Uri uri, boolean fullScreen, long position, String type) {
        this.uri = uri;
        // A null type counts as "movie".
        this.type = type != null ? type : "movie";
        this.fullScreen = fullScreen;
        // Only the exact string "live" marks a live stream.
        this.isLive = "live".equals(this.type);
        this.showSeekBar = !isLive;
        // Negative positions become 0, and live streams always start without a seek.
        this.startPosition = isLive ? 0L : Math.max(0L, position);
        // Only ever set here. A later call at 0 leaves it unchanged until resetPlayer clears it.
        if (startPosition > 0L) {
            resumeFromPosition = true;
        }
        openVideo();
        requestLayout();
        // A new stream may need a different size, so layout and drawing are asked for again.
        invalidate();
    }

    /** With true, the seek bar shows the position given to setCurrentPositionSeekbar before playback. */
    public void setProgress(boolean showSavedProgress) {
        this.showSavedProgress = showSavedProgress;
    }

    public void setCurrentPositionSeekbar(int position) {
        if (seekBar != null) {
            // With showSavedProgress off the bar shows 0, whatever position is given.
            seekBar.setProgress(showSavedProgress ? position : 0);
        }
    }

    /** With false, a prepared stream waits for start(). */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // Any player left in the background is stopped first, so it does not play over the new
        // stream.
        stopBackgroundPlay();
        // false keeps targetState, so a play request made before this open survives it.
        release(false);
        try {
            MediaPlayer player = new MediaPlayer();
            mediaPlayer = player;
            // Marks the stream as movie media for the system's audio routing and focus handling.
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build());
            player.setOnPreparedListener(preparedListener);
            player.setOnVideoSizeChangedListener(sizeChangedListener);
            player.setOnCompletionListener(completionListenerInternal);
            player.setOnErrorListener(errorListener);
            player.setOnBufferingUpdateListener(bufferingListener);
            player.setOnTimedTextListener(timedTextListener);
            player.setScreenOnWhilePlaying(true);
            Map<String, String> headers = new HashMap<>();
            String userAgent = UserSession.INSTANCE.getUserAgent();
            if (userAgent != null && !userAgent.isEmpty()) {
                // The header is sent only when a non-empty user agent is set; the same setting
                // feeds PlayerApp's http factory.
                headers.put("User-Agent", userAgent);
            }
            player.setDataSource(getContext(), uri, headers);
            if (surfaceHolder != null) {
                // The surface may not exist yet; surfaceCreated sets the display later.
                player.setDisplay(surfaceHolder);
            }
            // Preparing runs asynchronously, and its result arrives in preparedListener or
            // errorListener.
            player.prepareAsync();
            currentState = STATE_PREPARING;
            // With autoPlay off the target is left as it was, so a start() called earlier still
            // plays once prepared.
            if (autoPlay) {
                targetState = STATE_PLAYING;
            }
            if (mediaController != null) {
                mediaController.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // An open that throws goes through the same retry path as a playback error.
            // currentState is already STATE_ERROR here, so the listener keeps startPosition
            // instead of reading it from the failed player.
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            currentState = STATE_PREPARED;
            // The retry message ends, but retryCount is kept. Only resetPlayer clears it, so
            // failures add up across successful prepares.
            isRetrying = false;
            setStatus("");
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // The first real video size sizes the surface.
            applyAspect();
            if (mediaController != null) {
                mediaController.setEnabled(true);
            }
            if (startPosition > 0L && !isLive) {
                // Capped at Integer.MAX_VALUE because MediaPlayer.seekTo takes milliseconds as an
                // int.
                mp.seekTo((int) Math.min(Integer.MAX_VALUE, startPosition));
            }
            // Cleared so a later reopen seeks only when an error, seekTo, reloadVideo or
            // enterBackground sets it again.
            startPosition = 0L;
            updateSeekBarVisibility();
            if (targetState == STATE_PLAYING) {
                // Plays when autoPlay or an earlier start() set the target.
                start();
            }
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            applyAspect();
        }
    };

    private final MediaPlayer.OnCompletionListener completionListenerInternal = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            currentState = STATE_PLAYBACK_COMPLETED;
            // The target changes too, so the play request is not carried over to a reopen.
            targetState = STATE_PLAYBACK_COMPLETED;
            handler.removeCallbacks(progressTask);
            // Needs both looping and a live type. A live stream without looping reports completion
            // like a movie.
            if (looping && isLive) {
                // A live stream that ends is opened again, as a reconnect.
                openVideo();
                return;
            }
            if (completionListener != null) {
                // A non-live stream, or a live one without looping, hands its end to the screen.
                completionListener.onComplete();
            }
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // The position is kept so that a retry of a movie goes on from where it failed.
            if (mp != null && currentState != STATE_ERROR && !isLive) {
                try {
                    // The position read can throw IllegalStateException in an error state; then
                    // the earlier startPosition stays.
                    startPosition = mp.getCurrentPosition();
                } catch (IllegalStateException ignored) {
                }
            }
            currentState = STATE_ERROR;
            handler.removeCallbacks(progressTask);
            // The first failure posts retry 1 of 5 and shows the retry status. Once the fifth
            // retry has failed, the sixth failure shows the playback error and posts nothing.
            if (retryCount < MAX_RETRIES) {
                retryCount++;
                isRetrying = true;
                setStatus(getContext().getString(R.string.ijk_retrying, retryCount, MAX_RETRIES));
                // Any pending retry is removed before posting, so only one is ever waiting.
                handler.removeCallbacks(retryTask);
                handler.postDelayed(retryTask, RETRY_DELAY_MS);
            } else {
                isRetrying = false;
                targetState = STATE_ERROR;
                setStatus(getContext().getString(R.string.play_back_error));
            }
            // Returning true tells MediaPlayer the error is handled, so it does not also call the
            // completion listener.
            return true;
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    };

    private final MediaPlayer.OnTimedTextListener timedTextListener = new MediaPlayer.OnTimedTextListener() {
        @Override
        public void onTimedText(MediaPlayer mp, TimedText text) {
            // A null timed text clears the subtitle line.
            subtitleView.setText(text != null ? text.getText() : "");
        }
    };

    private void setStatus(String text) {
        if (statusText != null) {
            statusText.setText(text);
            // An empty or null message hides the status view.
            statusText.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private boolean isInPlaybackState() {
        // Idle, preparing and error all count as not playable.
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    private void updateSeekBarVisibility() {
        if (seekBar != null) {
            // The bar shows only for non-live streams while showSeekBar is set.
            seekBar.setVisibility(showSeekBar && !isLive ? View.VISIBLE : View.GONE);
        }
    }

    private void updateProgress() {
        updateSeekBarVisibility();
        // Nothing moves while live, hidden or not yet playable.
        if (seekBar == null || !showSeekBar || isLive || !isInPlaybackState()) {
            return;
        }
        int duration = getDuration();
        // Streams with an unknown or zero duration leave the bar as it was.
        if (duration > 0) {
            seekBar.setMax(duration);
            seekBar.setProgress(getCurrentPosition());
            // Computed as a long so duration times percent cannot overflow an int. For example, 1
            // 000 000 ms at 40 % gives 400 000.
            seekBar.setSecondaryProgress((int) ((long) duration * bufferPercentage / 100));
        }
    }

    @Override
    public void start() {
        // Before prepare only the target is recorded, and onPrepared calls start() again.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Pausing a player that is not playing only changes the target.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        // -1 while not playable; formatTime shows it as zero.
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    /** The position in ms; before the stream is prepared, the position it will start at. */
    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }
        // Before prepare, this returns the position the stream will start at, capped at
        // Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, startPosition);
    }

    @Override
    public void seekTo(int position) {
        // Live streams ignore seeks completely.
        if (isLive) {
            return;
        }
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(position);
            // Cleared so a later prepare does not jump back to an old saved position.
            startPosition = 0L;
        } else {
            // Stored and applied by onPrepared once the stream is ready.
            startPosition = position;
        }
    }

    @Override
    public int getBufferPercentage() {
        // 0 once the player is released, even if an old percent is still stored.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        // Pausing is always offered, live streams included.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return !isLive;
    }

    @Override
    public boolean canSeekForward() {
        return !isLive;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    /**
     * Opens the stream again when the player was released (after stopPlayback or release) and
     * otherwise keeps the running one.
     */
    public void resume() {
        // Only a released player reopens, and not from the error state. After enterBackground this
        // restarts the stream at the saved position and stops the background player through
        // openVideo.
        if (mediaPlayer == null && uri != null && currentState != STATE_ERROR) {
            openVideo();
        }
    }

    /**
     * Reopens the stream, as after a decoder switch: at UserSession's saved seek time when
     * isDecoderChanged is set, else at the current position.
     */
    public void reloadVideo() {
        // Before prepare, getCurrentPosition returns the pending start position, so a reload while
        // preparing keeps that position.
        long position = isDecoderChanged ? UserSession.INSTANCE.getSeekTime() : getCurrentPosition();
        isDecoderChanged = false;
        // A pending retry would open a second time, so it is removed before this reopen.
        handler.removeCallbacks(retryTask);
        // Live streams reopen without a seek.
        startPosition = isLive ? 0L : position;
        openVideo();
    }

    public boolean isBackgroundPlayEnabled() {
        // Reads the user's setting fresh on every call.
        return UserSession.INSTANCE.getEnableBackgroundPlay();
    }

    public void stopPlayback() {
        handler.removeCallbacks(progressTask);
        handler.removeCallbacks(retryTask);
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException in states where it is not allowed; release
                // still follows.
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentState = STATE_IDLE;
        // Both states go idle, but uri is kept, so resume can reopen the stream.
        targetState = STATE_IDLE;
    }

    /**
     * Releases the player; clearTargetState also forgets that playback was wanted.
     */
    public void release(boolean clearTargetState) {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            // reset runs before release, so a player that is still preparing is stopped cleanly.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentState = STATE_IDLE;
        if (clearTargetState) {
            // Kept with false, so openVideo can replace a player without losing a play request.
            targetState = STATE_IDLE;
        }
    }

    /**
     * Lets the running player go on without this view (sound only), as the example's
     * MediaPlayerService does.
     */
    public void enterBackground() {
        handler.removeCallbacks(progressTask);
        handler.removeCallbacks(retryTask);
        if (mediaPlayer != null) {
            // The position is saved so that resume, which reopens through openVideo, continues
            // from it; live streams save none.
            if (!isLive && isInPlaybackState()) {
                startPosition = mediaPlayer.getCurrentPosition();
            }
            // Only one background player is kept, so any older one is stopped first.
            stopBackgroundPlay();
            // The player keeps only its sound, with no surface attached.
            mediaPlayer.setDisplay(null);
            backgroundPlayer = mediaPlayer;
            mediaPlayer = null;
        }
        // targetState is left unchanged; the reopen in resume restores playback.
        currentState = STATE_IDLE;
    }

    public void stopBackgroundPlay() {
        MediaPlayer player = backgroundPlayer;
        // The field is cleared before stopping, so the player is never reachable after release.
        backgroundPlayer = null;
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            // Released after a stop attempt that may fail in some states.
            player.release();
        }
    }

    /** Steps to the next aspect mode, stores it and names it in a toast. */
    public void toggleAspectRatio() {
        // Cycles through the six modes and wraps from 5 back to 0.
        aspectMode = (aspectMode + 1) % ASPECT_NAMES.length;
        UserSession.INSTANCE.setAspectRatioIjk(aspectMode);
        // Set to true because a chosen mode applies only in full screen; fit-in-view is used
        // otherwise.
        fullScreen = true;
        applyAspect();
        Toast.makeText(getContext(), ASPECT_NAMES[aspectMode], Toast.LENGTH_SHORT).show();
    }

    public void applyFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        applyAspect();
    }

    public Boolean getFullScreenValue() {
        return fullScreen;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the surface's layout params change after the current layout pass instead of
        // during it.
        post(new Runnable() {
            @Override
            public void run() {
                applyAspect();
            }
        });
    }

    /** Sizes the surface inside this view for the aspect mode and the video size. */
    private void applyAspect() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Outside full screen the stored mode is ignored and the video fits inside the view.
        int mode = fullScreen ? aspectMode : AR_ASPECT_FIT_PARENT;
        LayoutParams params = (LayoutParams) surfaceView.getLayoutParams();
        int width = LayoutParams.MATCH_PARENT;
        int height = LayoutParams.MATCH_PARENT;
        // An unknown view or video size, or match-parent, leaves the surface filling the view,
        // stretched.
        if (viewWidth > 0 && viewHeight > 0 && videoWidth > 0 && videoHeight > 0 && mode != AR_MATCH_PARENT) {
            float videoRatio;
            if (mode == AR_16_9_FIT_PARENT) {
                videoRatio = 16f / 9f;
            } else if (mode == AR_4_3_FIT_PARENT) {
                videoRatio = 4f / 3f;
            } else {
                // The other modes use the video's own ratio, for example 1920 by 1080 gives 1.78.
                videoRatio = (float) videoWidth / videoHeight;
            }
            float viewRatio = (float) viewWidth / viewHeight;
            if (mode == AR_ASPECT_WRAP_CONTENT) {
                // Each side is capped on its own. A 1920 by 1080 video in a 1280 by 720 view
                // becomes 1280 by 720; a 640 by 360 video stays 640 by 360.
                width = Math.min(videoWidth, viewWidth);
                height = Math.min(videoHeight, viewHeight);
            } else if ((mode == AR_ASPECT_FILL_PARENT) == (videoRatio > viewRatio)) {
                // Fill crops to the view's height when the video is wider; fit does so otherwise.
                height = viewHeight;
                // Fill with a 16:9 video in a 1024 by 768 view (ratio 1.33): the heights match at
                // 768 and the width is 1365, wider than the view.
                width = Math.round(viewHeight * videoRatio);
            } else {
                width = viewWidth;
                // Fit with the same 16:9 video in the 1024 by 768 view: the width is 1024 and the
                // height round(1024 / 1.78) = 576, leaving bars above and below.
                height = Math.round(viewWidth / videoRatio);
            }
        }
        // Only a changed size is applied, so repeated calls do not trigger needless layouts.
        if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            // Centred, so a surface larger than the view overflows by the same amount on both
            // sides.
            params.gravity = Gravity.CENTER;
            surfaceView.setLayoutParams(params);
        }
    }

    /** Shows what is playing: player, decoder setting, resolution, duration and position. */
    public void showMediaInfo() {
        // The dialog prefers the activity given to initPlayer and falls back to the view's own
        // context.
        Context context = activity != null ? activity : getContext();
        // Shows the stored decoder setting, whatever engine is actually playing.
        String decoder = context.getString(UserSession.INSTANCE.getDecoder()
                ? R.string.ijk_info_decoder_hw : R.string.ijk_info_decoder_sw);
        StringBuilder info = new StringBuilder()
                .append(context.getString(R.string.ijk_info_player)).append(": AndroidMediaPlayer\n")
                .append(context.getString(R.string.ijk_info_decoder)).append(": ").append(decoder).append('\n')
                .append(context.getString(R.string.ijk_info_resolution)).append(": ")
                .append(videoWidth).append(" x ").append(videoHeight).append('\n');
        // Live streams show a live label instead of a duration and position.
        if (isLive) {
            info.append(context.getString(R.string.ijk_info_duration)).append(": ")
                    .append(context.getString(R.string.ijk_info_live));
        } else {
            info.append(context.getString(R.string.ijk_info_duration)).append(": ")
                    .append(formatTime(getDuration())).append('\n')
                    .append(context.getString(R.string.ijk_info_position)).append(": ")
                    .append(formatTime(getCurrentPosition()));
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.ijk_media_info)
                .setMessage(info.toString())
                .setPositiveButton(R.string.ijk_info_close, null)
                .show();
    }

    private static String formatTime(long ms) {
        // Milliseconds become whole seconds, and a negative value such as -1 before prepare shows
        // as 0.
        return RecordingManager.INSTANCE.formatDuration(Math.max(0, ms) / 1000);
    }

    /** The stream's tracks, for the track chooser; empty before the stream is prepared. */
    public MediaPlayer.TrackInfo[] getTrackInfo() {
        // Empty until prepared, so the track chooser shows nothing.
        if (!isInPlaybackState()) {
            return new MediaPlayer.TrackInfo[0];
        }
        try {
            return mediaPlayer.getTrackInfo();
        } catch (RuntimeException e) {
            // A runtime failure from MediaPlayer gives an empty list instead of an exception.
            return new MediaPlayer.TrackInfo[0];
        }
    }

    public void selectTrack(int index) {
        // Ignored unless playable, and a failed selection is only printed.
        if (isInPlaybackState()) {
            try {
                mediaPlayer.selectTrack(index);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the scheduled tasks are cancelled. The player itself stays open until the screen
        // stops or releases it.
        handler.removeCallbacks(progressTask);
        handler.removeCallbacks(retryTask);
        super.onDetachedFromWindow();
    }
}

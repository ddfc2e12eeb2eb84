/*
 * Plays live channels in an IJKPlayerVOD view and drives it from on-screen controls and TV remote
 * keys. onCreate creates main-looper handlers, attaches the controller and loads the native ijk
 * libraries, then calls loadIntentData, which fills streamList from StreamDatabaseHelper and hands
 * a stream id to playStream. Every channel change runs releasePlayer first, then moves
 * currentIndex and calls playCurrentIndex, which restarts the player through startPlayback and
 * refreshes the programme guide through loadEpg. The arrow, number-entry and channel-menu paths
 * all share streamList, currentIndex and currentStream, and the control bar hides itself 7 seconds
 * after it is shown.
 */
package com.zenvizo.xtreamproiptv.player.myplayer.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.callbacks.CompletionListener;
import com.zenvizo.xtreamproiptv.callbacks.DialogListener;
import com.zenvizo.xtreamproiptv.callbacks.SelectionListener;
import com.zenvizo.xtreamproiptv.callbacks.StreamActionListener;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.ParentalControlDb;
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.fragments.LiveCategoryDialogFragment;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.EpgEntry;
import com.zenvizo.xtreamproiptv.models.EpgResponse;
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.PlayerSettingsDialog;
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.IJKPlayerVOD;
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.PlayerController;
import com.zenvizo.xtreamproiptv.utils.AppSettings;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.DateUtilsKt;
import com.zenvizo.xtreamproiptv.utils.DialogHelper;
import com.zenvizo.xtreamproiptv.utils.EpgListBuilder;
import com.zenvizo.xtreamproiptv.utils.M3uUtils;
import com.zenvizo.xtreamproiptv.utils.PlayerUtils;
import com.zenvizo.xtreamproiptv.utils.PlaylistDialogs;
import com.zenvizo.xtreamproiptv.utils.StoragePermissionHelper;
import com.zenvizo.xtreamproiptv.utils.ToastUtils;
import com.zenvizo.xtreamproiptv.utils.XtreamApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public final class IJKLivePlayerActivity extends AppCompatActivity implements View.OnClickListener, CompletionListener {
    @NotNull
    public static final Companion Companion = new Companion();
    private IJKPlayerVOD player;
    private PlayerController mediaController;
    /**
     * Pending seek offset in milliseconds. Rapid rewind and fast-forward presses add to it, it is
     * applied one second after the last press, and it is reset to 0 once applied.
     */
    private int seekOffsetMs;
    /**
     * Full-screen value copied from the player in startPlayback and passed back to it by
     * refreshPlayerView on resume.
     */
    private boolean fullScreen = true;
    /**
     * Set to true by the next and previous channel buttons.
     */
    private boolean channelChanged;
    /**
     * Channels that next and previous wrap around. loadIntentData, the channel menu and
     * onStreamListChanged replace it, and zapToChannel clears and refills it in place.
     */
    private ArrayList<StreamDataModel> streamList;
    private StreamDataModel currentStream;
    private CategoryModel currentCategory;
    /**
     * Position of currentStream in streamList for non-series types, or in episodes for series
     * outside the m3u login. findStreamIndex sets it, and the next/previous helpers move it with
     * wraparound.
     */
    private int currentIndex;
    /**
     * Overwritten from the intent's type extra in loadIntentData before anything plays. The series
     * branches of playStream and findStreamIndex test it.
     */
    private String streamType = "movie";
    /**
     * Read only by the series branches of playStream and findStreamIndex, when the login type is
     * not the m3u one.
     */
    private List<EpisodeSeasonModel> episodes;
    /**
     * Last channel menu shown. toggleChannelMenu checks it so that an open menu is dismissed
     * instead of a second one being opened.
     */
    private LiveCategoryDialogFragment channelMenuFragment;
    /**
     * View lookups memoized by findCachedView, keyed by view id.
     */
    private HashMap viewCache;

    /**
     * Digits typed on the remote. onKeyUp appends to it, and scheduleChannelZap clears it two
     * seconds after the lookup.
     */
    private StringBuilder zappingNumber = new StringBuilder();
    private TextView displayText;

    private List<EpgEntry> epgPrograms = new ArrayList<>();
    /**
     * Runs the delayed channel-number lookup. Each new digit cancels and reposts it, and onDestroy
     * cancels any pending lookup.
     */
    private Handler numberEntryHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled from string resources in onCreate. It is shown in the zap overlay when a locked
     * channel's password dialog is dismissed or when no channel matches.
     */
    private String channelLockedMessage = "";
    private String noChannelMessage = "";
    private SeekBar seekBar;
    /**
     * These handlers are created on the main looper in onCreate. releasePlayer clears the pending
     * callbacks of all of them before the player is stopped.
     */
    private Handler seekHandler;
    private Handler switchHandler;
    private Handler hideControlsHandler;
    private Handler overlayHandler;
    private Handler infoHandler;
    private Handler zapHandler;
    private Handler delayedZapHandler;

    /**
     * Registers this activity as click listener for each control, then switches the bar to its
     * live layout: rewind, fast-forward and the VOD row are hidden, while the recording button and
     * the live row are shown. onCreate calls this before loadIntentData, so the bar is ready
     * before the first channel starts.
     */
    private final void initClickListeners() {
        ImageView nextButton = (AppCompatImageView) this.findCachedView(ViewIds.nextButton);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageView previousButton = (AppCompatImageView) this.findCachedView(ViewIds.previousButton);
        if (previousButton != null) {
            previousButton.setOnClickListener(this);
        }

        ImageView playButton = (AppCompatImageView) this.findCachedView(ViewIds.exo_play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        ImageView imageButton = (AppCompatImageView) this.findCachedView(ViewIds.pauseButton);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (AppCompatImageView) this.findCachedView(ViewIds.aspectRatioButton);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (AppCompatImageView) this.findCachedView(ViewIds.settingsButton);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (AppCompatImageView) this.findCachedView(ViewIds.extraControlButton);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (AppCompatImageView) this.findCachedView(ViewIds.exo_info);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (AppCompatImageView) this.findCachedView(ViewIds.overlayControlButton);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (AppCompatImageView) this.findCachedView(ViewIds.fastForwardButton);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (AppCompatImageView) this.findCachedView(ViewIds.rewindButton);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        TextView textButton = (TextView) this.findCachedView(ViewIds.decoderHwButton);
        if (textButton != null) {
            textButton.setOnClickListener(this);
        }

        textButton = (TextView) this.findCachedView(ViewIds.decoderSwButton);
        if (textButton != null) {
            textButton.setOnClickListener(this);
        }

        imageButton = (AppCompatImageView) this.findCachedView(ViewIds.optionButton);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        textButton = (TextView) this.findCachedView(ViewIds.recordingButton);
        if (textButton != null) {
            textButton.setOnClickListener(this);
        }

        imageButton = (AppCompatImageView) this.findCachedView(ViewIds.channelMenuButton);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (AppCompatImageView) this.findCachedView(ViewIds.channelMenuButton);
        if (imageButton != null) {
            imageButton.setVisibility(View.VISIBLE);
        }

        textButton = (TextView) this.findCachedView(ViewIds.epgButton);
        if (textButton != null) {
            textButton.setOnClickListener(this);
        }

        // Seeking controls are not used for live streams
        imageButton = (AppCompatImageView) this.findCachedView(ViewIds.rewindButton);
        if (imageButton != null) {
            imageButton.setVisibility(View.GONE);
        }

        imageButton = (AppCompatImageView) this.findCachedView(ViewIds.fastForwardButton);
        if (imageButton != null) {
            imageButton.setVisibility(View.GONE);
        }

        LinearLayout layout = (LinearLayout) this.findCachedView(ViewIds.vodControlsLayout);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }

        textButton = (TextView) this.findCachedView(ViewIds.recordingButton);
        if (textButton != null) {
            textButton.setVisibility(View.VISIBLE);
        }

        layout = (LinearLayout) this.findCachedView(ViewIds.liveControlsLayout);
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
        }

        // Only one decoder button is visible at a time: the hardware one while UserSession's
        // decoder flag is true, the software one otherwise. Clicking the visible one flips the
        // flag and swaps the buttons in onClick.
        if (UserSession.INSTANCE.getDecoder()) {
            textButton = (TextView) this.findCachedView(ViewIds.decoderHwButton);
            textButton.setVisibility(View.VISIBLE);
            textButton = (TextView) this.findCachedView(ViewIds.decoderSwButton);
            textButton.setVisibility(View.GONE);
        } else {
            textButton = (TextView) this.findCachedView(ViewIds.decoderHwButton);
            textButton.setVisibility(View.GONE);
            textButton = (TextView) this.findCachedView(ViewIds.decoderSwButton);
            textButton.setVisibility(View.VISIBLE);
        }

        // The clock is set once here and again each time showControls runs.
        this.updateClock();
    }

    /**
     * If the saved menu is attached and not already being removed, this press closes it. A null,
     * detached or removing fragment instead leads to a fresh menu from showChannelMenu. Both the
     * menu button and the MENU key come here.
     */
    private final void toggleChannelMenu() {
        Fragment fragment = channelMenuFragment;
        if (fragment != null) {
            if (fragment.isAdded()) {
                fragment = channelMenuFragment;
                if (!fragment.isRemoving()) {
                    DialogFragment dialog = channelMenuFragment;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return;
                }
            }
        }
        this.showChannelMenu();
    }

    private final void configureWindow() {
    }

    /**
     * Sums 10-second steps into seekOffsetMs and applies them one second after the last press,
     * relative to the position at that moment. Example: two fast-forward presses show "+20s" and
     * then seek to position plus 20000. Three rewinds at position 15000 show "-30s", and since
     * 15000 - 30000 is not above 0, the player seeks to 0. Presses while paused or without a
     * player are ignored.
     */
    @SuppressLint({"SetTextI18n"})
    private final void seek(boolean rewind) {
        IJKPlayerVOD ijk = this.player;
        if (ijk != null) {
            if (ijk.isPlaying()) {
                Handler handler = this.seekHandler;
                if (handler != null) {
                    // Cancelling the pending seek merges rapid presses into one seek, because each
                    // press restarts the one-second wait.
                    handler.removeCallbacksAndMessages(null);
                }

                this.seekOffsetMs = rewind ? this.seekOffsetMs - 10000 : this.seekOffsetMs + 10000;
                // Only positive offsets get a "+" prefix. Negative values already carry their
                // minus sign, and a net zero shows "0s".
                if (this.seekOffsetMs > 0) {
                    String offsetText = "+" + this.seekOffsetMs / 1000 + "s";
                    TextView offsetView = (TextView) this.findCachedView(ViewIds.seekOffsetText);
                    if (offsetView != null) {
                        offsetView.setText(offsetText);
                    }
                } else {
                    TextView offsetView = (TextView) this.findCachedView(ViewIds.seekOffsetText);
                    if (offsetView != null) {
                        offsetView.setText(String.valueOf(this.seekOffsetMs / 1000) + "s");
                    }
                }

                LinearLayout offsetLayout = (LinearLayout) this.findCachedView(ViewIds.seekOffsetLayout);
                if (offsetLayout != null) {
                    offsetLayout.setVisibility(View.VISIBLE);
                }

                handler = this.seekHandler;
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            // The sum is checked against the position at run time, so playback
                            // that moved during the wait is counted. A result of 0 or below clamps
                            // to the start.
                            if (player != null && player.getCurrentPosition() + seekOffsetMs > 0) {
                                IJKPlayerVOD target = player;
                                if (target != null) {
                                    int pos = player.getCurrentPosition() + seekOffsetMs;
                                    target.seekTo(pos);
                                }
                            } else {
                                IJKPlayerVOD target = player;
                                if (target != null) {
                                    target.seekTo(0);
                                }
                            }
                            // The applied offset is cleared, so a later press starts a new total.
                            seekOffsetMs = 0;

                            // Hides the offset indicator and zeroes the offset 3 seconds after the
                            // seek; a later seek cancels that reset and starts its own.
                            Handler hideHandler = delayedZapHandler;
                            if (hideHandler != null) {
                                hideHandler.removeCallbacksAndMessages(null);
                            }

                            hideHandler = delayedZapHandler;
                            if (hideHandler != null) {
                                hideHandler.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        seekOffsetMs = 0;
                                        LinearLayout layout = (LinearLayout) findCachedView(ViewIds.seekOffsetLayout);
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
        }
    }

    /**
     * Shows the digits typed so far and restarts a 3-second wait; the number is looked up only
     * when no further digit arrives. Example: pressing 1 then 2 within three seconds looks up "12"
     * three seconds after the 2.
     */
    private final void scheduleChannelZap() {
        LinearLayout zappingLayout = (LinearLayout) this.findCachedView(ViewIds.zappingLayout);
        if (zappingLayout != null) {
            zappingLayout.setVisibility(View.VISIBLE);
        }

        // Cancelling here drops the lookup posted for the shorter prefix, so "1" is never searched
        // on its own.
        this.numberEntryHandler.removeCallbacksAndMessages(null);
        TextView zappingText = (TextView) this.findCachedView(ViewIds.zappingText);
        if (zappingText != null) {
            zappingText.setText(this.zappingNumber);
        }

        // Look up the typed channel number once the user stops entering digits
        this.numberEntryHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                StreamDatabaseHelper database = new StreamDatabaseHelper(IJKLivePlayerActivity.this);
                String number = zappingNumber.toString();
                // A channel counts as found only if it has a non-empty category id, since
                // zapToChannel reloads the list by that category.
                final StreamDataModel channel = database.getStreamByChannelNumber(number);
                String categoryId = channel != null ? channel.getCategoryId() : null;
                // The labelled block lets each successful path break out before the no-channel
                // message. That message is reached only when no usable channel was found.
                found: {
                    if (categoryId != null) {
                        CharSequence category = channel.getCategoryId();
                        if (category != null && category.length() != 0) {
                            // For a category listed in ParentalControlDb that has a stored
                            // password, the password dialog decides: its onShow callback zaps and
                            // its onDismiss shows the locked message. A locked category with no
                            // stored password is zapped to directly.
                            if (new ParentalControlDb(IJKLivePlayerActivity.this).hasCategory(channel.getStreamType(), channel.getCategoryId(), false)) {
                                String password = new ParentalControlDb(IJKLivePlayerActivity.this).getPassword("");
                                if (password != null && password.length() != 0) {
                                    DialogHelper.showParentalPasswordDialog(IJKLivePlayerActivity.this, password, new DialogListener() {
                                        @Override
                                        public void onShow() {
                                            zapToChannel(channel);
                                        }

                                        @Override
                                        public void onDismiss() {
                                            TextView textView = (TextView) findCachedView(ViewIds.zappingText);
                                            if (textView != null) {
                                                textView.setText(channelLockedMessage);
                                            }
                                            LinearLayout linearLayout = (LinearLayout) findCachedView(ViewIds.zappingLayout);
                                            if (linearLayout != null) {
                                                linearLayout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                                    break found;
                                }
                            }
                            zapToChannel(channel);
                            break found;
                        }
                    }

                    TextView textView = (TextView) findCachedView(ViewIds.zappingText);
                    if (textView != null) {
                        textView.setText(noChannelMessage);
                    }
                    LinearLayout linearLayout = (LinearLayout) findCachedView(ViewIds.zappingLayout);
                    if (linearLayout != null) {
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                }

                // The reset is posted on a new main-looper handler two seconds after the lookup.
                // It therefore also runs while a password dialog is still open, and cancelling
                // numberEntryHandler does not remove it.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        zappingNumber.setLength(0);

                        TextView textView = (TextView) findCachedView(ViewIds.zappingText);
                        if (textView != null) {
                            textView.setText("");
                        }
                        LinearLayout linearLayout = (LinearLayout) findCachedView(ViewIds.zappingLayout);
                        if (linearLayout != null) {
                            linearLayout.setVisibility(View.GONE);
                        }
                    }
                }, 2000L);
            }
        }, 3000L);
    }

    /**
     * Decides the channel list and the first stream from the intent. With a model extra, the list
     * is queried by the model's category, or by "-3" when the intent passes exactly that, together
     * with streamType. If the query returns nothing, the list falls back to a one-item list
     * holding the model, and a model that is not playable leaves the screen without playback.
     * Without a model, every stream of the type is loaded and the first one plays. Any exception
     * closes the activity.
     */
    private final void loadIntentData() {
        try {
            Intent intent = this.getIntent();
            String type;
            // A missing intent or type extra defaults to "live".
            if (intent == null || (type = intent.getStringExtra("type")) == null) {
                type = "live";
            }

            // A channel opened from a playlist plays in its live category, as on the ExoPlayer screen.
            streamType = "playlist".equals(type) ? "live" : type;
            intent = this.getIntent();
            StreamDataModel model;
            if (intent != null) {
                model = (StreamDataModel) intent.getParcelableExtra("model");
            } else {
                model = null;
            }

            currentStream = model;
            String streamId;
            if (model != null) {
                currentCategory = new CategoryModel();
                Intent categoryIntent = this.getIntent();
                String categoryId;
                if (categoryIntent != null) {
                    categoryId = categoryIntent.getStringExtra("category_id");
                } else {
                    categoryId = null;
                }

                // The intent's category id is used only when it equals "-3". Any other value,
                // including null, is replaced by the model's own category id.
                if (categoryId != null && categoryId.equals("-3")) {
                    CategoryModel category = currentCategory;
                    if (category != null) {
                        category.setCategoryId(categoryId);
                    }
                } else {
                    CategoryModel category = currentCategory;
                    if (category != null) {
                        StreamDataModel stream = currentStream;
                        category.setCategoryId(stream != null ? stream.getCategoryId() : null);
                    }
                }

                streamList = new ArrayList<>();
                StreamDatabaseHelper database = new StreamDatabaseHelper(this);
                CategoryModel category = currentCategory;
                ArrayList<StreamDataModel> streams = database.getStreamsByPlaylist(category != null ? category.getCategoryId() : null, streamType, "live");
                streamList = streams;
                // An empty or null query result still leaves a list holding the intent's model, so
                // next and previous wrap on that single channel.
                if (streams == null || streams.isEmpty()) {
                    ArrayList<StreamDataModel> single = new ArrayList<>();
                    streamList = single;
                    if (single != null) {
                        single.add(model);
                    }
                }

                // Returning here keeps the list but starts nothing, and the title and logo stay
                // unset.
                if (!model.isPlayable()) {
                    return;
                }

                streamId = model.getStreamId();
            } else {
                AppSettings.INSTANCE.setDebugMode(true);
                streamList = new ArrayList<>();
                ArrayList<StreamDataModel> streams = new StreamDatabaseHelper(this).getStreamsByPlaylist("all", streamType, "live");
                streamList = streams;
                // With no streams at all, nothing plays and the screen stays open.
                if (streams == null || streams.isEmpty()) {
                    return;
                }

                streamId = streamList.get(0).getStreamId();
            }

            // playStream searches streamList for this id, so the intent's channel plays at its own
            // position in the category list.
            playStream(streamId);
        } catch (Exception e) {
            e.printStackTrace();
            this.finish();
        }
    }

    /**
     * Advances currentIndex with wraparound: with 5 channels, index 4 goes to 0 and index 2 goes
     * to 3. A null or empty list leaves the index unchanged.
     */
    private final void selectNextIndex() {
        if (streamList != null && !streamList.isEmpty()) {
            if (currentIndex == streamList.size() - 1) {
                currentIndex = 0;
                return;
            }

            ++currentIndex;
        }
    }

    /**
     * Resets the guide area: hides the guide button, zeroes the progress bar, and blanks and hides
     * both the now and next rows. It runs in onCreate, before next/previous switches, and whenever
     * the EPG comes back empty.
     */
    private final void clearEpgInfo() {
        TextView epgButton = (TextView) this.findCachedView(ViewIds.epgButton);
        if (epgButton != null) {
            epgButton.setVisibility(View.GONE);
        }

        ProgressBar progressBar = (ProgressBar) this.findCachedView(ViewIds.epgProgress);
        if (progressBar != null) {
            progressBar.setProgress(0);
        }

        TextView textView = (TextView) this.findCachedView(ViewIds.nowTitleText);
        if (textView != null) {
            textView.setText("");
        }

        textView = (TextView) this.findCachedView(ViewIds.nextTitleText);
        if (textView != null) {
            textView.setText("");
        }

        textView = (TextView) this.findCachedView(ViewIds.nowTimeText);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }

        textView = (TextView) this.findCachedView(ViewIds.nowTitleText);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }

        textView = (TextView) this.findCachedView(ViewIds.nextTimeText);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }

        textView = (TextView) this.findCachedView(ViewIds.nextTitleText);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Plays streamList[currentIndex]. It sets currentStream, the "number-name" title, the logo and
     * the URL from PlayerUtils, then loads the guide. Example: num 12 and name "News" give
     * "12-News", and a null name gives "12-". A stream that is not playable still updates the
     * title and logo, but the player is not restarted.
     */
    private final void playCurrentIndex() {
        try {
            if (streamList != null && !streamList.isEmpty()) {
                currentStream = streamList.get(currentIndex);
                StringBuilder title = new StringBuilder().append(currentStream.getNum()).append('-');
                String name = currentStream.getName();
                // setChannelTitle also calls loadEpg, in addition to the call at the end of this
                // method.
                setChannelTitle(title.append(name == null ? "" : name).toString());
                StreamDataModel stream = currentStream;
                loadChannelLogo(stream != null ? stream.getStreamIcon() : null);
                String url = PlayerUtils.getStreamUrl(currentStream);
                if (currentStream.isPlayable()) {
                    startPlayback(url);
                }

                loadEpg();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves focus to the button that acts next: pause while the player reports playing, play
     * otherwise, including when there is no player. Making the button focusable first lets
     * requestFocus take effect for remote navigation.
     */
    private final void focusPlayPauseButton() {
        IJKPlayerVOD ijk = this.player;
        ImageView button;
        if (ijk != null) {
            if (ijk.isPlaying()) {
                button = (AppCompatImageView) this.findCachedView(ViewIds.pauseButton);
                if (button != null) {
                    button.setFocusable(true);
                }

                button = (AppCompatImageView) this.findCachedView(ViewIds.pauseButton);
                if (button != null) {
                    button.requestFocus();
                }

                return;
            }
        }

        button = (AppCompatImageView) this.findCachedView(ViewIds.exo_play);
        if (button != null) {
            button.setFocusable(true);
        }

        button = (AppCompatImageView) this.findCachedView(ViewIds.exo_play);
        if (button != null) {
            button.requestFocus();
        }
    }

    /**
     * Chooses which list the id is looked up in. streamList is used for every type except series,
     * and for series under the "xtream code m3u" login; episodes is used for other series. If the
     * chosen list is null or empty it calls onBackPressed, which only hides the controls when they
     * are visible and otherwise closes the screen.
     */
    private final void playStream(String streamId) {
        if (!streamType.equals("series")) {
            if (streamList != null && !streamList.isEmpty()) {
                currentIndex = findStreamIndex(streamId);
                playCurrentIndex();
                return;
            }
        } else if ("xtream code m3u".equals(UserSession.INSTANCE.getLoginType())) {
            if (streamList != null && !streamList.isEmpty()) {
                currentIndex = findStreamIndex(streamId);
                playCurrentIndex();
                return;
            }
        } else {
            if (episodes != null && !episodes.isEmpty()) {
                currentIndex = findStreamIndex(streamId);
                playCurrentIndex();
                return;
            }
        }

        this.onBackPressed();
    }

    /**
     * Restarts the player on a new URL in "live" mode from position 0, keeping the player's
     * current full-screen value. resetPlayer runs before setVideoUri. The retry fields are zeroed
     * before start, so a new channel begins with a retry count of 0.
     */
    private final void startPlayback(String url) {
        IJKPlayerVOD ijk = this.player;
        if (ijk != null) {
            // The player's own full-screen value is copied into fullScreen, so refreshPlayerView
            // restores the same mode after a pause.
            Boolean fullScreenValue = ijk.getFullScreenValue();
            boolean isFullScreen;
            if (fullScreenValue) {
                isFullScreen = ijk.getFullScreenValue();
            } else {
                isFullScreen = false;
            }

            fullScreen = isFullScreen;
            this.configureWindow();
            ijk.resetPlayer();
            ijk.setVideoUri(Uri.parse(url), fullScreen, 0L, "live");
            ijk.looping = true;
            ijk.mirrored = true;
            ijk.cleanupPending = false;
            ijk.retryCount = 0;
            ijk.isRetrying = false;
            ijk.start();
        }
    }

    /**
     * Shows play and hides pause after a pause; showPauseButton does the reverse, so either call
     * leaves only one of the two visible.
     */
    private final void showPlayButton() {
        ImageView button = (AppCompatImageView) this.findCachedView(ViewIds.pauseButton);
        if (button != null) {
            button.setVisibility(View.GONE);
        }

        button = (AppCompatImageView) this.findCachedView(ViewIds.exo_play);
        if (button != null) {
            button.setVisibility(View.VISIBLE);
        }
    }

    private final void showPauseButton() {
        ImageView button = (AppCompatImageView) this.findCachedView(ViewIds.exo_play);
        if (button != null) {
            button.setVisibility(View.GONE);
        }

        button = (AppCompatImageView) this.findCachedView(ViewIds.pauseButton);
        if (button != null) {
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Steps currentIndex back with wraparound: with 5 channels, index 0 goes to 4 and index 3 goes
     * to 2. A null or empty list leaves it unchanged.
     */
    private final void selectPreviousIndex() {
        if (streamList != null && !streamList.isEmpty()) {
            if (currentIndex == 0) {
                currentIndex = streamList.size() - 1;
                return;
            }

            currentIndex = currentIndex - 1;
        }
    }

    /**
     * Cancels any pending hide before scheduling a new one, so the bar hides 7 seconds after the
     * latest key rather than after the first.
     */
    private final void restartHideControlsTimer() {
        this.cancelHideControls();
        this.scheduleHideControls();
    }

    /**
     * Stops the current channel before a switch or on destroy. It clears every handler except
     * numberEntryHandler, records the channel as recently watched, and then stops and releases the
     * player unless background play is on. The view itself is kept and reused by the next
     * startPlayback. Exceptions are logged and swallowed, so callers carry on with the switch.
     */
    private final void releasePlayer() {
        Handler handler = switchHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        handler = hideControlsHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        handler = overlayHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        handler = infoHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        handler = zapHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        handler = seekHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        handler = delayedZapHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        try {
            IJKPlayerVOD ijk = player;
            if (ijk != null) {
                // Remember the channel in the recently watched list
                if (ijk.getCurrentPosition() > 20) {
                    AppSettings.INSTANCE.setSeriesEnabled(true);
                    RecentWatchDatabase recentDb = new RecentWatchDatabase(this);
                    StreamDataModel stream = currentStream;
                    String streamId = stream != null ? stream.getStreamId() : null;
                    stream = currentStream;
                    // The entry is written only when the reported position is above 20. An
                    // existing entry is deleted and inserted again, so it is rewritten from the
                    // current model. Existence is checked with the stream's own type, while delete
                    // and insert always use "live".
                    if (!recentDb.existsRecentWatch(streamId, stream != null ? stream.getStreamType() : null)) {
                        StreamDataModel model = currentStream;
                        if (model != null) {
                            new RecentWatchDatabase(this).insertRecentWatch(model, "live");
                        }
                    } else {
                        StreamDataModel model = currentStream;
                        if (model != null) {
                            new RecentWatchDatabase(this).deleteRecentWatch(model.getStreamId(), "live");
                            new RecentWatchDatabase(this).insertRecentWatch(model, "live");
                        }
                    }
                }

                if (!ijk.isBackgroundPlayEnabled()) {
                    ijk.stopPlayback();
                    ijk.release(true);
                    ijk.stopBackgroundPlay();
                } else {
                    ijk.enterBackground();
                }

                // Ends the native profiling begun with native_profileBegin in onCreate. It runs on
                // every release, including each channel switch.
                IjkMediaPlayer.native_profileEnd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts hideControls 7 seconds ahead without cancelling earlier posts. Callers that want a
     * single pending hide cancel first, as showControlsWithTimeout and restartHideControlsTimer
     * do.
     */
    private final void scheduleHideControls() {
        Handler handler = this.hideControlsHandler;
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    hideControls();
                }
            }, 7000L);
        }
    }

    /**
     * Loads the logo with Glide, using the app logo as placeholder and on error. A null or empty
     * URL, or a missing logo view, falls through to setting the app logo directly.
     */
    private final void loadChannelLogo(String url) {
        if (url != null && url.length() != 0) {
            if ((ImageView) this.findCachedView(ViewIds.channelLogo) != null) {
                RequestBuilder request = (RequestBuilder) ((RequestBuilder) Glide.with(this).load(url)
                        .placeholder(R.drawable.ic_app_logo))
                        .error(R.drawable.ic_app_logo);
                ImageView logo = (ImageView) this.findCachedView(ViewIds.channelLogo);
                request.into(logo);
                return;
            }
        }

        ImageView logo = (ImageView) this.findCachedView(ViewIds.channelLogo);
        if (logo != null) {
            logo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_app_logo));
        }
    }

    private final void updateClock() {
        TextView clock = (TextView) this.findCachedView(ViewIds.clockText);
        if (clock != null) {
            clock.setText(DateUtilsKt.getCurrentTime());
        }
    }

    /**
     * Fills the next row from a server EPG entry. The title is decoded and prefixed with the
     * "next" string, and the start and end strings are parsed and shown as "start-end". An empty
     * title or empty time hides that part of the row. A null entry changes nothing, and exceptions
     * are only logged.
     */
    private final void showNextProgram(EpgEntry nextProgram) {
        if (nextProgram != null) {
            try {
                String title = nextProgram.getTitle();
                if (title != null && title.length() != 0) {
                    TextView titleView = (TextView) this.findCachedView(ViewIds.nextTitleText);
                    if (titleView != null) {
                        titleView.setVisibility(View.VISIBLE);
                    }

                    // Server titles pass through AppUtils.decodeBase64Text, while titles in
                    // showExternalProgram are shown unchanged.
                    String text = this.getString(R.string.next) + ": " + AppUtils.decodeBase64Text(title);
                    titleView = (TextView) this.findCachedView(ViewIds.nextTitleText);
                    if (titleView != null) {
                        titleView.setText(text);
                    }
                } else {
                    TextView titleView = (TextView) this.findCachedView(ViewIds.nextTitleText);
                    if (titleView != null) {
                        titleView.setText("");
                    }

                    titleView = (TextView) this.findCachedView(ViewIds.nextTitleText);
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                }

                String start = nextProgram.getStart();
                String end = nextProgram.getEnd();
                if (start != null && start.length() != 0 && end != null && end.length() != 0) {
                    long startTime = DateUtilsKt.parseToMillis(start);
                    long endTime = DateUtilsKt.parseToMillis(end);
                    TextView timeView = (TextView) this.findCachedView(ViewIds.nextTimeText);
                    if (timeView != null) {
                        timeView.setVisibility(View.VISIBLE);
                    }

                    String text = DateUtilsKt.formatEpochMillis(startTime) + "-" + DateUtilsKt.formatEpochMillis(endTime);
                    timeView = (TextView) this.findCachedView(ViewIds.nextTimeText);
                    if (timeView != null) {
                        timeView.setText(text);
                    }
                } else {
                    TextView timeView = (TextView) this.findCachedView(ViewIds.nextTimeText);
                    if (timeView != null) {
                        timeView.setText("");
                    }

                    timeView = (TextView) this.findCachedView(ViewIds.nextTimeText);
                    if (timeView != null) {
                        timeView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like showNextProgram but for the now row, and also sets the progress bar from the
     * parsed start and end.
     */
    private final void showCurrentProgram(EpgEntry currentProgram) {
        if (currentProgram != null) {
            try {
                String title = currentProgram.getTitle();
                if (title != null && title.length() != 0) {
                    TextView titleView = (TextView) this.findCachedView(ViewIds.nowTitleText);
                    if (titleView != null) {
                        titleView.setVisibility(View.VISIBLE);
                    }

                    String text = this.getString(R.string.now) + ": " + AppUtils.decodeBase64Text(title);
                    titleView = (TextView) this.findCachedView(ViewIds.nowTitleText);
                    if (titleView != null) {
                        titleView.setText(text);
                    }
                } else {
                    TextView titleView = (TextView) this.findCachedView(ViewIds.nowTitleText);
                    if (titleView != null) {
                        titleView.setText("");
                    }

                    titleView = (TextView) this.findCachedView(ViewIds.nowTitleText);
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                }

                String start = currentProgram.getStart();
                String end = currentProgram.getEnd();
                if (start != null && start.length() != 0 && end != null && end.length() != 0) {
                    long startTime = DateUtilsKt.parseToMillis(start);
                    long endTime = DateUtilsKt.parseToMillis(end);
                    int progress = DateUtilsKt.progressPercentNow(startTime, endTime);
                    // The percent is inverted unless it is 0: 30 becomes 70 and 100 becomes 0,
                    // while 0 stays 0 instead of becoming 100.
                    if (progress != 0) {
                        progress = 100 - progress;
                    }

                    ProgressBar progressBar = (ProgressBar) this.findCachedView(ViewIds.epgProgress);
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }

                    TextView timeView = (TextView) this.findCachedView(ViewIds.nowTimeText);
                    if (timeView != null) {
                        timeView.setVisibility(View.VISIBLE);
                    }

                    String text = DateUtilsKt.formatEpochMillis(startTime) + "-" + DateUtilsKt.formatEpochMillis(endTime);
                    timeView = (TextView) this.findCachedView(ViewIds.nowTimeText);
                    if (timeView != null) {
                        timeView.setText(text);
                    }
                } else {
                    TextView timeView = (TextView) this.findCachedView(ViewIds.nowTimeText);
                    if (timeView != null) {
                        timeView.setText("");
                    }

                    timeView = (TextView) this.findCachedView(ViewIds.nowTimeText);
                    if (timeView != null) {
                        timeView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the now or next row from an external EPG entry, chosen by isNext. Unlike the server
     * path, it reads numeric start and stop timestamps and shows the title unchanged, and only the
     * now row updates the progress bar. A missing time view ends the method early, and a timestamp
     * of 0 or less blanks the time text.
     */
    private final void showExternalProgram(boolean isNext, EpgEntry program) {
        if (program != null) {
            try {
                String title = program.getTitle();
                if (title != null && title.length() != 0) {
                    TextView titleView;
                    if (isNext) {
                        titleView = (TextView) this.findCachedView(ViewIds.nextTitleText);
                        if (titleView != null) {
                            titleView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        titleView = (TextView) this.findCachedView(ViewIds.nowTitleText);
                        if (titleView != null) {
                            titleView.setVisibility(View.VISIBLE);
                        }
                    }

                    String text = new StringBuilder()
                            .append(this.getString(isNext ? R.string.next : R.string.now)).append(": ").append(title).toString();
                    if (isNext) {
                        titleView = (TextView) this.findCachedView(ViewIds.nextTitleText);
                        if (titleView != null) {
                            titleView.setText(text);
                        }
                    } else {
                        titleView = (TextView) this.findCachedView(ViewIds.nowTitleText);
                        if (titleView != null) {
                            titleView.setText(text);
                        }
                    }
                } else if (isNext) {
                    TextView titleView = (TextView) this.findCachedView(ViewIds.nextTitleText);
                    if (titleView != null) {
                        titleView.setText("");
                    }

                    titleView = (TextView) this.findCachedView(ViewIds.nextTitleText);
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                } else {
                    TextView titleView = (TextView) this.findCachedView(ViewIds.nowTitleText);
                    if (titleView != null) {
                        titleView.setText("");
                    }

                    titleView = (TextView) this.findCachedView(ViewIds.nowTitleText);
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                }

                long startTime = program.getStartTimestamp();
                long stopTime = program.getStopTimestamp();
                if (startTime > 0L && stopTime > 0L) {
                    if (!isNext) {
                        int progress = DateUtilsKt.progressPercent(startTime, stopTime);
                        // Same inversion as the server path: a percent of 25 sets the bar to 75,
                        // and 0 stays 0.
                        if (progress != 0) {
                            progress = 100 - progress;
                        }

                        ProgressBar progressBar = (ProgressBar) this.findCachedView(ViewIds.epgProgress);
                        if (progressBar != null) {
                            progressBar.setProgress(progress);
                        }
                    }

                    String text = DateUtilsKt.formatEpochTime(startTime) + "-" + DateUtilsKt.formatEpochTime(stopTime);
                    TextView timeView;
                    if (isNext) {
                        timeView = (TextView) this.findCachedView(ViewIds.nextTimeText);
                        if (timeView == null) {
                            return;
                        }
                    } else {
                        timeView = (TextView) this.findCachedView(ViewIds.nowTimeText);
                        if (timeView == null) {
                            return;
                        }
                    }

                    timeView.setText(text);
                } else {
                    TextView timeView;
                    if (isNext) {
                        timeView = (TextView) this.findCachedView(ViewIds.nextTimeText);
                        if (timeView == null) {
                            return;
                        }
                    } else {
                        timeView = (TextView) this.findCachedView(ViewIds.nowTimeText);
                        if (timeView == null) {
                            return;
                        }
                    }

                    timeView.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the current position in UserSession through AppUtils.intToLong. The decoder buttons
     * call it before reloadVideo.
     */
    private final void saveSeekPosition() {
        IJKPlayerVOD ijk = this.player;
        if (ijk != null) {
            long position = AppUtils.intToLong(ijk != null ? Integer.valueOf(ijk.getCurrentPosition()) : null);
            UserSession.INSTANCE.setSeekTime(position);
        }
    }

    /**
     * Shows the title, or blanks it for a null or empty name, then reloads the guide, so each
     * title change also refreshes the EPG for currentStream.
     */
    private final void setChannelTitle(String channelName) {
        TextView titleView;
        if (channelName != null && channelName.length() != 0) {
            titleView = (TextView) this.findCachedView(ViewIds.channelNameText);
            if (titleView != null) {
                titleView.setText(channelName);
            }
        } else {
            titleView = (TextView) this.findCachedView(ViewIds.channelNameText);
            if (titleView != null) {
                titleView.setText("");
            }
        }

        this.loadEpg();
    }

    /**
     * Opens the category and channel menu for currentStream on the back stack and keeps it in
     * channelMenuFragment for toggleChannelMenu. It does nothing while no stream is set.
     */
    private final void showChannelMenu() {
        StreamDataModel stream = currentStream;
        if (stream != null) {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            LiveCategoryDialogFragment fragment = LiveCategoryDialogFragment.newInstance(stream, currentCategory, new StreamActionListener() {
                @Override
                public void onStreamClicked(@NotNull StreamDataModel model) {
                    // The add-to-playlist dialog gets an EmptyCallback, so nothing on this screen
                    // refreshes after it.
                    PlaylistDialogs.INSTANCE.showAddToPlaylistDialog(IJKLivePlayerActivity.this, model, new EmptyCallback());
                }

                // A channel picked in the menu replaces the current stream, category and list,
                // then plays by id after the old player is released. A null stream is ignored. A
                // null id becomes "0", for which findStreamIndex falls back to index 0 unless a
                // stream has id "0".
                @Override
                public void onPlayRequested(@Nullable StreamDataModel currentStream, @Nullable CategoryModel category, @NotNull ArrayList<StreamDataModel> lists, boolean isPlayerActive) {
                    if (currentStream != null) {
                        releasePlayer();
                        IJKLivePlayerActivity.this.currentStream = currentStream;
                        currentCategory = category;
                        streamList = lists;
                        StreamDataModel model = IJKLivePlayerActivity.this.currentStream;
                        String streamId;
                        if (model == null || (streamId = model.getStreamId()) == null) {
                            streamId = "0";
                        }

                        playStream(streamId);
                    }
                }
            });
            channelMenuFragment = fragment;
            if (fragment != null) {
                fragment.show(transaction, "dialog");
            }
        }
    }

    /**
     * Shows the bar and arms a single 7-second hide, cancelling any earlier hide first.
     */
    private final void showControlsWithTimeout() {
        this.cancelHideControls();
        this.showControls();
        this.scheduleHideControls();
    }

    private final void cancelHideControls() {
        Handler handler = hideControlsHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Called from onResume. It resumes the player, makes the subtitle view visible if there is
     * one, reapplies the saved fullScreen value and restarts the hide timer.
     */
    private final void refreshPlayerView() {
        IJKPlayerVOD ijk = player;
        if (ijk != null) {
            ijk.resume();
        }

        ijk = player;
        if (ijk != null) {
            if (ijk.subtitleView != null) {
                ijk = player;
                if (ijk != null) {
                    TextView subtitleView = ijk.subtitleView;
                    if (subtitleView != null) {
                        subtitleView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        ijk = player;
        if (ijk != null) {
            ijk.applyFullScreen(fullScreen);
        }

        this.cancelHideControls();
        this.scheduleHideControls();
    }

    /**
     * Searches linearly for the id in the list playStream chose, returning 0 when nothing matches.
     * Example: with ids "7", "9", "11", a search for "9" gives 1, and a search for "5" gives 0 and
     * so plays the first channel. Episodes are compared through String.valueOf of their episode
     * id.
     */
    private final int findStreamIndex(String streamId) {
        if (!streamType.equals("series")) {
            int size = streamList.size();
            for (int i = 0; i < size; ++i) {
                if (java.util.Objects.equals(streamList.get(i).getStreamId(), streamId)) {
                    return i;
                }
            }
            return 0;
        }

        if ("xtream code m3u".equals(UserSession.INSTANCE.getLoginType())) {
            int size = streamList.size();
            for (int i = 0; i < size; ++i) {
                if (java.util.Objects.equals(streamList.get(i).getStreamId(), streamId)) {
                    return i;
                }
            }
            return 0;
        }

        int size = episodes.size();
        for (int i = 0; i < size; ++i) {
            if (java.util.Objects.equals(String.valueOf(episodes.get(i).getEpisodeId()), streamId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Picks the guide source from UserSession: a locally built list when external EPG is on,
     * otherwise a short-EPG request to the server.
     */
    private final void loadEpg() {
        if (UserSession.INSTANCE.getExternalEpg()) {
            this.loadExternalEpg();
        } else {
            this.loadServerEpg();
        }
    }

    /**
     * Rebuilds epgPrograms from EpgListBuilder for currentStream. The list starts empty, so a null
     * stream leaves the guide dialog with nothing to show. The first entry fills the now row and a
     * second entry, if present, fills the next row.
     */
    private final void loadExternalEpg() {
        epgPrograms = new ArrayList<>();
        StreamDataModel stream = currentStream;
        if (stream != null) {
            ArrayList<EpgEntry> programs = EpgListBuilder.INSTANCE.buildActiveList(stream, 4);
            epgPrograms = programs;
            if (programs != null && !programs.isEmpty()) {
                TextView epgButton = (TextView) this.findCachedView(ViewIds.epgButton);
                if (epgButton != null) {
                    epgButton.setVisibility(View.VISIBLE);
                }

                this.showExternalProgram(false, epgPrograms.get(0));
                if (epgPrograms.size() >= 2) {
                    this.showExternalProgram(true, epgPrograms.get(1));
                }
            } else {
                TextView epgButton = (TextView) this.findCachedView(ViewIds.epgButton);
                if (epgButton != null) {
                    epgButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Requests the short EPG for currentStream. Under the m3u login, the server base is derived
     * from the saved URL and the stream id is reduced with M3uUtils.getFileName; other logins use
     * both values as stored. No request is made when either value is null or empty.
     */
    private final void loadServerEpg() {
        UserSession preferences = UserSession.INSTANCE;
        String url;
        if ("xtream code m3u".equals(preferences.getLoginType())) {
            url = M3uUtils.getServerBase(AppPrefs.INSTANCE.getUrl());
        } else {
            url = AppPrefs.INSTANCE.getUrl();
        }

        String streamId = null;
        if ("xtream code m3u".equals(preferences.getLoginType())) {
            StreamDataModel stream = currentStream;
            if (stream != null) {
                streamId = stream.getStreamId();
            }

            streamId = M3uUtils.getFileName(streamId);
        } else {
            StreamDataModel stream = currentStream;
            if (stream != null) {
                streamId = stream.getStreamId();
            }
        }

        if (url != null && url.length() != 0 && streamId != null && streamId.length() != 0) {
            XtreamApiClient.INSTANCE.fetchShortEpg(url, streamId, false, new SelectionListener() {
                @Override
                public void onEmpty() {
                    clearEpgInfo();
                }

                // A non-empty list replaces epgPrograms and is drawn by showEpg. A null response
                // or empty list hides the guide button and clears the rows, but leaves epgPrograms
                // unchanged.
                @Override
                public void onSelected(@Nullable EpgResponse response) {
                    ArrayList<EpgEntry> programs;
                    if (response != null) {
                        programs = response.getPrograms();
                    } else {
                        programs = null;
                    }

                    if (programs == null || programs.isEmpty()) {
                        TextView epgButton = (TextView) findCachedView(ViewIds.epgButton);
                        if (epgButton != null) {
                            epgButton.setVisibility(View.GONE);
                        }

                        clearEpgInfo();
                    } else {
                        epgPrograms = programs;
                        showEpg();
                    }
                }
            });
        }
    }

    /**
     * Reloads streamList in place with the live streams of the typed channel's category, then
     * plays that channel. If it is not in the list, the list has still been replaced and the
     * current channel keeps playing.
     */
    private final void zapToChannel(StreamDataModel stream) {
        // The category's streams are always queried with type "live", whatever streamType the
        // screen started with.
        ArrayList<StreamDataModel> streams = new StreamDatabaseHelper(this).getStreamsByPlaylist(stream.getCategoryId(), "live", "live");
        if (streams != null && !streams.isEmpty()) {
            // clear and addAll change the existing list object, which after a channel-menu pick is
            // the list the menu passed in.
            ArrayList<StreamDataModel> list = streamList;
            if (list != null) {
                list.clear();
            }

            list = streamList;
            if (list != null) {
                list.addAll(streams);
            }

            int size = streamList.size();
            for (int i = 0; i < size; ++i) {
                if (Objects.equals(streamList.get(i).getStreamId(), stream.getStreamId())) {
                    // The old player is released only after the channel is found in the refreshed
                    // list.
                    releasePlayer();
                    playStream(streamList.get(i).getStreamId());
                    return;
                }
            }
        }
    }

    /**
     * Hides the control bar and its overlay. The hide timer and the first Back press both end
     * here.
     */
    public final void hideControls() {
        RelativeLayout controls = (RelativeLayout) this.findCachedView(ViewIds.controls);
        if (controls != null) {
            controls.setVisibility(View.GONE);
        }

        View overlay = this.findCachedView(ViewIds.controlsOverlay);
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the first two entries of epgPrograms as now and next. With one entry the next row is
     * hidden, and an empty or null list clears the whole guide area.
     */
    public final void showEpg() {
        try {
            if (epgPrograms != null && !epgPrograms.isEmpty()) {
                TextView epgButton = (TextView) this.findCachedView(ViewIds.epgButton);
                if (epgButton != null) {
                    epgButton.setVisibility(View.VISIBLE);
                }

                this.showCurrentProgram(epgPrograms.get(0));
                if (epgPrograms.size() >= 2) {
                    this.showNextProgram(epgPrograms.get(1));
                } else {
                    TextView timeView = (TextView) this.findCachedView(ViewIds.nextTimeText);
                    if (timeView != null) {
                        timeView.setVisibility(View.GONE);
                    }

                    TextView titleView = (TextView) this.findCachedView(ViewIds.nextTitleText);
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                }
            } else {
                this.clearEpgInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Memoizes findViewById per id. A missing view is stored as null and reads back as a miss, so
     * it is searched again on each call. Entries are never removed, which relies on the layout
     * being set only once, in onCreate.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Shows the bar, hides the overlay, focuses play or pause, and refreshes the guide and clock.
     * It sets no hide timer, so callers that want auto-hide use showControlsWithTimeout.
     */
    public final void showControls() {
        RelativeLayout controls = (RelativeLayout) this.findCachedView(ViewIds.controls);
        if (controls != null) {
            controls.setVisibility(View.VISIBLE);
        }

        View overlay = this.findCachedView(ViewIds.controlsOverlay);
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }

        this.focusPlayPauseButton();
        this.loadEpg();
        this.updateClock();
    }

    /**
     * The first Back while the bar is visible only hides it; otherwise the screen closes with the
     * fade transition. playStream also calls this when it has nothing to play.
     */
    @Override
    public void onBackPressed() {
        RelativeLayout controls = (RelativeLayout) this.findCachedView(ViewIds.controls);
        if (controls != null && controls.getVisibility() == View.VISIBLE) {
            this.hideControls();
            return;
        }

        super.onBackPressed();
        this.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    }

    /**
     * Dispatches by the clicked view's id. The key handlers reach the next and previous cases
     * through performClick.
     */
    @Override
    public void onClick(@NotNull View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_aspect_ratio: {
                IJKPlayerVOD ijk = player;
                if (ijk != null) {
                    ijk.toggleAspectRatio();
                }
                return;
            }
            case R.id.btn_channel_menu:
                this.toggleChannelMenu();
                return;
            // The settings dialog works on the player directly, so with no player nothing opens.
            case R.id.btn_settings: {
                IJKPlayerVOD ijk = player;
                if (ijk != null) {
                    PlayerSettingsDialog.show(this, ijk);
                }
                return;
            }
            // This button is visible while the hardware setting is on. Clicking it switches to
            // software: the buttons swap, the position is saved, and the preference is written
            // before reloadVideo and start.
            case R.id.exo_decoder_hw: {
                TextView swButton = (TextView) this.findCachedView(ViewIds.decoderSwButton);
                if (swButton != null) {
                    swButton.setVisibility(View.VISIBLE);
                }

                TextView hwButton = (TextView) this.findCachedView(ViewIds.decoderHwButton);
                if (hwButton != null) {
                    hwButton.setVisibility(View.GONE);
                }

                if (this.player != null) {
                    swButton = (TextView) this.findCachedView(ViewIds.decoderSwButton);
                    if (swButton != null) {
                        swButton.requestFocus();
                    }

                    this.saveSeekPosition();
                    UserSession.INSTANCE.setDecoder(false);
                    IJKPlayerVOD ijk = player;
                    if (ijk != null) {
                        ijk.isDecoderChanged = true;
                    }

                    if (ijk != null) {
                        ijk.reloadVideo();
                    }

                    IJKPlayerVOD restarted = player;
                    if (restarted != null) {
                        restarted.start();
                    }
                }
                return;
            }
            // Mirror of the hardware case: it switches to hardware decoding, sets the decoder flag
            // to true and reloads.
            case R.id.exo_decoder_sw: {
                TextView hwButton = (TextView) this.findCachedView(ViewIds.decoderHwButton);
                if (hwButton != null) {
                    hwButton.setVisibility(View.VISIBLE);
                }

                TextView swButton = (TextView) this.findCachedView(ViewIds.decoderSwButton);
                if (swButton != null) {
                    swButton.setVisibility(View.GONE);
                }

                if (this.player != null) {
                    hwButton = (TextView) this.findCachedView(ViewIds.decoderHwButton);
                    if (hwButton != null) {
                        hwButton.requestFocus();
                    }

                    this.saveSeekPosition();
                    UserSession.INSTANCE.setDecoder(true);
                    IJKPlayerVOD ijk = player;
                    if (ijk != null) {
                        ijk.isDecoderChanged = true;
                    }

                    if (ijk != null) {
                        ijk.reloadVideo();
                    }

                    IJKPlayerVOD restarted = player;
                    if (restarted != null) {
                        restarted.start();
                    }
                }
                return;
            }
            // The guide dialog opens only when the last loaded EPG list has entries.
            case R.id.exo_epg:
                if (epgPrograms != null && !epgPrograms.isEmpty()) {
                    DialogHelper.showCategoryListDialog(this, epgPrograms);
                }
                return;
            case R.id.exo_ffwd:
                this.seek(false);
                return;
            case R.id.exo_info: {
                IJKPlayerVOD ijk = player;
                if (ijk != null) {
                    ijk.showMediaInfo();
                }
                return;
            }
            // While the bar is hidden, the first press only shows it and does not change channel;
            // a press while it is visible switches. Example: pressing up once on a hidden bar
            // reveals it, and pressing again within 7 seconds moves to the next channel.
            case R.id.exo_next: {
                if ((RelativeLayout) this.findCachedView(ViewIds.controls) != null) {
                    RelativeLayout controls = (RelativeLayout) this.findCachedView(ViewIds.controls);
                    if (controls.getVisibility() == View.GONE) {
                        this.showControlsWithTimeout();
                        return;
                    }
                }

                ImageView nextButton = (AppCompatImageView) this.findCachedView(ViewIds.nextButton);
                if (nextButton != null) {
                    nextButton.requestFocus();
                }

                // Order on a switch: clear the guide, drop pending switch callbacks, release the
                // old player, then move the index and play. This way the new channel starts on a
                // stopped player with a fresh guide.
                this.clearEpgInfo();
                Handler handler = switchHandler;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

                channelChanged = true;
                this.releasePlayer();
                this.selectNextIndex();
                this.playCurrentIndex();
                this.scheduleHideControls();
                return;
            }
            // Pause and play clicks swap the two buttons and move focus to the one now shown, so
            // the next OK press toggles back.
            case R.id.exo_pause: {
                IJKPlayerVOD ijk = player;
                if (ijk != null) {
                    ijk.pause();
                }

                this.showPlayButton();
                ImageView playButton = (AppCompatImageView) this.findCachedView(ViewIds.exo_play);
                if (playButton != null) {
                    playButton.requestFocus();
                }
                return;
            }
            case R.id.exo_play: {
                IJKPlayerVOD ijk = player;
                if (ijk != null) {
                    ijk.start();
                }

                this.showPauseButton();
                ImageView pauseButton = (AppCompatImageView) this.findCachedView(ViewIds.pauseButton);
                if (pauseButton != null) {
                    pauseButton.requestFocus();
                }
                return;
            }
            case R.id.exo_prev: {
                if ((RelativeLayout) this.findCachedView(ViewIds.controls) != null) {
                    RelativeLayout controls = (RelativeLayout) this.findCachedView(ViewIds.controls);
                    if (controls.getVisibility() == View.GONE) {
                        this.showControlsWithTimeout();
                        return;
                    }
                }

                ImageView previousButton = (AppCompatImageView) this.findCachedView(ViewIds.previousButton);
                if (previousButton != null) {
                    previousButton.requestFocus();
                }

                // Same steps as next, except that the player is released before the guide is
                // cleared and the index steps back.
                this.releasePlayer();
                Handler handler = switchHandler;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

                this.clearEpgInfo();
                this.selectPreviousIndex();
                channelChanged = true;
                this.playCurrentIndex();
                this.scheduleHideControls();
                return;
            }
            // Recording starts only with storage permission and when UserSession does not report a
            // recording as "processing". In that case the recording dialog opens for the current
            // stream.
            case R.id.exo_recording:
                if (StoragePermissionHelper.checkStoragePermissions(this)) {
                    if ("processing".equals(UserSession.INSTANCE.getRecordingCurrentStatus())) {
                        ToastUtils.INSTANCE.showErrorToastApp(this.getString(R.string.recording_running));
                        return;
                    }

                    StreamDataModel stream = currentStream;
                    if (stream != null) {
                        DialogHelper.showRecordingDialog(this, stream);
                        return;
                    }
                }
                return;
            case R.id.exo_rew:
                this.seek(true);
                return;
            default:
                return;
        }
    }

    /**
     * The CompletionListener callback does nothing on this screen.
     */
    @Override
    public void onComplete() {
    }

    /**
     * Sets up the screen in a fixed order: window feature, layout, handlers, player and
     * controller, messages and native libraries, then the buttons. loadIntentData runs last
     * because it can start playback and needs all of the above.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Feature 1 is Window.FEATURE_NO_TITLE, which has to be requested before the content view
        // is set.
        this.requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.stream_player_ijk_activity);
        this.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        // Set to false for this screen's lifetime; onDestroy sets it back to true.
        AppSettings.INSTANCE.setDebugMode(false);

        this.switchHandler = new Handler(Looper.getMainLooper());
        this.hideControlsHandler = new Handler(Looper.getMainLooper());
        this.overlayHandler = new Handler(Looper.getMainLooper());
        this.infoHandler = new Handler(Looper.getMainLooper());
        this.zapHandler = new Handler(Looper.getMainLooper());
        this.seekHandler = new Handler(Looper.getMainLooper());
        this.delayedZapHandler = new Handler(Looper.getMainLooper());

        this.player = findViewById(R.id.video_view);
        seekBar = findViewById(R.id.vlcSeekbar);
        displayText = findViewById(R.id.txtDisplay);
        clearEpgInfo();
        PlayerController controller = this.mediaController = new PlayerController(this, false);
        IJKPlayerVOD ijk = player;
        if (ijk != null) {
            ijk.setMediaController(controller);
        }

        ijk = player;
        if (ijk != null) {
            // initPlayer takes the seek bar and display text looked up just above, so it runs
            // after those lookups.
            ijk.initPlayer(this, ijk, seekBar, displayText, this);
        }

        // The zap messages are read once here so that the callbacks in scheduleChannelZap can show
        // them.
        this.channelLockedMessage = this.getString(R.string.channel_locked);
        this.noChannelMessage = this.getString(R.string.no_channel_found);

        try {
            // loadLibrariesOnce loads the ijk native libraries. A link failure is only logged, and
            // the screen goes on starting.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.initClickListeners();
        this.loadIntentData();
        this.configureWindow();
    }

    @Override
    protected void onDestroy() {
        // A pending channel-number lookup is cancelled before release, so it cannot zap after the
        // screen is gone.
        this.numberEntryHandler.removeCallbacksAndMessages(null);
        this.releasePlayer();
        AppSettings.INSTANCE.setDebugMode(true);
        super.onDestroy();
    }

    /**
     * Maps remote keys. DPAD_UP and CHANNEL_UP click the next button, DPAD_DOWN and CHANNEL_DOWN
     * click the previous one, DPAD_CENTER and ENTER show a hidden bar, and MENU toggles the
     * channel menu. Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NotNull KeyEvent event) {
        switch (keyCode) {
            case 19:
                this.findViewById(R.id.exo_next).performClick();
                return true;
            case 20:
                this.findViewById(R.id.exo_prev).performClick();
                return true;
            case 23:
            // Center and Enter are handled on both key down and key up. Once key down has shown
            // the bar, the key-up check finds it visible and does nothing more.
            case 66: {
                RelativeLayout controls = (RelativeLayout) this.findCachedView(ViewIds.controls);
                if (controls != null && controls.getVisibility() == View.GONE) {
                    this.showControlsWithTimeout();
                    this.focusPlayPauseButton();
                }
                return true;
            }
            case 82:
                this.toggleChannelMenu();
                return true;
            case 166:
                this.findViewById(R.id.exo_next).performClick();
                return true;
            case 167:
                this.findViewById(R.id.exo_prev).performClick();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Handles the keys acted on at release. Digits KEYCODE_0 to KEYCODE_9 (7 to 16) add to the
     * channel number, DPAD_LEFT and DPAD_RIGHT keep the bar open, and the media keys start or
     * pause playback. firstPress is true only for an event with repeat count 0.
     */
    @Override
    public boolean onKeyUp(int keyCode, @NotNull KeyEvent event) {
        boolean firstPress = event.getRepeatCount() == 0;
        switch (keyCode) {
            // Each digit appends to zappingNumber and restarts the lookup wait. Example: 0, 4, 5
            // build "045", which is looked up as that string.
            case 7:
                zappingNumber.append(0);
                this.scheduleChannelZap();
                return true;
            case 8:
                zappingNumber.append(1);
                this.scheduleChannelZap();
                return true;
            case 9:
                zappingNumber.append(2);
                this.scheduleChannelZap();
                return true;
            case 10:
                zappingNumber.append(3);
                this.scheduleChannelZap();
                return true;
            case 11:
                zappingNumber.append(4);
                this.scheduleChannelZap();
                return true;
            case 12:
                zappingNumber.append(5);
                this.scheduleChannelZap();
                return true;
            case 13:
                zappingNumber.append(6);
                this.scheduleChannelZap();
                return true;
            case 14:
                zappingNumber.append(7);
                this.scheduleChannelZap();
                return true;
            case 15:
                zappingNumber.append(8);
                this.scheduleChannelZap();
                return true;
            case 16:
                zappingNumber.append(9);
                this.scheduleChannelZap();
                return true;
            case 21:
            // Shows a hidden bar and then restarts the hide timer, so a visible bar stays open 7
            // seconds past the latest left or right press.
            case 22: {
                RelativeLayout controls = (RelativeLayout) this.findCachedView(ViewIds.controls);
                if (controls != null && controls.getVisibility() == View.GONE) {
                    this.showControlsWithTimeout();
                }

                this.restartHideControlsTimer();
                return true;
            }
            case 23:
            case 66: {
                RelativeLayout controls = (RelativeLayout) this.findCachedView(ViewIds.controls);
                if (controls != null && controls.getVisibility() == View.GONE) {
                    this.showControlsWithTimeout();
                    this.focusPlayPauseButton();
                }
                return true;
            }
            // MENU toggles the channel menu once per press, in onKeyDown; its key up is only consumed.
            case 82:
                return true;
            // MEDIA_PLAY only starts a paused player, and MEDIA_STOP and MEDIA_PAUSE below only
            // pause a playing one. Both ignore repeated events.
            case 126: {
                if (firstPress) {
                    IJKPlayerVOD ijk = player;
                    if (ijk != null && !ijk.isPlaying()) {
                        this.showControlsWithTimeout();
                        IJKPlayerVOD target = player;
                        if (target != null) {
                            target.start();
                        }

                        this.showPauseButton();
                        ImageView pauseButton = (AppCompatImageView) this.findCachedView(ViewIds.pauseButton);
                        if (pauseButton != null) {
                            pauseButton.requestFocus();
                        }
                    }
                }
                return true;
            }
            case 86:
            case 127: {
                if (firstPress) {
                    IJKPlayerVOD ijk = player;
                    if (ijk != null && ijk.isPlaying()) {
                        this.showControlsWithTimeout();
                        IJKPlayerVOD target = player;
                        if (target != null) {
                            target.pause();
                        }

                        this.showPlayButton();
                        ImageView playButton = (AppCompatImageView) this.findCachedView(ViewIds.exo_play);
                        if (playButton != null) {
                            playButton.requestFocus();
                        }
                    }
                }
                return true;
            }
            // SPACE, HEADSETHOOK and MEDIA_PLAY_PAUSE toggle playback. A paused player starts;
            // otherwise, including on a repeated event, the player is paused.
            case 62:
            case 79:
            case 85: {
                // Play/pause toggle
                if (firstPress) {
                    IJKPlayerVOD ijk = player;
                    if (ijk != null && !ijk.isPlaying()) {
                        this.showControlsWithTimeout();
                        IJKPlayerVOD target = player;
                        if (target != null) {
                            target.start();
                        }

                        this.showPauseButton();
                        ImageView pauseButton = (AppCompatImageView) this.findCachedView(ViewIds.pauseButton);
                        if (pauseButton != null) {
                            pauseButton.requestFocus();
                        }
                        return true;
                    }
                }

                this.showControlsWithTimeout();
                IJKPlayerVOD target = player;
                if (target != null) {
                    target.pause();
                }

                this.showPlayButton();
                ImageView playButton = (AppCompatImageView) this.findCachedView(ViewIds.exo_play);
                if (playButton != null) {
                    playButton.requestFocus();
                }
                return true;
            }
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Shows the bar, then resumes the player and arms the hide timer through refreshPlayerView. If
     * playback has not started, the play button is shown instead of pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.showControls();
        this.refreshPlayerView();
        IJKPlayerVOD ijk = player;
        if (ijk != null) {
            if (ijk != null) {
                ijk.resume();
            }

            IJKPlayerVOD current = player;
            if (!current.isPlaying()) {
                ImageView pauseButton = (AppCompatImageView) this.findCachedView(ViewIds.pauseButton);
                if (pauseButton != null) {
                    pauseButton.setVisibility(View.GONE);
                }

                ImageView playButton = (AppCompatImageView) this.findCachedView(ViewIds.exo_play);
                if (playButton != null) {
                    playButton.setVisibility(View.VISIBLE);
                }
            }
        }

        this.focusPlayPauseButton();
    }

    /**
     * Only pauses. The player is released in onDestroy, so returning to the screen resumes the
     * same stream in onResume.
     */
    @Override
    protected void onStop() {
        IJKPlayerVOD ijk = player;
        if (ijk != null) {
            ijk.pause();
        }

        super.onStop();
    }

    /**
     * Public entry with the same effect as a pick in the channel menu: it releases the player,
     * replaces the stream, category and list, and plays by id. skipUpdate true or a null stream
     * leaves everything as it is.
     */
    public final void onStreamListChanged(@Nullable StreamDataModel stream, @Nullable CategoryModel category, @NotNull ArrayList<StreamDataModel> streams, boolean skipUpdate) {
        if (!skipUpdate && stream != null) {
            this.releasePlayer();
            currentStream = stream;
            currentCategory = category;
            streamList = streams;
            String streamId;
            if (stream == null || (streamId = stream.getStreamId()) == null) {
                streamId = "0";
            }

            playStream(streamId);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

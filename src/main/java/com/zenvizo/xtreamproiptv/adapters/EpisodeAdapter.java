/*
 * Fills episode rows with a title, duration, release date, plot and poster, and hides each text
 * field that has nothing to show. Click and long-click listeners on three areas of each row lead
 * through onEpisodeClick to castOrPlay, and through onEpisodeLongClick to showSeriesMenu. Both
 * actions run only when AppUtils.isPackageValid() holds and UserSession reports an active session;
 * otherwise a tap does nothing. castOrPlay either hands the episode and the full episode list to a
 * connected cast session's menu, or starts the series player with them. When an episode lacks a
 * usable image, a random entry from imageUrls stands in, or an empty string if there is none.
 */
package com.zenvizo.xtreamproiptv.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.CastMenuHelper;
import com.zenvizo.xtreamproiptv.utils.PlayerUtils;

import java.util.ArrayList;
import java.util.Random;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An adapter for the episode list.
 */
public final class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {

    private final Context context;
    /**
     * The whole list goes to the cast menu and the series player together with the tapped episode.
     */
    private @NotNull
    ArrayList<EpisodeSeasonModel> episodes;
    /**
     * Optional pool of fallback images; null and empty are both handled as having no fallback.
     */
    private ArrayList<String> imageUrls;
    /**
     * Passed unchanged to PlayerUtils.startSeriesPlayer and may be null.
     */
    private StreamDataModel streamData;

    /**
     * Constructor for the EpisodeAdapter class.
     *
     * @param episodeList List of episodes to be displayed.
     * @param context Context of the activity using this adapter.
     * @param imageUrls List of image URLs used when an episode has no usable image.
     * @param streamData Stream data associated with the episodes.
     */
    public EpisodeAdapter(@NotNull ArrayList<EpisodeSeasonModel> episodeList,
                          @NotNull Context context,
                          @Nullable ArrayList<String> imageUrls,
                          @Nullable StreamDataModel streamData) {
        this.episodes = episodeList;
        this.context = context;
        this.imageUrls = imageUrls;
        this.streamData = streamData;
    }

    /**
     * Handles the long click on an episode item.
     *
     * @param model The model of the episode that was long clicked.
     */
    public static final void onEpisodeLongClick(EpisodeAdapter adapter, EpisodeViewHolder holder, EpisodeSeasonModel model) {
        adapter.showSeriesMenu(holder, model);
    }

    /**
     * Handles the click on an episode item.
     *
     * @param model The model of the episode that was clicked.
     */
    public static final void onEpisodeClick(EpisodeAdapter adapter, View view, EpisodeSeasonModel model) {
        adapter.castOrPlay(view, model);
    }

    /**
     * Shows the play menu for the series episode.
     * Paths:
     *   - If the list of image URLs is null or empty, sets url to an empty string.
     *   - Otherwise randomly selects one URL and sets url to that.
     * @param holder EpisodeViewHolder - the view holder for the episode.
     * @param model EpisodeSeasonModel - the model for the episode.
     */
    private final void showSeriesMenu(EpisodeViewHolder holder, EpisodeSeasonModel model) {
        String url;

        if (imageUrls == null || imageUrls.isEmpty()) {
            url = "";
        } else {
            // nextInt(size) returns an index from 0 to size - 1, for example 0, 1 or 2 for three
            // URLs, so get stays in range. This method never reads the episode's own movie image.
            url = imageUrls.get(new Random().nextInt(imageUrls.size()));
        }

        // The random pick above happens even when this check fails and no menu is shown.
        if (AppUtils.isPackageValid() && UserSession.INSTANCE.getIsActive()) {
            // The menu is anchored to the one-outer layout, whichever of the three areas was
            // long-pressed.
            CastMenuHelper.showEpisodeMenu(context, holder.getOneOuterLayout(), model, url, "series", null);
        }
    }

    /**
     * Casts or starts the episode.
     * Paths:
     *   - If the device is not a tablet and a cast session is connected, shows the cast menu with the episode model.
     *   - Otherwise starts the series player.
     *   - If any exception is thrown while trying to cast, prints and logs it, then starts the series player.
     * @param model EpisodeSeasonModel - the model of the episode to cast or to start playing.
     */
    private final void castOrPlay(View view, EpisodeSeasonModel model) {
        // When this check fails, neither casting nor playback starts.
        if (AppUtils.isPackageValid() && UserSession.INSTANCE.getIsActive()) {
            // Tablets skip the cast lookup and go straight to the player below.
            if (!AppUtils.isTablet(context)) {
                try {
                    // Get an instance of CastContext
                    CastContext castContext = CastContext.getSharedInstance(context);
                    SessionManager sessionManager = castContext.getSessionManager();
                    CastSession castSession = sessionManager.getCurrentCastSession();
                    // A session that exists but is not connected is handled the same as no
                    // session.
                    if (castSession != null && castSession.isConnected()) {
                        CastMenuHelper.showEpisodeCastMenu(context, view, model, episodes, castSession,
                                imageUrls != null && !imageUrls.isEmpty() ? imageUrls.get(new java.util.Random().nextInt(imageUrls.size())) : null);
                        return;
                    } else {
                        PlayerUtils.startSeriesPlayer(context, model, episodes, streamData);
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("df", "" + ex);
                }
            }

            // Reached on tablets, and after an exception inside the try block.
            PlayerUtils.startSeriesPlayer(context, model, episodes, streamData);
        }
    }

    @Override
    public void onBindViewHolder(@NotNull EpisodeViewHolder holder, int position) {
        EpisodeSeasonModel model = episodes.get(position);

        // Each field's visibility is set in both branches because rows are recycled and may still
        // carry the previous episode's state.
        String title = model.getTitle();
        if (title == null || title.length() == 0) {
            holder.getTitleView().setVisibility(View.GONE);
        } else {
            holder.getTitleView().setVisibility(View.VISIBLE);
            holder.getTitleView().setText(title);
        }

        String duration = model.getDuration();
        if (duration == null || duration.length() == 0) {
            holder.getDurationView().setVisibility(View.GONE);
        } else {
            holder.getDurationView().setVisibility(View.VISIBLE);

            // Tablets show the bare duration; other devices add the duration label in front, so
            // "45m" becomes the label, a space, then "45m".
            holder.getDurationView().setText(AppUtils.isTablet(context)
                    ? String.valueOf(duration)
                    : context.getString(R.string.duration) + " " + duration);
        }

        String releaseDate = model.getReleaseDate();
        if (releaseDate == null || releaseDate.length() == 0) {
            holder.getReleaseDateView().setVisibility(View.GONE);
        } else {
            holder.getReleaseDateView().setVisibility(View.VISIBLE);
            holder.getReleaseDateView().setText(context.getString(R.string.release_date) + " " + releaseDate);
        }

        // The poster is the episode's image if it is non-empty and passes AppUtils.isValidUrl.
        // Otherwise it is a random fallback, or an empty string when there is no fallback.
        String movieImage = model.getMovieImage();
        String imageUrl = "";
        if (movieImage == null || movieImage.length() == 0) {
            if (imageUrls == null || imageUrls.isEmpty()) {
                imageUrl = "";
            } else {
                // A new random pick happens on every bind, so a row that is rebound can show a
                // different fallback image than before.
                imageUrl = imageUrls.get(new Random().nextInt(imageUrls.size()));
            }
        } else if (!AppUtils.isValidUrl(movieImage)) {
            if (imageUrls == null || imageUrls.isEmpty()) {
                imageUrl = "";
            } else {
                imageUrl = imageUrls.get(new Random().nextInt(imageUrls.size()));
            }
        } else {
            imageUrl = movieImage;
        }

        // Runs for every row, including when imageUrl is empty.
        PlayerUtils.loadImageGlide(context, imageUrl, holder.getPosterView());

        // The play button, the inner layout and the whole row all trigger the same action, so a
        // tap anywhere on the row plays or casts.
        holder.getPlayLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view1) {
                EpisodeAdapter adapter = EpisodeAdapter.this;
                onEpisodeClick(adapter, view1, model);
            }
        });

        holder.getOneOuterLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view1) {
                EpisodeAdapter adapter = EpisodeAdapter.this;
                onEpisodeClick(adapter, view1, model);
            }
        });

        holder.getRootLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view1) {
                EpisodeAdapter adapter = EpisodeAdapter.this;
                onEpisodeClick(adapter, view1, model);
            }
        });

        // Long clicks open the play menu
        holder.getPlayLayout().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view1) {
                onEpisodeLongClick(EpisodeAdapter.this, holder, model);
                // Returning true consumes the long press, so the click listener on the same view
                // does not also fire.
                return true;
            }
        });
        holder.getOneOuterLayout().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view1) {
                onEpisodeLongClick(EpisodeAdapter.this, holder, model);
                return true;
            }
        });
        holder.getRootLayout().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view1) {
                onEpisodeLongClick(EpisodeAdapter.this, holder, model);
                return true;
            }
        });

        String plot = model.getPlot();
        // The plot is hidden when it is empty or "N/A" in any case, such as "n/a". Both the text
        // and its surrounding layout are hidden so no blank block remains.
        if ((plot == null || plot.length() == 0) || plot.equalsIgnoreCase("N/A")) {
            holder.getPlotView().setVisibility(View.GONE);
            holder.getPlotLayout().setVisibility(View.GONE);

        } else {
            holder.getPlotLayout().setVisibility(View.VISIBLE);
            holder.getPlotView().setVisibility(View.VISIBLE);
            holder.getPlotView().setText(plot);
        }
    }

    @Override
    @NotNull
    public EpisodeViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        // Inflates with the adapter's context rather than the parent's. The row layout must
        // contain every id that EpisodeViewHolder looks up.
        View view = LayoutInflater.from(this.context).inflate(R.layout.custom_episode_view_adapter, viewGroup, false);
        return new EpisodeAdapter.EpisodeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.episodes.size();
    }

    /**
     * Holds the nine views each row needs, found once when the row is created.
     */
    public final class EpisodeViewHolder extends RecyclerView.ViewHolder {

        private @NotNull
        TextView titleView;
        private @NotNull
        TextView durationView;
        private @NotNull
        TextView plotView;
        private @NotNull
        TextView releaseDateView;
        private @NotNull
        ImageView posterView;
        private @NotNull
        RelativeLayout rootLayout;
        private @NotNull
        LinearLayout plotLayout;
        private @NotNull
        LinearLayout oneOuterLayout;
        private @NotNull
        RelativeLayout playLayout;

        /**
         * Each findViewById result is cast to its field's type, so a different view type under one
         * of these ids makes the cast throw.
         */
        public EpisodeViewHolder(@NotNull View itemView) {
            super(itemView);
            View view = itemView.findViewById(R.id.tv_title);
            this.titleView = (TextView) view;
            view = itemView.findViewById(R.id.tv_episode_duration);
            this.durationView = (TextView) view;
            view = itemView.findViewById(R.id.tv_plot);
            this.plotView = (TextView) view;
            view = itemView.findViewById(R.id.tv_episode_release_date);
            this.releaseDateView = (TextView) view;
            view = itemView.findViewById(R.id.img);
            this.posterView = (ImageView) view;
            view = itemView.findViewById(R.id.rl_outer);
            this.rootLayout = (RelativeLayout) view;
            view = itemView.findViewById(R.id.ll_plot);
            this.plotLayout = (LinearLayout) view;
            view = itemView.findViewById(R.id.ll_one_outer);
            this.oneOuterLayout = (LinearLayout) view;
            view = itemView.findViewById(R.id.rl_play);
            this.playLayout = (RelativeLayout) view;
        }

        public final @NotNull
        ImageView getPosterView() {
            return this.posterView;
        }

        public final @NotNull
        LinearLayout getOneOuterLayout() {
            return this.oneOuterLayout;
        }

        public final @NotNull
        LinearLayout getPlotLayout() {
            return this.plotLayout;
        }

        public final @NotNull
        RelativeLayout getRootLayout() {
            return this.rootLayout;
        }

        public final @NotNull
        RelativeLayout getPlayLayout() {
            return this.playLayout;
        }

        public final @NotNull
        TextView getDurationView() {
            return this.durationView;
        }

        public final @NotNull
        TextView getReleaseDateView() {
            return this.releaseDateView;
        }

        public final @NotNull
        TextView getPlotView() {
            return this.plotView;
        }

        public final @NotNull
        TextView getTitleView() {
            return this.titleView;
        }
    }
}

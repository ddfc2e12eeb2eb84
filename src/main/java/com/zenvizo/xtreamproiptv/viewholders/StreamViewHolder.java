/*
 * Base row holder for stream lists. It binds a StreamDataModel to the title, letter logo, image
 * and favourite heart, and wires the row's click and long-click. Both gestures first check whether
 * the stream's category is under parental control and, when a non-empty password is stored, ask
 * for it before going on. A click reaches openStream, which plays the stream, opens a detail or
 * catch-up screen, or shows the movie in the current detail screen. A long click opens an options
 * menu whose events return through StreamItemCallback, and subclasses read the bound model from
 * the package-visible model field.
 */
package com.zenvizo.xtreamproiptv.viewholders;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.activities.CatchUpActivity;
import com.zenvizo.xtreamproiptv.activities.MovieDetailActivity;
import com.zenvizo.xtreamproiptv.activities.SeriesDetailActivity;
import com.zenvizo.xtreamproiptv.adapters.StreamAdapter;
import com.zenvizo.xtreamproiptv.callbacks.DialogListener;
import com.zenvizo.xtreamproiptv.callbacks.StreamSelectListener;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.database.ParentalControlDb;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.CastMenuHelper;
import com.zenvizo.xtreamproiptv.utils.DialogHelper;
import com.zenvizo.xtreamproiptv.utils.PlayerUtils;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StreamViewHolder extends RecyclerView.ViewHolder {

    @NotNull
    private final StreamAdapter.StreamActionListener listener;
    @NotNull
    private final Context context;
    /**
     * Receives both listeners. It is also the view given to the RecyclerView base, so itemView and
     * rootView are the same and the child views are found under it.
     */
    private final View rootView;
    /**
     * May be null. The values "-3" and "-4" change the menu type and what StreamItemCallback does
     * after menu events.
     */
    private final String categoryId;
    private final String type;
    private final StreamSelectListener removeListener;
    @NotNull
    private final TextView titleView;
    @NotNull
    private final TextView logoView;
    @NotNull
    private final TextView programView;
    @NotNull
    private final ImageView logoImage;
    @NotNull
    private final ImageView favoriteIcon;
    /**
     * Set by bind and read by openStream, showActionDialog, notifyRemoved and the subclasses; null
     * until the first bind.
     */
    StreamDataModel model;

    /**
     * Each lookup throws when the layout lacks the id, so every layout used with this holder must
     * contain the title, logo text, current-programme text, image and heart views.
     */
    public StreamViewHolder(@NotNull View rootView, @NotNull Context contexts, @NotNull StreamAdapter.StreamActionListener listener, @Nullable String categoryId, @NotNull String type, @NotNull StreamSelectListener removeListener) {
        super(rootView);
        Intrinsics.checkNotNullParameter(rootView, "rootView");
        Intrinsics.checkNotNullParameter(contexts, "contexts");
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(removeListener, "removeListener");
        this.rootView = rootView;
        context = contexts;
        this.listener = listener;
        this.categoryId = categoryId;
        this.type = type;
        this.removeListener = removeListener;
        View titleItem = this.itemView.findViewById(R.id.tv_title);
        Intrinsics.checkNotNullExpressionValue(titleItem, "itemView.findViewById(R.id.tv_title)");
        this.titleView = (TextView) titleItem;
        View logoItem = this.itemView.findViewById(R.id.tvLogo);
        Intrinsics.checkNotNullExpressionValue(logoItem, "itemView.findViewById(R.id.tvLogo)");
        this.logoView = (TextView) logoItem;
        View programItem = this.itemView.findViewById(R.id.tvCurrentProgram);
        Intrinsics.checkNotNullExpressionValue(programItem, "itemView.findViewById(R.id.tvCurrentProgram)");
        this.programView = (TextView) programItem;
        View imageItem = this.itemView.findViewById(R.id.iv_image);
        Intrinsics.checkNotNullExpressionValue(imageItem, "itemView.findViewById(R.id.iv_image)");
        this.logoImage = (ImageView) imageItem;
        View heartItem = this.itemView.findViewById(R.id.iv_heart);
        Intrinsics.checkNotNullExpressionValue(heartItem, "itemView.findViewById(R.id.iv_heart)");
        this.favoriteIcon = (ImageView) heartItem;
    }

    /**
     * Does nothing before a model is bound. The menu type comes from the category and the row
     * type: category "-4" with type "movie" gives "recent_watch_movie", and category "-3" gives
     * "favourite" for any type.
     */
    private final void showActionDialog(View view) {
        StreamDataModel streamModel = this.model;
        if (streamModel != null) {
            String viewType;
            label28:
            {
                // "-3" is the favourites category, "-4" the recently watched one
                if (this.categoryId != null) {
                    // The hash only narrows the case and equals decides. A category that merely
                    // shares a hash, or any other category, falls through to the row's own type.
                    switch (this.categoryId.hashCode()) {
                        case 1446:
                            if (this.categoryId.equals("-3")) {
                                viewType = "favourite";
                                break label28;
                            }
                            break;
                        case 1447:
                            if (this.categoryId.equals("-4")) {
                                viewType = this.type;
                                // Any type other than "series" counts as a movie here.
                                if (viewType.hashCode() == -905838985 && viewType.equals("series")) {
                                    viewType = "recent_watch_series";
                                } else {
                                    viewType = "recent_watch_movie";
                                }
                                break label28;
                            }
                    }
                }

                viewType = this.type;
            }

            // The new StreamItemCallback captures this model, holder and view, so menu events can
            // refer back to the model bound when the menu opened.
            CastMenuHelper.showStreamOptionsMenu(this.context,
                    view, streamModel, viewType, new StreamItemCallback(streamModel, this, view));
        }
    }


    /**
     * Reads this.model, so bind must store the model before calling this.
     */
    private final void bindStreamInfo() {
        StreamDataModel streamModel = this.model;
        if (streamModel != null) {
            CharSequence name = streamModel.getName();
            this.titleView.setText(name);

            if (name != null && name.length() != 0) {
                // The logo text is the first character of the name. It is shown
                // only while no image URL is found below.
                this.logoView.setText(String.valueOf(StringsKt.first(name)));
            }

            setIsRecyclable(true);

            // The image URL is the first non-empty value among stream icon, cover, large cover and
            // movie image. With an empty icon and a cover set, the cover is used even if a large
            // cover exists; when all four are null or empty the candidate is the empty string.
            String candidate;
            CharSequence icon = streamModel.getStreamIcon();
            if (icon != null && icon.length() != 0) {
                candidate = streamModel.getStreamIcon();
            } else {
                CharSequence cover = streamModel.getCover();
                if (cover != null && cover.length() != 0) {
                    candidate = streamModel.getCover();
                } else {
                    CharSequence largeCover = streamModel.getCoverBig();
                    if (largeCover != null && largeCover.length() != 0) {
                        candidate = streamModel.getCoverBig();
                    } else {
                        CharSequence image = streamModel.getMovieImage();
                        candidate = image != null && image.length() != 0
                                ? streamModel.getMovieImage()
                                : "";
                    }
                }
            }

            String URL = candidate;

            if (URL != null && URL.length() != 0) {
                PlayerUtils.loadImageGlide(this.context, URL, this.logoImage);
                // A loaded image hides the letter logo. Without any URL the letter shows, and the
                // ImageView's pending load and image are cleared.
                this.logoView.setVisibility(View.GONE);
            } else {
                Glide.with(this.context).clear(this.logoImage);
                this.logoView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The model is stored before the views are filled because bindStreamInfo reads the field. Both
     * listeners are replaced on every bind and capture this call's model.
     */
    public final void bind(@Nullable StreamDataModel streamModel) {
        this.model = streamModel;
        this.bindStreamInfo();

        String currentType = this.type;
        // The heart shows when the row type is "favourite" or the database reports the stream
        // saved under "favourite". For favourite rows the short-circuit skips the database query.
        if (!(currentType.hashCode() == -1782210391 && currentType.equals("favourite")) && !StreamDatabaseHelper.Companion.getInstance()
                .isStreamSaved(streamModel, "favourite")) {
            this.getFavoriteIcon().setVisibility(View.GONE);
        } else {
            this.getFavoriteIcon().setVisibility(View.VISIBLE);
        }

        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                StreamDataModel clicked = streamModel;
                if (clicked != null) {
                    // A locked category with a null or empty stored password opens the stream
                    // directly. A non-empty password first shows the password dialog, and only its
                    // onShow callback opens the stream.
                    if ((new ParentalControlDb(getContext())).hasCategory(clicked.getStreamType(), clicked.getCategoryId(), false)) {
                        String password = (new ParentalControlDb(getContext())).getPassword("");
                        if (!((password == null || password.length() == 0) ^ true)) {
                            StreamViewHolder.this.openStream(v);
                        } else {
                            DialogHelper.showParentalPasswordDialog(getContext(), password, new DialogListener() {

                                @Override
                                public void onShow() {
                                    StreamViewHolder holder = StreamViewHolder.this;
                                    View clickedView = v;
                                    Intrinsics.checkNotNullExpressionValue(clickedView, "v");
                                    holder.openStream(clickedView);
                                }

                                @Override
                                public void onDismiss() {
                                }
                            });
                        }
                    } else {
                        StreamViewHolder holder = StreamViewHolder.this;
                        Intrinsics.checkNotNullExpressionValue(v, "v");
                        holder.openStream(v);
                    }

                }
            }
        });
        // Applies the same parental gate as the click, reached through the shared
        // ParentalControlDb instance, but leads to the options menu instead of playback.
        this.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(final View view) {
                StreamDataModel pressed = streamModel;
                if (pressed != null) {
                    if (ParentalControlDb.Companion.getInstance().hasCategory(pressed.getStreamType(), pressed.getCategoryId(), false)) {
                        String password = ParentalControlDb.Companion.getInstance().getPassword("");
                        if (!((password == null || password.length() == 0) ^ true)) {
                            openActionDialog(StreamViewHolder.this, view);
                        } else {
                            DialogHelper.showParentalPasswordDialog(getContext(), password, new DialogListener() {

                                @Override
                                public void onShow() {
                                    StreamViewHolder holder = StreamViewHolder.this;
                                    View pressedView = view;
                                    Intrinsics.checkNotNullExpressionValue(pressedView, "view");
                                    openActionDialog(holder, pressedView);
                                }


                                @Override
                                public void onDismiss() {
                                }
                            });
                        }
                    } else {
                        StreamViewHolder holder = StreamViewHolder.this;
                        Intrinsics.checkNotNullExpressionValue(view, "view");
                        openActionDialog(holder, view);
                    }

                }
                // Returns true whether or not a model is set, so the long press is consumed and no
                // click follows it.
                return true;
            }
        });
    }

    /**
     * Routes a bound model in this order. A MovieDetailActivity context shows the movie in place;
     * type "tv_archive" opens CatchUpActivity with the stream id; otherwise the model's stream
     * type decides. Without a model nothing happens.
     */
    public final void openStream(@NotNull View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        StreamDataModel streamModel = this.model;
        if (streamModel != null) {
            Context ctx = this.context;
            Intent intent;
            if (ctx instanceof MovieDetailActivity) {
                ((MovieDetailActivity) ctx).showMovie(streamModel);
            } else {
                if (Intrinsics.areEqual(this.type, "tv_archive")) {
                    intent = new Intent(ctx, CatchUpActivity.class);
                    StreamDataModel current = this.model;
                    intent.putExtra("stream_id", current != null ? current.getStreamId() : null);
                } else {
                    StreamDataModel current = this.model;
                    String streamType = current != null ? current.getStreamType() : null;

                    // A null or unknown stream type opens nothing.
                    if (streamType == null) {
                        return;
                    }

                    StreamDataModel playable;
                    switch (streamType.hashCode()) {
                        case -905838985:
                            if (!streamType.equals("series")) {
                                return;
                            }

                            // With an "xtream code m3u" login, a series is played directly instead
                            // of opening its screen. This happens only when the package check
                            // passes and the session is active; otherwise the click does nothing.
                            if (Intrinsics.areEqual(
                                    UserSession.INSTANCE.getLoginType(),
                                    "xtream code m3u"
                            )) {
                                playable = !AppUtils.isPackageValid() ? null : (!UserSession.INSTANCE
                                        .getIsActive() ? null : streamModel);
                                if (playable == null) {
                                    return;
                                }

                                PlayerUtils.playWithCastCheck(ctx, view, playable, this.categoryId, this.type);
                                return;
                            }

                            // Other logins open the series detail screen, which gets the row type
                            // and model as extras below.
                            intent = new Intent(ctx, SeriesDetailActivity.class);
                            break;
                        case 104087344:
                            if (!streamType.equals("movie")) {
                                return;
                            }

                            // Movies follow the same rule as series: played directly under the
                            // same gate for "xtream code m3u" logins, otherwise the movie detail
                            // screen.
                            if (Intrinsics.areEqual(
                                    UserSession.INSTANCE.getLoginType(),
                                    "xtream code m3u"
                            )) {
                                playable = !AppUtils.isPackageValid() ? null : (!UserSession.INSTANCE
                                        .getIsActive() ? null : streamModel);

                                if (playable == null) {
                                    return;
                                }

                                PlayerUtils.playWithCastCheck(
                                        ctx,
                                        view,
                                        playable,
                                        this.categoryId,
                                        this.type
                                );
                                return;
                            }

                            intent = new Intent(ctx, MovieDetailActivity.class);
                            break;
                        case 3322092:
                            if (!streamType.equals("live")) {
                                return;
                            }

                            // Live streams are always played directly, under the same package and
                            // session gate.
                            playable = !AppUtils.isPackageValid() ? null : (!UserSession.INSTANCE
                                    .getIsActive() ? null : streamModel);

                            if (playable == null) {
                                return;
                            }

                            PlayerUtils.playWithCastCheck(
                                    ctx,
                                    view,
                                    playable,
                                    this.categoryId,
                                    this.type
                            );

                            return;
                        default:
                            return;
                    }

                    // Only the detail screens get these extras; the catch-up intent carries just
                    // the stream id.
                    intent.putExtra("type", this.type);
                    intent.putExtra("model", this.model);
                }

                ctx.startActivity(intent);
            }
        }
    }

    /**
     * Passes the current model, null if the holder was never bound, to the remove listener.
     * StreamItemCallback calls this inside the "-3" and "-4" categories.
     */
    public final void notifyRemoved() {
        this.removeListener.onStreamSelected(this.model);
    }

    @NotNull
    public final StreamAdapter.StreamActionListener getListener() {
        return this.listener;
    }

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    @NotNull
    public final ImageView getFavoriteIcon() {
        return this.favoriteIcon;
    }

    /**
     * These static accessors give StreamItemCallback the private category and type.
     * openActionDialog lets the anonymous long-click listener reach the private menu method.
     */
    public static final String getCategoryId(StreamViewHolder holder) {
        return holder.categoryId;
    }

    public static final String getType(StreamViewHolder holder) {
        return holder.type;
    }

    public static final void openActionDialog(StreamViewHolder holder, View view) {
        holder.showActionDialog(view);
    }
}

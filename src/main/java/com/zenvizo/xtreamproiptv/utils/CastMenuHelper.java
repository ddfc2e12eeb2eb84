/*
 * Builds and handles the popup menus behind list items: playing a live, movie or series item in
 * the app player, in a stored external player, with MX or VLC, or on a connected Chromecast, plus
 * entries for favourites, playlists, recent-watch deletion, catch-up and recording. Each menu
 * method inflates a menu resource and sets item visibility from the list type, AppSettings flags,
 * the favourite database and the current CastSession. The options, catch-up and episode menus also
 * append one item per stored external player, whose id is its list index. A click listener then
 * maps item ids to actions. Casting goes through playStreamOnCast or playEpisodeOnCast: live
 * streams go straight to CastManager, while other URLs are first resolved by
 * CastManager.resolveUrl behind a loading dialog and then cast on the main thread by
 * StreamCastCallback or EpisodeCastCallback.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.velbevel.naturalplus.R;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.common.images.WebImage;
import com.zenvizo.xtreamproiptv.activities.CatchUpActivity;
import com.zenvizo.xtreamproiptv.activities.PlayExternalPlayerActivity;
import com.zenvizo.xtreamproiptv.callbacks.DialogListener;
import com.zenvizo.xtreamproiptv.callbacks.PlaybackListener;
import com.zenvizo.xtreamproiptv.callbacks.ToggleListener;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.database.ExternalPlayerDatabase;
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.callbacks2.AlertBoxCallBack;
import com.zenvizo.xtreamproiptv.callbacks2.ResumeCallBack;
import com.zenvizo.xtreamproiptv.models.EpgEntry;
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;
import com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.CacheManager.LiveCache;
import com.zenvizo.xtreamproiptv.utils.CacheManager.MovieCache;
import com.zenvizo.xtreamproiptv.utils.CacheManager.SeriesCache;
import com.zenvizo.xtreamproiptv.utils.chromecast.CastManager;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper for the popup menus that offer playback, Chromecast, external player,
 * favourite and playlist actions.
 */
public final class CastMenuHelper {

    /**
     * Forwards to playStreamOnCast, so a null session makes this a no-op; once a session exists
     * the model must be non-null, because its icon, name and type are read directly.
     */
    public static void castStream(Context context, CastSession castSession, StreamDataModel model) {
        playStreamOnCast(context, castSession, model);
    }

    /**
     * Forwards to playEpisodeOnCast; imageUrl is only the fallback picture when the episode has no
     * image of its own, and a null session does nothing.
     */
    public static void castEpisode(Context context, CastSession castSession, EpisodeSeasonModel model, String imageUrl) {
        playEpisodeOnCast(context, castSession, model, imageUrl);
    }

    /**
     * Drops the cached list for "live", "movie" or "series"; null and every other value are
     * ignored.
     */
    public static void clearCache(String streamType) {
        clearStreamCache(streamType);
    }

    /**
     * Show the play/cast menu for a live or movie stream.
     *
     * @param context     The context
     * @param view        Anchor view for popup
     * @param model       Stream model
     * @param extra       Extra value passed on to the player
     * @param type        List type identifier
     * @param castSession Current cast session
     */
    public static void showStreamCastMenu(
            @NotNull Context context,
            @NotNull View view,
            @NotNull StreamDataModel model,
            @Nullable String extra,
            @NotNull String type,
            @Nullable CastSession castSession
    ) {
        PopupMenu popup = new PopupMenu(context, view);
        popup.inflate(R.menu.menu_play_cast);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                // Play starts the in-app player chosen by stream type; the cast item passes
                // castSession as given, and a null session makes the cast a no-op.
                if (itemId != R.id.play) {
                    if (itemId == R.id.play_with_cast) {
                        CastMenuHelper.castStream(context, castSession, model);
                    }
                } else {
                    String type2 = model.getStreamType();
                    if (type2 != null) {
                        // String switch on the stream type: the hash code preselects and equals
                        // confirms, so only exactly "movie" or "live" can start a player; null or
                        // any other type, such as "series", does nothing on Play.
                        int hashCode = type2.hashCode();
                        if (hashCode != 3322092) {
                            if (hashCode == 104087344 && type2.equals("movie")) {
                                PlayerUtils.startMoviePlayer(context, model, extra, type);
                            }
                        } else if (type2.equals("live")) {
                            PlayerUtils.startLivePlayer(context, model, extra, type);
                        }
                    }
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Show the play/cast menu for a series episode.
     *
     * @param context     The context
     * @param view        Anchor view for popup
     * @param model       Episode model
     * @param episodeList Episodes list for playback
     * @param castSession Current cast session
     * @param seasonCover Optional season cover URL
     */
    public static void showEpisodeCastMenu(
            @NotNull Context context,
            @NotNull View view,
            @NotNull EpisodeSeasonModel model,
            @Nullable ArrayList<EpisodeSeasonModel> episodeList,
            @Nullable CastSession castSession,
            @Nullable String seasonCover
    ) {
        PopupMenu popup = new PopupMenu(context, view);
        popup.inflate(R.menu.menu_play_cast);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId != R.id.play) {
                    if (itemId == R.id.play_with_cast) {
                        CastMenuHelper.castEpisode(context, castSession, model, seasonCover);
                    }
                } else if (AppUtils.isPackageValid() && UserSession.INSTANCE.getIsActive()) {
                    PlayerUtils.startSeriesPlayer(context, model, episodeList, null);
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Show the options menu for a stream with favourite, playlist, external player,
     * cast, catch-up, recording and delete entries.
     *
     * @param context  The context
     * @param view     Anchor view for popup
     * @param model    Stream model
     * @param type     Current list type (e.g. favourite, playlist, recent)
     * @param callBack Callbacks for the chosen actions
     */
    public static void showStreamOptionsMenu(
            @NotNull Context context,
            @NotNull View view,
            @NotNull StreamDataModel model,
            @NotNull String type,
            @NotNull PlaybackListener callBack
    ) {
        // A Kotlin Ref holder is used because captured locals must be effectively final; the click
        // listener reads the list that the branches below store here, so menu ids and list indices
        // come from the same list.
        Ref.ObjectRef<ArrayList<ExternalPlayerModelClass>> playerListRef = new Ref.ObjectRef<>();
        playerListRef.element = new ArrayList<>();
        PopupMenu popup = new PopupMenu(context, view);
        popup.inflate(R.menu.menu_option_vls_mx_dwnld_fav);
        // add_to_playlist starts visible and is then narrowed. Example: type "playlist" with
        // isRatingVisible() true hides add and shows remove, while isRatingVisible() false hides
        // both entries whatever the type.
        MenuItem findItem = popup.getMenu().findItem(R.id.add_to_playlist);
        findItem.setVisible(true);
        if (Intrinsics.areEqual(type, "playlist")) {
            MenuItem findItem2 = popup.getMenu().findItem(R.id.add_to_playlist);
            findItem2.setVisible(false);
            if (AppSettings.INSTANCE.isRatingVisible()) {
                MenuItem findItem3 = popup.getMenu().findItem(R.id.remove_from_playlist);
                findItem3.setVisible(true);
            }
        }
        if (!AppSettings.INSTANCE.isRatingVisible()) {
            MenuItem findItem4 = popup.getMenu().findItem(R.id.add_to_playlist);
            findItem4.setVisible(false);
            MenuItem findItem5 = popup.getMenu().findItem(R.id.remove_from_playlist);
            findItem5.setVisible(false);
        }
        // A "favourite" list type skips the database lookup. Otherwise StreamDatabaseHelper
        // decides whether the stream is already saved as a favourite. Exactly one of unfavorite
        // and favoirte ends up visible.
        if (Intrinsics.areEqual(type, "favourite") || new StreamDatabaseHelper(context).isStreamSaved(model, "favourite")) {
            MenuItem findItem6 = popup.getMenu().findItem(R.id.unfavorite);
            findItem6.setVisible(true);
            MenuItem findItem7 = popup.getMenu().findItem(R.id.favoirte);
            findItem7.setVisible(false);
        } else {
            MenuItem findItem8 = popup.getMenu().findItem(R.id.unfavorite);
            findItem8.setVisible(false);
            MenuItem findItem9 = popup.getMenu().findItem(R.id.favoirte);
            findItem9.setVisible(true);
        }
        // Delete appears for both recent-watch list types, or for a stream whose category id is
        // "-4". A null category id is compared as "" and so never matches.
        if (Intrinsics.areEqual(type, "recent_watch_movie") || Intrinsics.areEqual(type, "recent_watch_series")) {
            MenuItem findItem10 = popup.getMenu().findItem(R.id.delete);
            findItem10.setVisible(true);
        } else {
            String categoryId = model.getCategoryId();
            if (Intrinsics.areEqual(categoryId == null ? "" : categoryId, "-4")) {
                MenuItem findItem11 = popup.getMenu().findItem(R.id.delete);
                findItem11.setVisible(true);
            }
        }
        // Stays null for series streams or when the cast lookup throws; a cast click then passes
        // null, which castStream ignores.
        Ref.ObjectRef<CastSession> sessionRef = new Ref.ObjectRef<>();
        sessionRef.element = null;
        try {
            // Series streams skip the lookup, so play_with_cast keeps the visibility the menu
            // resource gives it. For other types it shows only while a session is connected. Any
            // exception from the cast framework is logged and the menu still opens.
            if (!Intrinsics.areEqual(model.getStreamType(), "series")) {
                CastContext castContext = CastContext.getSharedInstance(context);
                SessionManager sessionManager = castContext.getSessionManager();
                sessionRef.element = sessionManager.getCurrentCastSession();
                MenuItem findItem12 = popup.getMenu().findItem(R.id.play_with_cast);
                CastSession castSession = sessionRef.element;
                findItem12.setVisible(castSession != null && castSession.isConnected());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("df", "" + e);
        }
        String streamType = model.getStreamType();
        // Series list external players only for m3u logins; every other type falls through to the default block.
        playerMenu:
        {
            // Only "live" and "series" take their own branches, and each leaves through break
            // playerMenu. Null and every other type, such as "movie", run the default block below.
            if (streamType != null) {
                int hashCode = streamType.hashCode();
                if (hashCode != -905838985) {
                    if (hashCode == 3322092 && streamType.equals("live")) {
                        ArrayList<ExternalPlayerModelClass> externalPlayerList = new ExternalPlayerDatabase(context).getAllPlayers();
                        playerListRef.element = externalPlayerList;
                        addExternalPlayers(popup, externalPlayerList);
                        if (AppSettings.INSTANCE.isEpgEnabled()) {
                            MenuItem findItem13 = popup.getMenu().findItem(R.id.catchup);
                            // Catch-up shows only when EPG is enabled and tvArchive equals "1"
                            // exactly (case-sensitive); a null tvArchive compares false. With EPG
                            // off, the resource default stands.
                            findItem13.setVisible(StringsKt.equals(model.getTvArchive(), "1", false));
                        }
                        MenuItem findItem14 = popup.getMenu().findItem(R.id.recording);
                        // Recording is switched on only for live streams; the default block hides
                        // it, and the series branch leaves the resource default.
                        findItem14.setVisible(true);
                        break playerMenu;
                    }
                } else if (streamType.equals("series")) {
                    // Series streams get external players only for this login type; otherwise
                    // playerListRef keeps its empty list, so no index item can match in the click
                    // handler.
                    if (Intrinsics.areEqual(UserSession.INSTANCE.getLoginType(), "xtream code m3u")) {
                        ArrayList<ExternalPlayerModelClass> externalPlayerList2 = new ExternalPlayerDatabase(context).getAllPlayers();
                        playerListRef.element = externalPlayerList2;
                        addExternalPlayers(popup, externalPlayerList2);
                    }
                    break playerMenu;
                }
            }
            // Movies, null and unknown types get the stored players and lose the recording entry.
            ArrayList<ExternalPlayerModelClass> externalPlayerList3 = new ExternalPlayerDatabase(context).getAllPlayers();
            playerListRef.element = externalPlayerList3;
            addExternalPlayers(popup, externalPlayerList3);
            MenuItem findItem15 = popup.getMenu().findItem(R.id.recording);
            findItem15.setVisible(false);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            // Both helpers forward the toggle result to callBack.onVisibilityChanged. For removal
            // that value is false on success, because removeFromList inverts it.
            private final void addFavourite() {
                CastMenuHelper.addToFavourite(context, model, new ToggleListener() {
                    @Override
                    public void onToggle(boolean isSuccess) {
                        callBack.onVisibilityChanged(isSuccess);
                    }
                });
            }

            private final void removeFavourite() {
                CastMenuHelper.removeFromList(context, model, "favourite", new ToggleListener() {
                    @Override
                    public void onToggle(boolean isSuccess) {
                        callBack.onVisibilityChanged(isSuccess);
                    }
                });
            }

            @Override
            public boolean onMenuItemClick(@NotNull MenuItem menuItem) {
                try {
                    // Player items carry ids 0..n-1 from addExternalPlayers. The clicked id is
                    // matched against each index, and the player at that index gets the stream URL
                    // through PlayExternalPlayerActivity, which starts only if the package and
                    // session checks pass. Any exception is printed and the switch below still
                    // runs; an index id falls through to its default branch.
                    ArrayList<ExternalPlayerModelClass> arrayList = playerListRef.element;
                    if ((arrayList == null || arrayList.isEmpty() ? 1 : 0) == 0) {
                        int size = playerListRef.element.size();
                        for (int i = 0; i < size; i++) {
                            if (menuItem.getItemId() == i) {
                                Intent intent = new Intent(context, PlayExternalPlayerActivity.class);
                                intent.putExtra("url", PlayerUtils.getStreamUrl(model));
                                intent.putExtra("app_name", playerListRef.element.get(i).getAppName());
                                intent.putExtra("package_name", playerListRef.element.get(i).getPackageName());
                                if (AppUtils.isPackageValid() && UserSession.INSTANCE.getIsActive()) {
                                    context.startActivity(intent);
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cases that break reach the explicit dismiss at the end; cases that return false
                // leave without it.
                switch (menuItem.getItemId()) {
                    case R.id.add_to_playlist:
                        callBack.onPause();
                        break;
                    case R.id.catchup:
                        context.startActivity(new Intent(context, CatchUpActivity.class).putExtra("stream_id", model.getStreamId()));
                        return false;
                    case R.id.delete:
                        // Nothing is deleted until the user confirms; callBack.onPlay then reports
                        // the deletion to the caller.
                        com.zenvizo.xtreamproiptv.media.DialogHelper.showDeleteConfirm(context, new AlertBoxCallBack() {
                            @Override
                            public void onConfirm() {
                                String type2 = type;
                                int hashCode = type2.hashCode();
                                String id;
                                // Only a type equal to "series" or "recent_watch_series" can
                                // select the series id; every other type deletes by stream id. The
                                // list type itself is passed on to RecentWatchDatabase as the
                                // category.
                                if (hashCode != -905838985
                                        ? hashCode == 1878495051 && type2.equals("recent_watch_series")
                                        : type2.equals("series")) {
                                    id = model.getSeriesId();
                                } else {
                                    id = model.getStreamId();
                                }
                                new RecentWatchDatabase(context).deleteRecentWatch(id, type);
                                callBack.onPlay();
                            }
                        });
                        return false;
                    case R.id.favoirte:
                        addFavourite();
                        // After the favourite toggle, the cached list for the stream's type is
                        // dropped; a null stream type skips this.
                        CastMenuHelper.clearCache(model.getStreamType());
                        break;
                    case R.id.play_with_cast:
                        // sessionRef may be null here (series stream or a failed lookup), in which
                        // case castStream does nothing.
                        CastMenuHelper.castStream(context, sessionRef.element, model);
                        return false;
                    case R.id.play_with_mx:
                        if (AppUtils.isPackageValid() && UserSession.INSTANCE.getIsActive()) {
                            PlayerUtils.startExternalPlayer(context, PlayerUtils.getStreamUrl(model), "mx");
                        }
                        break;
                    case R.id.play_with_vlc:
                        if (AppUtils.isPackageValid() && UserSession.INSTANCE.getIsActive()) {
                            PlayerUtils.startExternalPlayer(context, PlayerUtils.getStreamUrl(model), "vlc");
                        }
                        break;
                    case R.id.recording:
                        if (StoragePermissionHelper.checkStoragePermissions(context)) {
                            // Needs storage permission first; while UserSession reports
                            // "processing", a second recording is refused with a toast instead of
                            // opening the dialog.
                            if (Intrinsics.areEqual(UserSession.INSTANCE.getRecordingCurrentStatus(), "processing")) {
                                ToastUtils.INSTANCE.showErrorToastApp("Recording is already in progress");
                            } else {
                                DialogHelper.showRecordingDialog(context, model);
                            }
                        }
                        return false;
                    case R.id.remove_from_playlist:
                        // callBack.onClose is called whatever isSuccess is, after the confirmation
                        // dialog's removal has run.
                        CastMenuHelper.removeFromPlaylist(context, model, new ToggleListener() {
                            @Override
                            public void onToggle(boolean isSuccess) {
                                callBack.onClose();
                            }
                        });
                        return false;
                    case R.id.unfavorite:
                        removeFavourite();
                        CastMenuHelper.clearCache(model.getStreamType());
                        break;
                    default:
                        return false;
                }
                popup.dismiss();
                return false;
            }
        });
        popup.show();
    }

    /**
     * Show the external player and cast menu for a catch-up programme.
     *
     * @param context  The context
     * @param view     Anchor view
     * @param program  Programme to play
     * @param streamId Id of the stream the programme belongs to
     */
    public static void showCatchUpMenu(
            @NotNull Context context,
            @NotNull View view,
            @NotNull EpgEntry program,
            @NotNull String streamId
    ) {
        PopupMenu popup = new PopupMenu(context, view);
        popup.inflate(R.menu.menu_only_vls_mx);
        Ref.ObjectRef<CastSession> sessionRef = new Ref.ObjectRef<>();
        sessionRef.element = null;
        // Counts only a connected cast session and stored external players. The built-in MX and
        // VLC entries do not count, so with neither of those the popup is never shown.
        int menuVisible = 0;
        try {
            CastContext castContext = CastContext.getSharedInstance(context);
            SessionManager sessionManager = castContext.getSessionManager();
            sessionRef.element = sessionManager.getCurrentCastSession();
            CastContext castContext2 = CastContext.getSharedInstance(context);
            SessionManager sessionManager2 = castContext2.getSessionManager();
            // The second lookup overwrites sessionRef with the same current session, and that
            // value drives the cast item.
            CastSession sessionValue = sessionManager2.getCurrentCastSession();
            sessionRef.element = sessionValue;
            boolean isSessionConnected = sessionValue != null && sessionValue.isConnected();
            if (isSessionConnected) {
                menuVisible++;
            }
            // The item is looked up by position 2 in the inflated resource, so reordering that
            // menu changes which entry this toggles.
            MenuItem findItem = popup.getMenu().getItem(2);
            findItem.setVisible(isSessionConnected);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("df", "" + e);
        }
        ArrayList<ExternalPlayerModelClass> arrayList;
        // Captured by the listener, so the menu ids 0..n-1 and the indices checked on click refer
        // to the same list.
        ArrayList<ExternalPlayerModelClass> externalPlayerList2 = new ExternalPlayerDatabase(context).getAllPlayers();
        arrayList = externalPlayerList2;
        boolean isEmpty = externalPlayerList2 == null || externalPlayerList2.isEmpty();
        if (!isEmpty) {
            menuVisible++;
            addExternalPlayers(popup, arrayList);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                try {
                    ArrayList<ExternalPlayerModelClass> arrayList2 = arrayList;
                    boolean isEmpty2 = arrayList2 == null || arrayList2.isEmpty();
                    if (!isEmpty2) {
                        int size = arrayList.size();
                        for (int i = 0; i < size; i++) {
                            // The external player receives the timeshift URL built from the
                            // programme and stream id, not the live stream URL.
                            if (item.getItemId() == i) {
                                Intent intent = new Intent(context, PlayExternalPlayerActivity.class);
                                intent.putExtra("url", PlayerUtils.timeshiftUrl(program, streamId));
                                intent.putExtra("app_name", arrayList.get(i).getAppName());
                                intent.putExtra("package_name", arrayList.get(i).getPackageName());
                                if (AppUtils.isPackageValid() && UserSession.INSTANCE.getIsActive()) {
                                    context.startActivity(intent);
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int itemId = item.getItemId();
                // MX and VLC launch only when the package and session checks pass and the
                // timeshift URL is non-empty; the popup is dismissed either way. Unknown ids
                // return false at once. The cast branch needs a non-null session and a non-empty
                // URL, and otherwise does nothing.
                if (itemId != R.id.play_with_cast) {
                    if (itemId != R.id.play_with_mx) {
                        if (itemId == R.id.play_with_vlc) {
                            if (AppUtils.isPackageValid() && UserSession.INSTANCE.getIsActive()) {
                                String timeShiftUrl = PlayerUtils.timeshiftUrl(program, streamId);
                                if (timeShiftUrl.length() > 0) {
                                    PlayerUtils.startExternalPlayer(context, timeShiftUrl, "vlc");
                                }
                            }
                        } else {
                            return false;
                        }
                    } else if (AppUtils.isPackageValid() && UserSession.INSTANCE.getIsActive()) {
                        String timeShiftUrl2 = PlayerUtils.timeshiftUrl(program, streamId);
                        if (timeShiftUrl2.length() > 0) {
                            PlayerUtils.startExternalPlayer(context, timeShiftUrl2, "mx");
                        }
                    }
                    popup.dismiss();
                } else {
                    CastSession castSession = sessionRef.element;
                    if (castSession != null) {
                        String url2 = PlayerUtils.timeshiftUrl(program, streamId);
                        if (url2.length() > 0) {
                            MediaMetadata mediaMetadata = new MediaMetadata(1);
                            // The server sends catch-up titles base64-encoded, as the list shows them decoded.
                            String title = program.getTitle() != null ? AppUtils.decodeBase64Text(program.getTitle()) : null;
                            // A missing or undecodable title becomes "", so the metadata always
                            // gets a non-null string.
                            if (title == null) {
                                title = "";
                            }
                            mediaMetadata.putString("com.google.android.gms.cast.metadata.TITLE", title);
                            MediaInfo mediaInfo = new MediaInfo.Builder(url2).setStreamType(1).setContentType("video/mp4").setMetadata(mediaMetadata).build();
                            // Unlike other non-live casts, the timeshift URL goes straight to
                            // castMedia, with no resolveUrl step or loading dialog.
                            CastManager.INSTANCE.castMedia(mediaInfo, castSession, context);
                        }
                    }
                }
                return false;
            }
        });
        // A popup with only the built-in player entries is never opened.
        if (menuVisible > 0) {
            popup.show();
        }
    }

    private static void clearStreamCache(String streamType) {
        if (streamType == null) {
            return;
        }
        // The compiled string switch means only "series", "live" or "movie" can clear a cache;
        // each getInstance result is null-checked before clearing.
        int hashCode = streamType.hashCode();
        if (hashCode != -905838985) {
            if (hashCode != 3322092) {
                if (hashCode == 104087344 && streamType.equals("movie")) {
                    MovieCache movieCache = MovieCache.getInstance();
                    if (movieCache != null) {
                        movieCache.clearCache();
                    }
                }
            } else if (streamType.equals("live")) {
                LiveCache liveCache = LiveCache.getInstance();
                if (liveCache != null) {
                    liveCache.clearCache();
                }
            }
        } else if (streamType.equals("series")) {
            SeriesCache seriesCache = SeriesCache.getInstance();
            if (seriesCache != null) {
                seriesCache.clearCache();
            }
        }
    }

    /**
     * Adds a stream to the favourites and shows a toast with the result.
     */
    public static void addToFavourite(@NotNull Context context, @Nullable StreamDataModel model, @NotNull ToggleListener successCallBack) {
        // A null model does nothing and the callback is not invoked.
        if (model != null) {
            ArrayList<StreamDataModel> arrayList = new ArrayList<>();
            arrayList.add(model);
            // The single model is wrapped in a list for the batch insert. A positive inserted
            // count counts as success: the callback gets true and a warning-style toast is shown.
            // Zero gives false and an error toast.
            if (StreamDatabaseHelper.insertStreams$default(new StreamDatabaseHelper(context), arrayList, "favourite", false, 4, null) > 0) {
                successCallBack.onToggle(true);
                ToastUtils.INSTANCE.showWarningToastApp(context.getString(R.string.add_to_fav));
                return;
            }
            successCallBack.onToggle(false);
            ToastUtils.INSTANCE.showErrorToast(context, context.getString(R.string.error_on_adding_fav));
        }
    }

    /**
     * Shows the edit/delete menu and passes 0 for edit or 1 for delete to the callback.
     */
    public static void showProfileEditMenu(@NotNull Context context, @NotNull View view, @Nullable ResumeCallBack callBack) {
        PopupMenu popup = new PopupMenu(context, view);
        popup.inflate(R.menu.menu_profile_edit);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                // Edit maps to 0 and delete to 1; with a null callBack both clicks are ignored.
                int itemId = item.getItemId();
                if (itemId != R.id.delete) {
                    if (itemId == R.id.edit && callBack != null) {
                        callBack.onOptionSelected(0);
                    }
                } else if (callBack != null) {
                    callBack.onOptionSelected(1);
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Shows the external player, cast and delete menu for a series episode.
     */
    public static void showEpisodeMenu(
            @NotNull Context context,
            @NotNull View view,
            @Nullable EpisodeSeasonModel model,
            @Nullable String cover,
            @NotNull String type,
            @Nullable ResumeCallBack callBack
    ) {
        PopupMenu popup = new PopupMenu(context, view);
        popup.inflate(R.menu.menu_only_vls_mx);
        Ref.ObjectRef<CastSession> sessionRef = new Ref.ObjectRef<>();
        sessionRef.element = null;
        int menuVisible = 0;
        try {
            // The entry at position 3 is shown only for the recent-watch series list and counts
            // toward menuVisible, so it alone is enough to open the popup.
            if (Intrinsics.areEqual(type, "recent_watch_series")) {
                MenuItem findItem = popup.getMenu().getItem(3);
                findItem.setVisible(true);
                menuVisible = 0 + 1;
            }
            CastContext castContext = CastContext.getSharedInstance(context);
            SessionManager sessionManager = castContext.getSessionManager();
            sessionRef.element = sessionManager.getCurrentCastSession();

            // The entry at position 2 follows the session state; if the cast lookup throws, the
            // stored players below can still make the popup visible.
            boolean isSessionConnected = sessionRef.element != null && sessionRef.element.isConnected();
            if (isSessionConnected) {
                menuVisible++;
            }
            MenuItem findItem2 = popup.getMenu().getItem(2);
            findItem2.setVisible(isSessionConnected);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Captured by the listener, so player ids 0..n-1 match indices of this same list.
        ArrayList<ExternalPlayerModelClass> arrayList = new ExternalPlayerDatabase(context).getAllPlayers();
        if (!(arrayList == null || arrayList.isEmpty())) {
            menuVisible++;
            addExternalPlayers(popup, arrayList);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                try {
                    if (!(arrayList == null || arrayList.isEmpty())) {
                        for (int i = 0; i < arrayList.size(); i++) {
                            if (item.getItemId() == i) {
                                Intent intent = new Intent(context, PlayExternalPlayerActivity.class);
                                // model may be null here and is handed to seriesStreamUrl as is.
                                intent.putExtra("url", PlayerUtils.seriesStreamUrl(model));
                                intent.putExtra("app_name", arrayList.get(i).getAppName());
                                intent.putExtra("package_name", arrayList.get(i).getPackageName());
                                context.startActivity(intent);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int itemId = item.getItemId();
                // Delete opens a confirmation. Cast calls castEpisode with the stored session,
                // which may be null, and does not dismiss. MX and VLC need the package and session
                // checks and then dismiss. Other ids return false.
                if (itemId != R.id.delete) {
                    if (itemId != R.id.play_with_cast) {
                        if (itemId != R.id.play_with_mx) {
                            if (itemId == R.id.play_with_vlc) {
                                if (AppUtils.isPackageValid() && UserSession.INSTANCE.getIsActive()) {
                                    PlayerUtils.startExternalPlayer(context, PlayerUtils.seriesStreamUrl(model), "vlc");
                                }
                            } else {
                                return false;
                            }
                        } else if (AppUtils.isPackageValid() && UserSession.INSTANCE.getIsActive()) {
                            PlayerUtils.startExternalPlayer(context, PlayerUtils.seriesStreamUrl(model), "mx");
                        }
                        popup.dismiss();
                    } else {
                        castEpisode(context, sessionRef.element, model, cover);
                    }
                } else {
                    com.zenvizo.xtreamproiptv.media.DialogHelper.showDeleteConfirm(context, new AlertBoxCallBack() {
                        @Override
                        public void onConfirm() {
                            // The episode id, or null for a null model, selects the row to delete;
                            // callBack then receives 1, the same code used for delete in the
                            // profile menu.
                            new RecentWatchDatabase(context).deleteSeriesEpisode(model != null ? model.getEpisodeId() : null);

                            if (callBack != null) {
                                callBack.onOptionSelected(1);
                            }
                        }
                    });
                }
                return false;
            }
        });
        // The popup opens only if at least one of these applies: the recent-watch delete entry, a
        // connected session, or a stored external player.
        if (menuVisible > 0) {
            popup.show();
        }
    }

    private static void playEpisodeOnCast(
            Context context,
            CastSession castSession,
            EpisodeSeasonModel model,
            String imageUrl
    ) {
        // A null session makes the whole cast a no-op; the model may be null, in which case the
        // title becomes "" and the image comes from imageUrl alone.
        if (castSession != null) {
            MediaMetadata mediaMetadata = new MediaMetadata(1);
            String name = model != null ? model.getTitle() : null;
            if (name == null) {
                name = "";
            }
            mediaMetadata.putString("com.google.android.gms.cast.metadata.TITLE", name);
            // The episode image is preferred; the given image URL is the fallback.
            String imageForCast = "";
            CharSequence episodeImage = model != null ? model.getMovieImage() : null;
            // Example: getMovieImage() "" with imageUrl "a.jpg" picks "a.jpg", and both empty
            // leave imageForCast "", so no WebImage is added.
            if (!(episodeImage == null || episodeImage.length() == 0)) {
                imageForCast = model != null ? model.getMovieImage() : null;
            } else if (!(imageUrl == null || imageUrl.length() == 0)) {
                imageForCast = imageUrl;
            }
            boolean imageIsEmpty = imageForCast == null || imageForCast.length() == 0;
            if (!imageIsEmpty) {
                mediaMetadata.addImage(new WebImage(Uri.parse(imageForCast)));
            }
            String url = PlayerUtils.seriesStreamUrl(model);
            // The handler is bound to the main looper so the callback's cast runs on the UI
            // thread. The loading dialog opened here is dismissed by EpisodeCastCallback when
            // resolveUrl delivers its text.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            LoadingDialog.showDialog(context);

            // The unresolved URL travels with the callback as the fallback used when resolution
            // returns empty text.
            CastManager.INSTANCE.resolveUrl(url, new EpisodeCastCallback(url, mediaMetadata, mainHandler, castSession, model, imageUrl, context));
        }
    }

    private static void playStreamOnCast(Context context, CastSession castSession, StreamDataModel model) {
        // model is dereferenced without a null check once a session exists.
        if (castSession != null) {

            String imageForCastTemp = model.getStreamIcon();
            String image = imageForCastTemp;
            MediaMetadata mediaMetadata = new MediaMetadata(1);
            mediaMetadata.putString("com.google.android.gms.cast.metadata.TITLE", model.getName());
            // The stream icon is attached only when non-empty; the title is the model name as
            // given.
            if (!(image == null || image.length() == 0)) {
                mediaMetadata.addImage(new WebImage(Uri.parse(image)));
            }
            // Live streams skip URL resolution and the loading dialog, casting
            // liveStreamUrl(streamId) through the session's RemoteMediaClient.
            if (Intrinsics.areEqual(model.getStreamType(), "live")) {
                CastManager.INSTANCE.castLive(castSession.getRemoteMediaClient(), PlayerUtils.liveStreamUrl(model.getStreamId()), mediaMetadata, context);
            } else {
                // Other types are resolved first; StreamCastCallback falls back to this URL when
                // the result is empty or does not start with "http".
                String url = PlayerUtils.getStreamUrl(model);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                LoadingDialog.showDialog(context);
                CastManager.INSTANCE.resolveUrl(url, new StreamCastCallback(url, mediaMetadata, mainHandler, castSession, model, context));
            }
        }
    }

    private static void addExternalPlayers(PopupMenu popup, ArrayList<ExternalPlayerModelClass> arrayList) {
        if (!(arrayList == null || arrayList.isEmpty())) {
            int size = arrayList.size();
            // Each external player uses its list index as the menu item id.
            for (int i = 0; i < size; i++) {
                // Group 0 with order i keeps players in list order; the click handlers rely on id
                // i meaning arrayList.get(i).
                popup.getMenu().add(0, i, i, arrayList.get(i).getAppName());
            }
        }
    }

    public static void removeFromPlaylist(
            @NotNull Context context,
            @Nullable StreamDataModel model,
            @NotNull ToggleListener successCallBack
    ) {
        // Passes null for the dialog's two text arguments. The removal runs from the listener's
        // onShow, onDismiss does nothing, and the inverted success flag from removeFromList
        // reaches the caller unchanged.
        DialogHelper.showConfirmationDialog(context, null, null, new DialogListener() {
            @Override
            public void onShow() {
                removeFromList(context, model, "playlist", new ToggleListener() {
                    @Override
                    public void onToggle(boolean isSuccess) {
                        successCallBack.onToggle(isSuccess);
                    }
                });
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Removes a stream from the favourites or the playlist, shows a toast with the result
     * and passes false to the callback on success, true on failure.
     */
    public static void removeFromList(
            @NotNull Context context,
            @Nullable StreamDataModel streamDataModel,
            @NotNull String type,
            @NotNull ToggleListener successCallBack
    ) {
        if (streamDataModel != null) {
            String streamType = streamDataModel.getStreamType();
            // Only a "series" stream is keyed by its series id; every other or null stream type
            // deletes by stream id.
            String nullableSeriesId = streamType != null && streamType.hashCode() == -905838985 && streamType.equals("series")
                    ? streamDataModel.getSeriesId()
                    : streamDataModel.getStreamId();
            boolean removeFromList = false;
            // A positive deleted count is success and passes false to the callback. Example:
            // removing one playlist row returns 1, shows the remove_from_playlist toast, and calls
            // onToggle(false).
            if (new StreamDatabaseHelper(context).deleteStreams(nullableSeriesId, streamType, type) > 0) {
                removeFromList = false;
                ToastUtils toastUtils = ToastUtils.INSTANCE;
                toastUtils.showWarningToastApp(Intrinsics.areEqual(type, "playlist") ? context.getString(R.string.remove_from_playlist) : context.getString(R.string.remove_from_fav));
            } else {
                removeFromList = true;
                ToastUtils toastUtils2 = ToastUtils.INSTANCE;
                toastUtils2.showErrorToastApp(Intrinsics.areEqual(type, "playlist") ? context.getString(R.string.error_add_playlist_data) : context.getString(R.string.error_on_remove_tofav));
            }
            // With a null model nothing is deleted and the callback is never called.
            successCallBack.onToggle(removeFromList);
        }
    }

}

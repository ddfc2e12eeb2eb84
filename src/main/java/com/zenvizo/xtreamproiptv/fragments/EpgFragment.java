/*
 * Lists the live streams of one stored playlist and fills an EPG grid with their short programme
 * guides, fetched one stream at a time. onViewCreated reads the streams from the local database,
 * wires the swipe-refresh and EPG widgets, and starts the walk at currentIndex. Each fetch
 * callback advances currentIndex and starts the next fetch, so the next request is sent only after
 * the previous one answers. Fetched programmes are stored per channel in epgData, and the whole
 * map is pushed to the widget after each channel. A pull-to-refresh restarts the walk only after
 * the previous walk has passed the end of the list.
 */
package com.zenvizo.xtreamproiptv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.callbacks.SelectionListener;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.models.EpgEntry;
import com.zenvizo.xtreamproiptv.models.EpgResponse;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.M3uUtils;
import com.zenvizo.xtreamproiptv.utils.PlayerUtils;
import com.zenvizo.xtreamproiptv.utils.XtreamApiClient;
import com.zenvizo.xtreamproiptv.utils.epg.EPG;
import com.zenvizo.xtreamproiptv.utils.epg.EpgListener;
import com.zenvizo.xtreamproiptv.utils.epg.data.EpgDataProvider;
import com.zenvizo.xtreamproiptv.utils.epg.domain.ChannelInfo;
import com.zenvizo.xtreamproiptv.utils.epg.domain.EpgChannelKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EpgFragment extends Fragment {

    /**
     * Position in streamList of the stream whose EPG is being fetched; it only grows during a walk
     * and equals the list size once the walk is done, which onRefreshDone reads as idle.
     */
    private int currentIndex;

    /**
     * Created in onViewCreated and used there only to read the stream list.
     */
    @Nullable
    private StreamDatabaseHelper streamDb;

    /** All channels currently loaded by the EPG widget. */
    private final Map<EpgChannelKey, List<ChannelInfo>> epgData =
            new LinkedHashMap<>();

    /**
     * Replaced by the database result in onViewCreated; the walk indexes into it with
     * currentIndex.
     */
    @NotNull
    private ArrayList<StreamDataModel> streamList = new ArrayList<>();

    /**
     * Created on first use; maps a view id to the view found for it, for findCachedView.
     */
    private HashMap viewCache;

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the hierarchy just destroyed, so clearing the cache makes
        // lookups after the view is re-created find the new views, not stale ones.
        clearViewCache();
    }

    public void clearViewCache() {
        HashMap map = this.viewCache;
        if (map != null) {
            map.clear();
        }
    }

    /**
     * Returns the view with the given id from the cache, or finds it in the fragment's current
     * view and caches it. Returns null without caching when the fragment has no view yet, so a
     * later call can still find it.
     */
    public View findCachedView(int i) {
        View view;
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A cached null, for an id not found in the layout, reads back the same as a miss, so such
        // ids are searched again on every call.
        View view2 = (View) this.viewCache.get(Integer.valueOf(i));
        if (view2 != null) {
            return view2;
        }
        View view3 = getView();
        if (view3 == null) {
            view = null;
        } else {
            view = view3.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // The not-null check below throws if the helper is missing.
        streamDb = new StreamDatabaseHelper(getContext());

        StreamDatabaseHelper streamDatabaseHelper = this.streamDb;
        kotlin.jvm.internal.Intrinsics.checkNotNull(streamDatabaseHelper);
        // The three arguments are passed to the query as they stand; the result replaces the empty
        // default list.
        this.streamList = streamDatabaseHelper.getStreamsByPlaylist("-3", "live", "live");

        PlayerUtils.loadPlaceholderGif(getContext(), ((ImageView) findCachedView(ViewIds.placeholderImage)));

        // This lookup and the two below share the cached view, so only the first one searches the
        // view tree.
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findCachedView(ViewIds.swipeRefreshLayout);
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(com.velbevel.naturalplus.R.color.colorAccent);
        }
        SwipeRefreshLayout swipeRefresh2 = (SwipeRefreshLayout) findCachedView(ViewIds.swipeRefreshLayout);
        if (swipeRefresh2 != null) {
            swipeRefresh2.setProgressBackgroundColorSchemeResource(com.velbevel.naturalplus.R.color.colorWhite);
        }
        SwipeRefreshLayout swipeRefresh3 = (SwipeRefreshLayout) findCachedView(ViewIds.swipeRefreshLayout);
        if (swipeRefresh3 != null) {
            swipeRefresh3.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // Forwards to the static wrapper, which stops the spinner and may restart the
                    // walk.
                    EpgFragment.onRefreshRequested(EpgFragment.this);
                }
            });
        }

        EPG epg = (EPG) findCachedView(ViewIds.epgView);
        if (epg != null) {
            // Of the three callbacks only onLoadComplete acts: it asks the widget to refresh once
            // the widget reports that its load is complete.
            epg.setEPGClickListener(new EpgListener() {
                @Override
                public void onProgrammeLoaded(int progress, @Nullable EpgChannelKey epgChannelKey) {
                }

                @Override
                public void onChannelProgrammes(int programesCount, int progress, @Nullable ChannelInfo channelInfo) {
                }

                @Override
                public void onLoadComplete() {
                    ((EPG) EpgFragment.this.findCachedView(ViewIds.epgView)).refresh();
                }
            });
        }

        Collection streamList = this.streamList;
        // With no streams there is nothing to fetch, so the walk never starts and the grid stays
        // empty.
        if (streamList == null || streamList.isEmpty()) {
            return;
        }
        // Starts the walk at index 0; from here on the fetch callbacks drive the chain.
        loadCurrentStream();
    }

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    /** Store a freshly fetched programme list and redraw the EPG widget. */
    public static final void forwardEpgResult(EpgFragment fragment, StreamDataModel stream, List programs) {
        // Called from the fetch listener to hand a non-empty result to the private store step.
        fragment.storeEpgData(stream, programs);
    }

    /** Fetch the EPG of the stream at the current queue position. */
    public static final void advanceStream(EpgFragment fragment) {
        // Called from the fetch listener after currentIndex has been advanced.
        fragment.loadCurrentStream();
    }

    /** Called when the user performs a swipe-refresh. */
    public static final void onRefreshRequested(EpgFragment fragment) {
        // Called from the swipe-refresh listener.
        fragment.onRefreshDone();
    }

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    private final void storeEpgData(StreamDataModel stream, List<EpgEntry> programs) {
        // Build an EpgChannelKey from channel metadata
        EpgChannelKey channelKey = new EpgChannelKey(stream);

        // Map EpgEntry items to ChannelInfo entries and persist them into the in-memory map
        ArrayList channelInfoList = new ArrayList();
        // The same list object is put under the channel key on every pass, so after the loop the
        // key maps to all converted entries. For example, three entries give one key holding three
        // ChannelInfo items, and an empty list adds nothing.
        for (EpgEntry program : programs) {
            ChannelInfo channelInfo = new ChannelInfo(program, channelKey, stream);
            channelInfoList.add(channelInfo);
            Map<EpgChannelKey, List<ChannelInfo>> map = this.epgData;
            if (map != null) {
                map.put(channelKey, channelInfoList);
            }
        }

        // Refresh the EPG widget
        EPG epgWidget = (EPG) findCachedView(ViewIds.epgView);
        // The whole map, with every channel stored so far, is wrapped in a new provider each time,
        // so the widget gains one channel per completed fetch. LinkedHashMap keeps the channels in
        // the order they were stored.
        if (epgWidget != null) {
            epgWidget.setEPGData(new EpgDataProvider(epgData));
        }

        // The redraw needs the enclosing layout; the not-null check throws if that view is
        // missing.
        EPG epgWidget2 = (EPG) findCachedView(ViewIds.epgView);
        if (epgWidget2 != null) {
            RelativeLayout layout = (RelativeLayout) findCachedView(ViewIds.epgLayout);
            kotlin.jvm.internal.Intrinsics.checkNotNull(layout);
            epgWidget2.redraw(null, false,
                    layout,
                    (EPG) findCachedView(ViewIds.epgView));
        }
    }

    /**
     * Builds the short-EPG request for one stream. Whatever the outcome, it moves currentIndex on
     * by one and continues with the next stream.
     */
    private final void fetchEpgForStream(StreamDataModel stream) {
        UserSession appPrefs = UserSession.INSTANCE;

        String serverBase;
        // For the "xtream code m3u" login type, M3uUtils derives both the server base and the
        // stream identifier from the stored URL and the stream id. Other login types use the
        // stored URL and the stream id directly.
        if (kotlin.jvm.internal.Intrinsics.areEqual(appPrefs.getLoginType(), "xtream code m3u")) {
            serverBase = M3uUtils.getServerBase(AppPrefs.INSTANCE.getUrl());
        } else {
            serverBase = AppPrefs.INSTANCE.getUrl();
        }

        String streamIdentifier;
        if (kotlin.jvm.internal.Intrinsics.areEqual(appPrefs.getLoginType(), "xtream code m3u")) {
            streamIdentifier = M3uUtils.getFileName(stream != null ? stream.getStreamId() : null);
        } else {
            streamIdentifier = stream != null ? stream.getStreamId() : null;
        }

        // Bail if we cannot build a valid request
        boolean isUrlBlank = (serverBase == null || serverBase.length() == 0);
        // A null and an empty string both count as blank.
        boolean isIdBlank  = (streamIdentifier == null || streamIdentifier.length() == 0);

        // A stream that cannot be requested is skipped: the index advances and the next stream
        // is fetched, so the sequential chain keeps moving.
        if (isUrlBlank || isIdBlank) {
            // The skip happens in this same call, with no request sent, so a run of unrequestable
            // streams is passed over by nested calls before this method returns.
            setCurrentIndex(getCurrentIndex() + 1);
            loadCurrentStream();
            return;
        }

        // The walk continues only from inside this listener, so the next request starts only after
        // this one answers.
        XtreamApiClient.INSTANCE.fetchShortEpg(serverBase, streamIdentifier, false,
                new SelectionListener() {
                    @Override
                    public void onSelected(@Nullable EpgResponse epgResponse) {
                        ArrayList<EpgEntry> programs = null;
                        if (epgResponse != null) {
                            programs = epgResponse.getPrograms();
                        }

                        // A missing response, a null list and an empty list all store nothing but
                        // still advance, so a channel without guide data does not appear in the
                        // grid.
                        boolean empty = (programs == null || programs.isEmpty());
                        if (!empty) {
                            EpgFragment.forwardEpgResult(EpgFragment.this, stream, programs);
                        }

                        // Example: with three streams, the callback for index 2 sets the index to
                        // 3, and loadCurrentStream then finds 3 not below 3 and ends the walk.
                        EpgFragment.this.setCurrentIndex(EpgFragment.this.getCurrentIndex() + 1);
                        EpgFragment.advanceStream(EpgFragment.this);
                    }

                    @Override
                    public void onEmpty() {
                        // An empty answer advances the walk exactly like a result without
                        // programmes.
                        EpgFragment.this.setCurrentIndex(EpgFragment.this.getCurrentIndex() + 1);
                        EpgFragment.advanceStream(EpgFragment.this);
                    }
                });
    }

    /**
     * Fetches only the stream at currentIndex; the fetch callbacks move on to the next one.
     */
    private final void loadCurrentStream() {
        // The queue is finished once currentIndex reaches the list size; an index at or beyond
        // the size never reaches get.
        if (currentIndex < streamList.size()) {
            Object streamObj = streamList.get(currentIndex);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(streamObj, "list.get(currentIndex)");
            fetchEpgForStream((StreamDataModel) streamObj);
        }
    }

    /**
     * Stops the pull-to-refresh spinner and, when no walk is under way, walks the stream list again
     * from the first channel (during a walk the pull only stops the spinner: two walks would move
     * the one index past the list's end).
     */
    private final void onRefreshDone() {
        // The spinner stops at once; the pull does not wait for any walk it starts.
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findCachedView(ViewIds.swipeRefreshLayout);
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        Collection streams = this.streamList;
        // Example: with five streams, index 2 means a walk is still running, so the method returns
        // here. Index 5 means the last walk has ended, so the index is reset and a new walk
        // begins.
        if (streams == null || streams.isEmpty() || this.currentIndex < streams.size()) {
            return;
        }
        // epgData is not cleared, so the new walk stores its results into the map that still holds
        // the channels from the earlier walk.
        this.currentIndex = 0;
        loadCurrentStream();
    }

    /**
     * Used by the fetch callbacks to read the walk position before advancing it.
     */
    public final int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Callers advance the walk by passing the current index plus one.
     */
    public final void setCurrentIndex(int i) {
        this.currentIndex = i;
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(com.velbevel.naturalplus.R.layout.epg_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // Releases the EPG widget, when the lookup still finds it, before the base class runs its
        // own teardown.
        EPG epgWidget = (EPG) findCachedView(ViewIds.epgView);
        if (epgWidget != null) {
            epgWidget.release();
        }
        super.onDestroy();
    }
}

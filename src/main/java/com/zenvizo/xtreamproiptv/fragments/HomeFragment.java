/*
 * Builds the home screen from several lists: horizontal rows of recently added movies and series,
 * rows of recently watched movies and series, a vertical list of playlist categories and a
 * backdrop slider at the top. onCreate gets a StreamCatViewModel. onViewCreated sets up the rows,
 * subscribes to the view model's LiveData and then asks it to load each list. Each observer stores
 * its list in a field and rebuilds only its own row, hiding the row's layout when the list is null
 * or empty. Views are looked up through an id-keyed cache that is emptied when the view is
 * destroyed. onResume reloads recent-watch lists when AppSettings flags ask for it, and item,
 * dialog and slider callbacks lead back to reloadData or to the adapters' notifyDataSetChanged.
 */
package com.zenvizo.xtreamproiptv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.adapters.BackdropPagerAdapter;
import com.zenvizo.xtreamproiptv.adapters.CategoryAdapter3;
import com.zenvizo.xtreamproiptv.adapters.StreamAdapter;
import com.zenvizo.xtreamproiptv.callbacks.FinishListener;
import com.zenvizo.xtreamproiptv.callbacks.RefreshListener;
import com.zenvizo.xtreamproiptv.callbacks.TextListener;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase;
import com.zenvizo.xtreamproiptv.factory.ViewModelFactory;
import com.zenvizo.xtreamproiptv.repository.StreamRepository;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.AppSettings;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.DialogHelper;
import com.zenvizo.xtreamproiptv.utils.PlayerUtils;
import com.zenvizo.xtreamproiptv.utils.PlaylistDialogs;
import com.zenvizo.xtreamproiptv.utils.animation.transformers.SliderPageTransformer;
import com.zenvizo.xtreamproiptv.viewmodels.StreamCatViewModel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

/**
 * The same fragment is passed as listener to every StreamAdapter, to CategoryAdapter3 and to
 * BackdropPagerAdapter, so row items, category items and slider pages all call back into it.
 */
public final class HomeFragment extends Fragment implements StreamAdapter.StreamActionListener {
    @Nullable
    private StreamCatViewModel viewModel;
    @Nullable
    private ArrayList<StreamDataModel> movies;
    @Nullable
    private ArrayList<StreamDataModel> recentMovies;
    @Nullable
    private ArrayList<StreamDataModel> recentSeries;
    private StreamAdapter movieAdapter;
    private StreamAdapter recentMovieAdapter;
    private StreamAdapter recentSeriesAdapter;
    private BackdropPagerAdapter pagerAdapter;
    private CategoryAdapter3 playlistAdapter;
    /**
     * Playlist categories last delivered by the view model; read by updatePlaylistRow.
     */
    private ArrayList<CategoryModel> categories;
    @Nullable
    private ArrayList<StreamDataModel> series;
    private StreamAdapter seriesAdapter;
    /**
     * Pages shown in the slider: either the backdrops list itself or, when that is empty, a new
     * list of the current movies followed by the current series.
     */
    private ArrayList<StreamDataModel> combinedStreams;

    @Nullable
    public final ArrayList<StreamDataModel> getMovies() {
        return this.movies;
    }

    public final void setMovies(@Nullable ArrayList<StreamDataModel> arrayList) {
        this.movies = arrayList;
    }

    public final void setRecentMovies(@Nullable ArrayList<StreamDataModel> arrayList) {
        this.recentMovies = arrayList;
    }

    public final void setRecentSeries(@Nullable ArrayList<StreamDataModel> arrayList) {
        this.recentSeries = arrayList;
    }

    @Nullable
    public final ArrayList<StreamDataModel> getSeries() {
        return this.series;
    }

    public final void setSeries(@Nullable ArrayList<StreamDataModel> arrayList) {
        this.series = arrayList;
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return layoutInflater.inflate(R.layout.fragment_home, viewGroup, false);
    }

    /**
     * Passes the vertical scroll offset to the host when it is a DashboardActivity. In the
     * listener's parameter order (scrollX, scrollY, oldScrollX, oldScrollY), i2 is scrollY. The
     * listener is set again on each new view, because onViewCreated calls this method every time.
     */
    private void setupScrollListener() {
        NestedScrollView nestedScrollView = (NestedScrollView) findCachedView(ViewIds.nestedScrollView);
        if (nestedScrollView != null) {
            nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) new NestedScrollView.OnScrollChangeListener() {
                @Override
                public final void onScrollChange(NestedScrollView nestedScrollView, int i, int i2, int i3, int i4) {
                    FragmentActivity activity = HomeFragment.this.getActivity();
                    if (activity != null && (activity instanceof DashboardActivity)) {
                        ((DashboardActivity) activity).updateForHeight(i2);
                    }
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        setupScrollListener();

        ImageView imageView = (ImageView) findCachedView(ViewIds.placeholderImage);
        PlayerUtils.loadPlaceholderGif(getContext(), imageView);

        // Orientation 0 is RecyclerView.HORIZONTAL, so these rows scroll sideways. Their adapters
        // are attached later, when each list arrives through an observer.
        RecyclerView movieRecycler = (RecyclerView) findCachedView(ViewIds.movieRecycler);
        if (movieRecycler != null) {
            movieRecycler.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        }
        RecyclerView seriesRecycler = (RecyclerView) findCachedView(ViewIds.seriesRecycler);
        if (seriesRecycler != null) {
            seriesRecycler.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        }
        RecyclerView playlistRecycler = (RecyclerView) findCachedView(ViewIds.categoryRecycler);
        if (playlistRecycler != null) {
            playlistRecycler.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        }
        RecyclerView recentMovieRecycler = (RecyclerView) findCachedView(ViewIds.recentMovieRecycler);
        if (recentMovieRecycler != null) {
            recentMovieRecycler.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        }
        RecyclerView recentSeriesRecycler = (RecyclerView) findCachedView(ViewIds.recentSeriesRecycler);
        if (recentSeriesRecycler != null) {
            recentSeriesRecycler.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        }

        // The observers are registered before the loads are requested. They are tied to the view
        // lifecycle owner, so they stop when the view is destroyed and do not pile up when
        // onViewCreated runs again.
        observeViewModel();
        loadAllData();
    }

    /**
     * Subscribes to six LiveData streams. Each handler stores the delivered list in its field and
     * redraws only its own row, so rows update independently and in whatever order the results
     * come back.
     */
    private void observeViewModel() {
        StreamCatViewModel viewModel = this.viewModel;

        if (viewModel != null) {
            LiveData<ArrayList<StreamDataModel>> recentlyAddedMovies = viewModel.getRecentlyAddedMovies();
            if (recentlyAddedMovies != null) {
                recentlyAddedMovies.observe(getViewLifecycleOwner(), new Observer<ArrayList<StreamDataModel>>() {
                    @Override
                    public final void onChanged(@Nullable ArrayList<StreamDataModel> arrayList) {
                        HomeFragment.this.setMovies(arrayList);
                        HomeFragment.this.updateMovieRow();
                    }
                });
            }
        }

        if (viewModel != null) {
            LiveData<ArrayList<StreamDataModel>> recentlyAddedSeries = viewModel.getRecentlyAddedSeriesList();
            if (recentlyAddedSeries != null) {
                recentlyAddedSeries.observe(getViewLifecycleOwner(), new Observer<ArrayList<StreamDataModel>>() {
                    @Override
                    public final void onChanged(@Nullable ArrayList<StreamDataModel> arrayList) {
                        HomeFragment.this.setSeries(arrayList);
                        HomeFragment.this.updateSeriesRow();
                    }
                });
            }
        }

        if (viewModel != null) {
            LiveData<ArrayList<StreamDataModel>> backdrops = viewModel.getBackdrops();
            if (backdrops != null) {
                backdrops.observe(getViewLifecycleOwner(), new Observer<ArrayList<StreamDataModel>>() {
                    @Override
                    public final void onChanged(@Nullable ArrayList<StreamDataModel> backdrops) {
                        // With no backdrops, the slider uses the movies and series held at this
                        // moment. For example, 3 movies and 2 series give 5 pages, movies first.
                        // Lists that arrive later do not rebuild the slider until backdrops emit
                        // again.
                        if (backdrops == null || backdrops.isEmpty()) {
                            HomeFragment.this.combinedStreams = new ArrayList<>();

                            ArrayList<StreamDataModel> movieList = HomeFragment.this.getMovies();
                            if (!(movieList == null || movieList.isEmpty())) {
                                ArrayList<StreamDataModel> combinedList = HomeFragment.this.combinedStreams;
                                if (combinedList != null) {
                                    Intrinsics.checkNotNull(movieList);
                                    combinedList.addAll(movieList);
                                }
                            }

                            ArrayList<StreamDataModel> seriesList = HomeFragment.this.getSeries();
                            if (!(seriesList == null || seriesList.isEmpty())) {
                                ArrayList<StreamDataModel> combinedList = HomeFragment.this.combinedStreams;
                                if (combinedList != null) {
                                    Intrinsics.checkNotNull(seriesList);
                                    combinedList.addAll(seriesList);
                                }
                            }
                        } else {
                            // A non-empty backdrops list is used as it is, with no movies or
                            // series merged in.
                            HomeFragment.this.combinedStreams = backdrops;
                        }
                        HomeFragment.this.updateSlider();
                    }
                });
            }
        }

        if (viewModel != null) {
            LiveData<ArrayList<CategoryModel>> playlistCategories = viewModel.getPlaylistCategories();
            if (playlistCategories != null) {
                playlistCategories.observe(getViewLifecycleOwner(), new Observer<ArrayList<CategoryModel>>() {
                    @Override
                    public final void onChanged(@Nullable ArrayList<CategoryModel> arrayList) {
                        HomeFragment.this.categories = arrayList;
                        HomeFragment.this.updatePlaylistRow();
                    }
                });
            }
        }

        if (viewModel != null) {
            LiveData<ArrayList<StreamDataModel>> recentWatchMovies = viewModel.getRecentWatchMovies();
            if (recentWatchMovies != null) {
                recentWatchMovies.observe(getViewLifecycleOwner(), new Observer<ArrayList<StreamDataModel>>() {
                    @Override
                    public final void onChanged(@Nullable ArrayList<StreamDataModel> arrayList) {
                        HomeFragment.this.setRecentMovies(arrayList);
                        HomeFragment.this.updateRecentMovieRow();
                    }
                });
            }
        }

        if (viewModel != null) {
            LiveData<ArrayList<StreamDataModel>> recentWatchSeries = viewModel.getRecentWatchSeriesList();
            if (recentWatchSeries != null) {
                recentWatchSeries.observe(getViewLifecycleOwner(), new Observer<ArrayList<StreamDataModel>>() {
                    @Override
                    public final void onChanged(@Nullable ArrayList<StreamDataModel> arrayList) {
                        HomeFragment.this.setRecentSeries(arrayList);
                        HomeFragment.this.updateRecentSeriesRow();
                    }
                });
            }
        }
    }

    /**
     * Does nothing unless the fragment is attached to an activity. A null or empty list hides the
     * playlist layout. Otherwise a new CategoryAdapter3 of type "playlist" is built on each update
     * and shown in a vertical list (orientation 1).
     */
    private void updatePlaylistRow() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentActivity activity2 = activity;
            LinearLayout playlistLayout = (LinearLayout) findCachedView(ViewIds.playlistLayout);
            ArrayList<CategoryModel> playlists = this.categories;
            if (playlists == null || playlists.isEmpty()) {
                if (playlistLayout != null) {
                    playlistLayout.setVisibility(View.GONE);
                    return;
                }
                return;
            }
            if (playlistLayout != null) {
                playlistLayout.setVisibility(View.VISIBLE);
            }

            this.playlistAdapter = new CategoryAdapter3(playlists, activity2, "playlist", this);
            RecyclerView playlistRecycler = (RecyclerView) findCachedView(ViewIds.playlistRecycler);
            if (playlistRecycler != null) {
                playlistRecycler.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
            }
            RecyclerView playlistRecycler2 = (RecyclerView) findCachedView(ViewIds.playlistRecycler);
            if (playlistRecycler2 != null) {
                playlistRecycler2.setAdapter(this.playlistAdapter);
            }
            return;
        }
    }

    /**
     * Hides the layout when the list is null or empty. The title is changed to the
     * continue-watching string only when the session login type equals "xtream code m3u"; for any
     * other type the layout's own title stays. A new StreamAdapter is built on each update and
     * needs a context, so while detached the previous adapter stays in place.
     */
    private void updateRecentMovieRow() {
        ArrayList<StreamDataModel> recentMovies = this.recentMovies;
        LinearLayout continueWatchLayout = (LinearLayout) findCachedView(ViewIds.recentMovieLayout);
        if (recentMovies == null || recentMovies.isEmpty()) {
            if (continueWatchLayout != null) {
                continueWatchLayout.setVisibility(View.GONE);
            }
        } else {
            if (Intrinsics.areEqual("xtream code m3u", UserSession.INSTANCE.getLoginType())) {
                TextView textView = (TextView) findCachedView(ViewIds.recentMovieTitle);
                if (textView != null) {
                    textView.setText(getString(R.string.continues_watch));
                }
            }
            if (continueWatchLayout != null) {
                continueWatchLayout.setVisibility(View.VISIBLE);
            }
            Context context = getContext();
            if (context != null) {
                Context it = context;
                Intrinsics.checkNotNull(recentMovies);
                this.recentMovieAdapter = new StreamAdapter(recentMovies, it, "recent_watch_movie", "-4", false, this);
                RecyclerView recentMovieRecycler = (RecyclerView) findCachedView(ViewIds.recentMovieRecycler);
                if (recentMovieRecycler != null) {
                    recentMovieRecycler.setAdapter(this.recentMovieAdapter);
                }
            }
        }
    }

    /**
     * Works like updateRecentMovieRow for the recently watched series, but never changes the row
     * title.
     */
    private void updateRecentSeriesRow() {
        ArrayList<StreamDataModel> recentSeries = this.recentSeries;
        LinearLayout continueWatchSeriesLayout = (LinearLayout) findCachedView(ViewIds.recentSeriesLayout);
        if (recentSeries == null || recentSeries.isEmpty()) {
            if (continueWatchSeriesLayout != null) {
                continueWatchSeriesLayout.setVisibility(View.GONE);
            }
        } else {
            if (continueWatchSeriesLayout != null) {
                continueWatchSeriesLayout.setVisibility(View.VISIBLE);
            }
            Context context = getContext();
            if (context != null) {
                Context it = context;
                Intrinsics.checkNotNull(recentSeries);
                this.recentSeriesAdapter = new StreamAdapter(recentSeries, it, "recent_watch_series", "-4", false, this);
                RecyclerView recentSeriesRecycler = (RecyclerView) findCachedView(ViewIds.recentSeriesRecycler);
                if (recentSeriesRecycler != null) {
                    recentSeriesRecycler.setAdapter(this.recentSeriesAdapter);
                }
            }
        }
    }

    /**
     * Requests recently added movies, recently added series and backdrops, then recent-watch
     * movies (through resetLoading) and recent-watch series. Playlist categories are not requested
     * in M3U mode. All results come back through the observers registered in observeViewModel.
     */
    private void loadAllData() {
        StreamCatViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.getRecentlyAddedMovie();
        }
        if (viewModel != null) {
            viewModel.getRecentlyAddedSeries();
        }
        if (viewModel != null) {
            viewModel.getBackDrop();
        }
        resetLoading();
        loadRecentWatch();

        // Only load playlists if not in M3U mode
        if (!AppUtils.isM3uMode()) {
            if (viewModel != null) {
                viewModel.getPlaylist();
            }
        }
    }

    /**
     * Without a context nothing changes. A null or empty list hides the movie layout; otherwise
     * the layout is shown and a new StreamAdapter of type "movie" is attached to the horizontal
     * recycler.
     */
    private void updateMovieRow() {
        Context context = getContext();
        if (context != null) {
            Context it = context;
            ArrayList<StreamDataModel> movies = this.movies;
            LinearLayout movieLayout = (LinearLayout) findCachedView(ViewIds.movieLayout);
            if (movies == null || movies.isEmpty()) {
                if (movieLayout != null) {
                    movieLayout.setVisibility(View.GONE);
                    return;
                }
                return;
            }
            if (movieLayout != null) {
                movieLayout.setVisibility(View.VISIBLE);
            }
            Intrinsics.checkNotNull(movies);
            this.movieAdapter = new StreamAdapter(movies, it, "movie", "-1", false, this);
            RecyclerView movieRecycler = (RecyclerView) findCachedView(ViewIds.movieRecycler);
            if (movieRecycler != null) {
                movieRecycler.setAdapter(this.movieAdapter);
                return;
            }
        }
    }

    /**
     * Same steps as updateMovieRow, using the series list, the series layout and a "series"
     * adapter.
     */
    private void updateSeriesRow() {
        Context context = getContext();
        if (context != null) {
            Context it = context;
            ArrayList<StreamDataModel> series = this.series;
            LinearLayout seriesLayout = (LinearLayout) findCachedView(ViewIds.seriesLayout);
            if (series == null || series.isEmpty()) {
                if (seriesLayout != null) {
                    seriesLayout.setVisibility(View.GONE);
                    return;
                }
                return;
            }
            if (seriesLayout != null) {
                seriesLayout.setVisibility(View.VISIBLE);
            }
            Intrinsics.checkNotNull(series);
            this.seriesAdapter = new StreamAdapter(series, it, "series", "-1", false, this);
            RecyclerView seriesRecycler = (RecyclerView) findCachedView(ViewIds.seriesRecycler);
            if (seriesRecycler != null) {
                seriesRecycler.setAdapter(this.seriesAdapter);
                return;
            }
        }
    }

    /**
     * Hides the slider when there are no pages. Otherwise it shows the slider and the scroll
     * container and binds the pages. Any exception thrown along the way hides the slider and is
     * not passed on.
     */
    private void updateSlider() {
        try {
            ArrayList<StreamDataModel> sliderList = this.combinedStreams;
            if (sliderList == null || sliderList.isEmpty()) {
                RelativeLayout sliderLayout = (RelativeLayout) findCachedView(ViewIds.sliderLayout);
                if (sliderLayout != null) {
                    sliderLayout.setVisibility(View.GONE);
                }
                return;
            }
            RelativeLayout sliderLayout2 = (RelativeLayout) findCachedView(ViewIds.sliderLayout);

            NestedScrollView mainLayout = (NestedScrollView) findCachedView(ViewIds.nestedScrollView);

            if (sliderLayout2 != null) {
                sliderLayout2.setVisibility(View.VISIBLE);
            }
            if (mainLayout != null) {
                mainLayout.setVisibility(View.VISIBLE);
            }

            Intrinsics.checkNotNull(sliderList);
            bindSlider(sliderList);
        } catch (Exception e) {
            RelativeLayout sliderLayout3 = (RelativeLayout) findCachedView(ViewIds.sliderLayout);
            if (sliderLayout3 != null) {
                sliderLayout3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a new BackdropPagerAdapter for the pages, attaches it to the ViewPager and links the
     * scrolling dot indicator to that same pager. Without an activity, only the page transformer
     * is set. Exceptions are printed and swallowed.
     */
    private void bindSlider(ArrayList<StreamDataModel> sliderList) {
        try {
            SliderPageTransformer b = new SliderPageTransformer();

            FragmentActivity it = getActivity();
            if (it != null) {
                FragmentActivity activity = it;
                // Called back by the pager adapter with a type. It refreshes the playlist adapter,
                // then the series adapter when the type is "series" or the movie adapter for any
                // other type. Adapters not yet created are skipped.
                TextListener listener = new TextListener() {
                    @Override
                    public void onTextReceived(@NotNull String type) {
                        Intrinsics.checkNotNullParameter(type, "type");
                        if (HomeFragment.this.playlistAdapter != null) {
                            HomeFragment.this.playlistAdapter.notifyDataSetChanged();
                        }
                        StreamAdapter adapter;
                        if (Intrinsics.areEqual(type, "series")) {
                            adapter = HomeFragment.this.seriesAdapter;
                            if (adapter == null) return;
                        } else {
                            adapter = HomeFragment.this.movieAdapter;
                            if (adapter == null) return;
                        }
                        adapter.notifyDataSetChanged();
                    }
                };

                this.pagerAdapter = new BackdropPagerAdapter(activity, sliderList, this, listener);
                ViewPager viewPager = (ViewPager) findCachedView(ViewIds.viewPager);
                if (viewPager != null) {
                    viewPager.setAdapter(this.pagerAdapter);
                }
                ScrollingPagerIndicator pagerIndicator = (ScrollingPagerIndicator) findCachedView(ViewIds.pagerIndicator);
                if (pagerIndicator != null) {
                    pagerIndicator.attachToPager((ViewPager) findCachedView(ViewIds.viewPager));
                }
            }

            // The first argument true makes the pager draw its pages in reverse order while the
            // transformer runs.
            ViewPager viewPager2 = (ViewPager) findCachedView(ViewIds.viewPager);
            if (viewPager2 != null) {
                viewPager2.setPageTransformer(true, b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the live flag first, so this refresh runs only once each time the flag is set, then
     * requests recent-watch movies again.
     */
    private void refreshMovies() {
        AppSettings.INSTANCE.setLiveEnabled(false);
        resetLoading();
    }

    /**
     * Clears the VOD flag. Outside M3U mode it then reads recent series straight from
     * RecentWatchDatabase, not through the view model, and redraws the row. In M3U mode the flag
     * is still cleared but nothing is reloaded.
     */
    private void refreshRecentSeries() {
        AppSettings.INSTANCE.setVodEnabled(false);
        if (!AppUtils.isM3uMode()) {
            this.recentSeries = new RecentWatchDatabase(getContext()).getRecentWatches("series");
            updateRecentSeriesRow();
        }
    }

    /**
     * Only asks the view model for recent-watch movies; the result reaches updateRecentMovieRow
     * through its observer.
     */
    private void resetLoading() {
        StreamCatViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.getRecentWatchMovie();
        }
    }

    /**
     * Requests recent-watch series, except in M3U mode; the result reaches updateRecentSeriesRow
     * through its observer.
     */
    private void loadRecentWatch() {
        if (!AppUtils.isM3uMode()) {
            StreamCatViewModel viewModel = this.viewModel;
            if (viewModel != null) {
                viewModel.getRecentWatchSeries();
            }
        }
    }

    private void loadCategories() {
        StreamCatViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.getPlaylist();
        }
    }

    /**
     * Entry point for dialogs and CategoryRemoveCallback. It requests only the playlist categories
     * again, so only the playlist row is redrawn.
     */
    public final void reloadData() {
        loadCategories();
    }

    /**
     * The AppSettings flags are checked on every resume, and each is cleared by the refresh it
     * starts.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (AppSettings.INSTANCE.isLiveEnabled()) {
            refreshMovies();
        }
        if (AppSettings.INSTANCE.isVodEnabled()) {
            refreshRecentSeries();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy, and this fragment instance may get a
        // new view later.
        clearViewCache();
    }

    /**
     * A ViewModelProvider scoped to this fragment returns the same StreamCatViewModel across
     * configuration changes, so the repository and factory made here are used only when the model
     * is first created. viewModel must be set here, before onViewCreated uses it.
     */
    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        StreamRepository repository = new StreamRepository();
        ViewModelFactory factory = new ViewModelFactory(repository);
        this.viewModel = (StreamCatViewModel) new ViewModelProvider(this, factory).get(StreamCatViewModel.class);
    }

    /**
     * Opens the add-to-playlist dialog for this stream and reloads the playlist categories when
     * the dialog reports a refresh. Does nothing while detached.
     */
    @Override
    public void onStreamRemoved(@NotNull StreamDataModel stream) {
        Intrinsics.checkNotNullParameter(stream, "model");
        Context it = getContext();
        if (it != null) {
            PlaylistDialogs.INSTANCE.showAddToPlaylistDialog(it, stream, new RefreshListener() {
                @Override
                public void onRefresh() {
                    HomeFragment.this.reloadData();
                }
            });
        }
    }

    /**
     * For "series" or "recent_watch_series", recent-watch series are requested (unless in M3U
     * mode) and then recent-watch movies through the final call. For any other value, including
     * null, only recent-watch movies are requested.
     */
    @Override
    public void onCategoryChanged(@Nullable String type) {
        if (type != null) {
            // Each case matches the string's hash code and then checks equals. A hash match with
            // different text ends in resetLoading, just like the default case.
            switch (type.hashCode()) {
                case -905838985:
                    if (type.equals("series")) {
                        loadRecentWatch();
                        break;
                    }
                    resetLoading();
                    break;
                case 1878495051:
                    if (type.equals("recent_watch_series")) {
                        loadRecentWatch();
                        break;
                    }
                    resetLoading();
                    break;
                default:
                    resetLoading();
                    break;
            }
        } else {
            resetLoading();
        }
        resetLoading();
    }

    /**
     * Redraws both recently added rows and the slider so changed item state shows. Any position
     * other than 0 also reloads the playlist categories: position 2 reloads them, position 0 does
     * not.
     */
    @Override
    public void onPositionSelected(int position) {
        StreamAdapter adapter = this.movieAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        StreamAdapter adapter2 = this.seriesAdapter;
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
        if (this.pagerAdapter != null) {
            this.pagerAdapter.notifyDataSetChanged();
        }
        if (position != 0) {
            reloadData();
        }
    }

    /**
     * On confirm, CategoryRemoveCallback deletes the category and calls reloadData. This uses the
     * DialogHelper in the media package, not the utils DialogHelper imported above.
     */
    public final void confirmRemoveCategory(@NotNull CategoryModel category) {
        Intrinsics.checkNotNullParameter(category, "model");
        Context it = getContext();
        if (it != null) {
            com.zenvizo.xtreamproiptv.media.DialogHelper.showDeleteConfirm(it, new CategoryRemoveCallback(it, this, category));
        }
    }

    /**
     * Opens the rename dialog for the category and reloads the playlist categories when it
     * finishes. Needs an attached activity.
     */
    public final void showCategoryActions(@NotNull CategoryModel category) {
        Intrinsics.checkNotNullParameter(category, "model");
        FragmentActivity it = getActivity();
        if (it != null) {
            FragmentActivity activity = it;
            DialogHelper.showRenamePlaylistDialog(activity, category, new FinishListener() {
                @Override
                public void onFinished() {
                    HomeFragment.this.reloadData();
                }
            });
        }
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Searches the current root view only on a cache miss. With no root view it returns null and
     * caches nothing. A failed search stores null, which counts as a miss next time, so missing
     * ids are searched again on every call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Static holder for one shared HomeFragment, reached through companion. createInstance always
     * replaces the stored fragment with a new one and returns it. The stored fragment is null
     * until createInstance or setInstance runs.
     */
    public static final class InstanceHolder {
        private InstanceHolder() {
        }

        public /* synthetic */ InstanceHolder(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Nullable
        public final HomeFragment getInstance() {
            return HomeFragment.instance;
        }

        @Nullable
        public final HomeFragment createInstance() {
            setInstance(new HomeFragment());
            return getInstance();
        }

        public final void setInstance(@Nullable HomeFragment homeFragment) {
            HomeFragment.instance = homeFragment;
        }
    }

    @Nullable
    private static HomeFragment instance;

    @NotNull
    public static final InstanceHolder companion = new InstanceHolder(null);
    /**
     * Id-to-view cache used by findCachedView. It is null until the first lookup and emptied in
     * onDestroyView.
     */
    private HashMap viewCache;
}

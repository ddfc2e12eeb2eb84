/*
 * Shows the categories of one content type (default "movie") in a RecyclerView, with sort, search
 * and pull-to-refresh. onCreate builds the view model and resolves the type. onViewCreated wires
 * the views and loads the localized labels, then observeCategories subscribes to the view model's
 * category LiveData and calls fetchCategories. That result comes back through the observer, is
 * stored in categories, and updateAdapter rebuilds the adapter from it. The type field drives
 * every action: the query, the refresh import, the cache that sorting clears and the extras sent
 * to StreamWithCatActivity.
 */
package com.zenvizo.xtreamproiptv.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.StreamWithCatActivity;
import com.zenvizo.xtreamproiptv.adapters.CategoryAdapter2;
import com.zenvizo.xtreamproiptv.callbacks.DialogListener;
import com.zenvizo.xtreamproiptv.callbacks.FinishListener;
import com.zenvizo.xtreamproiptv.database.SqlQueryBuilder;
import com.zenvizo.xtreamproiptv.factory.ViewModelFactory;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.repository.StreamRepository;
import com.zenvizo.xtreamproiptv.utils.AppSettings;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.DialogHelper;
import com.zenvizo.xtreamproiptv.utils.PlayerUtils;
import com.zenvizo.xtreamproiptv.viewmodels.StreamCatViewModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CategoryListFragment extends Fragment implements View.OnClickListener, CategoryAdapter2.OnCategoryClickListener {

    @Nullable
    public final CategoryAdapter2 getAdapter() {
        return adapter;
    }

    /**
     * Null until the first non-empty emission; updateAdapter replaces it with a new adapter on
     * every such emission.
     */
    private CategoryAdapter2 adapter;
    /**
     * Stays "movie" when neither saved state nor arguments supply a type; onSaveInstanceState
     * stores it, and both onCreate and onViewCreated read it back.
     */
    private String type = "movie";

    private void refreshLayoutManager() {

        setLayoutManager();
    }

    private StreamCatViewModel viewModel;

    /**
     * Holds the latest list from the view model; each emission replaces it rather than merging
     * into it.
     */
    private ArrayList<CategoryModel> categories;

    public final void setCategories(@Nullable ArrayList<CategoryModel> categories) {
        this.categories = categories;
    }

    /**
     * English fallbacks only: onViewCreated replaces these four labels from string resources
     * before the first fetch, and fetchCategories passes them to the view model.
     */
    private String recentWatchLabel = "Recent Watch";

    private String favoritesLabel = "FAVORITES";
    private String allLabel = "all";
    private String uncategoriesLabel = "UnCategories";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the same view model instance is returned for as long as the
        // fragment lives.
        viewModel = new ViewModelProvider(this, new ViewModelFactory(new StreamRepository())).get(StreamCatViewModel.class);

        if (savedInstanceState != null) {
            type = savedInstanceState.getString("type", "movie");
        } else {
            Bundle arguments = getArguments();
            // A fragment created without arguments, rather than through Companion.newInstance,
            // keeps the type "movie".
            type = arguments != null ? arguments.getString("type", "movie") : "movie";
        }
    }

    /**
     * After a live channel was watched (the live players set isSeriesEnabled, as CategoryFragment
     * reads it), the live cache is dropped and the categories load again with the recent count.
     */
    @Override
    public void onResume() {
        super.onResume();
        if ("live".equals(type) && AppSettings.INSTANCE.isSeriesEnabled()) {
            AppSettings.INSTANCE.setSeriesEnabled(false);
            AppUtils.clearCacheForType("live");
            fetchCategories();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cat, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved state takes priority over the arguments read in onCreate; both use the same "type"
        // key.
        if (savedInstanceState != null) {
            type = savedInstanceState.getString("type", "movie");
        }

        setClickListeners();
        setLayoutManager();

        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recycler_view);
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
        }

        PlayerUtils.loadBackgroundImage(getContext(), (ImageView) findCachedView(ViewIds.iv_bg));

        // Initialize strings
        recentWatchLabel = getString(R.string.recent_watch);
        favoritesLabel = getString(R.string.favorites);
        allLabel = getString(R.string.all);
        uncategoriesLabel = getString(R.string.uncategories);

        // Keeps categories non-null before the first emission; the observer may set it to null
        // later, and updateAdapter treats that as empty.
        if (categories == null) {
            categories = new ArrayList<>();
        }

        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findCachedView(ViewIds.swipe_layout);
        if (swipeLayout != null) {
            swipeLayout.setColorSchemeResources(R.color.colorAccent);
            swipeLayout.setProgressBackgroundColorSchemeResource(R.color.colorWhite);
            // A swipe does not fetch directly; it opens the refresh dialog in loadCategories.
            swipeLayout.setOnRefreshListener(this::loadCategories);
        }

        // Must follow the label assignments above, because observeCategories ends with
        // fetchCategories, which sends those labels to the view model.
        observeCategories();
    }


    private void setClickListeners() {

        ImageView sortButton = (ImageView) findCachedView(ViewIds.iv_sort);
        if (sortButton != null) {
            sortButton.setOnClickListener(this);
        }

        ImageView searchButton = (ImageView) findCachedView(ViewIds.iv_search);
        if (searchButton != null) {
            searchButton.setOnClickListener(this);
        }

    }

    /**
     * The linear manager set first remains when there is no context. With a context, a tablet or a
     * landscape screen gets a two-column grid and anything else gets one vertical column.
     */
    private void setLayoutManager() {

        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recycler_view);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        }

        Context context = getContext();
        if (context != null) {
            if (AppUtils.isTablet(context) || AppUtils.isLandscape(context)) {
                if (recyclerView != null) {
                    recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                }
            } else {
                if (recyclerView != null) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                }
            }
        }

    }

    /**
     * Shows the list and hides the no-data view before subscribing. The observer is tied to the
     * view lifecycle, so it stops at onDestroyView and each new view adds its own. Each emission
     * hides the loader and rebuilds the adapter.
     */
    private void observeCategories() {
        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recycler_view);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        View noDataView = findCachedView(ViewIds.rl_nodata);
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }

        if (viewModel != null) {
            LiveData liveData = viewModel.getCategoryData();
            if (liveData != null) {
                liveData.observe(getViewLifecycleOwner(), (Observer<ArrayList<CategoryModel>>) models -> {
                    View loader = findCachedView(ViewIds.avl_loader);
                    if (loader != null) {
                        loader.setVisibility(View.GONE);
                    }
                    setCategories(models);
                    updateAdapter();
                });
            }
        }
        fetchCategories();
    }

    /**
     * Shows the loader and asks the view model for the current type's categories; nothing is
     * returned here, and the list arrives through the LiveData observed in observeCategories.
     */
    public final void fetchCategories() {
        View loader = findCachedView(ViewIds.avl_loader);
        if (loader != null) {
            loader.setVisibility(View.VISIBLE);
        }
        if (viewModel != null) {
            viewModel.getCategory(type, uncategoriesLabel, recentWatchLabel, favoritesLabel, allLabel);
        }
    }

    private void loadCategories() {
        if (getContext() != null) {
            // onShow stops the swipe spinner and then starts an import whose text depends on type;
            // onDismiss only stops the spinner.
            DialogHelper.showRefreshDataDialog(getContext(), type, new DialogListener() {
                @Override
                public void onShow() {
                    SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findCachedView(ViewIds.swipe_layout);
                    if (swipeLayout != null) {
                        if (swipeLayout.isRefreshing()) {
                            swipeLayout.setRefreshing(false);
                        }
                    }
                    // A type not listed, for example an empty string, falls into the default group
                    // and runs the same import as "movie".
                    switch (type) {
                        case "movie_category":
                        case "movie":
                        default:
                            AppUtils.startImportOperation(getActivity(), " drop only movie");
                            break;
                        case "series_category":
                        case "series":
                            AppUtils.startImportOperation(getActivity(), "drop only series");
                            break;
                        case "live_category":
                        case "live":
                            AppUtils.startImportOperation(getActivity(), " drop only live");
                            break;
                    }
                }

                @Override
                public void onDismiss() {
                    SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findCachedView(ViewIds.swipe_layout);
                    if (swipeLayout != null) {
                        swipeLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    private void showSortDialog() {

        if (getContext() != null) {
            // Both the dialog and the selected-id lookup use the category form from
            // AppUtils.toCategoryType, while the cache keys below use the plain type; any type
            // other than series or live clears the movie cache.
            DialogHelper.showSortDialog(getContext(), AppUtils.toCategoryType(type), new FinishListener() {
                @Override
                public void onFinished() {
                    // A selected id of "0" clears the cache for the type; either way the categories
                    // are loaded again, because the adapter sorts them only when it is built.
                    if ("0".equals(SqlQueryBuilder.INSTANCE.getSelectedId(AppUtils.toCategoryType(type)))) {
                        switch (type) {

                            case "movie":
                            default:
                                AppUtils.clearCacheForType("movie");
                                break;
                            case "series":
                                AppUtils.clearCacheForType("series");
                                break;
                            case "live":
                                AppUtils.clearCacheForType("live");
                                break;

                        }

                    }
                    fetchCategories();
                }
            });
        }

    }

    @Override
    public void onCategoryClick(@NotNull CategoryModel model) {
        // The model gets the fragment's type before it is added to the intent as "model", so the
        // activity receives both the category and its type.
        Intent intent = new Intent(getContext(), StreamWithCatActivity.class);
        model.setCategoryType(type);
        intent.putExtra("model", model);
        startActivity(intent);
    }

    @Override
    public void onClick(@Nullable View view) {

        if (view == null) {
            return;
        }

        int id = view.getId();

        if (id == R.id.iv_sort) {

            showSortDialog();

        } else if (id == R.id.iv_search) {

            // Opens the same activity as a category click; the search action and the "type" extra
            // replace the model.
            Intent intent = new Intent(getContext(), StreamWithCatActivity.class);
            intent.setAction(AppSettings.INSTANCE.getSearchAction());
            intent.putExtra("type", type);
            startActivity(intent);

        }


    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout manager depends on screen size and orientation, so it is chosen again on
        // every configuration change.
        refreshLayoutManager();
    }

    /**
     * Returns while the fragment is detached. With items, it shows the list and attaches a new
     * adapter over the current list. With a null or empty list, it shows the no-data view and
     * hides the list, leaving any older adapter attached but hidden.
     */
    private void updateAdapter() {

        if (getContext() == null) return;

        if (categories != null && !categories.isEmpty()) {

            View noDataView = findCachedView(ViewIds.rl_nodata);
            if (noDataView != null) {
                noDataView.setVisibility(View.GONE);
            }
            RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recycler_view);
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            adapter = new CategoryAdapter2(requireContext(), categories, type, this);
            if (recyclerView != null) {
                recyclerView.setAdapter(adapter);
            }
            if (adapter != null) {
                // Each new adapter gets its own observer. The observer shows the loader again
                // whenever a full data change leaves the adapter with zero items.
                adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        // The loader view is shown while the adapter holds no items
                        View loader = findCachedView(ViewIds.avl_loader);
                        if (loader != null) {
                            loader.setVisibility(
                                    adapter != null && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE
                            );
                        }
                        super.onChanged();
                    }
                });

            }
        } else {
            View noDataView = findCachedView(ViewIds.rl_nodata);
            if (noDataView != null) {
                noDataView.setVisibility(View.VISIBLE);
            }
            RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recycler_view);
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", type);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy; emptying the cache makes
        // findCachedView look them up again in the next one.
        clearViewCache();
    }


    private HashMap viewCache;


    /**
     * Looks up each id once and keeps the result keyed by the boxed id. Before a view exists or
     * after it is destroyed, getView is null, so this returns null and caches nothing. A lookup
     * that finds nothing stores null, and the next call treats that as a miss and searches again.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View contentView = (View) viewCache.get(id);
        if (contentView == null) {
            View rootView = getView();

            if (rootView != null) {
                contentView = rootView.findViewById(id);
                viewCache.put(id, contentView);
            }
        }
        return contentView;
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }


    public static final class Companion {

        private Companion() {
        }

        @NotNull
        public CategoryListFragment newInstance(@Nullable String type) {
            CategoryListFragment catfragment = new CategoryListFragment();
            Bundle bundle = new Bundle();
            // A null or empty type adds no argument, so onCreate falls back to "movie".
            if (!TextUtils.isEmpty(type)) {
                bundle.putString("type", type);
            }

            catfragment.setArguments(bundle);
            return catfragment;
        }


    }


    public static final Companion companion = new Companion();

    @NotNull
    public final String getType() {
        return type;
    }

}

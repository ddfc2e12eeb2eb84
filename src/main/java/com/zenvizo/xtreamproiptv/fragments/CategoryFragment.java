/*
 * Shows a vertical list of categories for one content type, held in type, which comes from saved
 * state, then the fragment arguments, then the default "movie". onViewCreated builds the view
 * model, the list, the swipe layout and the localized labels. It then calls observeCategories,
 * which registers a LiveData observer and asks the view model for the categories of that type.
 * Each emission replaces categories and rebuilds the adapter, switching between the list and the
 * no-data view. Swipe-to-refresh opens a dialog that starts an import for the current type, while
 * the dialogs and RemoveFavoriteAction call back into loadCategories to fetch again.
 */
package com.zenvizo.xtreamproiptv.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.adapters.CategoryAdapter3;
import com.zenvizo.xtreamproiptv.callbacks.DialogListener;
import com.zenvizo.xtreamproiptv.callbacks.FinishListener;
import com.zenvizo.xtreamproiptv.factory.ViewModelFactory;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.repository.StreamRepository;
import com.zenvizo.xtreamproiptv.utils.AppSettings;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.DialogHelper;
import com.zenvizo.xtreamproiptv.utils.PlayerUtils;
import com.zenvizo.xtreamproiptv.viewmodels.StreamCatViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CategoryFragment extends Fragment {
    /**
     * Maps view ids to looked-up views. findCachedView creates it lazily and onDestroyView empties
     * it, so views from a destroyed layout are not handed out again.
     */
    private HashMap viewCache;

    /**
     * Backs the adapter. Every LiveData emission replaces it with a new list rather than clearing
     * it in place.
     */
    @NotNull
    private ArrayList<CategoryModel> categories = new ArrayList();

    @Nullable
    private CategoryAdapter3 adapter;

    /**
     * Content type key such as "movie", "series", "live" or "playlist". It selects what
     * loadCategories requests, which import refreshList starts and which branch onResume takes.
     */
    @NotNull
    private String type = "movie";

    /**
     * These labels go to the view model with every request. onViewCreated replaces these English
     * defaults with string resources before the first load.
     */
    @NotNull
    private String recentWatchLabel = "Recent Watch";
    @NotNull
    private String favoritesLabel = "FAVORITES";
    @NotNull
    private String allLabel = "all";
    @NotNull
    private String uncategoriesLabel = "UnCategories";

    @Nullable
    private StreamCatViewModel viewModel;

    /**
     * Shows the loader and asks the view model for the categories of the current type. The result
     * comes back through the observer from observeCategories, which hides the loader again. If the
     * view model does not exist yet, only the loader is shown.
     */
    private final void loadCategories() {
        View view = this.findCachedView(ViewIds.avl_loader);
        if (view != null) {
            view.setVisibility(0);
        }
        StreamCatViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.getCategory(this.type, uncategoriesLabel, recentWatchLabel, favoritesLabel, allLabel);
        }
    }

    /**
     * Builds a new adapter from categories, or shows the no-data view when the list is null or
     * empty. The context and isAdded check comes first because requireContext below throws when
     * the fragment is detached.
     */
    private void setupAdapter() {
        if (this.getContext() != null && this.isAdded()) {
            Collection categoryList = this.categories;
            boolean flag = categoryList == null || categoryList.isEmpty();
            RecyclerView rv;
            if (!flag) {
                rv = (RecyclerView)this.findCachedView(ViewIds.recycler_view);
                if (rv != null) {
                    // The recycled pool is cleared so that view holders built for the previous
                    // adapter are not reused by the new one.
                    RecyclerView.RecycledViewPool pool = rv.getRecycledViewPool();
                    if (pool != null) {
                        pool.clear();
                    }
                }

                View view = this.findCachedView(ViewIds.rl_nodata);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }

                rv = (RecyclerView)this.findCachedView(ViewIds.recycler_view);
                if (rv != null) {
                    rv.setVisibility(View.VISIBLE);
                }
                ArrayList categories = this.categories;
                Context context = this.requireContext();
                String type = this.type;
                // A new adapter is created on every call rather than updating the existing one.
                this.adapter = new CategoryAdapter3(categories, context, type, this);
                rv = (RecyclerView)this.findCachedView(ViewIds.recycler_view);
                if (rv != null) {
                    rv.setAdapter(this.adapter);
                }
            } else {
                View view = this.findCachedView(ViewIds.rl_nodata);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }

                rv = (RecyclerView)this.findCachedView(ViewIds.recycler_view);
                if (rv != null) {
                    rv.setVisibility(View.GONE);
                }
            }

            // Keeps the no-data view in step with later changes: it is shown when the adapter
            // reports zero items and hidden otherwise. The adapter is read through getAdapter when
            // the change fires, so the check follows whichever adapter is current.
            CategoryAdapter3 adapter = this.adapter;
            if (adapter != null) {
                adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver(){
                    @Override
                    public void onChanged() {
                        View view1 = CategoryFragment.this.findCachedView(ViewIds.rl_nodata);
                        if (view1 != null) {
                            CategoryAdapter3 adapter = CategoryFragment.this.getAdapter();
                            view1.setVisibility(adapter != null && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        }

                        super.onChanged();
                    }
                });
            }
        }

    }

    /**
     * Pushes a list to the current adapter. A non-empty list goes straight to updateData. A null
     * or empty one clears categories, hands that empty list to the adapter, and shows the no-data
     * view with its placeholder image. reloadData(false) passes categories itself, so a non-empty
     * list is handed back as is.
     */
    private void updateCategories(ArrayList<CategoryModel> updatedList) {
        if (updatedList != null && !updatedList.isEmpty()) {
            CategoryAdapter3 catAdapter = this.adapter;
            if (catAdapter != null) {
                catAdapter.updateData(updatedList);
            }
        } else {
            this.categories.clear();
            CategoryAdapter3 catAdapter = this.adapter;
            if (catAdapter != null) {
                catAdapter.updateData(this.categories);
            }

            View view = this.findCachedView(ViewIds.rl_nodata);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            PlayerUtils.loadPlaceholderGif(getContext(), (ImageView) findCachedView(ViewIds.noDataImage));
        }

    }

    /**
     * Shows the list and hides the no-data view, then observes the view model's category LiveData
     * and starts the first load. On each emission the observer hides the loader, copies the items
     * into a fresh list (empty when the value is null) and rebuilds the adapter.
     */
    private void observeCategories() {
        RecyclerView recyclerView = (RecyclerView)this.findCachedView(ViewIds.recycler_view);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }

        View noDataView = this.findCachedView(ViewIds.rl_nodata);
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }

        StreamCatViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            LiveData categories = viewModel.getCategoryData();
            if (categories != null) {
                // getViewLifecycleOwner ties delivery to the view's lifetime, so updates stop
                // after onDestroyView and a recreated view registers its own observer.
                categories.observe(this.getViewLifecycleOwner(), new Observer<ArrayList<CategoryModel>>() {
                    @Override
                    public final void onChanged(@Nullable ArrayList<CategoryModel> list) {
                        View view = CategoryFragment.this.findCachedView(ViewIds.avl_loader);
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        CategoryFragment.this.setCategories(new ArrayList<>());
                        if (list != null) {
                            CategoryFragment.this.getCategories().addAll(list);
                        }

                        rebuildList(CategoryFragment.this);
                    }
                });
            }
        }
        // The load starts only after the observer is in place, so its result reaches the list and
        // hides the loader.
        loadCategories();
    }

    /**
     * Opens the refresh dialog for the current type, but only when the fragment has a context.
     * onShow stops the swipe spinner and starts an import whose argument depends on the type.
     * onDismiss only stops the spinner.
     */
    private final void refreshList() {
        Context it = this.getContext();
        if (it != null) {
            DialogHelper.showRefreshDataDialog(it, type, new DialogListener() {
                @Override
                public void onShow() {
                    SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout)CategoryFragment.this.findCachedView(ViewIds.swipe_layout);
                    if (swipeLayout != null) {
                        if (swipeLayout.isRefreshing()) {
                            swipeLayout = (SwipeRefreshLayout)CategoryFragment.this.findCachedView(ViewIds.swipe_layout);
                            if (swipeLayout != null) {
                                swipeLayout.setRefreshing(false);
                            }
                        }
                    }

                    String currentType = type ;
                    FragmentActivity activity;
                    // hashCode only narrows the branch, and the equals check in each case decides
                    // the match. Each type string and its _category form start the same import;
                    // for example, both "live" and "live_category" pass " drop only live".
                    switch(currentType.hashCode()) {
                        case -1655716563:
                            if (currentType.equals("movie_category")) {
                                activity = CategoryFragment.this.getActivity();
                                AppUtils.startImportOperation(activity, " drop only movie");
                                return;
                            }
                            break;
                        case -905838985:
                            if (currentType.equals("series")) {
                                activity = CategoryFragment.this.getActivity();
                                AppUtils.startImportOperation(activity, "drop only series");
                                return;
                            }
                            break;
                        case -772831503:
                            if (currentType.equals("live_category")) {
                                activity = CategoryFragment.this.getActivity();
                                AppUtils.startImportOperation(activity, " drop only live");
                                return;
                            }
                            break;
                        case 3322092:
                            if (currentType.equals("live")) {
                                activity = CategoryFragment.this.getActivity();
                                AppUtils.startImportOperation(activity, " drop only live");
                                return;
                            }
                            break;
                        case 104087344:
                            if (currentType.equals("movie")) {
                                activity = CategoryFragment.this.getActivity();
                                AppUtils.startImportOperation(activity, " drop only movie");
                                return;
                            }
                            break;
                        case 1541883334:
                            if (currentType.equals("series_category")) {
                                activity = CategoryFragment.this.getActivity();
                                AppUtils.startImportOperation(activity, "drop only series");
                                return;
                            }
                    }

                    // Any other type is treated as movies.
                    AppUtils.startImportOperation(CategoryFragment.this.getActivity(), " drop only movie");
                }

                @Override
                public void onDismiss() {
                    SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout)CategoryFragment.this.findCachedView(ViewIds.swipe_layout);
                    if (swipeLayout != null) {
                        swipeLayout.setRefreshing(false);

                    }
                }
            });
        }
    }

    /**
     * Clears the view cache so the next view's ids are looked up afresh.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Acts only for "series", "live" and "movie", and each checks one AppSettings flag. "series"
     * uses isVodEnabled, "live" uses isSeriesEnabled and "movie" uses isLiveEnabled. When the flag
     * is set, it is reset to false, the cached data for that type is cleared, and the adapter, if
     * any, is told that its data changed. Any other type does nothing here.
     */
    @Override
    public void onResume() {
        super.onResume();
        String currentType = this.type;
        switch(currentType.hashCode()) {
            case -905838985:
                if (!currentType.equals("series")) {
                    return;
                }

                if (AppSettings.INSTANCE.isVodEnabled()) {
                    AppSettings.INSTANCE.setVodEnabled(false);
                    AppUtils.clearCacheForType("series");

                    if (this.adapter == null) {
                        return;
                    }

                    this.adapter.notifyDataSetChanged();
                    return;
                }
                break;
            case 3322092:
                if (!currentType.equals("live")) {
                    return;
                }

                if (AppSettings.INSTANCE.isSeriesEnabled()) {
                    AppSettings.INSTANCE.setSeriesEnabled(false);
                    AppUtils.clearCacheForType("live");

                    if (this.adapter == null) {
                        return;
                    }

                    this.adapter.notifyDataSetChanged();
                    return;
                }
                break;
            case 104087344:
                if (!currentType.equals("movie")) {
                    return;
                }

                if (AppSettings.INSTANCE.isLiveEnabled()) {
                    AppSettings.INSTANCE.setLiveEnabled(false);
                    AppUtils.clearCacheForType("movie");

                    if (this.adapter == null) {
                        return;
                    }

                    this.adapter.notifyDataSetChanged();
                    return;
                }
        }

    }

    /**
     * Saves type so that onCreate and onViewCreated can restore it after recreation.
     */
    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", this.type);
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    // Looks up views by id once and caches them until the view is destroyed.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(id);
        // A failed lookup is stored as null, and a null from get triggers a fresh findViewById, so
        // missing views are retried on every call. Without a root view, before onCreateView or
        // after the view is destroyed, the method returns null and caches nothing.
        if (view == null) {
            View root = this.getView();
            if (root != null) {
                view = root.findViewById(id);
                this.viewCache.put(id, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    /**
     * Order matters here. type is restored before the adapter is built with it, and the labels are
     * read from resources before observeCategories sends the first request that carries them.
     */
    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ViewModelProvider scopes the view model to this fragment, so the same instance and its
        // LiveData survive view recreation.
        StreamRepository repository = new StreamRepository();
        ViewModelFactory factory = new ViewModelFactory(repository);
        this.viewModel = new ViewModelProvider(this, factory).get(StreamCatViewModel.class);
        if (savedInstanceState != null) {
            String savedType = savedInstanceState.getString("type");
            String resolvedType = savedType;
            if (savedType == null) {
                resolvedType = "movie";
            }

            this.type = resolvedType;
        }

        RecyclerView recyclerView = (RecyclerView)this.findCachedView(ViewIds.recycler_view);
        if (recyclerView != null) {
            Context context = recyclerView.getContext();
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            ArrayList categoryList = this.categories;
            Context fragmentContext = this.requireContext();
            String currentType = this.type;
            // An adapter over the still-empty categories is installed at once, so the list has an
            // adapter before any data arrives.
            recyclerView.setAdapter(this.adapter = new CategoryAdapter3(categoryList, fragmentContext, currentType, this));
        }

        PlayerUtils.loadPlaceholderGif(getContext(), (ImageView) findCachedView(ViewIds.noDataImage));
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout)findCachedView(ViewIds.swipe_layout);
        if (swipeLayout != null) {
            swipeLayout.setColorSchemeResources(R.color.colorAccent);
            swipeLayout.setProgressBackgroundColorSchemeResource(R.color.colorWhite);
            // Pulling the list down opens the refresh dialog through refreshList.
            swipeLayout.setOnRefreshListener(() -> onSwipeRefresh(this));
        }

        String label = this.getString(R.string.recent_watch);
        this.recentWatchLabel = label;
        label = this.getString(R.string.favorites);
        this.favoritesLabel = label;
        label = this.getString(R.string.all);
        this.allLabel = label;
        label = this.getString(R.string.uncategories);
        this.uncategoriesLabel = label;
        // The "playlist" type cannot be pulled to refresh.
        if ("playlist".equals(this.type)) {
            SwipeRefreshLayout playlistSwipeLayout = (SwipeRefreshLayout)this.findCachedView(ViewIds.swipe_layout);
            if (playlistSwipeLayout != null) {
                playlistSwipeLayout.setEnabled(false);
            }
        }
        observeCategories();
    }

    public static final void onSwipeRefresh(CategoryFragment fragment) {
        fragment.refreshList();
    }

    /**
     * Asks for delete confirmation. On confirm, RemoveFavoriteAction deletes the category by its
     * id and reloads the list.
     */
    public final void showOptions(@NotNull CategoryModel categoryModel) {
        Context context = this.getContext();
        if (context != null) {
            com.zenvizo.xtreamproiptv.media.DialogHelper.showDeleteConfirm(context, new RemoveFavoriteAction(context, this, categoryModel));
        }

    }

    public static final void reloadCategories(CategoryFragment fragment) {
        fragment.loadCategories();
    }

    public static final void rebuildList(CategoryFragment fragment) {
        fragment.setupAdapter();
    }

    /**
     * Opens the playlist rename dialog for the model from the activity, and fetches the categories
     * again once it finishes.
     */
    public final void showRemoveDialog(@NotNull CategoryModel model) {
        FragmentActivity it = this.getActivity();
        if (it != null) {
            DialogHelper.showRenamePlaylistDialog(it, model, new FinishListener() {
                @Override
                public void onFinished() {
                    reloadCategories(CategoryFragment.this);
                }
            });
        }

    }

    public final void updateAdapter() {
        this.setupAdapter();
    }

    /**
     * true requests a fresh fetch from the view model. false only re-pushes the current categories
     * to the adapter through updateCategories.
     */
    public final void reloadData(boolean isNew) {
        if (isNew) {
            this.loadCategories();
        } else {
            this.updateCategories(this.categories);
        }

    }

    @NotNull
    public final String getType() {
        return this.type;
    }

    /**
     * Replaces only the list reference; the adapter does not see the new list until setupAdapter
     * runs.
     */
    public final void setCategories(@NotNull ArrayList<CategoryModel> categories) {
        this.categories = categories;
    }

    @Nullable
    public final CategoryAdapter3 getAdapter() {
        return this.adapter;
    }

    @NotNull
    public final ArrayList<CategoryModel> getCategories() {
        return this.categories;
    }

    /**
     * Reloads only when a result of -1 (Activity.RESULT_OK) comes back for request code 1010; any
     * other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1 && requestCode == 1010) {
            this.loadCategories();
        }

    }

    /**
     * Resolves type before the view exists. Saved state wins, then the "type" argument, then
     * "movie" when the chosen source is missing or holds null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String savedType;
        if (savedInstanceState != null) {
            String stored = savedInstanceState.getString("type");
            savedType = stored;
            if (stored == null) {
                savedType = "movie";
            }

            this.type = savedType;
        } else {
            Bundle arguments = this.getArguments();
            if (arguments != null) {
                savedType = arguments.getString("type");
            } else {
                savedType = null;
            }

            String resolvedType;
            if (savedType != null) {
                resolvedType = savedType;
            } else {
                resolvedType = "movie";
            }

            this.type = resolvedType;

        }
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_cat, container, false);
    }

    @NotNull
    public static final CategoryFragment.Companion companion = new CategoryFragment.Companion();

    public static final class Companion {
        /**
         * Stores type as the "type" argument. A null type is allowed and becomes "movie" in
         * onCreate.
         */
        @NotNull
        public final CategoryFragment newInstance(@Nullable String type) {
            CategoryFragment fragment = new CategoryFragment();
            Bundle arguments = new Bundle();
            arguments.putString("type", type);
            fragment.setArguments(arguments);
            return fragment;
        }

        private Companion() {
        }
    }
}

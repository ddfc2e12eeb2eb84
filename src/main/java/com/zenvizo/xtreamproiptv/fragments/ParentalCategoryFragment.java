/*
 * Lists one type's categories for parental control. onViewCreated first subscribes to the view
 * model's category LiveData, then loadData hides the list and the no-data view, shows the loader
 * and requests the categories. Each emission hides the loader and shows either the no-data view or
 * a new ParentalCategoryAdapter. Views come from a per-id cache that is emptied in onDestroyView.
 */
package com.zenvizo.xtreamproiptv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.adapters.ParentalCategoryAdapter;
import com.zenvizo.xtreamproiptv.factory.ViewModelFactory;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.repository.StreamRepository;
import com.zenvizo.xtreamproiptv.utils.ViewAnimator;
import com.zenvizo.xtreamproiptv.viewmodels.StreamCatViewModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ParentalCategoryFragment extends Fragment {

    private StreamCatViewModel viewModel;

    private ArrayList<CategoryModel> categories;

    public final void setCategories(@Nullable ArrayList<CategoryModel> categories) {
        this.categories = categories;
    }

    private ParentalCategoryAdapter adapter;
    /**
     * Empty unless the arguments carry "type"; it is read only from the arguments in onCreate and
     * never written to saved state.
     */
    private String type = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type", "");
        }
        viewModel = new ViewModelProvider(this, new ViewModelFactory(new StreamRepository())).get(StreamCatViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_parental_category, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribing first binds the observer to the view lifecycle before loadData asks for
        // data.
        observeCategories();
        loadData();
    }

    private void loadData() {
        View noDataView = findCachedView(ViewIds.rl_nodata);
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recycler_view);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        View loader = findCachedView(ViewIds.avl_loader);
        if (loader != null) {
            loader.setVisibility(View.VISIBLE);
        }

        if (viewModel != null) {
            // type fills both of the first two parameters and false is passed as the third; the
            // result comes back through getCategoryData.
            viewModel.getParentalControlCategory(type, type, false);
        }
    }


    private void observeCategories() {
        if (viewModel != null) {
            LiveData liveData = viewModel.getCategoryData();
            if (liveData != null) {
                // Bound to the view lifecycle, so it stops when the view is destroyed and each new
                // view adds its own observer.
                liveData.observe(getViewLifecycleOwner(), new Observer<ArrayList<CategoryModel>>() {
                    @Override
                    public void onChanged(@Nullable ArrayList<CategoryModel> models) {
                        setCategories(models);
                        updateAdapter();
                    }
                });
            }
        }
    }

    private void updateAdapter() {
        // Returns while detached. A null or empty list shows the no-data view and hides the list;
        // otherwise the list is shown and a new adapter is built for every emission.
        if (getContext() == null) return;
        View loader = findCachedView(ViewIds.avl_loader);
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
        if (categories == null || categories.isEmpty()) {
            View noDataView = findCachedView(ViewIds.rl_nodata);
            if (noDataView != null) {
                noDataView.setVisibility(View.VISIBLE);
            }
            RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recycler_view);
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            return;
        }
        View noDataView = findCachedView(ViewIds.rl_nodata);
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recycler_view);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }

        adapter = new ParentalCategoryAdapter(categories, requireContext(), type);
        // This fragment never calls setAdapter; the adapter reaches the RecyclerView only through
        // ViewAnimator.applyAdapterAnimation, which receives the cached view, or null if it is
        // missing.
        ViewAnimator.INSTANCE.applyAdapterAnimation((RecyclerView) findCachedView(ViewIds.recycler_view), adapter);
    }

    private HashMap viewCache;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy, so the cache is emptied before the
        // next view is created.
        clearViewCache();
    }

    @Nullable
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
        public ParentalCategoryFragment newInstance(@NotNull String type) {
            ParentalCategoryFragment fragment = new ParentalCategoryFragment();
            Bundle bundle = new Bundle();
            // The type is stored even when it is empty, and onCreate then reads it unchanged.
            bundle.putString("type", type);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    public static final Companion companion = new Companion();
}

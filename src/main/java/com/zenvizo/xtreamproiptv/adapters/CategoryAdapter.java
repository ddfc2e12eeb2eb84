/*
 * Shows categories in a RecyclerView, highlights the row whose id matches the selected category,
 * and reports taps through CategoryCallback. The constructor may sort the caller's list in place
 * by name, depending on a sort id read for the category type. A tap stores the new selection and
 * calls notifyDataSetChanged, so every row is rebound and restyled. The focusPending flag makes
 * the highlighted row request focus once, either after construction or after a tap on a row's
 * outer layout.
 */
package com.zenvizo.xtreamproiptv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.database.SqlQueryBuilder;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An adapter for the category list.
 */
public final class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * True until the selected row has been bound and asked for focus. It is cleared there so later
     * rebinds of that row don't take focus again.
     */
    private boolean focusPending;
    /**
     * The highlighted category, matched against rows by id rather than by reference. When null,
     * onBindViewHolder leaves every row's text size and color as they were.
     */
    private @Nullable
    CategoryModel selectedCategory;

    @NotNull
    private final com.zenvizo.xtreamproiptv.adapters.CategoryAdapter.CategoryCallback callback;
    /**
     * Chooses both the row layout in onCreateViewHolder and the sort setting read in the
     * constructor. Null skips sorting and uses the non-live layout.
     */
    private @org.jetbrains.annotations.Nullable
    String categoryType;
    private final @org.jetbrains.annotations.Nullable
    RecyclerView recyclerView;
    private @NotNull
    Context context;
    /**
     * Held by reference, so a sort in the constructor reorders the list the caller passed in.
     */
    private java.util.ArrayList<CategoryModel> categories;

    /**
     * Constructor for the CategoryAdapter class.
     *
     * @param list The list of category models.
     * @param context The context in which the adapter is going to be used.
     * @param category The initially selected category model.
     * @param recyclerView The recycler view.
     * @param type The category type.
     * @param callback The callback for category selection events.
     */
    public CategoryAdapter(@NotNull java.util.ArrayList<CategoryModel> list,
                           @NotNull Context context,
                           @Nullable CategoryModel category,
                           @org.jetbrains.annotations.Nullable RecyclerView recyclerView,
                           @org.jetbrains.annotations.Nullable String type,
                           @NotNull com.zenvizo.xtreamproiptv.adapters.CategoryAdapter.CategoryCallback callback) {
        this.categories = list;
        this.context = context;
        this.selectedCategory = category;
        this.recyclerView = recyclerView;
        this.categoryType = type;
        this.callback = callback;

        // Starts with focus pending so the initially selected row takes focus on its first bind.
        this.focusPending = true;

        if (type != null) {
            // The stored sort id for this category type sets the initial order. Any value other
            // than "2" or "3" keeps the list as given.
            String sortType = SqlQueryBuilder.INSTANCE
                    .getSelectedId(AppUtils.toCategoryType(type));

            // A switch on hashCode followed by equals matches the exact string; 50 and 51 are the
            // hash codes of "2" and "3".
            switch (sortType.hashCode()) {
                case 50:
                    if (sortType.equals("2")) {
                        // Example: names "beta", "Alpha" and null end up as null, "Alpha", "beta",
                        // because a null name sorts as empty.
                        Collections.sort(this.categories, com.zenvizo.xtreamproiptv.adapters.AscendingNameComparator.INSTANCE);
                    }
                    break;
                case 51:
                    if (sortType.equals("3")) {
                        Collections.sort(this.categories, com.zenvizo.xtreamproiptv.adapters.DescendingNameComparator.INSTANCE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @NotNull
    public final com.zenvizo.xtreamproiptv.adapters.CategoryAdapter.CategoryCallback getCallback() {
        return this.callback;
    }

    @Override
    public void onBindViewHolder(@NotNull CategoryViewHolder holder, int position) {
        CategoryModel category = this.categories.get(position);
        holder.getTitleView().setText(category.getCategoryName() != null ? category.getCategoryName() : "");
        holder.getTitleView().setSelected(true);
        // Tapping the outer layout moves focus to it, records the selection, sets focusPending
        // again and notifies the callback before the full rebind.
        holder.getOuterLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                holder.getOuterLayout().requestFocus();
                CategoryAdapter.this.setSelectedCategory(category);
                CategoryAdapter.this.setFocusPending(true);

                com.zenvizo.xtreamproiptv.adapters.CategoryAdapter.this.getCallback().onCategorySelected(category);

                // Rebinding every row clears the old highlight and applies the new one. Because
                // focusPending is true, the newly selected row requests focus when it is bound.
                CategoryAdapter.this.notifyDataSetChanged();
            }
        });
        // Tapping the title selects the same way, but it neither moves focus nor sets
        // focusPending, so focus stays where it was.
        holder.getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CategoryAdapter.this.setSelectedCategory(category);

                com.zenvizo.xtreamproiptv.adapters.CategoryAdapter.this.getCallback().onCategorySelected(category);

                CategoryAdapter.this.notifyDataSetChanged();
            }
        });
        CategoryModel selectedCategory = this.selectedCategory;
        if (selectedCategory != null) {

            CharSequence categoryId = category.getCategoryId();
            boolean idEmpty = categoryId == null || categoryId.length() == 0;
            // A row counts as selected when its id equals the selected id. Rows with an empty id
            // are never highlighted.
            if (!idEmpty && category.getCategoryId().equals(selectedCategory.getCategoryId())) {

                // Highlighted rows use 20sp text in the accent color; other rows use 18sp text in
                // white.
                holder.getTitleView().setTextSize(20.0F);

                // Focus is requested only on the first bind of the selected row after focusPending
                // was set.
                if (this.focusPending) {
                    holder.getOuterLayout().requestFocus();
                    this.focusPending = false;
                }

                holder.getTitleView().setTextColor(androidx.core.content.ContextCompat.getColor(this.context, R.color.colorAccent));
            } else {

                holder.getTitleView().setTextSize(18.0F);
                holder.getTitleView().setTextColor(androidx.core.content.ContextCompat.getColor(this.context, R.color.colorWhite));
            }
        }
    }

    @Override
    @NotNull
    public CategoryViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        View view;
        // "live" gets its own row layout; every other type, including null, gets the other layout.
        // Both layouts must contain tv_title and ll_outer.
        if (this.categoryType != null && this.categoryType.equals("live")) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_cat_adapter_fragment_layout, viewGroup, false);
            return new CategoryViewHolder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_seasoncat, viewGroup, false);
            return new CategoryViewHolder(view);
        }
    }

    /**
     * Only stores the selection; rows are restyled only after the adapter is notified.
     */
    public final void setSelectedCategory(@Nullable CategoryModel category) {
        this.selectedCategory = category;
    }

    public final void setFocusPending(boolean pending) {
        this.focusPending = pending;
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    /**
     * Looks up the title and outer layout once per inflated row, so each bind reuses them.
     */
    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final @NotNull
        TextView titleView;
        private final @NotNull
        LinearLayout outerLayout;

        public CategoryViewHolder(@NotNull View itemView) {
            super(itemView);

            // A view of another type under tv_title or ll_outer makes these casts throw.
            View view = itemView.findViewById(R.id.tv_title);
            this.titleView = (TextView) view;
            view = itemView.findViewById(R.id.ll_outer);
            this.outerLayout = (LinearLayout) view;
        }

        public final @NotNull
        LinearLayout getOuterLayout() {
            return this.outerLayout;
        }


        public final @NotNull
        TextView getTitleView() {
            return this.titleView;
        }
    }

    /**
     * Called on every tap, including a repeat tap on the row that is already selected.
     */
    public interface CategoryCallback {
        void onCategorySelected(@NotNull CategoryModel category);
    }
}

/*
 * Shows a list of categories as cards, each with its name and its sort-order number. Tapping the
 * card or its outer layout reports the category to an OnCategoryClickListener. The constructor may
 * reorder the list, before any row is bound, using the sort choice stored for the given category
 * type. The two click listener classes and the two name comparators used here are package-private
 * helpers for this adapter.
 */
package com.zenvizo.xtreamproiptv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.database.SqlQueryBuilder;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.utils.AppUtils;

import java.util.ArrayList;
import java.util.Comparator;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.CategoryViewHolder> {
   /**
    * Same list object the constructor receives, so sorting it there also reorders the caller's
    * list; null gives an empty adapter.
    */
   private final ArrayList<CategoryModel> categories;
   @NotNull
   private final Context context;
   @NotNull
   private OnCategoryClickListener callback;

   /**
    * The type string is converted by AppUtils.toCategoryType and used only to look up the stored
    * sort choice.
    */
   public CategoryAdapter2(@NotNull Context context, @Nullable ArrayList<CategoryModel> item, @NotNull String type, @NotNull OnCategoryClickListener callback) {
      super();
      this.context = context;
      this.categories = item;
      this.callback = callback;
      // The stored id decides the order: "2" and "3" sort in place, and any other id leaves the
      // list in the order it arrived. A null list is never sorted.
      String selectedId = SqlQueryBuilder.INSTANCE.getSelectedId(AppUtils.toCategoryType(type));
      // The hash check only narrows the choice; the equals call makes the final match, so another
      // string with the same hash is not sorted.
      int hashCode = selectedId.hashCode();
      Comparator comparator;
      // "2" sorts by name ascending, "3" by name descending.
      if (hashCode != 50) {
         if (hashCode == 51 && selectedId.equals("3") && item != null) {
            comparator = NameDescComparator.INSTANCE;
            CollectionsKt.sortWith(item, comparator);
         }
      } else if (selectedId.equals("2") && item != null) {
         comparator = NameAscComparator.INSTANCE;
         CollectionsKt.sortWith(item, comparator);
      }

   }

   @NotNull
   public final OnCategoryClickListener getCallback() {
      return this.callback;
   }

   @Override
   public void onBindViewHolder(@NotNull final CategoryAdapter2.CategoryViewHolder holder, int position) {
      ArrayList<CategoryModel> list = this.categories;
      final CategoryModel category;
      if (list != null) {
         category = list.get(position);
      } else {
         category = null;
      }

      if (category != null) {
         holder.getNameView().setText(category.getCategoryName());
         // 0 is View.VISIBLE, set again on every bind of a recycled row.
         holder.getCountView().setVisibility(0);
         holder.getCountView().setText(String.valueOf(category.getSortOrder()));
         holder.getOuterLayout().setOnClickListener(new CategoryClickListener(category, this, holder, category));
         holder.getCardOuter().setOnClickListener(new CategoryIconClickListener(category, this, holder, category));
      }

   }

   @Override
   @NotNull
   public CategoryAdapter2.CategoryViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
      // The parent is passed so the row's layout params apply, and attach is false because
      // RecyclerView adds the row itself.
      View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_fragment_adapter, viewGroup, false);
      return new CategoryAdapter2.CategoryViewHolder(view);
   }

   @Override
   public int getItemCount() {
      int count;
      if (this.categories != null) {
         count = this.categories.size();
      } else {
         count = 0;
      }

      return count;
   }

   /**
    * Looks up its views once when the row is created, so binding does no view lookups.
    */
   public final class CategoryViewHolder extends RecyclerView.ViewHolder {
      @NotNull
      private final CardView cardOuter;
      @NotNull
      private final TextView countView;
      @NotNull
      private final ImageView iconView;
      @NotNull
      private final RelativeLayout outerLayout;
      @NotNull
      private final TextView nameView;

      public CategoryViewHolder(@NotNull View itemView) {
         super(itemView);
         View view = itemView.findViewById(R.id.text);
         this.nameView = (TextView)view;
         view = itemView.findViewById(R.id.tv_count);
         this.countView = (TextView)view;
         view = itemView.findViewById(R.id.rlOuter);
         this.outerLayout = (RelativeLayout)view;
         view = itemView.findViewById(R.id.icon);
         this.iconView = (ImageView)view;
         view = itemView.findViewById(R.id.cardOuter);
         this.cardOuter = (CardView)view;
      }

      @NotNull
      public final CardView getCardOuter() {
         return this.cardOuter;
      }

      @NotNull
      public final RelativeLayout getOuterLayout() {
         return this.outerLayout;
      }

      @NotNull
      public final TextView getNameView() {
         return this.nameView;
      }

      @NotNull
      public final TextView getCountView() {
         return this.countView;
      }
   }

   /**
    * Receives the category whose row was tapped.
    */
   public interface OnCategoryClickListener {
      void onCategoryClick(@NotNull CategoryModel category);
   }
}

/*
 * Handles a tap on a category row's outer layout by passing the captured category to the adapter's
 * callback.
 */
package com.zenvizo.xtreamproiptv.adapters;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenvizo.xtreamproiptv.models.CategoryModel;

final class CategoryClickListener implements OnClickListener {
   final CategoryModel category;
   final CategoryAdapter2 adapter;
   final CategoryAdapter2.CategoryViewHolder holder;
   final CategoryModel boundCategory;

   CategoryClickListener(CategoryModel category, CategoryAdapter2 adapter, CategoryAdapter2.CategoryViewHolder holder, CategoryModel boundCategory) {
      this.category = category;
      this.adapter = adapter;
      this.holder = holder;
      this.boundCategory = boundCategory;
   }

   /**
    * The callback is fetched from the adapter at click time, and the category is the one captured
    * when the row was bound.
    */
   @Override
   public final void onClick(View view) {
      this.adapter.getCallback().onCategoryClick(this.category);
   }
}

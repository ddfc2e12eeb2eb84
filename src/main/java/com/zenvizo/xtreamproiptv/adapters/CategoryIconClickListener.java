/*
 * Handles a tap on a category row's card by passing the captured category to the adapter's
 * callback, in the same way as the outer-layout listener.
 */
package com.zenvizo.xtreamproiptv.adapters;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenvizo.xtreamproiptv.models.CategoryModel;

final class CategoryIconClickListener implements OnClickListener {
   final CategoryModel category;
   final CategoryAdapter2 adapter;
   final CategoryAdapter2.CategoryViewHolder holder;
   final CategoryModel boundCategory;

   CategoryIconClickListener(CategoryModel category, CategoryAdapter2 adapter, CategoryAdapter2.CategoryViewHolder holder, CategoryModel boundCategory) {
      this.category = category;
      this.adapter = adapter;
      this.holder = holder;
      this.boundCategory = boundCategory;
   }

   /**
    * Reads the adapter's callback when tapped and passes the category captured at bind time.
    */
   @Override
   public final void onClick(View view) {
      this.adapter.getCallback().onCategoryClick(this.category);
   }
}

/*
 * Runs when the user confirms removing a playlist category: it deletes that category from the
 * stream database, then has the fragment request its playlist categories again so the list
 * redraws.
 */
package com.zenvizo.xtreamproiptv.fragments;

import android.content.Context;

import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.callbacks2.AlertBoxCallBack;
import com.zenvizo.xtreamproiptv.models.CategoryModel;

public final class CategoryRemoveCallback implements AlertBoxCallBack {
    final /* synthetic */ CategoryModel $category;
    final /* synthetic */ Context $it;
    final /* synthetic */ HomeFragment fragment;

    /**
     * Built by HomeFragment.confirmRemoveCategory with the dialog's context and the category to
     * delete.
     */
    CategoryRemoveCallback(Context $it, HomeFragment fragment, CategoryModel category) {
        this.$it = $it;
        this.fragment = fragment;
        this.$category = category;
    }

    @Override
    public void onConfirm() {
        new StreamDatabaseHelper(this.$it).deletePlaylistCategory(this.$category.getCategoryId());
        this.fragment.reloadData();
    }
}

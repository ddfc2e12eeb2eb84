/*
 * Confirmation callback that, on confirm, deletes the model's category from the local database by
 * its id. It then asks the fragment to fetch its categories again.
 */
package com.zenvizo.xtreamproiptv.fragments;

import android.content.Context;

import com.zenvizo.xtreamproiptv.callbacks2.AlertBoxCallBack;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.models.CategoryModel;

public final class RemoveFavoriteAction implements AlertBoxCallBack {
    RemoveFavoriteAction(Context context, CategoryFragment fragment, CategoryModel model) {
        this.context = context;
        this.fragment = fragment;
        this.model = model;
    }

    @Override
    public void onConfirm() {
        (new StreamDatabaseHelper(this.context)).deletePlaylistCategory(this.model.getCategoryId());
        // The reload comes after the delete, so the new fetch starts once the change is made.
        CategoryFragment.reloadCategories(this.fragment);
    }

    final Context context;
    final CategoryFragment fragment;
    final CategoryModel model;
}

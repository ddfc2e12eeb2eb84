/*
 * Handles a tap on an existing playlist in the add-to-playlist list. It stamps the chosen
 * playlist's name and id onto the stream and stores the stream in the "playlist" table unless the
 * database reports it is already there, showing a toast for the outcome. Whatever the outcome, it
 * then dismisses the dialog and calls the optional refresh listener.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.app.Dialog;
import android.content.Context;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.adapters.PlaylistCategoryAdapter;
import com.zenvizo.xtreamproiptv.callbacks.RefreshListener;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class PlaylistCategoryCallback implements PlaylistCategoryAdapter.PlaylistCategorySelectListener {
    final Dialog dialog;
    final Context context;
    final StreamDataModel model;
    final RefreshListener refreshListener;

    PlaylistCategoryCallback(Dialog dialog, Context context, StreamDataModel model, RefreshListener refreshListener) {
        this.dialog = dialog;
        this.context = context;
        this.model = model;
        this.refreshListener = refreshListener;
    }

    @Override
    public void onCategorySelected(@NotNull CategoryModel catModel) {
        // Both fields are set before the duplicate check and the insert, so both see the selected
        // playlist. They stay set on the shared model even when nothing is inserted.
        this.model.setPlaylistCategoryName(catModel.getCategoryName());
        this.model.setPlaylistCategoryId(catModel.getCategoryId());
        boolean isInPlaylist = (new StreamDatabaseHelper(this.context)).isStreamInPlaylist(this.model, catModel);
        long insertedRowId;
        if (!isInPlaylist) {
            ArrayList models = new ArrayList();
            models.add(this.model);
            // Only a positive returned row id counts as success; zero or less shows no toast at
            // all.
            insertedRowId = StreamDatabaseHelper.insertStreams$default(new StreamDatabaseHelper(this.context), models, "playlist", false, 4, null);
            if (insertedRowId > 0L) {
                ToastUtils.INSTANCE.showWarningToastApp(this.context.getString(R.string.added_to_playlist));
            }
        } else {
            ToastUtils.INSTANCE.showErrorToastApp(this.context.getString(R.string.already_added));
        }

        this.dialog.dismiss();
        RefreshListener listener = this.refreshListener;
        if (listener != null)
            listener.onRefresh();
    }
}

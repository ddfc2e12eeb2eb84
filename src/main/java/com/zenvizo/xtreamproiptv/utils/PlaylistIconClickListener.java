/*
 * Click handler for the create-playlist icon in the add-to-playlist dialog. It hides that dialog
 * and opens the create dialog for the same stream and refresh listener.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zenvizo.xtreamproiptv.callbacks.RefreshListener;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

final class PlaylistIconClickListener implements View.OnClickListener {
    final Dialog dialog;
    final Context context;
    final StreamDataModel model;
    final RefreshListener refreshListener;

    PlaylistIconClickListener(Dialog dialog, Context context, StreamDataModel model, RefreshListener refreshListener) {
        this.dialog = dialog;
        this.context = context;
        this.model = model;
        this.refreshListener = refreshListener;
    }

    @Override
    public final void onClick(View it) {
        // Hiding keeps this dialog object rather than dismissing it. A successful create later
        // builds a new add dialog instead of showing this one again.
        this.dialog.hide();
        PlaylistDialogs.accessShowCreatePlaylistDialog(PlaylistDialogs.INSTANCE, this.context, this.model, this.refreshListener);
    }
}

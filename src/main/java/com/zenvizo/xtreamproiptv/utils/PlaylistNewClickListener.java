/*
 * Click handler for the "new playlist" text in the add-to-playlist dialog. It behaves like the
 * icon handler, hiding the list and opening the create dialog for the same stream.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zenvizo.xtreamproiptv.callbacks.RefreshListener;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

final class PlaylistNewClickListener implements View.OnClickListener {
    final Dialog dialog;
    final Context context;
    final StreamDataModel model;
    final RefreshListener refreshListener;

    PlaylistNewClickListener(Dialog dialog, Context context, StreamDataModel model, RefreshListener refreshListener) {
        this.dialog = dialog;
        this.context = context;
        this.model = model;
        this.refreshListener = refreshListener;
    }

    @Override
    public final void onClick(View it) {
        // The list is only hidden, not dismissed; cancelling the create dialog does not show it
        // again.
        this.dialog.hide();
        PlaylistDialogs.accessShowCreatePlaylistDialog(PlaylistDialogs.INSTANCE, this.context, this.model, this.refreshListener);
    }
}

/*
 * Click handler for the cancel button of the create-playlist dialog; it closes that dialog. It is
 * built with the same state as the other create-dialog listeners, but its click uses only the
 * dialog.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zenvizo.xtreamproiptv.callbacks.RefreshListener;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import kotlin.jvm.internal.Ref;

final class PlaylistCancelClickListener implements View.OnClickListener {
    final Dialog dialog;
    final Context context;
    final Ref.ObjectRef typeRef;
    final StreamDataModel model;
    final RefreshListener refreshListener;

    PlaylistCancelClickListener(Dialog dialog, Context context, Ref.ObjectRef typeRef, StreamDataModel model, RefreshListener refreshListener) {
        this.dialog = dialog;
        this.context = context;
        this.typeRef = typeRef;
        this.model = model;
        this.refreshListener = refreshListener;
    }

    @Override
    public final void onClick(View it) {
        // Dismissing removes the create dialog. The add-to-playlist dialog that was hidden before
        // this dialog opened is not shown again here.
        this.dialog.dismiss();
    }
}

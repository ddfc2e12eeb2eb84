/*
 * Dialog listener that starts the "drop all" import operation with the context captured at
 * construction once the dialog is shown; dismissing the dialog does nothing.
 */
package com.zenvizo.xtreamproiptv.fragments;

import android.content.Context;

import com.zenvizo.xtreamproiptv.callbacks.DialogListener;
import com.zenvizo.xtreamproiptv.utils.AppUtils;

public final class DropAllCallback implements DialogListener {
    @Override
    public void onShow() {
        AppUtils.startImportOperation(this.context, "drop all");
    }

    @Override
    public void onDismiss() {
    }

    final Context context;

    DropAllCallback(Context context) {
        this.context = context;
    }
}

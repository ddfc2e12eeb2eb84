/*
 * Keeps the create dialog's chosen stream type in step with its spinner. On each selection it
 * writes the type string for that position into a Ref.ObjectRef, which the create button listener
 * reads when clicked.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.zenvizo.xtreamproiptv.callbacks.RefreshListener;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import kotlin.jvm.internal.Ref;

import org.jetbrains.annotations.Nullable;

public final class PlaylistTypeSpinnerListener implements AdapterView.OnItemSelectedListener {
    final Dialog dialog;
    final Context context;
    final Ref.ObjectRef typeRef;
    final StreamDataModel model;
    final RefreshListener refreshListener;

    PlaylistTypeSpinnerListener(Dialog dialog, Context context, Ref.ObjectRef typeRef, StreamDataModel model, RefreshListener refreshListener) {
        this.dialog = dialog;
        this.context = context;
        this.typeRef = typeRef;
        this.model = model;
        this.refreshListener = refreshListener;
    }

    @Override
    public void onItemSelected(@Nullable AdapterView<?> parent, @Nullable View view, int position, long id) {
        String type;
        // Positions follow the spinner's list order: 0 movie, 1 series, 2 live. Any other position
        // falls back to "movie".
        switch(position) {
            case 0:
                type = "movie";
                break;
            case 1:
                type = "series";
                break;
            case 2:
                type = "live";
                break;
            default:
                type = "movie";
        }

        this.typeRef.element = type;
    }

    @Override
    public void onNothingSelected(@Nullable AdapterView<?> parent) {
    }
}

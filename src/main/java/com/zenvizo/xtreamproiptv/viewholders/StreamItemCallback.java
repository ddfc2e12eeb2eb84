/*
 * Receives events from the options menu opened on a stream row and relays each one to the row's
 * holder and its action listener. It keeps the model, holder and view captured when the menu
 * opened. onPause reports that captured model, while removals go through the holder and so use
 * whatever model the holder holds at that moment.
 */
package com.zenvizo.xtreamproiptv.viewholders;

import android.view.View;

import com.zenvizo.xtreamproiptv.callbacks.PlaybackListener;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import kotlin.jvm.internal.Intrinsics;

public final class StreamItemCallback implements PlaybackListener {
     final StreamDataModel model;
     final StreamViewHolder holder;
     final View view;

    StreamItemCallback(StreamDataModel model, StreamViewHolder holder, View view) {
        this.model = model;
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // The heart icon follows the flag. The listener then gets position 0, and inside category
        // "-3" the row also goes to the remove listener whatever the flag's value.
        if (isVisible) {
            holder.getFavoriteIcon().setVisibility(View.VISIBLE);
        } else {
            holder.getFavoriteIcon().setVisibility(View.GONE);
        }

        holder.getListener().onPositionSelected(0);
        if (Intrinsics.areEqual(StreamViewHolder.getCategoryId(holder), "-3")) {
            holder.notifyRemoved();
        }
    }

    @Override
    public void onPlay() {
        // Inside the recently watched category the row is removed first, so the listener sees the
        // list without it.
        if (Intrinsics.areEqual(StreamViewHolder.getCategoryId(holder), "-4")) {
            holder.notifyRemoved();
        }
        holder.getListener().onCategoryChanged(StreamViewHolder.getType(holder));

    }

    @Override
    public void onPause() {
        // Reports the model captured when the menu opened, not the holder's current one.
        holder.getListener().onStreamRemoved(this.model);
    }

    @Override
    public void onClose() {
        holder.getListener().onPositionSelected(1);
    }
}

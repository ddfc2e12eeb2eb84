/*
 * Adapts a stream row to the card layout. View lookup, title, image, favourite heart and click
 * handling all come from StreamViewHolder, and this class only adds a binding entry point that
 * tolerates null. The constructor hands its arguments to the base holder in that holder's own
 * order, with context before callback.
 */
package com.zenvizo.xtreamproiptv.viewholders;

import android.content.Context;
import android.view.View;

import com.zenvizo.xtreamproiptv.adapters.StreamAdapter;
import com.zenvizo.xtreamproiptv.callbacks.StreamSelectListener;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CardViewHolder extends StreamViewHolder {
    private final View itemView;
    private final StreamAdapter.StreamActionListener callback;
    private final Context context;
    private final StreamSelectListener removeListener;

    public CardViewHolder(@NotNull View itemView, @NotNull StreamAdapter.StreamActionListener callback,@NotNull Context context,@Nullable String categoryId,@NotNull String type,@NotNull StreamSelectListener removeListener) {

        super(itemView, context, callback, categoryId, type, removeListener);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        Intrinsics.checkNotNullParameter(callback, "callback");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(removeListener, "removeListener");
        this.itemView = itemView;
        this.callback = callback;
        this.context = context;
        this.removeListener = removeListener;
    }

    /**
     * A null model leaves every view as it was. A non-null one goes through the full base bind,
     * which also replaces the row's click and long-click listeners.
     */
    public final void bindCard(@Nullable StreamDataModel model) {
        if (model != null) {
            bind(model);
        }

    }
}

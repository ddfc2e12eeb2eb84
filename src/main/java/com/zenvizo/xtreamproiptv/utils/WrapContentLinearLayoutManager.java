/*
 * The linear counterpart of WrapContentGridLayoutManager. Exceptions thrown during
 * onLayoutChildren, IndexOutOfBoundsException or otherwise, are caught and printed, so a failed
 * layout pass leaves a partial layout instead of crashing the app.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public final class WrapContentLinearLayoutManager extends LinearLayoutManager {

    @Override
    public void onLayoutChildren(@NotNull RecyclerView.Recycler recycler, @NotNull RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The index case gets an extra Log.e line under the tag "Error"; any other exception
            // only prints its stack trace.
            Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens");
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }

    public WrapContentLinearLayoutManager(@NotNull Context context) {
        super(context);
    }

}

/*
 * A GridLayoutManager whose layout pass cannot throw out of onLayoutChildren.
 * IndexOutOfBoundsException and any other Exception are caught, printed and swallowed, so the pass
 * ends with whatever children it had already laid out instead of crashing the app. The constructor
 * only forwards the span count.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public final class WrapContentGridLayoutManager extends GridLayoutManager {

    @Override
    public void onLayoutChildren(@NotNull RecyclerView.Recycler recycler, @NotNull RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens");
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }

    public WrapContentGridLayoutManager(@NotNull Context context, int spanCount) {
        super(context, spanCount);
    }

}

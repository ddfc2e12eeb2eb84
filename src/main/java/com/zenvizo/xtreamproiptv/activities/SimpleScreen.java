/*
 * Builds small screens in code, with no layout files. column applies the theme, builds a vertical
 * root with a header row, sets that root as the content view and returns it. list and text then
 * append views to that root, top to bottom, in the order they are called.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.utils.ThemeUtils;

/**
 * The plain screen the small activities share: a header with a back arrow and a title, then
 * whatever the activity adds to the returned column.
 */
final class SimpleScreen {
    private SimpleScreen() {
    }

    /**
     * Call this before adding anything else, because it calls setContentView itself. A second call
     * would replace the whole screen.
     */
    static LinearLayout column(final Activity activity, CharSequence title) {
        ThemeUtils.applyTheme(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Twelve density-independent pixels converted to pixels: a screen of density 2.0 gives 24,
        // and the cast drops any fraction.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button back = new Button(activity);
        back.setText(R.string.back);
        // Goes through onBackPressed, so the button acts like the system back key for this
        // activity.
        back.setOnClickListener(v -> activity.onBackPressed());
        header.addView(back);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setPadding(pad, 0, 0, 0);
        header.addView(titleView);
        root.addView(header);
        activity.setContentView(root);
        return root;
    }

    /** A list filling the rest of the column. */
    static ListView list(LinearLayout column) {
        ListView listView = new ListView(column.getContext());
        // Zero height with weight 1 makes the list take whatever height the views above it leave.
        column.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return listView;
    }

    static TextView text(LinearLayout column, CharSequence text) {
        TextView view = new TextView(column.getContext());
        view.setText(text);
        // Vertical padding of 16 raw pixels, not scaled by density as the column padding is.
        view.setPadding(0, 16, 0, 16);
        column.addView(view);
        return view;
    }
}

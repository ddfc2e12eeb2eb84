/*
 * Reads a channel id from the intent and asks XtreamApiClient for that channel's programme table.
 * It keeps only programmes that have ended and lists each as its start time plus its decoded
 * title. programmes and titles are parallel lists behind the adapter, except that titles can hold
 * one extra placeholder row. A tap builds a timeshift URL and starts the catch-up player; a long
 * press opens the cast menu for the same programme.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.callbacks.SelectionListener;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.EpgEntry;
import com.zenvizo.xtreamproiptv.models.EpgResponse;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.CastMenuHelper;
import com.zenvizo.xtreamproiptv.utils.PlayerUtils;
import com.zenvizo.xtreamproiptv.utils.XtreamApiClient;

import java.util.ArrayList;

/**
 * Catch-up list of one live channel ("stream_id"): the past programmes of the server's
 * get_simple_data_table; a tap plays the programme's timeshift URL in the catch-up player.
 */
public class CatchUpActivity extends AppCompatActivity {
    /**
     * Index i here matches row i of titles. The click handlers rely on this, and on their size
     * check, to ignore the placeholder row.
     */
    private final ArrayList<EpgEntry> programmes = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String streamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        streamId = getIntent().getStringExtra("stream_id");
        LinearLayout column = SimpleScreen.column(this, getString(R.string.catch_up));
        ListView list = SimpleScreen.list(column);
        // The adapter wraps titles directly, so showProgrammes edits titles in place and then only
        // has to notify.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        list.setAdapter(adapter);
        // The "no data" row stands alone when no programme is listed: it plays nothing.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (position < programmes.size()) {
                play(programmes.get(position));
            }
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            if (position < programmes.size()) {
                CastMenuHelper.showCatchUpMenu(this, view, programmes.get(position), streamId);
            }
            // Returning true consumes the long press, including on the placeholder row.
            return true;
        });
        // Both callback paths end in showProgrammes, so a response and an empty result both
        // replace the list.
        XtreamApiClient.INSTANCE.fetchSimpleDataTable(AppPrefs.INSTANCE.getUrl(), streamId, new SelectionListener() {
            @Override
            public void onSelected(EpgResponse response) {
                // A null response is handled like an empty result.
                showProgrammes(response != null ? response.getPrograms() : null);
            }

            @Override
            public void onEmpty() {
                showProgrammes(null);
            }
        });
    }

    /**
     * Replaces both lists from the server entries and then refreshes the adapter once.
     */
    private void showProgrammes(ArrayList<EpgEntry> entries) {
        programmes.clear();
        titles.clear();
        // Converted to seconds to compare with the stop timestamps. For example, with now = 1000,
        // an entry stopping at 999 is listed and one stopping at 1001 is skipped; a stop of 0 is
        // skipped too.
        long now = System.currentTimeMillis() / 1000L;
        if (entries != null) {
            for (EpgEntry entry : entries) {
                // Only programmes that have ended can be played back.
                if (entry.getStopTimestamp() > 0 && entry.getStopTimestamp() <= now) {
                    programmes.add(entry);
                    titles.add(entry.getStart() + "  " + title(entry));
                }
            }
        }
        // The placeholder is added only to titles, so programmes stays empty and a tap on that row
        // does nothing.
        if (titles.isEmpty()) {
            titles.add(getString(R.string.no_data_found));
        }
        adapter.notifyDataSetChanged();
    }

    private void play(EpgEntry programme) {
        String url = PlayerUtils.timeshiftUrl(programme, streamId);
        // The same checks as the other catch-up launches (CastMenuHelper.showCatchUpMenu).
        if (!url.isEmpty() && AppUtils.isPackageValid() && UserSession.INSTANCE.getIsActive()) {
            PlayerUtils.startCatchUpPlayer(this, url, title(programme));
        }
    }

    /** Xtream sends programme titles base64-encoded. */
    private static String title(EpgEntry entry) {
        // A null title gives an empty string, so the decode is never called with null.
        return entry.getTitle() != null ? AppUtils.decodeBase64Text(entry.getTitle()) : "";
    }
}

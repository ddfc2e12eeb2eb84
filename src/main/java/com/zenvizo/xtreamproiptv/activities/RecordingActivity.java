/*
 * Lists the regular files that RecordingManager reports, or shows a no-data line when there are
 * none. A tap plays the chosen file through StreamPlayerActivity, passing its file URI as the VIEW
 * data.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.player.StreamPlayerActivity;
import com.zenvizo.xtreamproiptv.utils.RecordingManager;

import java.io.File;
import java.util.ArrayList;

/** The recordings made by RecordingManager; a tap plays the file in StreamPlayerActivity. */
public class RecordingActivity extends AppCompatActivity {
    /**
     * Kept parallel to names, so list row i plays files.get(i).
     */
    private final ArrayList<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = SimpleScreen.column(this, getString(R.string.recording));
        File[] found = RecordingManager.INSTANCE.listRecordings();
        ArrayList<String> names = new ArrayList<>();
        // A null result from listRecordings is treated as having no recordings.
        if (found != null) {
            for (File file : found) {
                if (file.isFile()) {
                    files.add(file);
                    names.add(file.getName());
                }
            }
        }
        if (files.isEmpty()) {
            SimpleScreen.text(column, getString(R.string.no_data_found));
            // Returns before any list is built, so the screen holds only the heading and the
            // message.
            return;
        }
        ListView list = SimpleScreen.list(column);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, StreamPlayerActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            // Uri.fromFile gives a file: URI built from the file's path, which the player receives
            // as its data.
            intent.setData(Uri.fromFile(files.get(position)));
            startActivity(intent);
        });
    }
}

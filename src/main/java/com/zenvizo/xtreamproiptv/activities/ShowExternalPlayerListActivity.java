/*
 * Finds installed apps that can open network video by querying the package manager with a sample
 * VIEW intent. It drops this app and every package already saved, then lists the rest by label.
 * The saved set also removes repeats, so an app with several matching activities is listed once. A
 * tap stores that one player in ExternalPlayerDatabase, shows a toast and closes.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.database.ExternalPlayerDatabase;
import com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass;
import com.zenvizo.xtreamproiptv.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Lists the installed apps that play video and are not yet saved; a tap saves the app in
 * ExternalPlayerDatabase and closes (AddedExternalPlayerActivity re-reads the list on resume).
 */
public class ShowExternalPlayerListActivity extends AppCompatActivity {
    /**
     * Parallel to names, so list row i saves players.get(i).
     */
    private final ArrayList<ExternalPlayerModelClass> players = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = SimpleScreen.column(this, getString(R.string.select_player));
        final ExternalPlayerDatabase database = new ExternalPlayerDatabase(this);
        // Seeded with the saved packages; the loop below also adds each new package to it.
        HashSet<String> saved = new HashSet<>();
        for (ExternalPlayerModelClass player : database.getAllPlayers()) {
            saved.add(player.getPackageName());
        }
        Intent probe = new Intent(Intent.ACTION_VIEW);
        // A sample http video URI used only to match apps' intent filters; nothing is requested
        // from it.
        probe.setDataAndType(Uri.parse("http://127.0.0.1/video.mp4"), "video/*");
        PackageManager pm = getPackageManager();
        ArrayList<String> names = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(probe, 0)) {
            String pkg = info.activityInfo.packageName;
            // saved.add returns false for a package already seen, so saved players and repeat
            // activities of one app are both skipped; this app is excluded first.
            if (pkg.equals(getPackageName()) || !saved.add(pkg)) {
                continue;
            }
            ExternalPlayerModelClass model = new ExternalPlayerModelClass();
            model.setAppName(String.valueOf(info.loadLabel(pm)));
            model.setPackageName(pkg);
            players.add(model);
            names.add(model.getAppName());
        }
        // With no candidates only a message is shown, and no list is built.
        if (players.isEmpty()) {
            SimpleScreen.text(column, getString(R.string.no_data_found));
            return;
        }
        ListView list = SimpleScreen.list(column);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Only the chosen player is inserted, wrapped as a one-element list.
            database.insertPlayers(Collections.singletonList(players.get(position)));
            ToastUtils.INSTANCE.showSuccessToastApp(getString(R.string.player_added));
            finish();
        });
    }
}

/*
 * Builds a screen of six option boxes, all checked by default, a backup button and a list of
 * existing backup files. Backup and restore both read the checkbox states on the UI thread and run
 * BackupManager on a new thread. They return to the UI thread only on success: a backup refreshes
 * the file list, while a restore shows a toast, sets the result and closes. On failure nothing on
 * screen changes.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.utils.BackupManager;
import com.zenvizo.xtreamproiptv.utils.BackupManagerKt;
import com.zenvizo.xtreamproiptv.utils.StoragePermissionHelper;
import com.zenvizo.xtreamproiptv.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Back-up and restore of the profiles (always) and of the chosen parts (favourites, playlists,
 * recently watched, parental control, external players, settings) through BackupManager. The
 * backups are the files of the backup folder; a tap on one restores it and, after a restore, the
 * screen returns RESULT_OK (MultiUserActivity reloads its profiles).
 */
public class BackUpActivity extends BaseActivity {
    private CheckBox favourites;
    private CheckBox playlists;
    private CheckBox recent;
    private CheckBox parental;
    private CheckBox externalPlayers;
    private CheckBox settings;
    /**
     * Parallel to the adapter's rows. The click handler indexes it by list position, so it is only
     * ever changed together with the adapter, as loadBackups does.
     */
    private final ArrayList<File> backups = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = SimpleScreen.column(this, getString(R.string.backup) + " / " + getString(R.string.restore));
        favourites = option(column, getString(R.string.favourites));
        playlists = option(column, getString(R.string.playlist));
        recent = option(column, getString(R.string.recent_watch));
        parental = option(column, getString(R.string.parental_control));
        externalPlayers = option(column, getString(R.string.external_player));
        settings = option(column, getString(R.string.settings));
        Button backup = new Button(this);
        backup.setText(R.string.backup);
        backup.setOnClickListener(v -> runBackup());
        column.addView(backup);
        SimpleScreen.text(column, getString(R.string.restore));
        ListView list = SimpleScreen.list(column);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> runRestore(backups.get(position)));
        // Runs after the adapter exists, because loadBackups fills that adapter.
        loadBackups();
    }

    /**
     * Adds one checkbox to the column, already checked, so by default every part is included.
     */
    private CheckBox option(LinearLayout column, String title) {
        CheckBox box = new CheckBox(this);
        box.setText(title);
        box.setChecked(true);
        column.addView(box);
        return box;
    }

    /**
     * Rebuilds backups and the visible names in one pass, keeping position i of each in step.
     */
    private void loadBackups() {
        backups.clear();
        ArrayList<String> names = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable; the list is then simply
        // shown empty.
        File[] files = new File(BackupManagerKt.getBackupDirectory()).listFiles();
        if (files != null) {
            // Sorted by name in reverse order, so a file named b appears above a file named a.
            Arrays.sort(files, (a, b) -> b.getName().compareTo(a.getName()));
            for (File file : files) {
                // Subfolders are skipped, so only files can be picked for a restore.
                if (file.isFile()) {
                    backups.add(file);
                    names.add(file.getName());
                }
            }
        }
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
    }

    private void runBackup() {
        // Returns without backing up when the helper reports that storage permission is not
        // granted.
        if (!StoragePermissionHelper.checkStoragePermissions(this)) {
            return;
        }
        // The checkbox states are copied into finals here on the UI thread, so the worker thread
        // below never touches the views.
        final boolean fav = favourites.isChecked(), play = playlists.isChecked(), rec = recent.isChecked(),
                par = parental.isChecked(), ext = externalPlayers.isChecked(), set = settings.isChecked();
        new Thread(() -> {
            boolean done = BackupManager.INSTANCE.backup(this, fav, play, rec, par, ext, set);
            if (done) {
                // The list is refreshed on the UI thread so the new backup file shows up.
                runOnUiThread(this::loadBackups);
            }
        }).start();
    }

    private void runRestore(final File file) {
        // The same six flags choose which parts the restore applies.
        final boolean fav = favourites.isChecked(), play = playlists.isChecked(), rec = recent.isChecked(),
                par = parental.isChecked(), ext = externalPlayers.isChecked(), set = settings.isChecked();
        new Thread(() -> {
            boolean done = BackupManager.INSTANCE.restore(this, file.getAbsolutePath(), fav, play, rec, par, ext, set);
            if (done) {
                runOnUiThread(() -> {
                    ToastUtils.INSTANCE.showSuccessToastApp(getString(R.string.restore_completed));
                    // setResult is called before finish so that the caller receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                });
            }
        }).start();
    }
}

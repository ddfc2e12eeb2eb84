/*
 * Shows only a file picker dialog. A selection starts VpnLoginActivity for a result. Closing the
 * picker without a selection finishes this activity with no result set. When VpnLoginActivity
 * returns, its result code is passed on and this activity closes, so the caller gets one result
 * for the whole import.
 */
package com.zenvizo.xtreamproiptv.vpn.activties;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.activities.BaseActivity;

/**
 * Imports a .ovpn file: a file picker limited to .ovpn, then VpnLoginActivity in file mode, which
 * saves the entry. Its result is passed back to the caller.
 */
public class ImportVpnActivity extends BaseActivity {
    private static final int REQUEST_SAVE = 201;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogProperties properties = new DialogProperties();
        properties.extensions = new String[]{".ovpn"};
        FilePickerDialog dialog = new FilePickerDialog(this, properties);
        dialog.setTitle(getString(R.string.select_file));
        // A one-element array so the lambdas can change it. It tells the dismiss listener that a
        // selection has started the next screen, so this activity is not finished before
        // VpnLoginActivity returns.
        final boolean[] picked = {false};
        dialog.setDialogSelectionListener(files -> {
            // An empty selection returns without setting picked, so a later dismissal closes the
            // activity.
            if (files == null || files.length == 0 || files[0] == null || files[0].isEmpty()) {
                return;
            }
            picked[0] = true;
            String path = files[0];
            Intent intent = new Intent(this, VpnLoginActivity.class);
            intent.putExtra("type", "file");
            intent.putExtra("filepath", path);
            // The file name is the text after the last slash. For a path with no slash,
            // lastIndexOf gives -1 and the whole path is kept.
            intent.putExtra("filename", path.substring(path.lastIndexOf('/') + 1));
            startActivityForResult(intent, REQUEST_SAVE);
        });
        dialog.setOnDismissListener(d -> {
            if (!picked[0]) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SAVE) {
            // Only the result code is forwarded, not the data. Results for any other request code
            // are ignored.
            setResult(resultCode);
            finish();
        }
    }
}

/*
 * Shows the rows read from VpnDatabaseHelper in a RecyclerView, and rebuilds the whole list after
 * every change. Adding and editing run in activities started for a result, and onActivityResult
 * reloads the list on success. An edit is a replace: the row whose id is kept in editingId is
 * deleted only when the edit returns RESULT_OK. Deletion from a row goes through a confirmation
 * dialog whose callback deletes and reloads.
 */
package com.zenvizo.xtreamproiptv.vpn.activties;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.activities.BaseActivity;
import com.zenvizo.xtreamproiptv.media.DialogHelper;
import com.zenvizo.xtreamproiptv.utils.ThemeUtils;
import com.zenvizo.xtreamproiptv.vpn.adapter.VpnListAdapter;
import com.zenvizo.xtreamproiptv.vpn.database.VpnDatabaseHelper;
import com.zenvizo.xtreamproiptv.vpn.models.VpnModel;

import java.util.ArrayList;

/**
 * Lists the saved VPN certificates (vpntable). A row opens the connect screen for its file, the
 * edit icon picks another certificate for the row, the delete icon removes it after a
 * confirmation, and the add icon imports a new .ovpn file.
 */
public class AddedVpnCertificateActivity extends BaseActivity {
    /**
     * These codes tell onActivityResult whether a result comes from an import or an edit. Only
     * REQUEST_EDIT deletes a row.
     */
    private static final int REQUEST_ADD = 101;
    private static final int REQUEST_EDIT = 102;

    private RecyclerView recyclerView;
    private TextView emptyView;
    private VpnDatabaseHelper database;
    /** Row replaced by a finished edit; -1 when no edit is open. */
    private int editingId = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_added_vpn_certificate);
        database = new VpnDatabaseHelper(this);
        TextView title = (TextView) findViewCached(R.id.txt_screen_title);
        if (title != null) {
            title.setText(getString(R.string.vpn_profile));
        }
        ImageView back = (ImageView) findViewCached(R.id.img_back);
        if (back != null) {
            back.setOnClickListener(v -> onBackPressed());
        }
        ImageView add = (ImageView) findViewCached(R.id.iv_add);
        if (add != null) {
            add.setOnClickListener(v -> startActivityForResult(new Intent(this, ImportVpnActivity.class), REQUEST_ADD));
        }
        emptyView = (TextView) findViewCached(R.id.tv_no_record_found);
        recyclerView = (RecyclerView) findViewCached(R.id.recycler_view);
        // Unlike the title, back and add views, the list is used without a null check, so the
        // layout must contain recycler_view.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        applyBackground((RelativeLayout) findViewCached(R.id.rl_root));
        loadVpns();
    }

    private void loadVpns() {
        ArrayList<VpnModel> vpns = database.getAllVpns();
        // Each reload reads the table again and replaces the adapter with a new one over that
        // list.
        recyclerView.setAdapter(new VpnListAdapter(this, vpns));
        if (emptyView != null) {
            // The empty-state text shows only when the table has no rows.
            emptyView.setVisibility(vpns.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public void openVpnConnect(VpnModel model) {
        Intent intent = new Intent(this, ConnectVpnActivity.class);
        intent.putExtra(ConnectVpnActivity.EXTRA_FILE_PATH, model.getFilePath());
        startActivity(intent);
    }

    public void openVpnLogin(VpnModel model) {
        // Stored before the screen opens, so onActivityResult knows which row to replace. It stays
        // set until a result arrives.
        editingId = model.getId();
        Intent intent = new Intent(this, VpnLoginActivity.class);
        // The "url" type marks this launch as an edit of an existing entry; ImportVpnActivity
        // starts the same screen with "file" for a new import.
        intent.putExtra("type", "url");
        intent.putExtra("filename", model.getFileName());
        intent.putExtra("filepath", model.getFilePath());
        startActivityForResult(intent, REQUEST_EDIT);
    }

    public void confirmDeleteVpn(int id) {
        // The delete and the reload both run inside the callback given to the dialog, not here.
        DialogHelper.showDeleteConfirm(this, () -> {
            database.deleteVpn(id);
            loadVpns();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // VpnLoginActivity saved a new row; an edit replaces the row it was opened for.
            if (requestCode == REQUEST_EDIT && editingId >= 0) {
                // A cancelled edit keeps the old row, because deletion needs RESULT_OK.
                database.deleteVpn(editingId);
            }
            loadVpns();
        }
        // Cleared on every result, whatever its code, so a later add can never delete a row left
        // over from an earlier edit.
        editingId = -1;
    }
}

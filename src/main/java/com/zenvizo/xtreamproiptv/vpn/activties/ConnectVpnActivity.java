/*
 * Has no screen of its own. It writes the given path into VpnPrefs, starts VPNConnectActivity and
 * finishes, so going back from the connect screen returns to the caller.
 */
package com.zenvizo.xtreamproiptv.vpn.activties;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zenvizo.xtreamproiptv.activities.BaseActivity;

import xyz.velbevel.openvpn.VpnPrefs;

/**
 * Opens the connect screen for a saved certificate: VPNConnectActivity fills its form from
 * VpnPrefs, so the path given in the extra is stored there first.
 */
public class ConnectVpnActivity extends BaseActivity {
    public static final String EXTRA_FILE_PATH = "filepath";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_FILE_PATH);
        // A missing or empty path leaves the value stored earlier in VpnPrefs, and the connect
        // screen opens with that.
        if (path != null && !path.isEmpty()) {
            VpnPrefs.setPath(this, path);
        }
        startActivity(new Intent(this, VPNConnectActivity.class));
        finish();
    }
}

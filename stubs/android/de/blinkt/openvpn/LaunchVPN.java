// Stand-in for ics-openvpn's de.blinkt.openvpn.LaunchVPN (library not served): the shortcut
// activity that looks up the profile given in its extras and starts the (stand-in) OpenVPNService.
// The VPN permission prompt of the real activity needs a device and is left out.
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

public class LaunchVPN extends Activity {
    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String uuid = intent != null ? intent.getStringExtra(EXTRA_KEY) : null;
        ProfileManager pm = ProfileManager.getInstance(this);
        VpnProfile profile = uuid != null ? pm.get(uuid) : null;
        if (profile == null) {
            VpnStatus.updateStateString("NOPROCESS", "profile not found", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        } else {
            Intent start = new Intent(this, OpenVPNService.class);
            start.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, profile.getUUIDString());
            startService(start);
        }
        finish();
    }
}

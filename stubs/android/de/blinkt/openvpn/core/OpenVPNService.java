// Stand-in for ics-openvpn's de.blinkt.openvpn.core.OpenVPNService (library not served). The tunnel
// is a device: this service carries no traffic. Started with a profile it reports the states a
// connection goes through (or the credential prompt when the profile needs a username and has
// none) through VpnStatus; stopVPN reports the stop.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends Service {
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";

    private final IBinder mBinder = new LocalBinder();
    private VpnProfile mProfile;

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent != null ? intent.getStringExtra(EXTRA_PROFILE_UUID) : null;
        mProfile = uuid != null ? ProfileManager.getInstance(this).get(uuid) : null;
        if (mProfile == null) {
            VpnStatus.updateStateString("NOPROCESS", "No profile", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf();
            return START_NOT_STICKY;
        }
        if (mProfile.isUserPWAuth() && (mProfile.mUsername == null || mProfile.mUsername.isEmpty())) {
            VpnStatus.updateStateString("USER_VPN_PASSWORD", "", 0, ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            return START_NOT_STICKY;
        }
        VpnStatus.updateStateString("VPN_GENERATE_CONFIG", "", 0, ConnectionStatus.LEVEL_START);
        VpnStatus.updateStateString("CONNECTING", mProfile.mServerName + ":" + mProfile.mServerPort, 0,
                ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        VpnStatus.updateStateString("AUTH", "", 0, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
        VpnStatus.updateStateString("GET_CONFIG", "", 0, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
        VpnStatus.updateStateString("ASSIGN_IP", "", 0, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
        VpnStatus.updateStateString("CONNECTED", "SUCCESS", 0, ConnectionStatus.LEVEL_CONNECTED);
        return START_NOT_STICKY;
    }

    public boolean stopVPN(boolean replaceConnection) throws RemoteException {
        mProfile = null;
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        if (!replaceConnection) stopSelf();
        return true;
    }
}

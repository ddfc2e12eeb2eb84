/*
 * Drives a VPN connection for one activity. startConnection has VpnConfigLoader import and save
 * the profile described by VPNModel, and on success toggleConnection launches LaunchVPN for it.
 * bind registers this object with VpnStatus and binds OpenVPNService so stopVpn can stop it;
 * unbind and unregister undo those steps. Status updates go to the listener, and CONNECTED or
 * AUTH_FAILED change the active state on the UI thread. The static App.isStart flag decides
 * whether a toggle connects or disconnects.
 */
package xyz.velbevel.openvpn;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.App;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

public class VelbevelVPN implements VpnStatus.StateListener, VpnStatus.ByteCountListener {
    /**
     * Static, so every instance shares whichever service was bound last. It is null before
     * onServiceConnected runs and after disconnection.
     */
    private static OpenVPNService service;

    private boolean active;
    private boolean connected;

    private VPNModel model;
    private VpnListener listener;
    private VpnStateCallback callback;
    private Activity activity;
    private Context context;
    private VpnConfigLoader connector;

    public VelbevelVPN(Activity activity, Context context, VPNModel model) {
        this.activity = activity;
        this.context = context;
        this.model = model;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            VelbevelVPN.service = ((OpenVPNService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            VelbevelVPN.service = null;
        }
    };

    @Override
    public void updateState(String status, String logMessage, int resId, ConnectionStatus level, Intent intent) {
        // The status reaches the listener at once on the calling thread. handleStatus is posted to
        // the UI thread because it shows a Toast and changes state.
        notifyStatus(status);
        activity.runOnUiThread(() ->
                handleStatus(status)
        );
    }

    private void handleStatus(String status) {
        // The comparison is exact and case-sensitive. Any status other than these two changes no
        // state here.
        if (status.equals("CONNECTED")) {
            Log.e("status", "connected");
            App.isStart = true;
            updateState(true);
        }
        if (status.equals("AUTH_FAILED")) {
            Toast.makeText(activity, "Wrong Username or Password!", Toast.LENGTH_SHORT).show();
            updateState(false);
        }
    }

    private void setConnected(boolean connected) {
        this.connected = connected;
        if (listener != null) listener.onConnectedChanged(connected);
    }

    private void notifyStatus(String status) {
        if (listener != null) listener.onStatus(status);
    }

    private void updateState(boolean active) {
        this.active = active;
        if (listener != null) {
            listener.onActiveChanged(active);
        }

        if (callback != null) {
            callback.onStateChanged(active);
        }
    }

    @Override
    public void setConnectedVPN(String s) {

    }

    @Override
    public void updateStatusMessage(String s) {
        notifyStatus(s);
    }

    public void toggleConnection() {
        // run() is called directly, so the body executes on the caller's thread. For the load
        // callback, that is the main thread.
        new Runnable() {
            @Override
            public void run() {
                // Example: with App.isStart false, the flag is set and connect launches the
                // profile. With it true, disconnect stops the VPN and the flag ends false.
                if (!App.isStart) {
                    // connect() clears the flag again when it fails.
                    App.isStart = true;
                    connect();
                } else {
                    disconnect();
                    App.isStart = false;
                    notifyStatus("DISCONNECTED");
                }
            }
        }.run();

    }

    public void startConnection() {
        // Does nothing while App.isStart is true, so a call during a running connection starts no
        // new import.
        if (!App.isStart) {
            VpnInitializer.init(context);
            setConnected(false);
            connector = new VpnConfigLoader(context, new VpnConfigLoader.LoadCallback() {
                @Override
                public void onSuccess() {
                    setConnected(true);
                    toggleConnection();
                }

                @Override
                public void onFailure(String message) {
                    notifyStatus("FAILED");
                }
            }, model);
            connector.start();
        }
    }

    public void unbind() {
        // Android throws IllegalArgumentException when unbinding a connection that was never
        // bound. The catch prints it instead of failing.
        try {
            if (activity != null && serviceConnection != null) {
                activity.unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bind() {
        try {
            VpnStatus.addStateListener(this);
            VpnStatus.addByteCountListener(this);
            Intent i = new Intent(activity, OpenVPNService.class);
            i.setAction("de.blinkt.openvpn.START_SERVICE");
            activity.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregister() {
        VpnStatus.removeStateListener(this);
        VpnStatus.removeByteCountListener(this);
    }

    public void setCallback(VpnStateCallback callback) {
        this.callback = callback;
    }

    public void setListener(VpnListener listener) {
        this.listener = listener;
    }

    void connect() {
        try {
            // With a null model, the profile name falls back to Build.MODEL. Any exception from
            // the lookup or the launch clears App.isStart and reports FAILED.
            startShortcut(ProfileManager.getInstance(context).getProfileByName(model != null ? model.getPath() : Build.MODEL));
        } catch (Exception e) {
            App.isStart = false;
            notifyStatus("FAILED");
        }
    }

    private void startShortcut(VpnProfile profile) {
        Intent shortcutIntent = new Intent(activity, LaunchVPN.class);
        // The profile is identified by its UUID string. The name extra is model.getPath(), which
        // matches the name VpnConfigLoader gives URL-imported profiles.
        shortcutIntent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", profile.getUUID().toString());
        shortcutIntent.putExtra("de.blinkt.openvpn.shortcutProfileName", model.getPath());
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        activity.startActivity(shortcutIntent);
    }

    public void disconnect() {
        App.isStart = false;
        notifyStatus("DISCONNECTED");
        stopVpn();
        updateState(false);
    }

    public void stopVpn() {
        // The saved profile is marked disconnected even when no service is bound. The listeners
        // are removed from VpnStatus only after stopVPN succeeds.
        ProfileManager.setConntectedVpnProfileDisconnected(context);
        if (service != null) {
            try {
                service.stopVPN(false);
                unregister();
            } catch (RemoteException e) {
                VpnStatus.logException(e);
            }
        }
    }


    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {

    }


}

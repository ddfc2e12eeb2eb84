// Stand-in for ics-openvpn's de.blinkt.openvpn.core.ProfileManager (library not served): keeps the
// imported profiles, each saved as a serialized file in the app's files dir and listed in the
// "VPNList" preferences, as upstream does.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.Set;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static final String PREFS_NAME = "VPNList";
    private static final String LAST_CONNECTED_PROFILE = "lastConnectedProfile";
    private static ProfileManager instance;

    private final LinkedHashMap<String, VpnProfile> profiles = new LinkedHashMap<>();

    private ProfileManager() {
    }

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
            instance.loadVPNList(context);
        }
        return instance;
    }

    private void loadVPNList(Context context) {
        Set<String> uuids = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getStringSet("vpnlist", new HashSet<String>());
        for (String uuid : uuids) {
            File file = new File(context.getFilesDir(), uuid + ".vp");
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                VpnProfile vp = (VpnProfile) in.readObject();
                profiles.put(vp.getUUIDString(), vp);
            } catch (Exception e) {
                VpnStatus.logException(e);
            }
        }
    }

    /** The latest added profile of that name (a config imported again replaces the older one). */
    public VpnProfile getProfileByName(String name) {
        VpnProfile found = null;
        for (VpnProfile vpnp : profiles.values()) {
            if (vpnp.getName() != null && vpnp.getName().equals(name)) found = vpnp;
        }
        return found;
    }

    public VpnProfile get(String uuid) {
        return profiles.get(uuid);
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }

    public void saveProfile(Context context, VpnProfile profile) {
        File file = new File(context.getFilesDir(), profile.getUUIDString() + ".vp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(profile);
        } catch (Exception e) {
            VpnStatus.logException(e);
        }
    }

    public void saveProfileList(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putStringSet("vpnlist", new HashSet<>(profiles.keySet()));
        editor.apply();
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(LAST_CONNECTED_PROFILE, null).apply();
    }
}

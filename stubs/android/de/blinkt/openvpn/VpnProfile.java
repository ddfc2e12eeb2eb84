// Stand-in for ics-openvpn's de.blinkt.openvpn.VpnProfile (library not served): the profile fields
// that this app and the stand-in ConfigParser/ProfileManager/OpenVPNService use.
package de.blinkt.openvpn;

import java.io.Serializable;
import java.util.UUID;

public class VpnProfile implements Serializable {
    private static final long serialVersionUID = 7085688938959334563L;

    public static final int TYPE_CERTIFICATES = 0;
    public static final int TYPE_USERPASS = 3;
    public static final int TYPE_USERPASS_CERTIFICATES = 5;

    public String mName;
    public int mAuthenticationType = TYPE_CERTIFICATES;
    public String mUsername = "";
    public String mPassword = "";
    public String mKeyPassword = "";
    public String mServerName = "openvpn.example.com";
    public String mServerPort = "1194";

    private UUID mUuid;

    public VpnProfile(String name) {
        mUuid = UUID.randomUUID();
        mName = name;
    }

    public UUID getUUID() {
        return mUuid;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }

    public String getName() {
        return mName;
    }

    /** True when the user has to give a username and password for this profile. */
    public boolean isUserPWAuth() {
        return mAuthenticationType == TYPE_USERPASS || mAuthenticationType == TYPE_USERPASS_CERTIFICATES;
    }

    @Override
    public String toString() {
        return mName;
    }
}

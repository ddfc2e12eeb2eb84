/*
 * Holds the VPN form's values. Several setters are named differently from the fields they set:
 * setFilePath sets path, setProfileName sets name, setAuthType sets loginType and setConfigType
 * sets certificateType. Username and password start empty and the login type starts at 1, so an
 * untouched form carries no credentials.
 */
package xyz.velbevel.openvpn;

import de.blinkt.openvpn.VpnProfile;

/**
 * The VPN form as VPNConnectActivity fills it: the .ovpn path (file or URL), the profile name it is
 * imported under, the login type (1 none, 2 username and password, 3 private key with password)
 * and the config type ("url" or "file").
 */
public class VPNModel {
    private String path;
    private String name;
    private String packageName;
    private String username = "";
    private String password = "";
    private int loginType = 1;
    public String certificateType = "file";

    public String getPath() {
        return path;
    }

    public void setFilePath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setProfileName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getLoginType() {
        return loginType;
    }

    /** The profile's authentication for the login type: user name and password, else certificates. */
    public int getAuthenticationType() {
        // Only login type 2 maps to user name and password. Types 1 and 3, and any other value,
        // map to TYPE_CERTIFICATES, so type 3's key password does not switch the profile to
        // TYPE_USERPASS.
        return loginType == 2 ? VpnProfile.TYPE_USERPASS : VpnProfile.TYPE_CERTIFICATES;
    }

    public void setAuthType(int loginType) {
        this.loginType = loginType;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public void setConfigType(String certificateType) {
        this.certificateType = certificateType;
    }
}

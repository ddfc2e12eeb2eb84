/*
 * Stores and reads VPN settings in one private SharedPreferences file, opening it anew on every
 * call. saveModel writes the login type, credentials, path and certificate type together. When a
 * key is absent, the getters return defaults: false for auto-connect, an empty string for text,
 * and 1 for login type.
 */
package xyz.velbevel.openvpn;

import android.content.Context;
import android.content.SharedPreferences;

public class VpnPrefs {

    private static final String PREFS_NAME = "vpn_sharedpref";

    public static Boolean getAutoConnect(Context context) {
        SharedPreferences settings;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean("auto_connect", false);
    }

    public static String getPassword(Context context) {
        SharedPreferences settings;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString("password", "");
    }

    public static String getPath(Context context) {
        SharedPreferences settings;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString("path", "");
    }

    public static String getUsername(Context context) {
        SharedPreferences settings;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString("username", "");
    }

    public static int getLoginType(Context context) {
        SharedPreferences settings;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The default of 1 applies only until saveModel has stored a login type.
        return settings.getInt("login_type", 1);
    }

    public static void saveModel(Context context, VPNModel model) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putInt("login_type", model.getLoginType());
        editor.putString("username", model.getUsername());
        editor.putString("password", model.getPassword());
        editor.putString("path", model.getPath());
        // Written under the same key that setCertificateType uses, so whichever call applies last
        // wins.
        editor.putString("certificateType", model.certificateType);
        // apply makes the new values visible to the getters at once, while the disk write may
        // finish later.
        editor.apply();
    }

    public static void setAutoConnect(Context context, Boolean isAutoConnect) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // A null Boolean is unboxed here and throws NullPointerException.
        editor.putBoolean("auto_connect", isAutoConnect);
        editor.apply();
    }

    public static void setCertificateType(Context context, String type) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("certificateType", type);
        editor.apply();
    }

    public static void setPath(Context context, String path) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // Overwrites the path that saveModel stored and leaves the other keys untouched.
        editor.putString("path", path);
        editor.apply();
    }
}

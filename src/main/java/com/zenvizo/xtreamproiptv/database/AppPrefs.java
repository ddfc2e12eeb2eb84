/*
 * Stores account and server details in one private SharedPreferences file, reached through a
 * single instance whose state is static. init must run first: until it does, prefs and editor are
 * null, so the String getters return their defaults (getMaxConnection returns null) and every
 * setter silently does nothing. Each write goes through editor.apply, which updates memory at once
 * and writes the file asynchronously. saveUserInfo and saveServerUrl convert response objects into
 * these string keys.
 */
package com.zenvizo.xtreamproiptv.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvizo.xtreamproiptv.models.ServerInfo;
import com.zenvizo.xtreamproiptv.models.UserInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppPrefs {

    @NotNull
    public static final AppPrefs INSTANCE = new AppPrefs();

    /**
     * Static, so init on INSTANCE fills state shared by every caller; a second init replaces both
     * with the file opened from the new context.
     */
    private static SharedPreferences prefs;
    /**
     * One editor is reused for all writes; each setter puts a single key and applies it, so writes
     * are never batched.
     */
    private static SharedPreferences.Editor editor;

    private AppPrefs() {}

    // --- Read-only getters ---

    @NotNull
    public final String getName() {
        // getString already yields the default for a missing key, and the final check also returns
        // it when prefs is null; each String getter below follows this pattern.
        String s = null;
        if (prefs != null) {
            s = prefs.getString("name", "");
        }
        return s != null ? s : "";
    }

    @NotNull
    public final String getUsername() {
        String s = null;
        if (prefs != null) {
            s = prefs.getString("username", "");
        }
        return s != null ? s : "";
    }

    @NotNull
    public final String getPassword() {
        String s = null;
        if (prefs != null) {
            s = prefs.getString("password", "");
        }
        return s != null ? s : "";
    }

    @NotNull
    public final String getUrl() {
        String s = null;
        if (prefs != null) {
            s = prefs.getString("url", "");
        }
        return s != null ? s : "";
    }

    @NotNull
    public final String getExpDate() {
        String s = null;
        if (prefs != null) {
            s = prefs.getString("expdate", "");
        }
        return s != null ? s : "";
    }

    @NotNull
    public final String getStatus() {
        String s = null;
        if (prefs != null) {
            s = prefs.getString("status", "");
        }
        return s != null ? s : "";
    }

    @NotNull
    public final String getActiveConnection() {
        String s = null;
        if (prefs != null) {
            s = prefs.getString("activeconnection", "");
        }
        return s != null ? s : "";
    }

    /**
     * Unlike the other getters, returns null rather than a default when init has not run, and an
     * empty string for a missing key once it has.
     */
    @Nullable
    public final String getMaxConnection() {
        if (prefs != null) {
            return prefs.getString("MaxConnection", "");
        }
        return null;
    }

    /**
     * Defaults to "No", the value saveUserInfo writes for a non-trial account.
     */
    @NotNull
    public final String getIsTrail() {
        String s = null;
        if (prefs != null) {
            s = prefs.getString("istrail", "No");
        }
        return s != null ? s : "No";
    }

    @NotNull
    public final String getCreatedAt() {
        String s = null;
        if (prefs != null) {
            s = prefs.getString("createdAt", "");
        }
        return s != null ? s : "";
    }

    @NotNull
    public final String getEndPart() {
        String s = null;
        if (prefs != null) {
            s = prefs.getString("endpart", "sampleapp");
        }
        return s != null ? s : "sampleapp";
    }

    /**
     * Reads the same "endpart" key as getEndPart, so once that key is stored both return the same
     * value; only their defaults differ.
     */
    @NotNull
    public final String getEndPartPrefix() {
        String s = null;
        if (prefs != null) {
            s = prefs.getString("endpart", "com.example.");
        }
        return s != null ? s : "com.example.";
    }

    // --- Write methods (set + apply) ---

    public final void setExpDate(@Nullable String value) {
        // Both steps are skipped when init has not run, so the write is lost without error;
        // passing null removes the key, after which the getter yields its default. The same holds
        // for each setter below.
        if (editor != null) {
            editor.putString("expdate", value);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    public final void setStatus(@Nullable String value) {
        if (editor != null) {
            editor.putString("status", value);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    public final void setActiveConnection(@Nullable String value) {
        if (editor != null) {
            editor.putString("activeconnection", value);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    public final void setIsTrail(@Nullable String value) {
        if (editor != null) {
            editor.putString("istrail", value);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    public final void setCreatedAt(@Nullable String value) {
        if (editor != null) {
            editor.putString("createdAt", value);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    public final void setMaxConnection(@Nullable String value) {
        if (editor != null) {
            editor.putString("MaxConnection", value);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    public final void setName(@NotNull String name) {
        if (editor != null) {
            editor.putString("name", name);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    public final void setUsername(@NotNull String username) {
        if (editor != null) {
            editor.putString("username", username);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    public final void setPassword(@NotNull String password) {
        if (editor != null) {
            editor.putString("password", password);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    public final void setUrl(@NotNull String url) {
        if (editor != null) {
            editor.putString("url", url);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    // --- Bulk save methods ---

    public final void saveUserInfo(@Nullable UserInfo userInfo) {
        // A null userInfo writes nothing; otherwise six keys are written, one apply each. Example:
        // an isTrial of "1" or null stores "yes", while "0" stores "No".
        if (userInfo != null) {
            setMaxConnection(userInfo.getMaxConnection());
            setStatus(userInfo.getStatus());
            setActiveConnection(userInfo.getActiveConnection());
            setExpDate(userInfo.getExpDate());
            // a trial flag of "0" (any case) means no trial
            setIsTrail("0".equalsIgnoreCase(userInfo.getIsTrial()) ? "No" : "yes");
            setCreatedAt(userInfo.getCreatedAt());
        }
    }

    /**
     * Stores a base URL ending in "/"; nothing is stored for a null serverInfo. Example: protocol
     * https, a server url h and https port 8443 give the scheme, "://", h, ":8443" and a trailing
     * slash; with an empty server url the caller's url is kept and only the port part and slash
     * are appended.
     */
    public final void saveServerUrl(@Nullable ServerInfo serverInfo, @NotNull String url) {
        if (serverInfo != null) {
            String protocol = serverInfo.getServerProtocol();
            // An empty or null protocol makes the scheme http, but the port choice below uses the
            // raw protocol, so a null protocol takes the general port.
            String scheme = protocol == null || protocol.length() == 0 ? "http" : protocol;
            String serverUrl = serverInfo.getUrl();
            if (serverUrl != null && serverUrl.length() != 0) {
                url = scheme + "://" + serverUrl;
            }
            String port;
            if (protocol != null) {
                // Switches on the string's hash code and then confirms with equals, so a different
                // string with a colliding hash still takes the general port.
                switch (protocol.hashCode()) {
                    case 3504631:
                        if (protocol.equals("rmtp")) {
                            port = serverInfo.getRtmpPort();
                            break;
                        }
                        port = serverInfo.getPort();
                        break;
                    case 99617003:
                        if (protocol.equals("https")) {
                            port = serverInfo.getHttpsPort();
                            break;
                        }
                        port = serverInfo.getPort();
                        break;
                    default:
                        port = serverInfo.getPort();
                        break;
                }
            } else {
                port = serverInfo.getPort();
            }
            // An empty or missing port omits the colon and leaves only a trailing slash.
            if (port == null || port.length() == 0) {
                url = url + "/";
            } else {
                url = url + ":" + port + "/";
            }
            setUrl(url);
        }
    }

    /**
     * Removes every key in the file, credentials and server url included, so each getter returns
     * its default afterwards.
     */
    public final void clearAll() {
        if (editor != null) {
            editor.clear();
        }
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Must be called before any other method; MODE_PRIVATE limits the file to this app.
     */
    public final void init(@NotNull Context context) {
        prefs = context.getSharedPreferences("xtreamplayerPreference", Context.MODE_PRIVATE);
        editor = prefs != null ? prefs.edit() : null;
    }
}

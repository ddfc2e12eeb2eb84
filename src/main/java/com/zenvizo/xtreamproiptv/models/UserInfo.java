/*
 * A read-only Gson target with getters only. Every field except auth keeps the raw string from the
 * reply. Numeric values such as exp_date, active_cons and max_connections therefore have to be
 * parsed by whoever reads them, and a missing key leaves the field null.
 */
package com.zenvizo.xtreamproiptv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "user_info" object of the Xtream player_api.php log-in reply.
 */
public final class UserInfo {
    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("password")
    private String password;

    /** 1 when the credentials were accepted. */
    @Expose
    @SerializedName("auth")
    private int auth;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("exp_date")
    private String expDate;

    @Expose
    @SerializedName("is_trial")
    private String isTrial;

    @Expose
    @SerializedName("active_cons")
    private String activeConnection;

    @Expose
    @SerializedName("created_at")
    private String createdAt;

    @Expose
    @SerializedName("max_connections")
    private String maxConnection;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * A missing auth key gives 0, the same as a refusal, because the field is a primitive int.
     */
    public int getAuth() {
        return auth;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returned exactly as the server sent it; this class neither parses nor checks its format.
     */
    public String getExpDate() {
        return expDate;
    }

    public String getIsTrial() {
        return isTrial;
    }

    public String getActiveConnection() {
        return activeConnection;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getMaxConnection() {
        return maxConnection;
    }
}

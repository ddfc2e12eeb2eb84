/*
 * A read-only Gson target with no setters. Either part is null when the reply lacks its key, for
 * example when the server sends an object of another shape.
 */
package com.zenvizo.xtreamproiptv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The whole reply of the Xtream player_api.php log-in call: the account part and the server part.
 */
public final class UserAuthModelClass {
    @Expose
    @SerializedName("user_info")
    private UserInfo userInfo;

    @Expose
    @SerializedName("server_info")
    private ServerInfo serverInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }
}

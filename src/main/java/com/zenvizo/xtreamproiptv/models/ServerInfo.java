/*
 * Holds server details that Gson parses from a JSON response: url, ports, protocol, timezone, the
 * current time as text and as an integer timestamp, a process flag, and an id under the key "Id".
 * Only serverId is declared non-null; it starts as "" and is restored as "" when the Parcel holds
 * null. writeToParcel and the Parcel constructor share one field order, from url through process,
 * and must change together. The Integer and Boolean fields use writeValue/readValue so that null
 * survives the round trip.
 */
package com.zenvizo.xtreamproiptv.models;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ServerInfo implements Parcelable {
    @NotNull
    public static final ParcelCreator CREATOR = new ParcelCreator(null);
    /**
     * A boxed Boolean, so it stays null when the JSON has no "process" key, rather than defaulting
     * to false.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("process")
    @Nullable
    private Boolean process;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("https_port")
    @Nullable
    private String httpsPort;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("port")
    @Nullable
    private String port;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("rtmp_port")
    @Nullable
    private String rtmpPort;
    /**
     * Gson maps this from the key "Id" with a capital I, since keys are matched case-sensitively.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("Id")
    @NotNull
    private String serverId;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("server_protocol")
    @Nullable
    private String serverProtocol;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("time_now")
    @Nullable
    private String timeNow;
    /**
     * A boxed Integer, so a missing "timestamp_now" stays null rather than becoming 0.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("timestamp_now")
    @Nullable
    private Integer timestampNow;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("timezone")
    @Nullable
    private String timezone;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("url")
    @Nullable
    private String url;

    @Nullable
    public final String getHttpsPort() {
        return this.httpsPort;
    }

    @Nullable
    public final String getPort() {
        return this.port;
    }

    @Nullable
    public final String getRtmpPort() {
        return this.rtmpPort;
    }


    @Nullable
    public final String getServerProtocol() {
        return this.serverProtocol;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public final String getUrl() {
        return this.url;
    }


    /**
     * Only serverId gets an initial value here; every other field starts null.
     */
    public ServerInfo() {
        this.serverId = "";
    }


    public ServerInfo(@NotNull Parcel parcel) {
        this();
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // str is always null. It serves only as the null fallback in the two casts below.
        String str = null;
        this.url = parcel.readString();
        String readString = parcel.readString();
        if (readString == null) {
            readString = "";
        }
        this.serverId = readString;
        this.port = parcel.readString();
        this.httpsPort = parcel.readString();
        this.serverProtocol = parcel.readString();
        this.rtmpPort = parcel.readString();
        this.timezone = parcel.readString();
        // A stored null or any non-Integer value leaves timestampNow null.
        Object readValue = parcel.readValue(Integer.TYPE.getClassLoader());
        this.timestampNow = (Integer) (!(readValue instanceof Integer) ? str : readValue);
        this.timeNow = parcel.readString();
        // Boolean.TYPE is boolean.class; readValue decodes the boxed Boolean that writeValue
        // stored. Anything else leaves process null.
        Object readValue2 = parcel.readValue(Boolean.TYPE.getClassLoader());
        this.process = (Boolean) (readValue2 instanceof Boolean ? readValue2 : str);
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i2) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The order must match the constructor: url, serverId, then ports, protocol, timezone,
        // timestamp, time text and the process flag.
        parcel.writeString(this.url);
        parcel.writeString(this.serverId);
        parcel.writeString(this.port);
        parcel.writeString(this.httpsPort);
        parcel.writeString(this.serverProtocol);
        parcel.writeString(this.rtmpPort);
        parcel.writeString(this.timezone);
        parcel.writeValue(this.timestampNow);
        parcel.writeString(this.timeNow);
        parcel.writeValue(this.process);
    }

    public static final class ParcelCreator implements Parcelable.Creator<ServerInfo> {
        private ParcelCreator() {
        }

        public ParcelCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        @NotNull
        public ServerInfo createFromParcel(@NotNull Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new ServerInfo(parcel);
        }

        @Override
        @NotNull
        public ServerInfo[] newArray(int i2) {
            return new ServerInfo[i2];
        }
    }
}

/*
 * Stores one saved login profile: username, password, server url, host, protocol and an optional
 * profile name, and passes it between components as a Parcelable. username, url, host and protocol
 * are declared non-null. They start as "", their setters reject null, and the Parcel constructor
 * maps a null string back to "". password and profileName may be null; password starts as "" but
 * can become null through its setter or a Parcel. writeToParcel and the Parcel constructor share
 * the order username, password, url, host, protocol, profileName.
 */
package com.zenvizo.xtreamproiptv.models;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MultiUserDBModel implements Parcelable {
    @NotNull
    public static final ParcelCreator CREATOR = new ParcelCreator(null);
    @Nullable
    private String password;
    @Nullable
    private String profileName;
    @NotNull
    private String username;
    @NotNull
    private String url;
    @NotNull
    private String host;
    @NotNull
    private String protocol;

    /**
     * Gives every field except profileName an initial "", so a fresh profile holds null only in
     * profileName.
     */
    public MultiUserDBModel() {
        this.username = "";
        this.url = "";
        this.host = "";
        this.protocol = "";
        this.password = "";
    }

    public MultiUserDBModel(@NotNull Parcel parcel) {
        this();
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        String readString = parcel.readString();
        this.username = readString == null ? "" : readString;
        // There is no fallback here, so a null password in the Parcel stays null, unlike the
        // non-null fields around it.
        this.password = parcel.readString();
        String readString2 = parcel.readString();
        this.url = readString2 == null ? "" : readString2;
        String readString3 = parcel.readString();
        this.host = readString3 == null ? "" : readString3;
        String readString4 = parcel.readString();
        this.protocol = readString4 == null ? "" : readString4;
        // profileName is also read without a fallback and may be null.
        this.profileName = parcel.readString();
    }

    @NotNull
    public final String getUsername() {
        return this.username;
    }

    @NotNull
    public final String getUrl() {
        return this.url;
    }

    @NotNull
    public final String getHost() {
        return this.host;
    }

    @NotNull
    public final String getProtocol() {
        return this.protocol;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public final String getProfileName() {
        return this.profileName;
    }

    @Nullable
    public final String getPassword() {
        return this.password;
    }

    public final void setUsername(@NotNull String str) {
        // Throws if str is null, which keeps username non-null. The setters for url, host and
        // protocol apply the same check.
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.username = str;
    }

    public final void setUrl(@NotNull String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.url = str;
    }

    public final void setHost(@NotNull String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.host = str;
    }

    public final void setProtocol(@NotNull String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.protocol = str;
    }

    public final void setProfileName(@Nullable String str) {
        this.profileName = str;
    }

    public final void setPassword(@Nullable String str) {
        this.password = str;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i2) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The write order must match the constructor's read order exactly. Swapping two strings
        // here would silently swap their values on the other side.
        parcel.writeString(this.username);
        parcel.writeString(this.password);
        parcel.writeString(this.url);
        parcel.writeString(this.host);
        parcel.writeString(this.protocol);
        parcel.writeString(this.profileName);
    }

    public static final class ParcelCreator implements Parcelable.Creator<MultiUserDBModel> {
        private ParcelCreator() {
        }

        public ParcelCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        @NotNull
        public MultiUserDBModel createFromParcel(@NotNull Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new MultiUserDBModel(parcel);
        }

        @Override
        @NotNull
        public MultiUserDBModel[] newArray(int i2) {
            return new MultiUserDBModel[i2];
        }
    }

}

/*
 * Describes an external player app by display name and package name, plus extra and position
 * fields, and moves it between components as a Parcelable. All three strings start as "", and the
 * Parcel constructor turns a null string back into "", so the Parcel path never produces null for
 * them. The parcel layout is position, appName, packageName, extra. writeToParcel and the
 * constructor must keep that order.
 */
package com.zenvizo.xtreamproiptv.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ExternalPlayerModelClass implements Parcelable {
    @NotNull
    public static final ParcelCreator CREATOR = new ParcelCreator(null);

    // the names the backup writes them under
    @SerializedName("appname")
    private String appName;
    @SerializedName("packagename")
    private String packageName;
    /**
     * extra and position have no getters or setters here. They are only set from a Parcel and
     * written back to one.
     */
    private String extra;
    private int position;

    public ExternalPlayerModelClass() {
        this.appName = "";
        this.packageName = "";
        this.extra = "";
    }


    public ExternalPlayerModelClass(@NotNull Parcel parcel) {
        this();
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // position is the int written first, so it is read first, before the three strings.
        this.position = parcel.readInt();
        String readString = parcel.readString();
        this.appName = readString == null ? "" : readString;
        String readString2 = parcel.readString();
        this.packageName = readString2 == null ? "" : readString2;
        String readString3 = parcel.readString();
        this.extra = readString3 == null ? "" : readString3;
    }

    @NotNull
    public final String getAppName() {
        return this.appName;
    }

    @NotNull
    public final String getPackageName() {
        return this.packageName;
    }

    public final void setAppName(@NotNull String str) {
        // "appname" only labels the parameter in the exception thrown when str is null.
        Intrinsics.checkNotNullParameter(str, "appname");
        this.appName = str;
    }

    public final void setPackageName(@NotNull String str) {
        Intrinsics.checkNotNullParameter(str, "packagename");
        this.packageName = str;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i2) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The order here must match the constructor's reads: the int first, then appName,
        // packageName and extra.
        parcel.writeInt(this.position);
        parcel.writeString(this.appName);
        parcel.writeString(this.packageName);
        parcel.writeString(this.extra);
    }

    public static final class ParcelCreator implements Parcelable.Creator<ExternalPlayerModelClass> {
        private ParcelCreator() {
        }

        public ParcelCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        @NotNull
        public ExternalPlayerModelClass createFromParcel(@NotNull Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new ExternalPlayerModelClass(parcel);
        }

        @Override
        @NotNull
        public ExternalPlayerModelClass[] newArray(int i2) {
            return new ExternalPlayerModelClass[i2];
        }
    }
}

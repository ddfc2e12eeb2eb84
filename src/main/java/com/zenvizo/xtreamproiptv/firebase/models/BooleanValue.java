/*
 * Wraps one boolean under the JSON key "booleanValue" for Gson and carries it through an Android
 * Parcel as a single byte. The no-argument and masked constructors supply a default of false, and
 * equals and hashCode compare only the wrapped value.
 */
package com.zenvizo.xtreamproiptv.firebase.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BooleanValue implements Parcelable {

    /**
     * Parcelable requires this static CREATOR so Android can rebuild instances from a Parcel.
     */
    public static final Creator CREATOR = new Creator(null);

    @Expose

    @SerializedName("booleanValue")
    private boolean booleanValue;

    public BooleanValue() {
        // Mask 1 tells the masked constructor to ignore the false argument given and use its own
        // default, which is also false.
        this(false, 1, null);
    }

    public BooleanValue(@NotNull Parcel parcel) {
        // Any non-zero byte reads as true, which matches writeToParcel writing 1 for true and 0
        // for false.
        this(parcel.readByte() != ((byte) 0));
    }

    public BooleanValue(boolean booleanValue) {
        this.booleanValue = booleanValue;
    }

    // bit 0 of the mask selects the default value
    public BooleanValue(boolean z, int i2, DefaultConstructorMarker marker) {

        this((i2 & 1) != 0 ? false : z);
    }

    public static final class Creator implements Parcelable.Creator<BooleanValue> {
        private Creator() {
        }

        public Creator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        @NotNull
        public BooleanValue createFromParcel(@NotNull Parcel parcel) {
            return new BooleanValue(parcel);
        }

        @Override
        @NotNull
        public BooleanValue[] newArray(int i2) {
            return new BooleanValue[i2];
        }
    }

    public final boolean getBooleanValue() {
        return this.booleanValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof BooleanValue) {
            return this.booleanValue == ((BooleanValue) obj).booleanValue;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returns 1 for true and 0 for false, so equal values always give equal hashes.
        boolean z = this.booleanValue;
        if (!z) {
            return (z ? 1 : 0);
        }
        return 1;
    }

    @Override
    @NotNull
    public String toString() {
        return "BooleanValue(booleanValue=" + this.booleanValue + ")";
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i2) {
        parcel.writeByte(this.booleanValue ? (byte) 1 : (byte) 0);
    }

}

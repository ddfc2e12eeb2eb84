/*
 * Wraps one nullable String under the JSON key "stringValue" for Gson and moves it through a
 * Parcel with writeString and readString. Both of those methods carry null, so a missing value
 * survives the round trip. The no-argument and masked constructors default to null, and equals and
 * hashCode depend only on the wrapped string.
 */
package com.zenvizo.xtreamproiptv.firebase.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StringValue implements Parcelable {

    public static final Creator CREATOR = new Creator(null);

    @Expose


    @SerializedName("stringValue")
    @Nullable
    private String stringValue;

    public StringValue() {
        // Mask 1 makes the masked constructor use its null default.
        this(null, 1, null);
    }

    public StringValue(@NotNull Parcel parcel) {
        // readString returns null when null was written, so an empty wrapper stays empty.
        this(parcel.readString());
    }

    public StringValue(@Nullable String str) {
        this.stringValue = str;
    }

    // bit 0 of the mask selects the default value (null)
    public StringValue(String str, int i2, DefaultConstructorMarker marker) {

        this((i2 & 1) != 0 ? null : str);
    }

    public static final class Creator implements Parcelable.Creator<StringValue> {
        private Creator() {
        }

        public Creator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        @NotNull
        public StringValue createFromParcel(@NotNull Parcel parcel) {
            return new StringValue(parcel);
        }

        @Override
        @NotNull
        public StringValue[] newArray(int i2) {
            return new StringValue[i2];
        }
    }

    @Nullable
    public final String getStringValue() {
        return this.stringValue;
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
        if (obj instanceof StringValue) {
            return Intrinsics.areEqual(this.stringValue, ((StringValue) obj).stringValue);
        }
        return false;
    }

    @Override
    public int hashCode() {
        String str = this.stringValue;
        if (str != null) {
            // A null string hashes to 0, matching equals, which treats two nulls as equal.
            return str.hashCode();
        }
        return 0;
    }

    @Override
    @NotNull
    public String toString() {
        return "StringValue(stringValue=" + this.stringValue + ")";
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i2) {
        parcel.writeString(this.stringValue);
    }


}

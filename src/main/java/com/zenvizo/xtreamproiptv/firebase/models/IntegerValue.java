/*
 * Wraps one nullable Integer under the JSON key "integerValue" for Gson and moves it through a
 * Parcel with writeValue and readValue, so a null is written and read back as null. The
 * no-argument and masked constructors default to 0, not null, which sets this wrapper apart from
 * StringValue.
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

public final class IntegerValue implements Parcelable {

    public static final Creator CREATOR = new Creator(null);

    @Expose

    @SerializedName("integerValue")
    @Nullable
    private Integer integerValue;

    public IntegerValue() {
        // Mask 1 discards the null argument and stores Integer 0.
        this(null, 1, null);
    }

    public IntegerValue(@NotNull Parcel parcel) {
        // The loader is that of the primitive int class; an Integer value is read back whatever
        // loader is passed.
        this(asInteger(parcel.readValue(Integer.TYPE.getClassLoader())));
    }

    // values that are not an Integer are read as null
    private static Integer asInteger(Object value) {
        // Any value that is not an Integer is stored as null rather than throwing a
        // ClassCastException; this includes a null written by writeToParcel.
        return value instanceof Integer ? (Integer) value : null;
    }

    public IntegerValue(@Nullable Integer num) {
        this.integerValue = num;
    }

    // bit 0 of the mask selects the default value 0
    public IntegerValue(Integer num, int i2, DefaultConstructorMarker marker) {

        this((i2 & 1) != 0 ? Integer.valueOf(0) : num);
    }

    public static final class Creator implements Parcelable.Creator<IntegerValue> {
        private Creator() {
        }

        public Creator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        @NotNull
        public IntegerValue createFromParcel(@NotNull Parcel parcel) {
            return new IntegerValue(parcel);
        }

        @Override
        @NotNull
        public IntegerValue[] newArray(int i2) {
            return new IntegerValue[i2];
        }
    }

    @Nullable
    public final Integer getIntegerValue() {
        return this.integerValue;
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
        if (obj instanceof IntegerValue) {
            return Intrinsics.areEqual(this.integerValue, ((IntegerValue) obj).integerValue);
        }
        return false;
    }

    @Override
    public int hashCode() {
        Integer num = this.integerValue;
        if (num != null) {
            // A null value hashes to 0, matching equals, which treats two nulls as equal.
            return num.hashCode();
        }
        return 0;
    }

    @Override
    @NotNull
    public String toString() {
        return "IntegerValue(integerValue=" + this.integerValue + ")";
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i2) {
        parcel.writeValue(this.integerValue);
    }


}

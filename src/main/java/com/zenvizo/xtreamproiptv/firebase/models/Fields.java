/*
 * Holds nine nullable wrapped values, each under its own JSON key, for Gson to fill. The values go
 * into a Parcel with writeToParcel and come back with the Parcel constructor in one fixed order:
 * status, pName, pEnd, p3, mobAdId, fbAdId, appSort, isGoogleLol, isImmediateUpdate. Any change to
 * one of these two methods must be mirrored in the other. equals and hashCode cover all nine
 * fields and treat null as a value of its own.
 */
package com.zenvizo.xtreamproiptv.firebase.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Fields implements Parcelable {

    public static final Creator CREATOR = new Creator(null);

    @Nullable
    @SerializedName("status")
    private StringValue status;
    @Nullable
    @SerializedName("p_name")
    private StringValue pName;
    @Nullable
    @SerializedName("pEnd")
    private StringValue pEnd;
    @Nullable

    @SerializedName("p3")
    private StringValue p3;
    @Nullable
    @SerializedName("mobAdId")
    private StringValue mobAdId;
    @Nullable
    @SerializedName("fbAdId")
    private StringValue fbAdId;
    @Nullable
    @SerializedName("app_sort")
    private StringValue appSort;
    @Nullable
    @SerializedName("isGoogleLol")
    private BooleanValue isGoogleLol;
    @Nullable
    @SerializedName("IsImmediateUpdate")
    private IntegerValue isImmediateUpdate;

    public Fields( ) {
        // 511 is 0x1FF, one bit for each of the nine arguments, so every field starts as null.
        this(null, null, null, null, null, null, null, null, null, 511, null);
    }

    public Fields(@NotNull Parcel parcel) {
        // Reads the nine values in exactly the order writeToParcel wrote them, each with its own
        // type's class loader; reading them in another order would cast a value to the wrong type
        // or shift every field.
        this((StringValue) parcel.readParcelable(StringValue.class.getClassLoader()), (StringValue) parcel.readParcelable(StringValue.class.getClassLoader()), (StringValue) parcel.readParcelable(StringValue.class.getClassLoader()), (StringValue)
                parcel.readParcelable(StringValue.class.getClassLoader()), (StringValue) parcel.readParcelable(StringValue.class.getClassLoader()), (StringValue)
                parcel.readParcelable(StringValue.class.getClassLoader()), (StringValue)
                parcel.readParcelable(StringValue.class.getClassLoader()), (BooleanValue)
                parcel.readParcelable(BooleanValue.class.getClassLoader()), (IntegerValue)
                parcel.readParcelable(IntegerValue.class.getClassLoader()));
    }

    public Fields(@Nullable StringValue stringValue,
                  @Nullable StringValue stringValue02, @Nullable StringValue stringValue03, @Nullable StringValue stringValue04,
                  @Nullable StringValue stringValue05, @Nullable StringValue stringValue06, @Nullable StringValue stringValue07,
                  @Nullable BooleanValue booleanValue,
                  @Nullable IntegerValue integerValue) {

        this.status = stringValue;
        this.pName = stringValue02;
        this.pEnd = stringValue03;
        this.p3 = stringValue04;
        this.mobAdId = stringValue05;
        this.fbAdId = stringValue06;
        this.appSort = stringValue07;
        this.isGoogleLol = booleanValue;
        this.isImmediateUpdate = integerValue;
    }

    // each set bit of the mask replaces the matching argument with its default (null)
    public Fields(StringValue stringValue, StringValue stringValue2, StringValue stringValue3,
                  StringValue stringValue4, StringValue stringValue5, StringValue stringValue6,
                  StringValue stringValue7, BooleanValue booleanValue, IntegerValue integerValue, int i2, DefaultConstructorMarker marker) {
        // Bits 0x1 to 0x100 map to the nine arguments in order. For example, mask 0x101 nulls
        // status and isImmediateUpdate and keeps the other seven; the last test is written as == 0
        // with its branches swapped, which has the same effect.
        this((i2 & 1) != 0 ? null : stringValue, (i2 & 2) != 0 ? null : stringValue2, (i2 & 4) != 0 ? null : stringValue3,
                (i2 & 8) != 0 ? null : stringValue4, (i2 & 0x10) != 0 ? null : stringValue5, (i2 & 0x20) != 0 ? null : stringValue6,
                (i2 & 0x40) != 0 ? null : stringValue7, (i2 & 0x80) != 0 ? null : booleanValue, (i2 & 0x100) == 0 ? integerValue : null);
    }

    public static final class Creator implements Parcelable.Creator<Fields> {
        private Creator() {
        }

        public Creator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        @NotNull
        public Fields createFromParcel(@NotNull Parcel parcel) {
            return new Fields(parcel);
        }

        @Override
        @NotNull
        public Fields[] newArray(int i2) {
            return new Fields[i2];
        }
    }

    @Nullable
    public final StringValue getAppSort() {
        return this.appSort;
    }

    @Nullable
    public final StringValue getFbAdId() {
        return this.fbAdId;
    }

    @Nullable
    public final IntegerValue getIsImmediateUpdate() {
        return this.isImmediateUpdate;
    }

    @Nullable
    public final StringValue getMobAdId() {
        return this.mobAdId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public final StringValue getP3() {
        return this.p3;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Fields) {
            Fields fields = (Fields) obj;
            // Intrinsics.areEqual is null-safe, so two nulls in the same field count as equal and
            // a null against a value does not.
            return Intrinsics.areEqual(this.status, fields.status) && Intrinsics.areEqual(this.pName, fields.pName) && Intrinsics.areEqual(this.pEnd, fields.pEnd) && Intrinsics.areEqual(this.p3, fields.p3) && Intrinsics.areEqual(this.mobAdId, fields.mobAdId) && Intrinsics.areEqual(this.fbAdId, fields.fbAdId) && Intrinsics.areEqual(this.appSort, fields.appSort) && Intrinsics.areEqual(this.isGoogleLol, fields.isGoogleLol) && Intrinsics.areEqual(this.isImmediateUpdate, fields.isImmediateUpdate);
        }
        return false;
    }

    @Nullable
    public final StringValue getPName() {
        return this.pName;
    }

    @Nullable
    public final StringValue getStatus() {
        return this.status;
    }

    @Override
    public int hashCode() {
        StringValue stringValue = this.status;
        int i2 = 0;
        // Folds the nine field hashes with the multiplier 31, using 0 for null; when every field
        // is null the result is 0, and equal objects always hash alike.
        int hashCode = (stringValue != null ? stringValue.hashCode() : 0) * 31;
        StringValue stringValue2 = this.pName;
        int hashCode2 = (hashCode + (stringValue2 != null ? stringValue2.hashCode() : 0)) * 31;
        StringValue stringValue3 = this.pEnd;
        int hashCode3 = (hashCode2 + (stringValue3 != null ? stringValue3.hashCode() : 0)) * 31;
        StringValue stringValue4 = this.p3;
        int hashCode4 = (hashCode3 + (stringValue4 != null ? stringValue4.hashCode() : 0)) * 31;
        StringValue stringValue5 = this.mobAdId;
        int hashCode5 = (hashCode4 + (stringValue5 != null ? stringValue5.hashCode() : 0)) * 31;
        StringValue stringValue6 = this.fbAdId;
        int hashCode6 = (hashCode5 + (stringValue6 != null ? stringValue6.hashCode() : 0)) * 31;
        StringValue stringValue7 = this.appSort;
        int hashCode7 = (hashCode6 + (stringValue7 != null ? stringValue7.hashCode() : 0)) * 31;
        BooleanValue booleanValue = this.isGoogleLol;
        int hashCode8 = (hashCode7 + (booleanValue != null ? booleanValue.hashCode() : 0)) * 31;
        IntegerValue integerValue = this.isImmediateUpdate;
        if (integerValue != null) {
            i2 = integerValue.hashCode();
        }
        return hashCode8 + i2;
    }

    @Nullable
    public final BooleanValue getIsGoogleLol() {
        return this.isGoogleLol;
    }

    @Override
    @NotNull
    public String toString() {
        // The label for the last field is capitalised, matching its JSON key rather than the Java
        // field name.
        return "Fields(status=" + this.status + ", pName=" + this.pName + ", pEnd=" + this.pEnd + ", p3=" + this.p3 + ", mobAdId=" + this.mobAdId + ", fbAdId=" + this.fbAdId + ", appSort=" + this.appSort + ", isGoogleLol=" + this.isGoogleLol + ", IsImmediateUpdate=" + this.isImmediateUpdate + ")";
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i2) {
        // writeParcelable stores a null marker for a null field and readParcelable turns it back
        // into null, so null fields survive the round trip.
        parcel.writeParcelable(this.status, i2);
        parcel.writeParcelable(this.pName, i2);
        parcel.writeParcelable(this.pEnd, i2);
        parcel.writeParcelable(this.p3, i2);
        parcel.writeParcelable(this.mobAdId, i2);
        parcel.writeParcelable(this.fbAdId, i2);
        parcel.writeParcelable(this.appSort, i2);
        parcel.writeParcelable(this.isGoogleLol, i2);
        parcel.writeParcelable(this.isImmediateUpdate, i2);
    }



}

/*
 * Top-level Gson model whose only content is the Fields object under the JSON key "fields". It
 * moves through a Parcel as a nested Parcelable, so writeToParcel and the Parcel constructor hand
 * all field-level work to Fields. The no-argument and masked constructors default to null, and
 * equals and hashCode depend only on that one reference.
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

public final class User implements Parcelable {

    public static final Creator CREATOR = new Creator(null);

    @Expose
    @SerializedName("fields")
    @Nullable
    private Fields fields;

    public User() {
        // Mask 1 makes the masked constructor use its null default for fields.
        this(null, 1, null);
    }

    public User(@NotNull Parcel parcel) {
        // Uses the Fields class loader so the nested Parcelable can be found; a null written by
        // writeToParcel is read back as null.
        this((Fields) parcel.readParcelable(Fields.class.getClassLoader()));
    }

    public User(@Nullable Fields fields) {
        this.fields = fields;
    }

    // bit 0 of the mask selects the default value (null)
    public User(Fields fields, int i2, DefaultConstructorMarker marker) {
        this((i2 & 1) != 0 ? null : fields);
    }



    public final static class Creator implements Parcelable.Creator<User> {
        private Creator() {
        }

        public Creator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        @NotNull
        public User createFromParcel(@NotNull Parcel parcel) {
            return new User(parcel);
        }

        @Override
        @NotNull
        public User[] newArray(int i2) {
            return new User[i2];
        }
    }

    @Nullable
    public final Fields getFields() {
        return this.fields;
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
        if (obj instanceof User) {
            return Intrinsics.areEqual(this.fields, ((User) obj).fields);
        }
        return false;
    }

    @Override
    public int hashCode() {
        Fields fields2 = this.fields;
        if (fields2 != null) {
            // A null fields value hashes to 0, matching equals, which treats two nulls as equal.
            return fields2.hashCode();
        }
        return 0;
    }

    @Override
    @NotNull
    public String toString() {
        return "User(fields=" + this.fields + ")";
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i2) {
        // Hands the flags on to Fields, which writes its nine values in its own fixed order.
        parcel.writeParcelable(this.fields, i2);
    }


}

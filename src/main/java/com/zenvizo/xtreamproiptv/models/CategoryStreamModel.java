/*
 * Pairs one stream with its category so both can travel together as a single Parcelable. Both
 * parts are nullable and are written as nested Parcelables, streamData first and category second.
 * The Parcel constructor reads them back in that same order, so writeToParcel and the constructor
 * must always change together. CREATOR is how the Android framework rebuilds instances from a
 * Parcel.
 */
package com.zenvizo.xtreamproiptv.models;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CategoryStreamModel implements Parcelable {
    /**
     * Android looks this object up by the name CREATOR when unparcelling. The null argument only
     * routes to ParcelCreator's private constructor.
     */
    @NotNull
    public static final ParcelCreator CREATOR = new ParcelCreator(null);
    @Nullable
    private StreamDataModel streamData;
    @Nullable
    private CategoryModel category;

    public CategoryStreamModel() {
    }

    public CategoryStreamModel(@NotNull Parcel parcel) {
        this();
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Each nested object is read with its own class's loader so its concrete type can be
        // resolved. A null that writeToParcel stored comes back as null.
        this.streamData = (StreamDataModel) parcel.readParcelable(StreamDataModel.class.getClassLoader());
        this.category = (CategoryModel) parcel.readParcelable(CategoryModel.class.getClassLoader());
    }

    @Nullable
    public final CategoryModel getCategory() {
        return this.category;
    }

    @Nullable
    public final StreamDataModel getStreamData() {
        return this.streamData;
    }

    public final void setCategory(@Nullable CategoryModel categoryModel) {
        this.category = categoryModel;
    }

    public final void setStreamData(@Nullable StreamDataModel streamDataModel) {
        this.streamData = streamDataModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i2) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The order here must match the reads in the Parcel constructor: stream data before
        // category.
        parcel.writeParcelable(this.streamData, i2);
        parcel.writeParcelable(this.category, i2);
    }

    public static final class ParcelCreator implements Parcelable.Creator<CategoryStreamModel> {
        private ParcelCreator() {
        }

        public ParcelCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        @NotNull
        public CategoryStreamModel createFromParcel(@NotNull Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new CategoryStreamModel(parcel);
        }

        @Override
        @NotNull
        public CategoryStreamModel[] newArray(int i2) {
            return new CategoryStreamModel[i2];
        }
    }
}

/*
 * Holds one series episode as Gson parses it from JSON, under the keys given in the SerializedName
 * annotations, and carries it between components as a Parcelable. writeToParcel and the Parcel
 * constructor share one fixed field order, so a new field must go in at the same position in both.
 * userId and episodeNum are declared non-null: a null read from a Parcel becomes "", and setUserId
 * rejects null. info and streamIcon are not part of the parcel layout, so a copy rebuilt from a
 * Parcel has both null.
 */
package com.zenvizo.xtreamproiptv.models;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EpisodeSeasonModel implements Parcelable {
    /**
     * Android finds this object by the name CREATOR when unparcelling. ParcelCreator(null) just
     * forwards to its private constructor.
     */
    @NotNull
    public static final ParcelCreator CREATOR = new ParcelCreator(null);
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("added")
    @Nullable
    private String added;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("backdrop_path")
    @Nullable
    private String backdropPath;
    /**
     * Gson reads this value from either "cast" or "casts"; when writing JSON it uses "cast".
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "cast", alternate = {"casts"})
    @Nullable
    private String cast;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("category_id")
    @Nullable
    private String categoryId;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("container_extension")
    @Nullable
    private String containerExtension;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("duration")
    @Nullable
    private String duration;
    /**
     * Starts at 0 rather than null, so an instance with no parsed id reports 0 from getEpisodeId.
     * Unparcelling can still replace it with null.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("id")
    @Nullable
    private Integer episodeId = 0;
    /**
     * Starts as "" and the Parcel constructor maps a null string to "". It has no getter or setter
     * here and is only carried through the Parcel.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("episode_num")
    @NotNull
    private String episodeNum = "";
    /**
     * Has no Gson annotations, unlike the fields around it, and is not written to the Parcel.
     */
    @Nullable
    private String info;
    /**
     * Has no Gson annotations but is part of the parcel layout, between duration and categoryId.
     */
    @Nullable
    private String description;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("movie_image")
    @Nullable
    private String movieImage;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("name")
    @Nullable
    private String name;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("plot")
    @Nullable
    private String plot;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("rating")
    @Nullable
    private String rating;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("releasedate")
    @Nullable
    private String releaseDate;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("season")
    @Nullable
    private Integer season;
    /**
     * Defaults to "", but unlike userId it is read back from a Parcel without a null check. After
     * unparcelling it can therefore be null.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("series_id")
    @Nullable
    private String seriesId = "";
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("title")
    @Nullable
    private String title;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("userid")
    @NotNull
    private String userId = "";
    /**
     * A primitive long, so it is 0 until set. It travels through the Parcel with
     * writeLong/readLong rather than as a nullable value.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("watchtime")
    private long watchTime;

    // Icon kept with a recently watched episode (stream_icon column); not sent by the server.
    private String streamIcon;

    public EpisodeSeasonModel() {
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. Reading one out of place would
     * shift every later field and assign strings to the wrong properties.
     */
    public EpisodeSeasonModel(@NotNull Parcel parcel) {
        this();
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Integer.TYPE is int.class, whose class loader is null. readValue still decodes the boxed
        // Integer that writeValue stored. If the slot held null or a non-Integer, the instanceof
        // test fails and episodeId becomes null, replacing its default of 0.
        Object readValue = parcel.readValue(Integer.TYPE.getClassLoader());
        this.episodeId = (Integer) (readValue instanceof Integer ? readValue : null);
        this.title = parcel.readString();
        this.containerExtension = parcel.readString();
        this.added = parcel.readString();
        this.movieImage = parcel.readString();
        this.plot = parcel.readString();
        this.cast = parcel.readString();
        this.releaseDate = parcel.readString();
        this.rating = parcel.readString();
        this.name = parcel.readString();
        this.duration = parcel.readString();
        this.description = parcel.readString();
        this.categoryId = parcel.readString();
        this.backdropPath = parcel.readString();
        // watchTime was written as a plain long, so it is read with readLong, in the same slot
        // between backdropPath and season.
        this.watchTime = parcel.readLong();
        Object readValue2 = parcel.readValue(Integer.TYPE.getClassLoader());
        // This uses the same guard as episodeId: season is set only when an Integer was stored,
        // otherwise it is null.
        if (!(readValue2 instanceof Integer)) {
            readValue2 = null;
        }
        this.season = (Integer) readValue2;
        this.seriesId = parcel.readString();
        // A null userId in the Parcel becomes "", so getUserId keeps its @NotNull contract.
        // episodeNum below gets the same fallback.
        String readString = parcel.readString();
        if (readString == null) {
            readString = "";
        }
        this.userId = readString;
        String readString2 = parcel.readString();
        this.episodeNum = readString2 == null ? "" : readString2;
    }

    @Nullable
    public final String getAdded() {
        return this.added;
    }

    @Nullable
    public final String getBackdropPath() {
        return this.backdropPath;
    }

    @Nullable
    public final String getCast() {
        return this.cast;
    }

    @Nullable
    public final String getCategoryId() {
        return this.categoryId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public final String getContainerExtension() {
        return this.containerExtension;
    }

    @Nullable
    public final String getInfo() {
        return this.info;
    }

    @Nullable
    public final String getDuration() {
        return this.duration;
    }

    @Nullable
    public final Integer getEpisodeId() {
        return this.episodeId;
    }

    @Nullable
    public final String getDescription() {
        return this.description;
    }

    @Nullable
    public final String getMovieImage() {
        return this.movieImage;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final String getPlot() {
        return this.plot;
    }

    @Nullable
    public final String getRating() {
        return this.rating;
    }

    @Nullable
    public final String getReleaseDate() {
        return this.releaseDate;
    }

    @Nullable
    public final Integer getSeason() {
        return this.season;
    }

    @Nullable
    public final String getSeriesId() {
        return this.seriesId;
    }

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    @NotNull
    public final String getUserId() {
        return this.userId;
    }

    public final long getWatchTime() {
        return this.watchTime;
    }

    public final String getStreamIcon() {
        return this.streamIcon;
    }

    public final void setStreamIcon(@Nullable String str) {
        this.streamIcon = str;
    }

    public final void setAdded(@Nullable String str) {
        this.added = str;
    }

    public final void setBackdropPath(@Nullable String str) {
        this.backdropPath = str;
    }

    public final void setCast(@Nullable String str) {
        this.cast = str;
    }

    public final void setContainerExtension(@Nullable String str) {
        this.containerExtension = str;
    }

    public final void setDuration(@Nullable String str) {
        this.duration = str;
    }

    public final void setEpisodeId(@Nullable Integer num) {
        this.episodeId = num;
    }

    public final void setDescription(@Nullable String str) {
        this.description = str;
    }

    public final void setMovieImage(@Nullable String str) {
        this.movieImage = str;
    }

    public final void setName(@Nullable String str) {
        this.name = str;
    }

    public final void setPlot(@Nullable String str) {
        this.plot = str;
    }

    public final void setRating(@Nullable String str) {
        this.rating = str;
    }

    public final void setReleaseDate(@Nullable String str) {
        this.releaseDate = str;
    }

    public final void setSeason(@Nullable Integer num) {
        this.season = num;
    }

    public final void setTitle(@Nullable String str) {
        this.title = str;
    }

    public final void setUserId(@NotNull String str) {
        // Throws immediately if str is null, because userId is declared non-null.
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.userId = str;
    }

    public final void setWatchTime(long time) {
        this.watchTime = time;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i2) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Boxed Integer fields go through writeValue so that null can be recorded. readValue in
        // the constructor then returns null for them.
        parcel.writeValue(this.episodeId);
        parcel.writeString(this.title);
        parcel.writeString(this.containerExtension);
        parcel.writeString(this.added);
        parcel.writeString(this.movieImage);
        parcel.writeString(this.plot);
        parcel.writeString(this.cast);
        parcel.writeString(this.releaseDate);
        parcel.writeString(this.rating);
        parcel.writeString(this.name);
        parcel.writeString(this.duration);
        parcel.writeString(this.description);
        parcel.writeString(this.categoryId);
        parcel.writeString(this.backdropPath);
        // watchTime sits between backdropPath and season. The constructor depends on that exact
        // position.
        parcel.writeLong(this.watchTime);
        parcel.writeValue(this.season);
        parcel.writeString(this.seriesId);
        // userId and episodeNum are written last; the constructor turns either one back into "" if
        // it arrives as null.
        parcel.writeString(this.userId);
        parcel.writeString(this.episodeNum);
    }

    public static final class ParcelCreator implements Parcelable.Creator<EpisodeSeasonModel> {
        private ParcelCreator() {
        }

        public ParcelCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        @NotNull
        public EpisodeSeasonModel createFromParcel(@NotNull Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new EpisodeSeasonModel(parcel);
        }

        @Override
        @NotNull
        public EpisodeSeasonModel[] newArray(int i2) {
            return new EpisodeSeasonModel[i2];
        }
    }
}

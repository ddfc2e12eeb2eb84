/*
 * Holds one media item record that Gson fills from JSON keys, with two fields also accepting an
 * alternate key. The same object passes between Android components as a Parcelable. writeToParcel
 * writes 32 values in a fixed order, the Parcel constructor reads them back in that order, and
 * CREATOR calls that constructor. userId, playlistCategoryName, position, episodeId and
 * seasonNumber are not in the parcel, so they return to their defaults after a round trip. equals
 * and hashCode use streamId and name together.
 */
package com.zenvizo.xtreamproiptv.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StreamDataModel() : Parcelable {
    @Expose
    @SerializedName("stream_id")
    var streamId: String? = ""

    @Expose
    @SerializedName("series_id")
    var seriesId: String? = ""

    /**
     * Starts as the string "0" rather than null, so a record whose JSON has no tv_archive key
     * still holds "0".
     */
    @Expose
    @SerializedName("tv_archive")
    var tvArchive: String? = "0"

    @SerializedName("watchtime")
    var watchtime: String? = "0"

    /**
     * userId is neither written to nor read from the parcel, so a rebuilt copy has the empty
     * default.
     */
    @Expose
    @SerializedName("userid")
    var userId: String = ""

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("stream_type")
    var streamType: String? = null

    @Expose
    @SerializedName("stream_icon")
    var streamIcon: String? = null

    @Expose
    @SerializedName("added")
    var added: String? = null

    @Expose
    @SerializedName("container_extension")
    var containerExtension: String? = null

    @Expose
    @SerializedName("plot")
    var plot: String? = null

    /**
     * Gson reads either a "cast" or a "casts" key into this field and writes it back as "cast".
     */
    @Expose
    @SerializedName(value = "cast", alternate = ["casts"])
    var cast: String? = null

    @Expose
    @SerializedName("director")
    var director: String? = null

    @Expose
    @SerializedName("genre")
    var genre: String? = null

    @Expose
    @SerializedName("releaseDate")
    var releaseDate: String? = null

    @Expose
    @SerializedName("rating")
    var rating: String? = null

    /**
     * Gson reads either "rating_5based" or "rating_based_star" into this field and writes it back
     * as "rating_5based".
     */
    @Expose
    @SerializedName(value = "rating_5based", alternate = ["rating_based_star"])
    var rating5based: String? = null

    @Expose
    @SerializedName("youtube_trailer")
    var youtubeTrailer: String? = null

    @Expose
    @SerializedName("actors")
    var actors: String? = null

    @Expose
    @SerializedName("num")
    var num: Int = 0

    @Expose
    @SerializedName("cover_big")
    var coverBig: String? = null

    @Expose
    @SerializedName("cover")
    var cover: String? = null

    @Expose
    @SerializedName("description")
    var description: String? = null

    @Expose
    @SerializedName("duration")
    var duration: String? = null

    @Expose
    @SerializedName("movie_image")
    var movieImage: String? = null

    @Expose
    @SerializedName("category_id")
    var categoryId: String? = null

    @SerializedName("epg_channel_id")
    @Expose
    var epgChannelId: String? = null

    @Expose
    @SerializedName("category_name")
    var categoryName: String? = null

    var backdropPath: String? = null

    @Expose
    @SerializedName("last_modified")
    var lastModified: String? = null

    @SerializedName("playlist_category_id")
    var playlistCategoryId: String? = null

    // Name of the playlist the stream is being added to (set by the add-to-playlist dialog).
    var playlistCategoryName: String? = null

    /**
     * In this class, only isPlayable reads this field.
     */
    var packageName: String? = null

    var sortOrder: Int = 0

    // Not parcelled and not part of equals/hashCode
    var position: Int = 0

    // Episode and season of a series entry in the recently watched list (episode_id and season
    // columns); not parcelled and not part of equals/hashCode
    var episodeId: Int? = null

    var seasonNumber: Int? = null

    // An empty package name counts as a match
    val isPlayable: Boolean
        get() {
            // A null or empty packageName returns true without comparing.
            return if (packageName.isNullOrEmpty()) {
                true
            } else {
                // Case is ignored, so any upper- or lower-case spelling of this one name gives
                // true; any other non-empty name gives false.
                packageName.equals("com.example.mediaplayer", ignoreCase = true)
            }
        }

    /**
     * Must read in exactly the order writeToParcel writes. A field added to one side but not at
     * the same position in the other shifts every later read into the wrong slot.
     */
    constructor(parcel: Parcel) : this() {
        // A null name is written as "" and read back as "". A copy of a record whose name is null
        // therefore has name "", and it no longer equals the original.
        name = parcel.readString() ?: ""
        streamType = parcel.readString()
        streamId = parcel.readString()
        streamIcon = parcel.readString()
        added = parcel.readString()
        containerExtension = parcel.readString()
        plot = parcel.readString()
        cast = parcel.readString()
        director = parcel.readString()
        genre = parcel.readString()
        releaseDate = parcel.readString()
        rating = parcel.readString()
        rating5based = parcel.readString()
        youtubeTrailer = parcel.readString()
        actors = parcel.readString()
        // num is written with writeValue, which puts a type tag before the number, so it must be
        // read with readValue and cast here; readInt would read the tag instead.
        num = parcel.readValue(Int::class.java.classLoader) as Int
        coverBig = parcel.readString()
        cover = parcel.readString()
        description = parcel.readString()
        duration = parcel.readString()
        movieImage = parcel.readString()
        categoryId = parcel.readString()
        epgChannelId = parcel.readString()
        categoryName = parcel.readString()
        backdropPath = parcel.readString()
        seriesId = parcel.readString()
        lastModified = parcel.readString()
        tvArchive = parcel.readString()
        watchtime = parcel.readString()
        // A null playlistCategoryId or packageName comes back as "". After a round trip,
        // isPlayable therefore treats a null packageName the same as an empty one.
        playlistCategoryId = parcel.readString() ?: ""
        packageName = parcel.readString() ?: ""
        sortOrder = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name ?: "")
        parcel.writeString(streamType)
        parcel.writeString(streamId)
        // A null streamIcon is written as "" but read back unchanged, so it arrives as "".
        parcel.writeString(streamIcon ?: "")
        parcel.writeString(added)
        parcel.writeString(containerExtension)
        parcel.writeString(plot)
        parcel.writeString(cast)
        parcel.writeString(director)
        parcel.writeString(genre)
        parcel.writeString(releaseDate)
        parcel.writeString(rating)
        parcel.writeString(rating5based)
        parcel.writeString(youtubeTrailer)
        parcel.writeString(actors)
        parcel.writeValue(num)
        parcel.writeString(coverBig)
        parcel.writeString(cover)
        parcel.writeString(description)
        parcel.writeString(duration)
        parcel.writeString(movieImage)
        parcel.writeString(categoryId)
        parcel.writeString(epgChannelId)
        parcel.writeString(categoryName)
        parcel.writeString(backdropPath)
        parcel.writeString(seriesId)
        parcel.writeString(lastModified)
        parcel.writeString(tvArchive)
        parcel.writeString(watchtime)
        parcel.writeString(playlistCategoryId)
        parcel.writeString(packageName)
        parcel.writeInt(sortOrder)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != StreamDataModel::class.java) {
            return false
        }
        val streamDataModel = other as StreamDataModel
        // Both fields must match. With streamId "12", names "A" and "B" compare unequal. Two
        // records with null streamId and null name compare equal.
        return streamDataModel.streamId == streamId && streamDataModel.name == name
    }

    /**
     * Hashes the same two fields equals compares, so equal records share a hash.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (streamId?.hashCode() ?: 0)
        return result
    }
    override fun toString(): String {
        // Prints only tvArchive and epgChannelId, so two different records can produce the same
        // text.
        return "StreamDataModel:{tvArchive=$tvArchive, epg_channel_id=$epgChannelId}"
    }

    /**
     * Android's Parcelable lookup needs the name CREATOR. newArray returns an array of nulls for
     * the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<StreamDataModel> {
        override fun createFromParcel(parcel: Parcel): StreamDataModel {
            return StreamDataModel(parcel)
        }

        override fun newArray(size: Int): Array<StreamDataModel?> {
            return arrayOfNulls(size)
        }
    }


}

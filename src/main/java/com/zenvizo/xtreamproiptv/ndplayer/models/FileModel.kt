/*
 * Holds one media file's metadata and passes it between Android components as a Parcelable. The
 * parcel constructor reads the fields in the exact order writeToParcel writes them, so any field
 * added, removed or moved must change in both places. Equality and hashing use only path and name.
 * The file field is never parceled.
 */
package com.zenvizo.xtreamproiptv.ndplayer.models

import android.os.Parcel
import android.os.Parcelable
import java.io.File

class FileModel : Parcelable {
    constructor(parcel: Parcel) {
        // readString can return null; toString turns that into the text "null" for the non-null
        // fields, while nullable fields such as extension keep a real null.
        path = parcel.readString().toString()
        title = parcel.readString().toString()
        folderName = parcel.readString().toString()
        extension = parcel.readString()
        name = parcel.readString().toString()
        lastModified = parcel.readLong()
        modifiedDate = parcel.readString().toString()
        displayName = parcel.readString().toString()
        duration = parcel.readString()
        url = parcel.readString()
        id = parcel.readString()
        type = parcel.readString()
        size = parcel.readString()

    }

    /**
     * Leaves every field at its default below, so a model can be filled in field by field.
     */
    constructor()

    /**
     * Android's Parcelable lookup finds the static CREATOR field; newArray returns an array of
     * nulls for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<FileModel> {
        override fun createFromParcel(parcel: Parcel): FileModel {
            return FileModel(parcel)
        }

        override fun newArray(size: Int): Array<FileModel?> {
            return arrayOfNulls(size)
        }


    }

    var path = ""
    var title = ""
    var folderName = ""
    var extension: String? = null
    var name = ""
    var lastModified = 0L
    var modifiedDate = ""
    var displayName: String = ""
    /** Duration in milliseconds as MediaStore gives it, "" when it has none. */
    var duration: String? = null
    var url: String? = null
    /** MediaStore id. */
    var id: String? = null
    /** "type_video" or "type_audio". */
    var type: String? = null
    /** Formatted size, set when the file's options are opened. */
    var size: String? = null
    /**
     * Not written to the parcel, so it is null on any copy rebuilt from one.
     */
    var file: File? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares the exact class, so an instance of a subclass never equals a FileModel.
        if (other?.javaClass != FileModel::class.java) return false
        other as FileModel
        return other.path == path && other.name == name
    }

    override fun hashCode(): Int {
        // Built from the same two fields equals compares, so equal models always hash alike.
        return 31 * path.hashCode() + name.hashCode()
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(title)
        parcel.writeString(folderName)
        parcel.writeString(extension)
        parcel.writeString(name)
        parcel.writeLong(lastModified)
        parcel.writeString(modifiedDate)
        parcel.writeString(displayName)
        parcel.writeString(duration)
        parcel.writeString(url)
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeString(size)
    }

    override fun describeContents(): Int {
        return 0
    }
}

/*
 * Holds one category record that Gson fills from JSON keys such as category_id, and that Android
 * can pass between components as a Parcelable. writeToParcel and the Parcel constructor move seven
 * fields in one fixed order, and CREATOR rebuilds instances from that stream. equals and hashCode
 * use categoryId alone.
 */
package com.zenvizo.xtreamproiptv.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CategoryModel() : Parcelable {
    @Expose
    @SerializedName("category_id")
    var categoryId: String? = null

    @Expose
    @SerializedName("category_name")
    var categoryName: String? = null

    @Expose
    @SerializedName("category_type")
    var categoryType: String? = null

    var locked: Boolean = false

    var parentId: String? = ""

    @SerializedName("userid")
    @Expose
    var userId: String = ""

    var sortOrder: Int = 0

    /**
     * Reads fields in the order writeToParcel writes them. Any nonzero byte makes locked true. A
     * null userId becomes "-1", but writeToParcel here never writes null because userId is
     * non-null.
     */
    constructor(parcel: Parcel) : this() {
        categoryId = parcel.readString()
        categoryName = parcel.readString()
        categoryType = parcel.readString()
        locked = parcel.readByte() != 0.toByte()
        parentId = parcel.readString()
        userId = parcel.readString() ?: "-1"
        sortOrder = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(categoryId)
        parcel.writeString(categoryName)
        parcel.writeString(categoryType)
        parcel.writeByte(if (locked) 1 else 0)
        parcel.writeString(parentId)
        parcel.writeString(userId)
        parcel.writeInt(sortOrder)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != CategoryModel::class.java) {
            return false
        }
        // Two categories that both have a null categoryId compare equal.
        return (other as CategoryModel).categoryId == categoryId
    }

    // Hashes the same field equals compares, so equal categories share a hash.
    override fun hashCode(): Int {
        return categoryId?.hashCode() ?: 0
    }


    companion object CREATOR : Parcelable.Creator<CategoryModel> {
        override fun createFromParcel(parcel: Parcel): CategoryModel {
            return CategoryModel(parcel)
        }

        override fun newArray(size: Int): Array<CategoryModel?> {
            return arrayOfNulls(size)
        }
    }




}

/*
 * Tells RecyclerView's DiffUtil how a stream list changed. Rows pair up when both streamId and
 * seriesId match. A paired row counts as changed when its name, icon, cover, number or category
 * differs, and the new model is then handed to the row in a Bundle payload.
 */
package com.zenvizo.xtreamproiptv.utils.diff

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import com.zenvizo.xtreamproiptv.models.StreamDataModel

/**
 * Diff of two stream lists, taking the new list first and the current list second. Rows are the
 * same stream when their ids match; a changed name, icon or number gives a Bundle payload with the
 * key "model", which the adapters read to rebind the row.
 */
class StreamDiffCallback(
    private val newList: List<StreamDataModel>,
    private val oldList: List<StreamDataModel>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    /**
     * Both ids must match; Kotlin's == treats two nulls as equal. For example, two rows with
     * streamId 5 but different seriesId are different items.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return old.streamId == new.streamId && old.seriesId == new.seriesId
    }

    /**
     * categoryId and cover are compared too, so a stream that moves to another category, or gets a
     * new cover, also produces a payload.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return old.name == new.name && old.streamIcon == new.streamIcon && old.cover == new.cover &&
            old.num == new.num && old.categoryId == new.categoryId
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any {
        val bundle = Bundle()
        bundle.putParcelable("model", newList[newItemPosition])
        return bundle
    }
}

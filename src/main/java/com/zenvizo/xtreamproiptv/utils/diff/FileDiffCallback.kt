/*
 * Tells RecyclerView's DiffUtil how a list of local files changed. Rows pair up by path, and a
 * paired row counts as changed when its name, last-modified time or duration differs. The new
 * model is then handed to the row in a Bundle payload.
 */
package com.zenvizo.xtreamproiptv.utils.diff

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel

/**
 * Diff of two local file lists, taking the new list first and the current list second. Rows are the
 * same file when their paths match; a changed name, date or duration gives a Bundle payload with
 * the key "model".
 */
class FileDiffCallback(
    private val newList: List<FileModel>,
    private val oldList: List<FileModel>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    /**
     * The path is the whole identity, so a file whose path changes shows as one removal and one
     * insertion.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].path == newList[newItemPosition].path

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return old.name == new.name && old.lastModified == new.lastModified && old.duration == new.duration
    }

    /**
     * Called only when the paths match but name, date or duration differ.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any {
        val bundle = Bundle()
        bundle.putParcelable("model", newList[newItemPosition])
        return bundle
    }
}

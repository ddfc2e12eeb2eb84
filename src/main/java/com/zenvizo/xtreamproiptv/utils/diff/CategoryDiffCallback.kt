/*
 * Tells RecyclerView's DiffUtil how a category list changed. Rows pair up by categoryId, and a
 * paired row counts as changed when its name, sort order, locked flag or type differs. A changed
 * row hands its whole new model over in a Bundle, so the row can rebind from that payload alone.
 */
package com.zenvizo.xtreamproiptv.utils.diff

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import com.zenvizo.xtreamproiptv.models.CategoryModel

/**
 * Diff of two category lists, taking the new list first and the current list second. Rows are the
 * same category when their ids match; a changed name, count or lock gives a Bundle payload with the
 * key "model", which CategoryAdapter3 reads to rebind the row.
 */
class CategoryDiffCallback(
    private val newList: List<CategoryModel>,
    private val oldList: List<CategoryModel>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    /**
     * Identity only. DiffUtil asks areContentsTheSame just for pairs that pass here, so a category
     * whose id changes is seen as one removal plus one insertion.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].categoryId == newList[newItemPosition].categoryId

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return old.categoryName == new.categoryName && old.sortOrder == new.sortOrder &&
            old.locked == new.locked && old.categoryType == new.categoryType
    }

    /**
     * DiffUtil calls this only for pairs that are the same item with differing contents; the
     * payload carries the whole new model, not just the fields that differ.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any {
        val bundle = Bundle()
        bundle.putParcelable("model", newList[newItemPosition])
        return bundle
    }
}

/*
 * Shows a vertical list of category rows, each holding a horizontal list of streams read from
 * local databases. The constructor sorts the category list in place using a stored sort choice.
 * For each row, `bind` picks the stream source from the category id and gives the row a new
 * `StreamAdapter`. It sends more, rename and delete clicks to the host fragment, with a different
 * action for each fragment type. `updateData` dispatches a `DiffUtil` result and then refills the
 * same list object, so any caller holding that list sees the change.
 */
package com.zenvizo.xtreamproiptv.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.activities.StreamWithCatActivity
import com.zenvizo.xtreamproiptv.callbacks.RefreshListener
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase
import com.zenvizo.xtreamproiptv.database.SqlQueryBuilder
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper
import com.zenvizo.xtreamproiptv.fragments.CategoryFragment
import com.zenvizo.xtreamproiptv.fragments.HomeFragment
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.PlaylistDialogs
import com.zenvizo.xtreamproiptv.utils.diff.CategoryDiffCallback

/**
 * `categories` may be null. The adapter then reports zero items, and `updateData` ignores every
 * call.
 */
class CategoryAdapter3(
    private val categories: ArrayList<CategoryModel>?,
    val context: Context,
    val categoryType: String,
    val fragment: Fragment,
) :
    RecyclerView.Adapter<CategoryAdapter3.CategoryViewHolder>() {

    init {
        // The sort choice is read only here, at construction. Later changes to it take effect only
        // in a new adapter, and `updateData` never re-sorts. Any value other than "2" or "3" keeps
        // the given order.
        val selectedId = SqlQueryBuilder.INSTANCE.getSelectedId(AppUtils.toCategoryType(categoryType))

        // "2" sorts by name ascending, "3" descending, both ignoring case
        when (selectedId) {
            "2" -> categories?.sortWith { first, second ->
                (first.categoryName ?: "").compareTo(second.categoryName ?: "", ignoreCase = true)
            }
            "3" -> categories?.sortWith { first, second ->
                (second.categoryName ?: "").compareTo(first.categoryName ?: "", ignoreCase = true)
            }
        }
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The `!!` on each lookup means the inflated layout must contain every one of these ids,
         * or building the holder throws.
         */
        private val moreButton: TextView = itemView.findViewById(R.id.tv_more)!!
        private val renameButton: ImageView = itemView.findViewById(R.id.ivRename)!!
        private val deleteButton: ImageView = itemView.findViewById(R.id.ivDelete)!!
        private val titleView: TextView = itemView.findViewById(R.id.tv_title)!!
        private val noMovieView: TextView = itemView.findViewById(R.id.tv_no_movie_found)!!
        private val countView: TextView = itemView.findViewById(R.id.tv_count)!!
        private val streamList: RecyclerView = itemView.findViewById(R.id.recyclerView)!!
        val outerLayout: LinearLayout = itemView.findViewById(R.id.ll_outer_movie_cat)!!

        /**
         * A null model leaves the row as it was last bound. Every bind queries again, so a row
         * scrolled back into view reloads its streams.
         */
        fun bind(model: CategoryModel?) {
            model?.let {
                // This value stays when the row has no streams. The non-empty branch below may
                // replace it with the stream count.
                countView.text = it.sortOrder.toString()
                titleView.text = it.categoryName ?: ""

                // "-4" and "-3" are special category ids with their own sources
                val streams: ArrayList<StreamDataModel>? = when (it.categoryId) {
                    "-4" -> RecentWatchDatabase(context).getRecentWatches(categoryType)
                    "-3" -> StreamDatabaseHelper(context).getStreamsByPlaylist(
                        "-3", "favourite", categoryType
                    )

                    else -> StreamDatabaseHelper(context).getStreamsByCategory(
                        it.categoryId, categoryType, 40, categoryType
                    )
                }

                if (!streams.isNullOrEmpty()) {
                    // A positive `sortOrder` wins over the count. For example, `sortOrder` 5 with
                    // 12 streams shows "5", while `sortOrder` 0 with 12 streams shows "12".
                    countView.text = if (it.sortOrder > 0) {
                        it.sortOrder.toString()
                    } else {
                        streams.size.toString()
                    }

                    // A recycled row may come from the empty branch below or from a row hidden after
                    // its last stream was deleted, so the row and its list are shown again.
                    outerLayout.visibility = View.VISIBLE
                    streamList.visibility = View.VISIBLE
                    noMovieView.visibility = View.GONE
                    streamList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

                    // Each bind builds a new adapter. The listener below captures this bind's
                    // `streams` list and model, so its callbacks act on that snapshot.
                    val adapter = StreamAdapter(
                        streams,
                        context,
                        categoryType,
                        it.categoryId,
                        false,
                        object : StreamAdapter.StreamActionListener {
                            // Opens the add-to-playlist dialog for the stream that was reported.
                            override fun onStreamRemoved(stream: StreamDataModel) {
                                PlaylistDialogs.INSTANCE.showAddToPlaylistDialog(context, stream, object : RefreshListener{
                                    override fun onRefresh() {

                                    }
                                })
                            }

                            override fun onCategoryChanged(categoryId: String?) {
                                // Checks the list captured at bind time. The row is hidden only if
                                // that same list object is empty when the callback runs.
                                if (streams.isNullOrEmpty()) {
                                    outerLayout.visibility = View.GONE
                                }
                            }

                            override fun onPositionSelected(position: Int) {
                                // Position 0 never triggers a reload. In a `CategoryFragment` with
                                // type "playlist`, 3 streams give `reloadData(false)` and 2
                                // streams give `reloadData(true)`.
                                if (position != 0) {
                                    if (fragment is HomeFragment) {
                                        fragment.reloadData()
                                    } else if (fragment is CategoryFragment && categoryType == "playlist") {
                                        val isImageChange =
                                            !streams.isNullOrEmpty() && streams.size > 2
                                        fragment.reloadData(!isImageChange)
                                    }
                                }
                            }
                        })

                    streamList.adapter = adapter

                    // Only the two playlist types expose rename and delete. In every other type
                    // these buttons are hidden, though their click handlers are still set below.
                    if (categoryType == "playlist" || categoryType == "playlist_category") {
                        renameButton.visibility = View.VISIBLE
                        deleteButton.visibility = View.VISIBLE
                    } else {
                        renameButton.visibility = View.GONE
                        deleteButton.visibility = View.GONE
                    }

                } else {
                    outerLayout.visibility = View.VISIBLE
                    streamList.visibility = View.GONE
                    noMovieView.visibility = View.VISIBLE
                }

                // Writes the adapter's `categoryType` into the model object itself, which also
                // changes the item in `categories`. The model is then passed as the "model" extra.
                moreButton.setOnClickListener { _ ->
                    val newIntent = Intent(context, StreamWithCatActivity::class.java)
                    it.categoryType = categoryType
                    newIntent.putExtra("model", it)
                    context.startActivity(newIntent)
                }

                // The rename button calls `showCategoryActions` on a `HomeFragment` and
                // `showRemoveDialog` on a `CategoryFragment`. With any other host fragment it does
                // nothing.
                renameButton.setOnClickListener { _ ->
                    if (fragment is HomeFragment) {
                        fragment.showCategoryActions(it)
                    } else if (fragment is CategoryFragment) {
                        fragment.showRemoveDialog(it)
                    }
                }

                // The delete button calls `confirmRemoveCategory` on a `HomeFragment` and
                // `showOptions` on a `CategoryFragment`. With any other host fragment it does
                // nothing.
                deleteButton.setOnClickListener { _ ->
                    if (fragment is HomeFragment) {
                        fragment.confirmRemoveCategory(it)
                    } else if (fragment is CategoryFragment) {
                        fragment.showOptions(it)
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(categories?.get(position))
    }

    /**
     * With no payloads, the super call falls through to the full two-argument bind. Otherwise only
     * the first payload is read and cast to `Bundle`, so a payload of any other type throws. A
     * bundle without the "model" key leaves the row as it is.
     */
    override fun onBindViewHolder(
        holder: CategoryViewHolder, position: Int, payloads: MutableList<Any>,
    ) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val bundle = payloads[0] as Bundle
            for (key in bundle.keySet()) {
                if (key == "model") {
                    holder.bind(categories?.get(position))
                }
            }
        }
    }

    /**
     * The row is inflated with `attachToRoot` false, because the `RecyclerView` attaches it
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.custom_movie_cat_fragment, parent, false)
        )
    }

    /**
     * The diff is calculated synchronously on the calling thread. The notifications are sent
     * before the backing list is refilled. The incoming data keeps its own order and is not sorted
     * by the stored choice.
     */
    fun updateData(data: ArrayList<CategoryModel>) {
        categories?.let {
            // A copy is taken first, because the caller may pass the adapter's own list, which is
            // cleared below.
            val newData = ArrayList(data)
            val diffCallback = CategoryDiffCallback(newData, it)
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            diffResult.dispatchUpdatesTo(this)
            it.clear()
            it.addAll(newData)
        }
    }

    override fun getItemCount(): Int {
        return categories?.size ?: 0
    }
}

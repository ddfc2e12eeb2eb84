/*
 * Shows a list of streams in one of three row styles and can filter it by name or number. `list`
 * holds the rows on screen and `allStreams` is a copy of the list given at construction; filtering
 * always searches that copy. Each change to the shown rows, from a filter result or from a removal
 * through `onStreamSelected`, goes through `updateStreams`, which works out a DiffUtil diff and
 * then replaces the contents of `list`. Every view holder gets this adapter as its
 * `StreamSelectListener` and also gets `callback`. The holders can therefore report a selected
 * stream back, and that stream is dropped from the shown rows.
 */
package com.zenvizo.xtreamproiptv.adapters

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.viewholders.CardViewHolder
import com.zenvizo.xtreamproiptv.viewholders.EpgViewHolder
import com.zenvizo.xtreamproiptv.callbacks.StreamSelectListener
import com.zenvizo.xtreamproiptv.database.UserSession
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.diff.StreamDiffCallback
import java.util.Locale

class StreamAdapter(
    private var list: ArrayList<StreamDataModel>,
    private val context: Context,
    private val type: String,
    private var categoryId: String?,
    private var fullLayout: Boolean,
    private val callback: StreamActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable, StreamSelectListener {

    /**
     * Callbacks given unchanged to each view holder; this adapter never calls them itself.
     */
    interface StreamActionListener {
        fun onStreamRemoved(model: StreamDataModel)
        fun onCategoryChanged(categoryId: String?)
        fun onPositionSelected(position: Int)
    }

    /**
     * Filled once in `init` and not changed after that, so each filter starts from the list first
     * given.
     */
    private var allStreams= ArrayList<StreamDataModel>()

    init {
        allStreams.addAll(list)

    }


    /**
     * The diff compares `newData` with the current `list` and reports the changes to this adapter.
     * Only after that is the content of `list` replaced, so the same list object stays in use.
     */
    fun updateStreams(newData: ArrayList<StreamDataModel>) {
        val oldModels = list

        // use DiffUtil to dispatch the changes to this adapter
        val diffUtilResult = DiffUtil.calculateDiff(StreamDiffCallback(newData, oldModels))

        diffUtilResult.dispatchUpdatesTo(this)

        //clear and add new items
        list.clear()
        list.addAll(newData)
    }

    /**
     * Takes the selected stream out of a copy of the shown rows, so the change goes through the
     * diff. Any exception is printed and ignored.
     */
    override fun onStreamSelected(model: StreamDataModel?) {

        try {
            val models: ArrayList<StreamDataModel> = ArrayList()
            models.addAll(list)
            // `remove` uses `equals` and drops only the first match. A null or missing model
            // leaves the list as it was.
            models.remove(model)
            updateStreams(models)

            // Clears the cache for that model's `streamType`.
            AppUtils.clearCacheForType(model?.streamType)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The type depends only on adapter-wide settings, so every row has the same type. Live streams
     * give 2 in M3U mode or when EPG is hidden, and 1 otherwise. Any other `type` gives 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if (type == "live") {
            if (AppUtils.isM3uMode() || UserSession.INSTANCE.hideEpg) 2 else 1
        } else {
            0
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query returns `allStreams` itself. Otherwise a stream matches if its
             * lowercased name contains the lowercased query, if its raw name contains the raw
             * query, or if `num` as text contains the query. For example, "12" matches a stream
             * with `num` 112.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val filterResults = FilterResults()
                val filteredStreams: ArrayList<StreamDataModel> = if (charSequence.isEmpty()) {
                    allStreams
                } else {
                    val filteredList = ArrayList<StreamDataModel>()

                    if (allStreams.isNotEmpty()) {
                        for (streamDataModel in allStreams) {
                            val name = (streamDataModel?.name?:"").lowercase(Locale.ROOT)
                            val filterPattern = charSequence.toString().lowercase(Locale.ROOT)
                            if (name.contains(filterPattern)
                                || (streamDataModel?.name?:"").toString().contains(charSequence)
                                || streamDataModel.num.toString().contains(charSequence)
                            ) {
                                filteredList.add(streamDataModel)
                            }
                        }
                    }
                    filteredList
                }

                filterResults.values = filteredStreams
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {

                try {


                    // An empty result is swapped for a new empty list, so `updateStreams` never
                    // gets `allStreams` when nothing matched.
                    val updatedStreams =
                        filterResults.values as ArrayList<StreamDataModel?>
                    val dataToUpdate =
                        if (updatedStreams.isEmpty()) {
                            ArrayList()
                        } else {
                            filterResults.values as ArrayList<StreamDataModel>
                        }

                    updateStreams(dataToUpdate)
                }  catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {

        val model = list[i]

        if (viewHolder is EpgViewHolder) {
            viewHolder.bindWithEpg(model)
        } else if (viewHolder is CardViewHolder) {
            viewHolder.bindCard(model)
        }
    }

    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        i: Int,
        payloads: MutableList<Any>
    ) {
        // With no payloads, the superclass is called, and it does a full bind. Otherwise only the
        // first payload is read as a `Bundle`. A "model" key in it rebinds the row from `list` at
        // this position.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(viewHolder, i, payloads)
        } else {
            for (key in (payloads[0] as Bundle).keySet()) {

                if (key?.equals("model") == true) {

                    val model = list[i]
                    if (viewHolder is EpgViewHolder) {
                        (viewHolder).bindWithEpg(model)
                    } else if (viewHolder is CardViewHolder) {
                        (viewHolder).bindCard(model)
                    }
                }

            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(viewGroup.context)

        // The view type from `getItemViewType` picks the holder class. `fullLayout` picks between
        // the full and the compact layout of that kind.
        return when (viewType) {
            // Type 1: a live row with EPG, bound through `EpgViewHolder`.
            1 -> {

                val view = layoutInflater.inflate(
                    if (fullLayout)
                        R.layout.stream_adapter_layout_live_full_epg
                    else
                        R.layout.stream_adapter_layout_live_epg, viewGroup, false
                )

                EpgViewHolder(
                    view, callback,
                    context, categoryId, type, this
                )
            }

            // Type 2: a live row without EPG, shown as a card.
            2 -> {
                val view = layoutInflater.inflate(
                    if (fullLayout)
                        R.layout.stream_adapter_layout_live_full
                    else
                        R.layout.stream_adapter_layout_live, viewGroup, false
                )

                CardViewHolder(
                    view, callback,
                    context, categoryId, type, this
                )
            }

            else -> {

                // Type 0: rows that are not live use the general card layouts.
                val view: View = layoutInflater.inflate(
                    if (fullLayout)
                        R.layout.stream_adapter_layout_full
                    else
                        R.layout.stream_adapter_layout, viewGroup, false
                )

                CardViewHolder(
                    view, callback,
                    context, categoryId, type, this
                )
            }

        }
    }
}

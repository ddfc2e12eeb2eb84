/*
 * Shows live channels in a RecyclerView with number, name, logo, favourite mark and, unless EPG is
 * hidden, the current programme and its progress. The list given to the constructor is sorted once
 * by the saved live sort setting, copied as the base for text filtering, and then edited in place
 * by updateChannels whenever a filter result or a removal arrives. A click passes the stream and
 * the current list to the StreamActionListener and moves the highlight. A long click opens an
 * options menu, behind a parental password when the category is locked, and the menu's actions
 * feed back into the list or the listener. Programme data comes from EpgListBuilder or from an
 * asynchronous short-EPG request, chosen by the externalEpg flag.
 */
package com.zenvizo.xtreamproiptv.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.callbacks.DialogListener
import com.zenvizo.xtreamproiptv.callbacks.PlaybackListener
import com.zenvizo.xtreamproiptv.callbacks.SelectionListener
import com.zenvizo.xtreamproiptv.callbacks.StreamActionListener
import com.zenvizo.xtreamproiptv.database.UserSession
import com.zenvizo.xtreamproiptv.database.AppPrefs
import com.zenvizo.xtreamproiptv.database.ParentalControlDb
import com.zenvizo.xtreamproiptv.database.SqlQueryBuilder
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.EpgResponse
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.CastMenuHelper
import com.zenvizo.xtreamproiptv.utils.EpgListBuilder
import com.zenvizo.xtreamproiptv.utils.M3uUtils
import com.zenvizo.xtreamproiptv.utils.XtreamApiClient
import com.zenvizo.xtreamproiptv.utils.diff.StreamDiffCallback
import com.zenvizo.xtreamproiptv.utils.parseToMillis
import com.zenvizo.xtreamproiptv.utils.progressPercentNow
import com.zenvizo.xtreamproiptv.utils.showParentalPasswordDialog
import java.util.Locale

/**
 * channels is the displayed list and is the caller's own ArrayList, so the caller sees it sorted,
 * cleared and refilled. selectedStream is only read once, to seed selectedNumber.
 */
class ChannelListAdapter(
    private var context: Context,
    private var channels: ArrayList<StreamDataModel>,
    private var selectedStream: StreamDataModel?,
    val category: CategoryModel?,
    var showSelection: Boolean,
    var callback: StreamActionListener
) : RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder>(), Filterable {

    /**
     * Number of the highlighted channel. It is 0 when no stream was given, so then only a channel
     * numbered 0 would be highlighted.
     */
    var selectedNumber: Int = selectedStream?.num ?: 0
    /**
     * Lets the highlighted row take focus once when it is bound. It is cleared after that
     * requestFocus and set again on each click.
     */
    var autoFocusPending = true
    private val favouriteStore = StreamDatabaseHelper(context)
    /**
     * Holds the full sorted set captured at construction. Every query searches this, so clearing
     * the query restores the whole list instead of narrowing the last result.
     */
    private val filteredChannels = ArrayList<StreamDataModel>()

    init {
        // "4" sorts by channel number ascending, "5" descending
        when (SqlQueryBuilder.INSTANCE.getSelectedId("live")) {
            "4" -> channels.sortWith(AscendingComparator())
            "5" -> channels.sortWith(DescendingComparator())
        }
        // Copied after sorting, so filter results keep the same order.
        filteredChannels.addAll(channels)
    }

    /**
     * Counts the displayed list, which may be a filter result, not filteredChannels.
     */
    override fun getItemCount(): Int = channels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        // The layout is picked per holder from the current hideEpg flag. Both layouts must contain
        // every view id ChannelViewHolder looks up.
        val layout =
            if (UserSession.INSTANCE.hideEpg) R.layout.channel_list_adapter_without_epg else R.layout.channel_list_adapter

        val view = LayoutInflater
            .from(context)
            .inflate(layout, parent, false)

        return ChannelViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val stream = channels[position]

        holder.bind(stream)

        holder.nameView.text = stream.name.orEmpty()
        // Marks the name selected, which a TextView needs before marquee scrolling can run.
        holder.nameView.isSelected = true

        // For example, with showSelection on and selectedNumber 7, only the row for channel 7 gets
        // the accent colour and play icon; every other row is reset to white with the icon gone,
        // as holders are reused.
        val highlight = if (showSelection && stream.num == selectedNumber) {
            holder.playIcon.visibility = View.VISIBLE
            if (autoFocusPending) {
                holder.outerLayout.requestFocus()
                autoFocusPending = false
            }
            R.color.colorAccent
        } else {
            holder.playIcon.visibility = View.GONE
            R.color.colorWhite
        }

        holder.nameView.setTextColor(ContextCompat.getColor(context, highlight))

        val iconUrl = stream.streamIcon
        if (!iconUrl.isNullOrEmpty()) {
            Glide.with(context)
                .load(iconUrl)
                .placeholder(R.drawable.ic_app_logo)
                .error(R.drawable.ic_app_logo)
                .into(holder.logoView)
        } else {
            // Sets the logo even without a URL, so a reused holder does not keep the previous
            // channel's image.
            holder.logoView.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_app_logo)
            )
        }


        // Queries the database on every bind, so the heart follows changes made from the options
        // menu.
        val isFavourite = favouriteStore.isStreamSaved(stream, "favourite")
        if (isFavourite) {
            holder.favouriteIcon.visibility = View.VISIBLE
        } else {
            holder.favouriteIcon.visibility = View.GONE
        }

        if (!UserSession.INSTANCE.hideEpg) {
            // false here shows the programme row; true hides it.
            holder.setEpgVisible(false)
            if (UserSession.INSTANCE.externalEpg) {
                holder.loadEpg(stream)
            } else {
                holder.loadEpgFromServer(stream)
            }
        } else {
            holder.setEpgVisible(true)
        }
    }

    fun updateChannels(newChannels: ArrayList<StreamDataModel>) {
        val old = channels
        val diff = StreamDiffCallback(newChannels, old)
        // The diff is dispatched while channels still holds the old items. Only then are the items
        // replaced in place, so channels stays the same ArrayList object that clicks pass on.
        DiffUtil.calculateDiff(diff).dispatchUpdatesTo(this)

        old.clear()
        old.addAll(newChannels)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
                val query = constraint.toString()
                // An empty query returns the full set itself; updateChannels copies it, so
                // filteredChannels is never cleared.
                val results = if (query.isEmpty()) {
                    filteredChannels
                } else {
                    ArrayList<StreamDataModel>().also { list ->
                        filteredChannels.forEach { stream ->
                            val name = stream.name.orEmpty()
                            // Matches case-insensitively in the default locale, or by channel
                            // number as text. For example, "12" matches channel 112, and "news"
                            // matches "World News".
                            if (name.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault())) ||
                                name.contains(constraint) ||
                                stream.num.toString().contains(constraint)
                            ) {
                                list.add(stream)
                            }
                        }
                    }
                }

                return Filter.FilterResults().apply {
                    values = results
                }
            }

            /**
             * Runs after filtering finishes. Any failure in the cast or the update is only
             * printed, and the shown list is left as it was.
             */
            override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults) {
                try {
                    @Suppress("UNCHECKED_CAST")
                    val list = results.values as ArrayList<StreamDataModel>
                    updateChannels(if (list.isEmpty()) ArrayList() else list)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    inner class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each !! throws while the holder is being built if the inflated layout lacks that id.
         */
        private val numberView: TextView = itemView.findViewById(R.id.tvChannelNumber)!!

        val programView: TextView = itemView.findViewById(R.id.textViewCurrentProgramName)!!

        val nameView: TextView = itemView.findViewById(R.id.tvChannelName)!!

        val playIcon: ImageView = itemView.findViewById(R.id.ivPlay)!!

        val favouriteIcon: ImageView = itemView.findViewById(R.id.iv_heart)!!

        val logoView: ImageView = itemView.findViewById(R.id.ivChannelLogo)!!

        val outerLayout: ConstraintLayout = itemView.findViewById(R.id.ll_outer)!!

        val progressBar: ProgressBar = itemView.findViewById(R.id.progressTimeLine)!!

        fun bind(stream: StreamDataModel) {

            numberView.text = stream.num.toString()

            // Asks for the parental password only when the stream's category is locked and a
            // non-empty password is stored. Otherwise the menu opens at once.
            itemView.setOnLongClickListener { view ->
                if (ParentalControlDb(context).hasCategory(
                        stream.streamType,
                        stream.categoryId,
                        false
                    )
                ) {
                    val dbPass = ParentalControlDb(context).getPassword("")
                    if (!dbPass.isNullOrEmpty()) {
                        showParentalPasswordDialog(context, dbPass, object :
                            DialogListener {
                            override fun onShow() {
                                showOptions(view, stream)
                            }

                            override fun onDismiss() {}
                        })
                    } else {
                        showOptions(view, stream)
                    }
                } else {
                    showOptions(view, stream)
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                true
            }

            itemView.setOnClickListener {
                // The last argument is worked out before selectedNumber changes. It is true only
                // when the already highlighted channel is clicked again.
                callback.onPlayRequested(stream, category, channels, selectedNumber == stream.num)
                if (showSelection) {
                    selectedNumber = stream.num
                    autoFocusPending = true
                    // Rebinds every row, so the old highlight is cleared and the new row takes
                    // focus.
                    notifyDataSetChanged()
                }
            }
        }

        fun loadEpg(stream: StreamDataModel) {
            // Only the first entry returned is shown.
            val items = EpgListBuilder.buildActiveList(stream, 1)
            if (items.isNullOrEmpty()) {
                programView.text = context.getString(R.string.no_program_found)
            } else {
                val program = items[0]

                if (UserSession.INSTANCE.hideEpgProgressbar) {
                    // The bar is filled with the remaining part, and 0 stays 0. It is shown only
                    // when hideEpgProgressbar is true, whatever that flag's name suggests.
                    var percent = progressPercentNow(program.startMillis, program.endMillis)
                    if (percent != 0) {
                        percent = 100 - percent
                    }
                    progressBar.progress = percent
                    progressBar.visibility = View.VISIBLE
                } else {
                    progressBar.visibility = View.GONE
                }
                programView.text = program.title.orEmpty()
            }
        }

        fun loadEpgFromServer(stream: StreamDataModel) {
            // For an "xtream code m3u" login, the server base is taken from the stored URL and the
            // stream id is reduced by M3uUtils.getFileName. Other logins use both as stored.
            val baseUrl = when (UserSession.INSTANCE.loginType) {
                "xtream code m3u" -> M3uUtils.getServerBase(AppPrefs.INSTANCE.url.orEmpty())
                else -> AppPrefs.INSTANCE.url
            }


                var streamId = stream.streamId

                if (UserSession.INSTANCE.loginType == "xtream code m3u") {
                    streamId = M3uUtils.getFileName(streamId)
                }


            // The holder is tagged with the id it asked for, before the request starts, so a late
            // reply can be matched to it.
            itemView.tag = streamId
            if (!baseUrl.isNullOrEmpty() && !streamId.isNullOrEmpty()) {
                XtreamApiClient.fetchShortEpg(
                    url = baseUrl,
                    streamId = streamId,
                    limit = true,
                    callBack = object : SelectionListener {
                        override fun onSelected(response: EpgResponse?) {
                            // Drops a reply meant for a stream this holder no longer shows after
                            // being reused.
                            if (itemView.tag != streamId) return
                            val programs = response?.programs
                            if (!programs.isNullOrEmpty()) {
                                val epg = programs[0]
                                programView.visibility = View.VISIBLE
                                programView.text = AppUtils.decodeBase64Text(programs[0].title.orEmpty())
                                if (UserSession.INSTANCE.hideEpgProgressbar) {
                                    val s = epg.start
                                    val e = epg.end
                                    // If start or end is missing, the bar keeps the visibility
                                    // setEpgVisible gave it and its previous progress.
                                    if (!s.isNullOrEmpty() && !e.isNullOrEmpty()) {
                                        progressBar.visibility = View.VISIBLE
                                        var percent = progressPercentNow(parseToMillis(s), parseToMillis(e))
                                        // For example, if progressPercentNow gives 25, the bar
                                        // shows 75.
                                        if (percent != 0) percent = 100 - percent
                                        progressBar.progress = percent
                                    }
                                } else {
                                    progressBar.visibility = View.GONE
                                }

                            } else {
                                programView.text = context.getString(R.string.no_program_found)
                            }
                        }

                        // An empty reply leaves the row's programme text and bar unchanged.
                        override fun onEmpty() {

                        }
                    }
                )
            }
        }

        fun showOptions(view: View, stream: StreamDataModel) {
            // Category id "-4" maps to "recent_watch_movie" and "-3" to "favourite". Any other id,
            // or no category at all, maps to "live".
            val contentType = when (category?.categoryId) {
                "-4" -> {
                    "recent_watch_movie"
                }

                "-3" -> {
                    "favourite"
                }

                else -> {
                    "live"
                }
            }

            CastMenuHelper.showStreamOptionsMenu(
                context,
                view, stream,
                contentType,
                object : PlaybackListener {
                    // Removes this stream from the displayed list through a copy, so
                    // updateChannels can diff the old list against the new one.
                    override fun onPlay() {
                        val list = ArrayList<StreamDataModel>()
                        list.addAll(channels)
                        list.remove(stream)
                        updateChannels(list)
                    }

                    override fun onPause() {

                        // onPause passes the stream on to the listener's onStreamClicked.
                        callback.onStreamClicked(stream)
                    }

                    override fun onClose() {
                    }

                    override fun onVisibilityChanged(visible: Boolean) {
                        // Shows or hides the heart from the menu's result without waiting for the
                        // next bind.
                        favouriteIcon.setVisibility(if (visible) View.VISIBLE else View.GONE)
                    }
                }
            )
        }

        /**
         * The flag is inverted: true hides the bar and programme text, while false shows the text
         * and shows the bar only when hideEpgProgressbar is set.
         */
        fun setEpgVisible(visible: Boolean) {
            if (visible) {
                progressBar.visibility = View.GONE
                programView.visibility = View.GONE
            } else {
                progressBar.setVisibility(if (UserSession.INSTANCE.hideEpgProgressbar) View.VISIBLE else View.GONE)
                programView.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Orders streams by channel number, smallest first. DescendingComparator below swaps the
     * operands to give the reverse order.
     */
    private class AscendingComparator : Comparator<StreamDataModel> {
        override fun compare(a: StreamDataModel, b: StreamDataModel): Int {
            return a.num.compareTo(b.num)
        }
    }

    private class DescendingComparator : Comparator<StreamDataModel> {
        override fun compare(a: StreamDataModel, b: StreamDataModel): Int {
            return b.num.compareTo(a.num)
        }
    }
}

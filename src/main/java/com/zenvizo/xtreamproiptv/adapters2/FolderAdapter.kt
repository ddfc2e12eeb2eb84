/*
 * Lists media folders in a RecyclerView, showing each folder's name and file count, and highlights
 * the last-played folder for video or audio. The list is sorted once at creation according to a
 * stored preference. filterFolders runs a name search on a background thread and then posts the
 * result back to the UI thread, which swaps the shown list and toggles an empty-state layout. Each
 * search is tagged with a generation number so that only the newest search is applied. A tap opens
 * DetailActivity for the folder, and a long press shows an info dialog. Searching requires that
 * the context is an Activity.
 */
package com.zenvizo.xtreamproiptv.adapters2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.media.DialogHelper
import com.zenvizo.xtreamproiptv.ndplayer.activities.DetailActivity
import com.zenvizo.xtreamproiptv.ndplayer.models.FolderModel
import com.zenvizo.xtreamproiptv.storage.AppPreferences
import java.util.Locale

class FolderAdapter(private val context: Context, private var folderList: ArrayList<FolderModel>?, private val type: String) :
    RecyclerView.Adapter<FolderAdapter.FolderViewHolder>() {

    private var lastClickTime = 0L
    /**
     * Refers to the same list object as folderList at construction, so the sort in init also
     * orders it. It is the unfiltered list that is restored whenever the query is empty.
     */
    private val allFolders: ArrayList<FolderModel>? = folderList
    private var selectedFolderName: String? = ""


    init {
        val sFolder = AppPreferences.getFolderSort()
        // The type is compared case-insensitively with "type_video". Any other value selects the
        // last audio folder.
        selectedFolderName = if (type.equals("type_video", true))
            AppPreferences.getLastPlayVideoFolder()
        else
            AppPreferences.getLastPlayAudioFolder()

        // A sort preference of 1 sorts ascending and 2 sorts descending. Any other value keeps the
        // order the list was given in.
        when (sFolder) {
            1 -> {
                folderList?.sortWith(AscendingNameComparator.ASCENDING)
            }
            2 -> {
                folderList?.sortWith(DescendingNameComparator.DESCENDING)
            }
        }

    }

    private var searchResults: ArrayList<FolderModel>? = null
    private var queryLength = 0
    private var lastQueryLength = 0
    /**
     * Incremented each time a search task is created on the calling thread. Only the task holding
     * the current value may publish its results.
     */
    private var searchGeneration = 0


    fun filterFolders(text: String, tv_no_movie_cat_found: LinearLayout) {
        Thread(FolderSearchTask(text, tv_no_movie_cat_found)).start()
    }

    private inner class FolderSearchTask(
        private val text: String,
        private val layout: LinearLayout
    ) : Runnable {
        /**
         * These values are captured when the task is constructed, before its thread starts, so the
         * task works from a snapshot of the list and query length shown at call time.
         */
        private val generation = ++searchGeneration
        private val shownList = folderList
        private val shownQueryLength = lastQueryLength
        private val results = ArrayList<FolderModel>()

        override fun run() {
            val length = text.length

            if (TextUtils.isEmpty(text)) {
                results.addAll(allFolders!!)
            } else {
                // search the full list again when the shown one is empty or the query got shorter
                var source = shownList
                if (source?.size == 0) {
                    source = allFolders
                } else if (shownQueryLength > length) {
                    source = allFolders
                }

                source?.let {
                    for (model in it) {
                        // Lowercasing both sides with the default locale makes the match
                        // case-insensitive.
                        val name = model.name.lowercase(Locale.getDefault())
                        val queryText = text.lowercase(Locale.getDefault())

                        if (name.contains(queryText)) {
                            results.add(model)
                        }
                    }
                }
            }

            (context as Activity).runOnUiThread(SearchResultUiUpdater())
        }

        private inner class SearchResultUiUpdater : Runnable {
            override fun run() {
                // If another filterFolders call has started since this one, these results are
                // stale and are dropped.
                if (generation != searchGeneration) return
                searchResults = results
                queryLength = text.length

                if (TextUtils.isEmpty(text)) {
                    this@FolderAdapter.folderList = allFolders!!

                } else {
                    folderList = searchResults!!
                }

                if (this@FolderAdapter.folderList?.size == 0) {
                    layout.visibility = View.VISIBLE

                } else {
                    layout.visibility = View.GONE
                }

                // Stores the applied length so that the next task can decide between narrowing the
                // shown list and rescanning every folder.
                lastQueryLength = queryLength
                notifyDataSetChanged()
            }
        }

    }


    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        val folderModel = folderList!![position]

        holder.tv_folder_name.text = folderModel.name
        val items = "${folderModel.fileCount} " + context.getString(R.string.media_file)
        holder.tv_total_item.text = items

        // The matching folder gets a medium font and the accent colour. Other rows only have their
        // colour set.
        if (selectedFolderName != null && selectedFolderName == folderModel.name) {
            val typeface: Typeface? = ResourcesCompat.getFont(context, R.font.montserrat_medium)
            holder.tv_folder_name.typeface = typeface
            holder.tv_folder_name.setTextColor(
                ContextCompat.getColor(context, R.color.colorAccent)
            )
        } else {
            holder.tv_folder_name.setTextColor(
                ContextCompat.getColor(context, R.color.colorWhite)
            )
        }

        holder.ll_outer.setOnClickListener {
            // The timestamp is shared by every row and is updated on every tap, including ignored
            // ones. For example, taps at 0, 600 and 1200 ms after an opened one are all ignored,
            // because each is less than 1000 ms after the previous tap.
            if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                val intent = Intent(context, DetailActivity::class.java)
                intent.putExtra("type", folderModel.type)
                intent.putExtra("folder_path", folderModel.path)
                intent.putExtra("folder_name", folderModel.name)
                context.startActivity(intent)
            }
            lastClickTime = SystemClock.elapsedRealtime()
        }

        holder.ll_outer.setOnLongClickListener {
            DialogHelper.showFolderInfo(context, folderModel)
            true
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): FolderViewHolder {
        // The view type comes from a preference and is the same for every position: 1 inflates the
        // grid layout, anything else inflates the list layout.
        return if (viewType == 1) {

            FolderViewHolder(
                LayoutInflater.from(context).inflate(R.layout.folder_adapter_grid_view, viewGroup, false)
            )
        } else {

            FolderViewHolder(
                LayoutInflater.from(context).inflate(R.layout.folder_adapter, viewGroup, false)
            )
        }
    }

    override fun getItemCount(): Int {
        // A null list is shown as zero rows.
        return if (folderList == null) 0 else folderList!!.size
    }

    override fun getItemViewType(position: Int): Int {
        return AppPreferences.getFolderViewType()
    }


    private class AscendingNameComparator : Comparator<FolderModel> {
        override fun compare(lhs: FolderModel, rhs: FolderModel): Int {
            return lhs.name.compareTo(rhs.name, ignoreCase = true)
        }

        companion object {
            val ASCENDING = AscendingNameComparator()
        }
    }

    private class DescendingNameComparator : Comparator<FolderModel> {
        /**
         * The parameters are deliberately named in reverse, so the comparison is inverted. For
         * example, compare("a", "B") evaluates "B" against "a", which is positive, so "a" sorts
         * after "B".
         */
        override fun compare(rhs: FolderModel, lhs: FolderModel): Int {
            return lhs.name.compareTo(rhs.name, ignoreCase = true)
        }

        companion object {
            val DESCENDING = DescendingNameComparator()
        }
    }


    inner class FolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both item layouts must contain these three ids, because the non-null assertion throws if
         * a view is missing.
         */
        var tv_folder_name: TextView = itemView.findViewById<TextView>(R.id.tv_folder_name)!!
        var tv_total_item: TextView = itemView.findViewById<TextView>(R.id.tv_total_item)!!
        var ll_outer: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_outer)!!
    }


}

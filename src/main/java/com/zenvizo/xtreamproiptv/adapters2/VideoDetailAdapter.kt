/*
 * Shows a list of local audio or video files as RecyclerView rows and opens the tapped file in
 * FilePlayerActivity. The caller's list is sorted in place by the saved sort preference, then
 * copied into originalList. Every later change goes through updateData: search results from
 * getFilter, and deletions from removeItem, which also drops the item from the copy. A long press
 * hands the file and its formatted size to the caller's listener. The row layout, the highlighted
 * last-played id and the sort order are read from preferences once, when the adapter is built.
 */
package com.zenvizo.xtreamproiptv.adapters2

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.media.FileSizeFormatter
import com.zenvizo.xtreamproiptv.media.ImageDecoder
import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel
import com.zenvizo.xtreamproiptv.ndplayer.player.FilePlayerActivity
import com.zenvizo.xtreamproiptv.storage.AppPreferences
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.diff.FileDiffCallback
import com.zenvizo.xtreamproiptv.utils.PlayerUtils
import java.io.File

class VideoDetailAdapter(
    private val context: Context,
    private val videoDetailList: ArrayList<FileModel>,
    val type: String,
    private val mClickListener: OnItemLongClickListener
) : RecyclerView.Adapter<VideoDetailAdapter.DetailViewHolder>(), Filterable {

    /**
     * Read once, so a new layout preference takes effect only with a new adapter.
     */
    private val gridLayout: Boolean = AppPreferences.isVideoDetailViewType()
    /**
     * Holds the id of the last played audio or video file, not a sort setting; onBindViewHolder
     * compares it with each model's id, ignoring case.
     */
    private val sortOrder = if (type.equals("type_audio"))
        AppPreferences.getLastPlayAudioId()
    else
        AppPreferences.getLastPlayVideoId()
    private var lastClickTime: Long = 0

    /**
     * Sorts the caller's own ArrayList, so the caller sees the new order too; any value other than
     * 1 or 2 keeps the incoming order.
     */
    init {
        val categoryAscending = AppPreferences.getVideoDetailSort()
        if (categoryAscending == 1)
            videoDetailList.sortWith(AscendingNameComparator)
        if (categoryAscending == 2)
            videoDetailList.sortWith(DescendingNameComparator)
    }

    /**
     * Declared after init, so this copy keeps the sorted order and is the source for every filter
     * pass.
     */
    private val originalList: ArrayList<FileModel> = ArrayList(videoDetailList)

    /**
     * The !! casts make a missing view id fail when the row is created, not later during binding.
     */
    class DetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnailView: ImageView = itemView.findViewById<ImageView>(R.id.iv_video_image)!!
        val nameView: TextView = itemView.findViewById<TextView>(R.id.tv_name)!!
        val sizeView: TextView = itemView.findViewById<TextView>(R.id.tv_size)!!
        val outerLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_outer)!!
        val durationView: TextView = itemView.findViewById<TextView>(R.id.tv_duration)!!
    }

    // Shows the cover art embedded in an audio file
    private fun setEmbeddedThumbnail(path: String, holder: DetailViewHolder) {
        // A recycled row must not keep the art of the song it showed before.
        holder.thumbnailView.setImageDrawable(null)
        // Any failure, such as an unreadable file, is caught and printed, and the row keeps the
        // empty image set above.
        try {
            if (File(path).exists()) {
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(path)
                val embeddedPicture = retriever.embeddedPicture
                if (embeddedPicture != null) {
                    // The picture is decoded at a 200 by 200 sample size rather than full size.
                    val bitmap: Bitmap? = ImageDecoder.instance.decodeSampledBitmap(embeddedPicture, 200, 200)
                    if (bitmap != null) {
                        holder.thumbnailView.setImageBitmap(bitmap)
                    }
                }
                retriever.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
        val model = videoDetailList[position]
        holder.nameView.text = model.file?.name.orEmpty()

        // Hidden on every bind, so a recycled row does not keep another file's duration.
        holder.durationView.visibility = View.GONE

        // Highlight the last played file
        if (sortOrder != null && sortOrder.equals(model.id, true)) {
            holder.nameView.setTypeface(
                ResourcesCompat.getFont(
                    context,
                    R.font.montserrat_semi_bold
                )
            )
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
        } else {
            holder.nameView.setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_medium))
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
        }
        // A model with no file is formatted as size 0; File.length also gives 0 for a file that no
        // longer exists.
        val size =
            FileSizeFormatter.instance.formatFileSize(
                AppUtils.longToFloat(
                    model.file?.length() ?: 0
                )
            )
        holder.sizeView.text = size.orEmpty()
        // Videos get their thumbnail from Glide by path, while audio files use their embedded
        // cover art.
        if (!model.path.isNullOrEmpty()) {
            if (type != "type_audio")
                PlayerUtils.loadImageGlide(context, model.path!!, holder.thumbnailView)
            else
                setEmbeddedThumbnail(model.path!!, holder)
        }
        if (!model.duration.isNullOrEmpty())
            holder.durationView.text = model.duration

        holder.outerLayout.setOnClickListener {
            // Taps within 1000 ms of the previous tap are ignored, and every tap resets the timer.
            // Taps at 0, 600 and 1200 ms open the player only once, because each later gap is 600
            // ms.
            if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                // The file type is stored here before the player activity starts.
                com.google.android.exoplayer2.ui.q.PlayerSelectedSinglton.getInstance().set(type)
                val intent = Intent(context, FilePlayerActivity::class.java)
                intent.putExtra("model", model)
                intent.putExtra("id", model.id)
                context.startActivity(intent)
            }
            lastClickTime = SystemClock.elapsedRealtime()
        }

        holder.outerLayout.setOnLongClickListener {
            // The formatted size is put on the model before the listener gets it. The position is
            // read at press time, so it follows any moves made by earlier updates.
            model.size = size
            mClickListener.onItemLongClick(model, holder.adapterPosition)
            return@setOnLongClickListener true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
        val view = if (gridLayout) {
            LayoutInflater.from(context).inflate(
                R.layout.item_detail_adapter_grid_view,
                parent,
                false
            )
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_detail_adapter, parent, false)
        }
        return DetailViewHolder(view)
    }

    /**
     * The position indexes the list on screen, which may be a filtered one; an index out of range
     * is caught and printed.
     */
    fun removeItem(position: Int) {
        try {
            val newList = ArrayList<FileModel>()
            newList.addAll(videoDetailList)
            // also gone when a search is cleared
            originalList.remove(newList.removeAt(position))
            updateData(newList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The diff runs against the current contents before they are replaced. The caller's list
     * object is cleared and refilled in place, so it is never swapped out.
     */
    fun updateData(newList: ArrayList<FileModel>) {
        val diffUtil = FileDiffCallback(newList, videoDetailList)
        val diffResult = DiffUtil.calculateDiff(diffUtil)
        diffResult.dispatchUpdatesTo(this)
        videoDetailList.clear()
        videoDetailList.addAll(newList)
    }

    override fun getItemCount(): Int {
        return videoDetailList.size
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(
            fileModel: FileModel,
            position: Int
        )
    }

    /**
     * Each pass searches originalList, so a narrower query never depends on the results of an
     * earlier one.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults? {
                val charString = charSequence.toString()
                // An empty query restores the whole list, less any file deleted since.
                val list: ArrayList<FileModel> = if (charString.isEmpty()) {
                    originalList
                } else {
                    val filteredList = ArrayList<FileModel>()
                    if (originalList.isNotEmpty()) {
                        for (item in originalList) {
                            // Matching uses the model's title, not the file name shown in the row;
                            // a null title counts as empty. Both a lower-cased and an exact
                            // substring check are used.
                            if ((item.title ?: "").lowercase().contains(charString.lowercase()) ||
                                (item.title ?: "").contains(charSequence)
                            ) {
                                filteredList.add(item)
                            }
                        }
                    }
                    filteredList
                }

                return FilterResults().apply { values = list }
            }

            override fun publishResults(sequence: CharSequence?, filterResults: FilterResults) {
                try {
                    // A failed cast or update is caught and printed, and the shown list stays as
                    // it was.
                    var filteredList = filterResults.values as ArrayList<FileModel>
                    // An empty result is replaced by a new list, so updateData never gets an empty
                    // originalList itself.
                    if (filteredList.isEmpty()) filteredList = ArrayList()
                    updateData(filteredList)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Compares titles ignoring case, so "abc" sorts before "Abd".
     */
    private object AscendingNameComparator : Comparator<FileModel> {
        override fun compare(lhs: FileModel, rhs: FileModel): Int {
            return lhs.title?.compareTo(rhs.title!!, ignoreCase = true)!!
        }
    }

    private object DescendingNameComparator : Comparator<FileModel> {
        /**
         * The parameter names are swapped, so each title is compared with the other's title, which
         * reverses the ascending order.
         */
        override fun compare(rhs: FileModel, lhs: FileModel): Int {
            return lhs.title?.compareTo(rhs.title!!, ignoreCase = true)!!
        }
    }
}

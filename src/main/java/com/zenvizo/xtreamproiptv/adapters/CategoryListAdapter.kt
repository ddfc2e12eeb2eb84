/*
 * Binds EpgEntry rows for a RecyclerView. Each bind resolves start and end to epoch milliseconds
 * through startMillis and endMillis, which try three sources in turn. It formats both times with
 * formatEpochMillis, decodes the title only for server entries, and compares the time range with
 * the current clock to pick the colour. The clock is read at bind time, so the highlight moves
 * only when a row is bound again.
 */
package com.zenvizo.xtreamproiptv.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.models.EpgEntry
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.formatEpochMillis
import com.zenvizo.xtreamproiptv.utils.parseToMillis

/**
 * Programme list of one channel: "start - end" and the title on each row, in the order given. Used
 * by the live player's EPG panel (highlightCurrent = true marks the programme on air in the accent
 * colour) and by the programme list dialog (false). Rows have no click action.
 */
class CategoryListAdapter(
    private val context: Context,
    private val programs: List<EpgEntry>,
    private val highlightCurrent: Boolean
) : RecyclerView.Adapter<CategoryListAdapter.ProgramViewHolder>() {

    class ProgramViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! turns a view id missing from the layout into an exception when the holder is
         * created, rather than later at bind time.
         */
        val timeView: TextView = itemView.findViewById(R.id.textViewStartTime)!!
        val titleView: TextView = itemView.findViewById(R.id.tv_title)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.epg_program_adapter, parent, false)
        return ProgramViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProgramViewHolder, position: Int) {
        val program = programs[position]
        val start = startMillis(program)
        val end = endMillis(program)
        // A row whose start or end resolves to 0 or less gets an empty time text.
        holder.timeView.text = if (start > 0 && end > 0) {
            formatEpochMillis(start) + " - " + formatEpochMillis(end)
        } else {
            ""
        }
        // Server entries (no local milliseconds) carry base64 titles, the Xtream encoding; local
        // guide titles are plain.
        val title = program.title.orEmpty()
        holder.titleView.text = if (program.startMillis > 0) title else AppUtils.decodeBase64Text(title)

        val now = System.currentTimeMillis()
        // The range is half-open: a programme ending at 21:00 is no longer on air at exactly
        // 21:00, and the one starting then is.
        val onAir = highlightCurrent && start <= now && now < end
        // Both views are coloured on every bind because holders are reused. Without this, a
        // recycled row could keep the accent colour from its previous programme.
        val colour = if (onAir) R.color.colorAccent else R.color.colorWhite
        holder.titleView.setTextColor(ContextCompat.getColor(context, colour))
        holder.timeView.setTextColor(ContextCompat.getColor(context, colour))
    }

    override fun getItemCount(): Int = programs.size

    /** Local milliseconds first, then the server's epoch seconds, then its date text. */
    private fun startMillis(program: EpgEntry): Long = when {
        program.startMillis > 0 -> program.startMillis
        // Seconds times 1000: 1700000000 becomes 1700000000000.
        program.startTimestamp > 0 -> program.startTimestamp * 1000
        else -> parseToMillis(program.start)
    }

    private fun endMillis(program: EpgEntry): Long = when {
        program.endMillis > 0 -> program.endMillis
        program.stopTimestamp > 0 -> program.stopTimestamp * 1000
        else -> parseToMillis(program.end)
    }
}

/*
 * Turns the guide rows stored for a stream's channel into a short, time-ordered list of programmes
 * that are on now or still to come. buildActiveList gets the rows from the shared EpgDatabase and
 * reads each start and stop through parseXmltvTime. It shifts both times by the user's EPG offset,
 * drops what has ended, then sorts and trims the rest. A row whose times can't be read is skipped,
 * and the rest of the list is still built.
 */
package com.zenvizo.xtreamproiptv.utils

import com.zenvizo.xtreamproiptv.activities.AppActivity
import com.zenvizo.xtreamproiptv.database.EpgDatabase
import com.zenvizo.xtreamproiptv.models.EpgEntry
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Builds a channel's now/next list from the local XMLTV guide (EpgDatabase), for the live screens
 * that use the external EPG instead of the server's short EPG.
 */
object EpgListBuilder {

    /**
     * Returns at most count programmes of the stream's epgChannelId that have not ended yet, the
     * one on air first, or null when the stream has no guide id or no row is current. Times are
     * moved by the EPG shift the user set (AppUtils.getTimeOffsetMillis). Each entry carries
     * startMillis/endMillis, the same times as epoch seconds, and start/end as
     * "yyyy-MM-dd HH:mm:ss" text, as the server's entries do.
     */
    @JvmStatic
    fun buildActiveList(stream: StreamDataModel?, count: Int): ArrayList<EpgEntry>? {
        val channelId = stream?.epgChannelId
        // A zero or negative count would only ever give an empty list, so it is treated like a
        // missing guide id.
        if (channelId.isNullOrEmpty() || count <= 0) {
            return null
        }
        // The shared helper, made on first use as EpgDatabase.Companion.getOrCreateInstance does
        // (Kotlin reads that Companion as the nested class, not the field, so it can't call it).
        val database = EpgDatabase.getInstance()
            ?: EpgDatabase(AppActivity.companion.getContext()).also { EpgDatabase.setInstance(it) }
        val rows = database.getProgramsForChannel(channelId)
        // The shift is added to both ends. With an offset of 3600000, a programme stored as 12:00
        // to 13:00 is listed as 13:00 to 14:00, and it counts as ended only after the shifted end.
        val shift = AppUtils.getTimeOffsetMillis()
        val now = System.currentTimeMillis()
        // The text times are written in the device's default zone.
        val textFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val entries = ArrayList<EpgEntry>()
        for (row in rows) {
            val start = parseXmltvTime(row.start) ?: continue
            val stop = parseXmltvTime(row.stop) ?: continue
            val startMillis = start + shift
            val endMillis = stop + shift
            // Programmes that have already ended are left out.
            if (endMillis <= now) continue
            val entry = EpgEntry()
            entry.title = row.title
            entry.startMillis = startMillis
            entry.endMillis = endMillis
            // Integer division truncates, so 1700000000999 ms becomes 1700000000 s.
            entry.startTimestamp = startMillis / 1000
            entry.stopTimestamp = endMillis / 1000
            entry.start = textFormat.format(startMillis)
            entry.end = textFormat.format(endMillis)
            entries.add(entry)
        }
        if (entries.isEmpty()) {
            return null
        }
        // Sorting after filtering keeps the result in start order whatever order
        // getProgramsForChannel returns. The earliest start left is the programme on air, when one
        // is.
        entries.sortBy { it.startMillis }
        return ArrayList(entries.take(count))
    }

    /**
     * XMLTV times look like "20240101120000 +0100"; the offset may be missing, and the time is
     * then read in the device's zone. Unparseable text gives null.
     */
    private fun parseXmltvTime(text: String?): Long? {
        val value = text?.trim()
        if (value.isNullOrEmpty()) return null
        return try {
            // Any tail after the 14 digits is trimmed and rejoined with one space, so an offset
            // written with or without a space parses the same way. A ParseException from either
            // branch becomes null in the catch.
            if (value.length > 14 && value.substring(14).isNotBlank()) {
                SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse(value.take(14) + " " + value.substring(14).trim())?.time
            } else {
                SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(value.take(14))?.time
            }
        } catch (e: Exception) {
            null
        }
    }
}

/*
 * Formats and parses dates for EPG rows and player clocks with SimpleDateFormat in the device's
 * default locale and time zone. Every call builds a new formatter, so no formatter instance is
 * shared between threads. Clock texts take their pattern from timePattern(). Both progress
 * functions feed percentOf(), which clamps the result to 0..100.
 */
package com.zenvizo.xtreamproiptv.utils

import com.zenvizo.xtreamproiptv.database.UserSession
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date and time helpers for the EPG rows and the player clocks. Server EPG times are Xtream
 * "yyyy-MM-dd HH:mm:ss" text; clock texts follow the user's time format (UserSession, default
 * "hh:mm a").
 */

private const val SERVER_EPG_PATTERN = "yyyy-MM-dd HH:mm:ss"

/** Today's date as "yyyy-MM-dd", stored as the day of the last data or EPG load. */
fun getTodayDate(): String {
    return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
}

/** Parses an Xtream EPG time text to epoch milliseconds; 0 when it is empty or malformed. */
fun parseToMillis(text: String?): Long {
    if (text.isNullOrEmpty()) return 0L
    return try {
        // parse reads a leading match and ignores any trailing text; text with no match throws
        // ParseException, which the catch below turns into 0.
        SimpleDateFormat(SERVER_EPG_PATTERN, Locale.getDefault()).parse(text)?.time ?: 0L
    } catch (e: Exception) {
        0L
    }
}

/** Share of [start, end] elapsed now, 0..100, for epoch seconds (the Xtream start/stop timestamps). */
fun progressPercent(start: Long, end: Long): Int {
    // Dividing the current milliseconds by 1000 puts now in the same seconds unit as start and
    // end.
    return percentOf(start, end, System.currentTimeMillis() / 1000)
}

/** Share of [startMillis, endMillis] elapsed now, 0..100. */
fun progressPercentNow(startMillis: Long, endMillis: Long): Int {
    return percentOf(startMillis, endMillis, System.currentTimeMillis())
}

private fun percentOf(start: Long, end: Long, now: Long): Int {
    // An empty or reversed range returns 0, which also avoids dividing by zero below.
    if (end <= start) return 0
    if (now <= start) return 0
    if (now >= end) return 100
    // Example: start 1000, end 4600 and now 2800 give 1800 * 100 / 3600 = 50; integer division
    // rounds any remainder down.
    return ((now - start) * 100 / (end - start)).toInt()
}

/** Clock text of an epoch-milliseconds time in the user's time format. */
fun formatEpochMillis(millis: Long): String {
    return SimpleDateFormat(timePattern(), Locale.getDefault()).format(Date(millis))
}

/** Clock text of an epoch-seconds time (Xtream timestamps) in the user's time format. */
fun formatEpochTime(seconds: Long): String {
    // Multiplying by 1000 turns seconds into milliseconds; a value already in milliseconds would
    // land far in the future.
    return formatEpochMillis(seconds * 1000)
}

/** Today's date for the player's info bar, e.g. "Mon, 05 Feb 2024". */
fun getFormattedCurrentDate(): String {
    return SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(Date())
}

/** The current clock time in the user's time format. */
fun getCurrentTime(): String {
    return formatEpochMillis(System.currentTimeMillis())
}

/** The current date and clock time, e.g. "05 Feb 2024 09:05 PM". */
fun getCurrentDateTime(): String {
    return SimpleDateFormat("dd MMM yyyy " + timePattern(), Locale.getDefault()).format(Date())
}

private fun timePattern(): String {
    val pattern = UserSession.INSTANCE.timeFormat
    // A null or empty saved format falls back to a 12-hour clock with an AM/PM marker.
    return if (pattern.isNullOrEmpty()) "hh:mm a" else pattern
}

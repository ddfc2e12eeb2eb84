/*
 * Wraps one EpgEntry as a programme cell. Its start and end are turned into epoch milliseconds
 * once, in the constructor, and the guide view places, highlights and hit-tests the cell from
 * those two values alone. The title is worked out on each call, shown plain or base64-decoded
 * depending on whether the entry carried milliseconds.
 */
package com.zenvizo.xtreamproiptv.utils.epg.domain;

import com.zenvizo.xtreamproiptv.models.EpgEntry;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.DateUtilsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One programme cell of the guide: a server or local EPG entry of a channel row, with its times.
 */
public final class ChannelInfo {
    @NotNull
    private final EpgEntry program;
    private final long startMillis;
    private final long endMillis;

    public ChannelInfo(@NotNull EpgEntry program, @NotNull EpgChannelKey channel, @NotNull StreamDataModel stream) {
        this.program = program;
        // Both times are fixed here as plain longs. E.g. no millis but a stop timestamp of 1,000
        // seconds gives an end of 1,000,000 ms.
        this.startMillis = toMillis(program.getStartMillis(), program.getStartTimestamp(), program.getStart());
        this.endMillis = toMillis(program.getEndMillis(), program.getStopTimestamp(), program.getEnd());
    }

    /**
     * Entries from the local guide carry milliseconds; server entries carry epoch seconds and the
     * "yyyy-MM-dd HH:mm:ss" text, tried in that order. Nothing usable gives 0.
     */
    private static long toMillis(long millis, long seconds, @Nullable String text) {
        if (millis > 0) {
            return millis;
        }
        if (seconds > 0) {
            return seconds * 1000L;
        }
        // Reached only when both numeric fields are 0 or negative.
        return DateUtilsKt.parseToMillis(text);
    }

    public long getStartMillis() {
        return startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    /**
     * The server sends titles base64-encoded (the Xtream protocol's encoding); local guide titles
     * are plain and are shown as they are.
     */
    @NotNull
    public String getTitle() {
        String title = program.getTitle();
        if (title == null) {
            return "";
        }
        // A start in milliseconds marks a local-guide entry, so its title is plain; any other
        // entry's title is decoded.
        if (program.getStartMillis() > 0) {
            return title;
        }
        return AppUtils.decodeBase64Text(title);
    }

    public boolean isCurrent() {
        long now = System.currentTimeMillis();
        // A half-open range checked against the clock on each call, so a programme ending exactly
        // now is no longer current and the highlight follows the time of each draw.
        return startMillis <= now && now < endMillis;
    }
}

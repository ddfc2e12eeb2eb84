package com.zenvizo.xtreamproiptv.utils.epg.domain;

import com.zenvizo.xtreamproiptv.models.EpgEntry;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One programme cell of the guide: a server or local EPG entry together with the channel row it
 * belongs to and the stream it plays.
 */
public final class ChannelInfo {
    @NotNull
    private final EpgEntry program;
    @NotNull
    private final EpgChannelKey channel;
    @NotNull
    private final StreamDataModel stream;
    private final long startMillis;
    private final long endMillis;

    public ChannelInfo(@NotNull EpgEntry program, @NotNull EpgChannelKey channel, @NotNull StreamDataModel stream) {
        this.program = program;
        this.channel = channel;
        this.stream = stream;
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
        if (text != null && !text.isEmpty()) {
            try {
                java.util.Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
                if (date != null) {
                    return date.getTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0L;
    }

    @NotNull
    public EpgEntry getProgram() {
        return program;
    }

    @NotNull
    public EpgChannelKey getChannel() {
        return channel;
    }

    @NotNull
    public StreamDataModel getStream() {
        return stream;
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
        if (program.getStartMillis() > 0) {
            return title;
        }
        return AppUtils.decodeBase64Text(title);
    }

    public boolean isCurrent() {
        long now = System.currentTimeMillis();
        return startMillis <= now && now < endMillis;
    }
}

/*
 * A Gson data holder with a getter and a setter for each field. startMillis and endMillis have no
 * serialized name, so their values come from the setters, not from the server reply. A field the
 * reply omits stays null for text and 0 for numbers. A reader can therefore tell which time source
 * is present by checking for values above 0.
 */
package com.zenvizo.xtreamproiptv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One programme of a channel's now/next guide: an item of the Xtream get_short_epg reply
 * ("epg_listings"), or an entry built from the local XMLTV guide. start and end are the server's
 * "yyyy-MM-dd HH:mm:ss" text; startTimestamp and stopTimestamp are epoch seconds; startMillis and
 * endMillis are epoch milliseconds, set for entries from the local guide.
 */
public final class EpgEntry {
    /**
     * Base64 text for server entries and plain text for local ones, as CategoryListAdapter decodes
     * it.
     */
    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("start")
    private String start;

    @Expose
    @SerializedName("end")
    private String end;

    /**
     * A primitive long, so a key missing from the reply reads as 0. Readers then fall back to the
     * start text.
     */
    @Expose
    @SerializedName("start_timestamp")
    private long startTimestamp;

    @Expose
    @SerializedName("stop_timestamp")
    private long stopTimestamp;

    /**
     * 0 means unset. CategoryListAdapter also takes a positive value here as the sign of a local
     * entry with a plain title.
     */
    private long startMillis;
    private long endMillis;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    /** The end time under the name the live player reads ("stop"). */
    public String getStop() {
        return end;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getStopTimestamp() {
        return stopTimestamp;
    }

    public void setStopTimestamp(long stopTimestamp) {
        this.stopTimestamp = stopTimestamp;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }
}

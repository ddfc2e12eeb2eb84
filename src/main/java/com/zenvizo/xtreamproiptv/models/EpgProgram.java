/*
 * A plain data holder that does no parsing itself. Every field is a string set after construction,
 * so times remain text until a reader converts them.
 */
package com.zenvizo.xtreamproiptv.models;

/**
 * One programme of an XMLTV guide (xmltv.php), as parsed by XmlEpgParser and stored in EpgDatabase.
 * start and stop keep the XMLTV time text ("yyyyMMddHHmmss Z").
 */
public final class EpgProgram {
    private String title;
    private String start;
    /**
     * Called stop as in XMLTV, where EpgEntry uses end for the same end time.
     */
    private String stop;
    private String description;
    private String channelId;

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

    public String getStop() {
        return stop;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}

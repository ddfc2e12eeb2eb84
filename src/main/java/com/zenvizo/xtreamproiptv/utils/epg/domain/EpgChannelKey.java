/*
 * Holds the stream id, name, icon and number read from a StreamDataModel when the key is built.
 * equals and hashCode let it serve as a key in the guide's channel-to-programme map. Keys with an
 * id compare by id alone, and keys without one compare by number.
 */
package com.zenvizo.xtreamproiptv.utils.epg.domain;

import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One channel row of the guide, taken from a live stream. Two keys are equal when they stand for
 * the same stream id, so a channel loaded again replaces its row instead of adding a second one.
 */
public final class EpgChannelKey {
    @Nullable
    private final String streamId;
    @Nullable
    private final String name;
    @Nullable
    private final String icon;
    private final int number;

    public EpgChannelKey(@NotNull StreamDataModel stream) {
        this.streamId = stream.getStreamId();
        this.name = stream.getName();
        this.icon = stream.getStreamIcon();
        this.number = stream.getNum();
    }

    @Nullable
    public String getStreamId() {
        return streamId;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getIcon() {
        return icon;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EpgChannelKey)) {
            return false;
        }
        EpgChannelKey key = (EpgChannelKey) other;
        // When there is an id, name and number are ignored. Without one, only another id-less key
        // with the same number matches; e.g. two id-less keys numbered 12 are equal even with
        // different names.
        return streamId == null ? key.streamId == null && number == key.number : streamId.equals(key.streamId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: the id's hash when there is an id, otherwise the number, so equal
        // keys always share a hash.
        return streamId != null ? streamId.hashCode() : number;
    }
}

/*
 * Builds the EpgSource that the guide view reads, from a map of channel keys to programme lists.
 * At construction each entry goes into two parallel lists, channels and programmes, at the same
 * index, so row i's key and programme list share that index. Row order is the map's iteration
 * order: a LinkedHashMap keeps insertion order, while a HashMap gives no fixed one. After
 * construction the provider only answers index lookups and the three-pass search.
 */
package com.zenvizo.xtreamproiptv.utils.epg.data;

import com.zenvizo.xtreamproiptv.utils.epg.EpgSource;
import com.zenvizo.xtreamproiptv.utils.epg.domain.ChannelInfo;
import com.zenvizo.xtreamproiptv.utils.epg.domain.EpgChannelKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Guide data for the EPG view: channel rows in the order of the map, each with its programmes
 * sorted by start time. The map is copied, so later changes to it reach the view only through a
 * new provider.
 */
public final class EpgDataProvider implements EpgSource {
    private final List<EpgChannelKey> channels = new ArrayList<>();
    private final List<List<ChannelInfo>> programmes = new ArrayList<>();

    public EpgDataProvider(@NotNull Map<EpgChannelKey, List<ChannelInfo>> data) {
        for (Map.Entry<EpgChannelKey, List<ChannelInfo>> entry : data.entrySet()) {
            List<ChannelInfo> list = new ArrayList<>();
            // A null list becomes an empty row, so getChildChannels never returns null from this
            // provider.
            if (entry.getValue() != null) {
                list.addAll(entry.getValue());
            }
            // Rows are sorted by start, so drawing and the view's tap search walk each row left to
            // right; entries whose start is 0 sort first.
            Collections.sort(list, (a, b) -> Long.compare(a.getStartMillis(), b.getStartMillis()));
            channels.add(entry.getKey());
            programmes.add(list);
        }
    }

    @Override
    public int getChannelCount() {
        return channels.size();
    }

    @Override
    public List<ChannelInfo> getChildChannels(int channelIndex) {
        // An index outside 0..getChannelCount()-1 throws IndexOutOfBoundsException from ArrayList.
        return programmes.get(channelIndex);
    }

    @Override
    public ChannelInfo getChannel(int index, int channelIndex) {
        return programmes.get(channelIndex).get(index);
    }

    @Override
    public EpgChannelKey getProgramme(int index) {
        return channels.get(index);
    }

    @Override
    public boolean isLoaded() {
        // An empty map gives a provider that the view treats as not loaded: it draws only the time
        // bar and ignores taps.
        return !channels.isEmpty();
    }

    /**
     * Finds a channel row by stream id, then by channel name, then by channel number; the other
     * arguments are accepted as the interface gives them. No match gives null.
     */
    @Override
    public EpgChannelKey findProgramme(String s, String channelName, String categoryName, String num, String sec, String streamID, String sec1) {
        // Three passes in priority order, so a stream id match anywhere beats a name match on an
        // earlier row; within a pass, the first row in order wins.
        for (EpgChannelKey key : channels) {
            if (streamID != null && streamID.equals(key.getStreamId())) {
                return key;
            }
        }
        for (EpgChannelKey key : channels) {
            if (channelName != null && channelName.equals(key.getName())) {
                return key;
            }
        }
        for (EpgChannelKey key : channels) {
            // The number is compared as text, so "07" does not match channel 7.
            if (num != null && num.equals(String.valueOf(key.getNumber()))) {
                return key;
            }
        }
        return null;
    }
}

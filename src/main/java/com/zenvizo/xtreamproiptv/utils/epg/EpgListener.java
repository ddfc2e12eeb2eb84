package com.zenvizo.xtreamproiptv.utils.epg;

import com.zenvizo.xtreamproiptv.utils.epg.domain.ChannelInfo;
import com.zenvizo.xtreamproiptv.utils.epg.domain.EpgChannelKey;

/**
 * an interface for when events happen in the epg xmltv data
 */
public interface EpgListener {
    /**
     * when a programme is loaded
     * @param channelIndex the parent index of the channel
     * @param offset the programme
     */
    void onProgrammeLoaded(int channelIndex, EpgChannelKey offset);

    /**
     * Fired when channel programmes are loaded
     *
     * @param channelIndex the channel index
     * @param size         the size of the programmes
     * @param channel      the channel
     */
    void onChannelProgrammes(int channelIndex, int size, ChannelInfo channel);

    /**
     * Loading is complete
     */
    void onLoadComplete();
}

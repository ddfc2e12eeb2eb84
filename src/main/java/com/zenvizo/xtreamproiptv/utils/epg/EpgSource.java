/*
 * Read access to EPG data: a channel count, channels and programmes fetched by int index, the
 * child channels of a channel, a loaded flag, and a programme lookup keyed by seven strings.
 */
package com.zenvizo.xtreamproiptv.utils.epg;

import com.zenvizo.xtreamproiptv.utils.epg.domain.ChannelInfo;
import com.zenvizo.xtreamproiptv.utils.epg.domain.EpgChannelKey;

import java.util.List;

public interface EpgSource {
    int getChannelCount();

    List<ChannelInfo> getChildChannels(int channelIndex);

    ChannelInfo getChannel(int index, int channelIndex);

    EpgChannelKey getProgramme(int index);

    boolean isLoaded();

    EpgChannelKey findProgramme(String s, String channelName, String categoryName, String num, String sec, String streamID, String sec1);

}

/*
 * Result callback for loading episodes: either a list of EpisodeSeasonModel or an error text.
 */
package com.zenvizo.xtreamproiptv.callbacks;

import java.util.ArrayList;
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;

public interface EpisodeListener {
    void onEpisodesLoaded(ArrayList<EpisodeSeasonModel> episodes);
    void onEpisodeError(String error);
}

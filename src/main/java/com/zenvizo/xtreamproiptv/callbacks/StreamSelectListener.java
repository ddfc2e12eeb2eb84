/*
 * A single callback that hands the chosen StreamDataModel to the implementer.
 */
package com.zenvizo.xtreamproiptv.callbacks;

import com.zenvizo.xtreamproiptv.models.StreamDataModel;

public interface StreamSelectListener {
    void onStreamSelected(StreamDataModel model);
}

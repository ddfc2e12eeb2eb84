/*
 * Stream callbacks: a plain click with the model, and a play request that also carries the
 * category, the surrounding stream list and an isCurrent flag.
 */
package com.zenvizo.xtreamproiptv.callbacks;

import java.util.ArrayList;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

public interface StreamActionListener {
    void onStreamClicked(StreamDataModel model);
    void onPlayRequested(StreamDataModel model, CategoryModel category, ArrayList<StreamDataModel> streams, boolean isCurrent);
}

/*
 * Two callbacks: one with an EpgResponse on selection, and one for the case with nothing to
 * select.
 */
package com.zenvizo.xtreamproiptv.callbacks;

import com.zenvizo.xtreamproiptv.models.EpgResponse;

public interface SelectionListener {
    void onSelected(EpgResponse response);
    void onEmpty();
}

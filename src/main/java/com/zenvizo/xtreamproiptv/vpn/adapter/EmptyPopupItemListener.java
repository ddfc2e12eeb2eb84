/*
 * Implements ResumeCallBack with an option handler that ignores every item id it receives.
 */
package com.zenvizo.xtreamproiptv.vpn.adapter;

import com.zenvizo.xtreamproiptv.callbacks2.ResumeCallBack;

/**
 * Empty implementation for ResumeCallBack
 */
public final class EmptyPopupItemListener implements ResumeCallBack {
    EmptyPopupItemListener() {
    }

    @Override
    public void onOptionSelected(int itemId) {
        // No-op
    }
}

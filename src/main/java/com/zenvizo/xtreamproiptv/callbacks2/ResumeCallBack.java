/*
 * Receives the int code for the choice made in DialogHelper.showResumeDialog.
 */
package com.zenvizo.xtreamproiptv.callbacks2;

public interface ResumeCallBack {
    void onOptionSelected(int position);
}

/*
 * Two callbacks without arguments, one for showing and one for dismissing.
 */
package com.zenvizo.xtreamproiptv.callbacks;

public interface DialogListener {
    void onShow();
    void onDismiss();
}

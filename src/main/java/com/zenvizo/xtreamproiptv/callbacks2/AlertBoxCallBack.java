/*
 * Single-method callback that DialogHelper.showDeleteConfirm runs when the Delete button is
 * pressed.
 */
package com.zenvizo.xtreamproiptv.callbacks2;

public interface AlertBoxCallBack {
    void onConfirm();

}

/*
 * A single callback without arguments, onRefresh, that implementers react to by reloading.
 */
package com.zenvizo.xtreamproiptv.callbacks;

public interface RefreshListener {
    void onRefresh();
}

/*
 * Two callbacks without arguments, onStart and onStop, for the implementer to handle.
 */
package com.zenvizo.xtreamproiptv.callbacks;

public interface LifecycleListener {
    void onStart();
    void onStop();
}

/*
 * Player callbacks for play, pause and close, plus a boolean visibility flag.
 */
package com.zenvizo.xtreamproiptv.callbacks;

public interface PlaybackListener {
    void onPlay();
    void onPause();
    void onClose();
    void onVisibilityChanged(boolean visible);
}

/*
 * A single callback without arguments that reports a playlist change to the implementer.
 */
package com.zenvizo.xtreamproiptv.callbacks;

public interface PlaylistListener {
    void onPlaylistUpdated();
}

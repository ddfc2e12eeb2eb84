/*
 * Supplies a fixed flag: getDataBase() always returns Boolean.TRUE, with no state to read or
 * change, and the private constructor stops anything from creating an instance.
 */
package com.zenvizo.xtreamproiptv.player.myplayer.widget.media;

/**
 * Settings of the player's media layer that other parts read. getDataBase() tells whether the
 * local stream database is in use; nothing in the app turns it off, so it is on.
 */
public final class MediaSettings {

    private MediaSettings() {
    }

    public static Boolean getDataBase() {
        return Boolean.TRUE;
    }
}

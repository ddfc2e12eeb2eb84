/*
 * Supplies one constant string through the static getmypack(); the class keeps no state, and the
 * private constructor stops anything from creating an instance.
 */
package com.zenvizo.xtreamproiptv.player.myplayer.widget.media;

/**
 * Holds the hidden package string that AppUtils.isPackageValid() checks against. The hidden string
 * is not carried in this build: getmypack() returns an empty string, so the check keeps failing
 * closed.
 */
public final class PackUtils {

    private PackUtils() {
    }

    public static String getmypack() {
        return "";
    }
}

/*
 * Supplies one constant string through the static myApp1(); the class keeps no state, and the
 * private constructor stops anything from creating an instance.
 */
package com.zenvizo.xtreamproiptv.player.myplayer.widget.media;

/**
 * Holds the hidden first part of the app label that AppUtils.isPackageValid() checks against. The
 * hidden string is not carried in this build: myApp1() returns an empty string, so the check keeps
 * failing closed.
 */
public final class MediaUtils {

    private MediaUtils() {
    }

    public static String myApp1() {
        return "";
    }
}

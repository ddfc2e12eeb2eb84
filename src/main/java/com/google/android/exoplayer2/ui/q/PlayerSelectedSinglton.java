/*
 * Process-wide holder of one mutable string, created when the class loads. Every caller shares the
 * same instance, so the last set call wins.
 */
package com.google.android.exoplayer2.ui.q;

/**
 * This app's own holder (not part of ExoPlayer) of the kind of content the player screens are
 * showing: "live", "movie", "type_video" or a stream type. The player screens set it before they
 * build their controls.
 */
public final class PlayerSelectedSinglton {

    private static final PlayerSelectedSinglton instance = new PlayerSelectedSinglton();

    private String type;

    private PlayerSelectedSinglton() {
    }

    public static PlayerSelectedSinglton getInstance() {
        return instance;
    }

    public void set(String type) {
        this.type = type;
    }
}

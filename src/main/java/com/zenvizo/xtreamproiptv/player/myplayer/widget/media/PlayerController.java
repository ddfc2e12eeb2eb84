/*
 * A thin subclass of the platform MediaController that adds no behaviour of its own. The
 * constructor passes the context and the flag straight to the platform controller, which draws the
 * seek buttons when the flag is true.
 */
package com.zenvizo.xtreamproiptv.player.myplayer.widget.media;

import android.content.Context;
import android.widget.MediaController;

/**
 * The media controller handed to IJKPlayerVOD.setMediaController, after ijkplayer-example's
 * AndroidMediaController. useFastForward adds the fast-forward and rewind buttons.
 */
public class PlayerController extends MediaController {

    public PlayerController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }
}

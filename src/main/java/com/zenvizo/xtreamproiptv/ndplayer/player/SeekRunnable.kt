package com.zenvizo.xtreamproiptv.ndplayer.player

import android.view.View
import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * Applies the accumulated seekAmount in one seek and clears it, so presses after it start a new
 * total. The result is clamped to 0, so position 5000 with -10000 seeks to 0.
 */
class SeekRunnable(
    private val player: SimpleExoPlayer,
    private val activity: FilePlayerActivity,
    private val forward: Boolean
) : Runnable {
    override fun run() {
        if ((player.currentPosition + activity.seekAmount) > 0) {
            player.seekTo(player.currentPosition + activity.seekAmount)
        } else {
            player.seekTo(0)
        }
        activity.seekAmount = 0

        // Remove any existing callbacks
        activity.overlayHandler?.removeCallbacksAndMessages(null)
        // Hide overlay after 3000 milliseconds
        activity.overlayHandler?.postDelayed(object : Runnable {
            override fun run() {
                activity.seekAmount = 0
                activity.seekOverlayLayout?.visibility = View.GONE
            }
        }, 3000)
    }
}

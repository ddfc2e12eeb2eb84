package com.zenvizo.xtreamproiptv.player

import android.view.View
import android.widget.LinearLayout
import com.google.android.exoplayer2.h0
import com.zenvizo.xtreamproiptv.ViewIds

internal class SeekRunnable
    (
    private val player: h0,
    private val activity: StreamPlayerActivity,
    private val forward: Boolean
) : Runnable {

    override fun run() {
        // The combined offset is applied once; a result at or below 0 seeks to the start.
        if ((player.getCurrentPosition() + activity.seekOffsetMs) > 0)
            player.seekTo(player.getCurrentPosition() + activity.seekOffsetMs)
        else player.seekTo(0)

        activity.seekOverlayHandler?.removeCallbacksAndMessages(null)
        // The overlay hides and the offset resets 3 s after the last seek, so presses in that
        // window keep building on it.
        activity.seekOverlayHandler?.postDelayed({
            activity.seekOffsetMs = 0
            (activity.findCachedViewById(ViewIds.seekOverlay) as LinearLayout?)?.visibility = View.GONE
        }, 3000)
    }
}

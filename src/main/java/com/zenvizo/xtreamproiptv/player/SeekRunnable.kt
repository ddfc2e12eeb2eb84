package com.zenvizo.xtreamproiptv.player

import android.view.View
import android.widget.LinearLayout
import com.google.android.exoplayer2.h0
import com.zenvizo.xtreamproiptv.ViewIds

internal class SeekRunnable(
    private val player: h0,
    private val activity: StreamLivePlayerActivity,
    private val forward: Boolean
) : Runnable {
    override fun run() {
        // Clamps to the start, e.g. position 5000 with offset -8000 seeks to 0.
        if (player.currentPosition + activity.seekOffset > 0) {
            player.seekTo(player.currentPosition + activity.seekOffset)
        } else {
            player.seekTo(0)
        }

        // Clears every pending uiHandler task, so each new seek restarts the 3000 ms countdown.
        activity.uiHandler?.removeCallbacksAndMessages(null)
        activity.uiHandler?.postDelayed(
            Runnable {
                // Runs only after 3 s without another seek: resets the offset and hides the seek
                // bar.
                activity.seekOffset = 0
                activity.findViewById<LinearLayout>(ViewIds.seekLayout)?.visibility =
                    View.GONE
            },3000
        )
    }
}

package com.zenvizo.xtreamproiptv.player

import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import com.google.android.exoplayer2.SimpleExoPlayer
import com.zenvizo.xtreamproiptv.ViewIds

/**
 * Applies the seek offset gathered by the ±10 s presses of a player screen, then hides that
 * screen's seek label 3 s after the last seek. Built for StreamPlayerActivity (its seek overlay
 * and handler) or StreamLivePlayerActivity (its seek layout and uiHandler).
 */
internal class SeekRunnable private constructor(
    private val player: SimpleExoPlayer,
    private val forward: Boolean,
    private val seekOffset: () -> Int,
    private val resetSeekOffset: () -> Unit,
    private val hideHandler: Handler?,
    private val seekLabel: () -> LinearLayout?
) : Runnable {

    constructor(player: SimpleExoPlayer, activity: StreamPlayerActivity, forward: Boolean) : this(
        player, forward,
        { activity.seekOffsetMs },
        { activity.seekOffsetMs = 0 },
        activity.seekOverlayHandler,
        { activity.findCachedViewById(ViewIds.seekOverlay) as LinearLayout? }
    )

    constructor(player: SimpleExoPlayer, activity: StreamLivePlayerActivity, forward: Boolean) : this(
        player, forward,
        { activity.seekOffsetMs },
        { activity.seekOffsetMs = 0 },
        activity.uiHandler,
        { activity.findViewById<LinearLayout>(ViewIds.seekLayout) }
    )

    override fun run() {
        // The combined offset is applied once, then cleared so later presses start a new total; it
        // clamps to the start, e.g. position 5000 with offset -8000 seeks to 0.
        if (player.currentPosition + seekOffset() > 0) {
            player.seekTo(player.currentPosition + seekOffset())
        } else {
            player.seekTo(0)
        }
        resetSeekOffset()

        // Clears every pending task of the handler, so each new seek restarts the 3000 ms
        // countdown.
        hideHandler?.removeCallbacksAndMessages(null)
        // Runs only after 3 s without another seek: resets the offset and hides the seek label.
        hideHandler?.postDelayed({
            resetSeekOffset()
            seekLabel()?.visibility = View.GONE
        }, 3000)
    }
}

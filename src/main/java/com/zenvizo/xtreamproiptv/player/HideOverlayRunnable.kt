/*
 * Runnable that sets a given layout to GONE; posted with a delay to hide an overlay.
 */
package com.zenvizo.xtreamproiptv.player

import android.view.View
import android.widget.LinearLayout

internal class HideOverlayRunnable(
    private val layout: LinearLayout
) : Runnable {
    override fun run() {
        layout.visibility = View.GONE
    }
}

/*
 * Hides the given overlay when run; cycleAspectRatio posts it with a 3000 ms delay.
 */
package com.zenvizo.xtreamproiptv.ndplayer.player

import android.view.View
import android.widget.LinearLayout

class HideOverlayRunnable(private val overlay: LinearLayout) : Runnable {
  override fun run() {
    overlay.visibility = View.GONE
  }
}

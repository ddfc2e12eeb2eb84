/*
 * A Runnable that sets the given layout to GONE, removing its space, whenever run.
 */
package com.zenvizo.xtreamproiptv.player

import android.widget.LinearLayout

internal class HideLayoutTask(private val layout: LinearLayout) : Runnable {
    override fun run() {
        layout.visibility = LinearLayout.GONE
    }
}

/*
 * A RefreshListener whose onRefresh does nothing, for callers needing one.
 */
package com.zenvizo.xtreamproiptv.player

import com.zenvizo.xtreamproiptv.callbacks.RefreshListener

class EmptyCallback : RefreshListener {
    override fun onRefresh() {
    }
}

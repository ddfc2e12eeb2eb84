/*
 * A Runnable that hands a chosen stream, its category and the stream list to the live player
 * activity, then switches playback to that stream's id.
 */
package com.zenvizo.xtreamproiptv.player

import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel

internal class PlaybackSetupTask(
    private val stream: StreamDataModel,
    private val activity: StreamLivePlayerActivity,
    private val category: CategoryModel,
    private val streams: ArrayList<StreamDataModel>
) : Runnable {
    override fun run() {
        activity.currentStream = stream
        activity.currentCategory = category
        activity.streamList = streams

        // A null streamId falls back to "0".
        activity.switchToStream(activity.currentStream?.streamId ?: "0")
    }
}

/*
 * Opens the track chooser for either player. Both show overloads first show the shared settings
 * dialog, and once a kind is picked they list that kind's tracks. The ExoPlayer overload passes
 * the first renderer of that kind that has tracks to ExoPlayer's TrackSelectionDialogBuilder,
 * which applies the choice to the track selector. The IJK overload lists IJKPlayerVOD's tracks in
 * a plain dialog and selects the picked one on the player.
 */
package com.zenvizo.xtreamproiptv.player

import android.app.Activity
import android.media.MediaPlayer
import androidx.appcompat.app.AlertDialog
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder
import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.callbacks.IndexListener
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.IJKPlayerVOD
import com.zenvizo.xtreamproiptv.utils.showPlayerSettingsDialog

/**
 * The players' track chooser: the settings dialog offers audio (1), video (2) and subtitles (3),
 * which equal C.TRACK_TYPE_AUDIO/VIDEO/TEXT, and the chosen kind opens its track list.
 */
object PlayerSettingsDialog {

    @JvmStatic
    fun show(activity: Activity, trackSelector: DefaultTrackSelector?, player: SimpleExoPlayer?) {
        // Without a selector or a player no dialog is shown at all.
        if (trackSelector == null || player == null) return
        showPlayerSettingsDialog(activity, object : IndexListener {
            override fun onIndexChanged(index: Int) {
                // Null until the selector has mapped tracks for the current stream, and then
                // nothing opens.
                val info = trackSelector.currentMappedTrackInfo ?: return
                for (renderer in 0 until info.rendererCount) {
                    // The picked index is compared directly with the renderer type. Renderers with
                    // no track groups are skipped, and only the first match opens its dialog.
                    if (info.getRendererType(renderer) == index && info.getTrackGroups(renderer).length > 0) {
                        TrackSelectionDialogBuilder(activity, activity.getString(titleOf(index)), trackSelector, renderer)
                            .build().show()
                        return
                    }
                }
            }
        })
    }

    /** The IJK screens: the chosen kind lists the player's tracks of that kind; a pick selects it. */
    @JvmStatic
    fun show(activity: Activity, player: IJKPlayerVOD?) {
        // No player means no dialog.
        if (player == null) return
        showPlayerSettingsDialog(activity, object : IndexListener {
            override fun onIndexChanged(index: Int) {
                val wanted = when (index) {
                    // Maps the settings index to MediaPlayer's track types. Any index other than
                    // audio or video asks for subtitles, which MediaPlayer can report either as
                    // timed text or as subtitle tracks.
                    C.TRACK_TYPE_AUDIO -> intArrayOf(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
                    C.TRACK_TYPE_VIDEO -> intArrayOf(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO)
                    else -> intArrayOf(
                        MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT,
                        MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE
                    )
                }
                // Empty until IJKPlayerVOD is prepared, and then the early return below shows
                // nothing.
                val tracks = player.getTrackInfo()
                // Positions in the player's own track list, which selectTrack expects.
                val positions = tracks.indices.filter { tracks[it].trackType in wanted }
                // A kind with no tracks opens no dialog at all rather than an empty list.
                if (positions.isEmpty()) return
                val names = positions.mapIndexed { n, position ->
                    val language = tracks[position].language
                    // Tracks are numbered from 1 within the chosen kind, with the language added
                    // unless it is missing or "und", the code for an undetermined language. For
                    // example, audio tracks at positions 1 and 3 with languages eng and und read
                    // "1 (eng)" and "2".
                    if (language.isNullOrEmpty() || language == "und") "${n + 1}" else "${n + 1} ($language)"
                }.toTypedArray()
                AlertDialog.Builder(activity)
                    .setTitle(titleOf(index))
                    .setItems(names) { dialog, which ->
                        player.selectTrack(positions[which])
                        // A pick also closes the list; selectTrack has already been called.
                        dialog.dismiss()
                    }
                    .show()
            }
        })
    }

    /**
     * Every index other than audio and video, subtitles included, gets the text title.
     */
    private fun titleOf(trackType: Int): Int = when (trackType) {
        C.TRACK_TYPE_AUDIO -> R.string.exo_track_selection_title_audio
        C.TRACK_TYPE_VIDEO -> R.string.exo_track_selection_title_video
        else -> R.string.exo_track_selection_title_text
    }
}

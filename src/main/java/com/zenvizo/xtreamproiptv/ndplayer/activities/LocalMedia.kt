/*
 * Holds the permission check and the scan that both local media screens call before they show
 * anything. checkMediaPermission sends its request with MEDIA_PERMISSION_REQUEST, and each
 * screen's onRequestPermissionsResult checks for that code before loading. scanMediaFiles fills
 * the holders that DetailActivity later reads.
 */
package com.zenvizo.xtreamproiptv.ndplayer.activities

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import com.zenvizo.xtreamproiptv.media.MediaScanner
import com.zenvizo.xtreamproiptv.media.files.AudioListHolder
import com.zenvizo.xtreamproiptv.media.files.VideoListHolder
import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel

/** Permission request code of the local media screens. */
internal const val MEDIA_PERMISSION_REQUEST = 301

/** The read permissions the MediaStore scan of [type] needs on this Android version. */
internal fun mediaPermissions(type: String): Array<String> =
    if (Build.VERSION.SDK_INT >= 33) {
        // From API 33 the permission for the chosen kind of media replaces the storage permission,
        // and any type other than "type_audio" asks for video.
        arrayOf(if (type == "type_audio") Manifest.permission.READ_MEDIA_AUDIO else Manifest.permission.READ_MEDIA_VIDEO)
    } else {
        // Below API 33 one storage read permission covers both audio and video.
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

/** True when the permissions are held; otherwise asks for them and returns false. */
internal fun Activity.checkMediaPermission(type: String): Boolean {
    val missing = mediaPermissions(type).filter {
        // Below API 23 permissions are granted at install, so none counts as missing. The version
        // check also guards checkSelfPermission, which exists only from API 23.
        Build.VERSION.SDK_INT >= 23 && checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
    }
    if (missing.isEmpty()) return true
    // Only the missing permissions are requested. The answer arrives later in the activity's
    // onRequestPermissionsResult, not here.
    requestPermissions(missing.toTypedArray(), MEDIA_PERMISSION_REQUEST)
    return false
}

/**
 * Runs the MediaStore scan of [type] (it fills VideoListHolder or AudioListHolder) and returns the
 * scanned files. Call it off the main thread.
 */
internal fun Activity.scanMediaFiles(type: String): List<FileModel> {
    return try {
        if (type == "type_audio") {
            MediaScanner.instance.scanAudioFiles(this)
            // The result is read back from the holder the scan filled. A null holder or a null
            // list gives an empty result.
            AudioListHolder.getInstance()?.files ?: emptyList()
        } else {
            MediaScanner.instance.scanVideoFiles(this)
            VideoListHolder.getInstance()?.files ?: emptyList()
        }
    } catch (e: Exception) {
        // Any exception during the scan gives an empty list, so the caller shows its empty state
        // instead of failing.
        e.printStackTrace()
        emptyList()
    }
}

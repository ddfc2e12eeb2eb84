package com.zenvizo.xtreamproiptv.ndplayer.models

/**
 * One folder of the local media list: its name, full path, how many media files of [type]
 * ("type_video" or "type_audio") it holds.
 */
class FolderModel(
    var name: String,
    var path: String,
    var fileCount: Int,
    var type: String
)

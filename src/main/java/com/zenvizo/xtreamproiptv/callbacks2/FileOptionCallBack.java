/*
 * Receives the action picked in DialogHelper.showFileOptions for one file. onDelete also gets the
 * list position that was given to that dialog.
 */
package com.zenvizo.xtreamproiptv.callbacks2;

import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel;

import org.jetbrains.annotations.NotNull;

public interface FileOptionCallBack {

    void onRename(@NotNull FileModel model);

    void onDelete(@NotNull FileModel model, int pos);

    void onInfo(@NotNull FileModel model);

    void onShare(@NotNull FileModel model);
}

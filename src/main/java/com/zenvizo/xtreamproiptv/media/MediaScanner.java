/*
 * Reads video and audio entries from the device's external MediaStore, turns each into a FileModel
 * and returns their file paths. Each scan builds two lists in the same order: the models, handed
 * to VideoListHolder or AudioListHolder through setFiles, and the paths, returned to the caller.
 * Entries whose file has zero length are left out of both. The class is a stateless singleton
 * reached through instance.
 */
package com.zenvizo.xtreamproiptv.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel;
import com.zenvizo.xtreamproiptv.media.files.AudioListHolder;
import com.zenvizo.xtreamproiptv.media.files.VideoListHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MediaScanner {
    @NotNull
    public static final MediaScanner instance = new MediaScanner();

    private MediaScanner() {
    }

    /**
     * Returns null instead of throwing when anything fails, for example when the query is refused
     * without storage permission. If the failure happens before setFiles, VideoListHolder keeps
     * its previous files.
     */
    @Nullable
    public final ArrayList<String> scanVideoFiles(@NotNull Activity context) {

        try {

            List<FileModel> videoModels = new ArrayList<>();
            Uri videoCollection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // The loop reads columns by index, so this order matters: 0 path, 1 display name, 2
            // duration, 3 id.
            String[] projection =  new String[]{"_data", "_display_name", "duration", "_id"};
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(videoCollection, projection, null, null, null);

            ArrayList<String> videosList = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    File file = new File(cursor.getString(0));
                    // File.length() is 0 for missing or unreadable files as well as empty ones, so
                    // MediaStore rows pointing at such files are dropped.
                    if (file.length() > 0L) {
                        FileModel model = new FileModel();
                        model.setPath(cursor.getString(0));
                        model.setFile(file);
                        String name = cursor.getString(1);
                        if (name == null) {
                            name = "";
                        }

                        model.setName(name);
                        model.setTitle(name);
                        model.setFolderName(file.getParentFile() != null ? file.getParentFile().getName() : "");
                        // The duration is kept as the raw column string, and null becomes empty.
                        String duration = cursor.getString(2);
                        if (duration == null) {
                            duration = "";
                        }

                        model.setDuration(duration);
                        String id = cursor.getString(3);
                        model.setId(id);
                        model.setType("type_video");
                        videoModels.add(model);
                        videosList.add(cursor.getString(0));
                    }
                }
                cursor.close();
            }

            // The model list is handed over through setFiles. A null holder skips this step, but
            // the paths are still returned.
            VideoListHolder videoListHolder = VideoListHolder.companion.getOrCreateInstance();
            if (videoListHolder != null) {
                videoListHolder.setFiles(videoModels);
            }

            return videosList;

        }catch (Exception e){

            return null;
        }


    }

    /**
     * Unlike the video scan, there is no catch, so query failures reach the caller. A null cursor
     * yields an empty list.
     */
    @NotNull
    public final ArrayList<String> scanAudioFiles(@NotNull Activity context) {
        ArrayList<FileModel> audioModels = new ArrayList<>();
        Uri audioCollection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {"_data", "_display_name", "duration", "_id", "album_id"};
        // is_music != 0 keeps only rows that MediaStore flags as music, leaving out other audio
        // such as ringtones and notification sounds.
        String selection = "is_music != 0";

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(audioCollection, projection, selection, null, null);
        ArrayList<String> audioList = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                if (file.length() > 0L) {
                    FileModel audioModel = new FileModel();
                    audioModel.setPath(cursor.getString(0));
                    audioModel.setFile(new File(cursor.getString(0)));
                    String name = cursor.getString(1);
                    if (name == null) {
                        name = "";
                    }

                    audioModel.setName(name);
                    audioModel.setTitle(name);
                    audioModel.setFolderName(file.getParentFile() != null ? file.getParentFile().getName() : "");
                    String duration = cursor.getString(2);
                    if (duration == null) {
                        duration = "";
                    }

                    audioModel.setDuration(duration);
                    String id = cursor.getString(3);
                    audioModel.setId(id);
                    audioModel.setType("type_audio");
                    audioModels.add(audioModel);
                    audioList.add(cursor.getString(0));
                }
            }

            cursor.close();
        }

        // Audio models are passed on the same way, with the same null-holder skip.
        AudioListHolder audioListHolder = AudioListHolder.companion.getOrCreateInstance();
        if (audioListHolder != null) {
            audioListHolder.setFiles(audioModels);
        }
        return audioList;
    }
}

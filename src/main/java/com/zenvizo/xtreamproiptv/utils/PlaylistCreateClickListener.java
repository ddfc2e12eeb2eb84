/*
 * Handles the create button. It trims the entered playlist name, and when nothing is left it marks
 * the text field with an error and focuses it. Otherwise it passes the name, the currently
 * selected stream type and the dialog state to the playlist dialogs for validation and creation.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.callbacks.RefreshListener;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import kotlin.jvm.internal.Ref;

final class PlaylistCreateClickListener implements View.OnClickListener {
    final EditText editText;
    final Dialog dialog;
    final Context context;
    /**
     * Holder shared with the type spinner listener, so the type read on click is the spinner's
     * latest choice.
     */
    final Ref.ObjectRef typeRef;
    final StreamDataModel model;
    final RefreshListener refreshListener;

    PlaylistCreateClickListener(EditText editText, Dialog dialog, Context context, Ref.ObjectRef typeRef, StreamDataModel model, RefreshListener refreshListener) {
        this.editText = editText;
        this.dialog = dialog;
        this.context = context;
        this.typeRef = typeRef;
        this.model = model;
        this.refreshListener = refreshListener;
    }

    @Override
    public final void onClick(View it) {
        CharSequence input = (CharSequence)this.editText.getText().toString();
        int start = 0;
        int end = input.length() - 1;
        boolean startFound = false;

        // Trim characters up to and including the space from both ends.
        while(start <= end) {
            // Phase one moves start past leading characters at or below a space; the first other
            // character switches to phase two, which moves end back over trailing ones. For "  ab
            // " start stops at 2 and end drops from 4 to 3, giving "ab".
            int index = startFound ? end : start;
            boolean isBlank = input.charAt(index) <= ' ';
            if (startFound) {
                if (!isBlank) {
                    break;
                }

                --end;
            } else if (isBlank) {
                ++start;
            } else {
                startFound = true;
            }
        }

        // For all-blank input start ends past end. For "   " that is start 3 and end 2, so the
        // result is empty and the error branch runs.
        input = input.subSequence(start, end + 1);
        String newPlaylistName = input.toString();
        if (newPlaylistName.length() == 0) {
            this.editText.setError(this.context.getString(R.string.please_enter_the_new_playlist_name));
            this.editText.requestFocus();
            this.editText.requestFocusFromTouch();
        } else {
            PlaylistDialogs.accessValidateAndCreatePlaylist(PlaylistDialogs.INSTANCE, this.context, newPlaylistName, this.dialog, this.model, (String)this.typeRef.element, this.refreshListener);
        }

    }
}

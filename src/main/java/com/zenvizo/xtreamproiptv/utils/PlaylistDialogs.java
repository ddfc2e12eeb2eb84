/*
 * Builds the two playlist dialogs and the step that links them. The add-to-playlist dialog lists
 * stored playlists and passes a tap on one to the category callback; its "new playlist" text and
 * icon hide it and open the create dialog. In the create dialog, the spinner and the create
 * listener share the chosen type through a Ref.ObjectRef. On create, validateAndCreatePlaylist
 * rejects a name that already exists; otherwise it inserts one playlist category and builds a new
 * add-to-playlist dialog so the new playlist can be picked.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.adapters.PlaylistCategoryAdapter;
import com.zenvizo.xtreamproiptv.callbacks.RefreshListener;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import java.util.ArrayList;

import kotlin.jvm.internal.Ref;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlaylistDialogs {
    /**
     * Single shared instance. The constructor is private, so listeners reach the dialogs through
     * this object and the static accessors.
     */
    @NotNull
    public static final PlaylistDialogs INSTANCE = new PlaylistDialogs();

    private PlaylistDialogs() {}

    // Accessors that let the listener classes of this package reach the private dialog methods.
    public static final void accessValidateAndCreatePlaylist(PlaylistDialogs dialogs, Context context, String playlistName, Dialog dialog, StreamDataModel model, String type, RefreshListener refreshListener) {
        dialogs.validateAndCreatePlaylist(context, playlistName, dialog, model, type, refreshListener);
    }

    public static final void accessShowCreatePlaylistDialog(PlaylistDialogs dialogs, Context context, StreamDataModel model, RefreshListener refreshListener) {
        dialogs.showCreatePlaylistDialog(context, model, refreshListener);
    }

    /**
     * Both failures, a duplicate name or an insert returning zero or less, reach the one error
     * toast with their own message and leave the create dialog open for another try. Success
     * dismisses it and shows the add dialog again.
     */
    private void validateAndCreatePlaylist(Context context, String playlistName, Dialog dialog, StreamDataModel model, String type, RefreshListener refreshListener) {
        ToastUtils toastUtils;
        int messageRes;
        if (new StreamDatabaseHelper(context).playlistExists(playlistName)) {
            toastUtils = ToastUtils.INSTANCE;
            messageRes = R.string.playlist_name_exist_error;
        } else {
            CategoryModel categoryModel = new CategoryModel();
            categoryModel.setCategoryName(playlistName);
            categoryModel.setCategoryType(type);
            categoryModel.setCategoryId(BackupManager.INSTANCE.generateUniqueId());
            ArrayList<CategoryModel> categories = new ArrayList<>();
            categories.add(categoryModel);
            if (new StreamDatabaseHelper(context).insertCategories(categories, "playlist_category", false) > 0L) {
                ToastUtils.INSTANCE.showWarningToastApp(context.getString(R.string.playlist_successfully_created));
                dialog.dismiss();
                showAddToPlaylistDialog(context, model, refreshListener);
                return;
            }
            toastUtils = ToastUtils.INSTANCE;
            messageRes = R.string.error_add_playlist_data;
        }
        toastUtils.showErrorToastApp(context.getString(messageRes));
    }

    /**
     * Builds the create dialog. The shared type starts as the stream's own type, and the spinner
     * is preselected to match it; a null or unrecognised type leaves the spinner's selection
     * untouched.
     */
    private void showCreatePlaylistDialog(Context context, StreamDataModel model, RefreshListener refreshListener) {
        Ref.ObjectRef typeRef = new Ref.ObjectRef();
        typeRef.element = model.getStreamType();
        Dialog dialog = new Dialog(context);
        // Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.create_new_playlist_alertbox);
        if (dialog.getWindow() != null) {
            Button btnCreate = (Button) dialog.findViewById(R.id.btn_create);
            Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
            Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner);
            // The order movies, series, live must match the positions in the switch below and in
            // PlaylistTypeSpinnerListener: 0 movie, 1 series, 2 live.
            ArrayList<String> types = new ArrayList<>();
            types.add(context.getString(R.string.movies));
            types.add(context.getString(R.string.series));
            types.add(context.getString(R.string.live));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, types);
            adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
            spinner.setAdapter(adapter);
            String type = (String) typeRef.element;
            if (type != null) {
                switch (type) {
                    case "movie":
                        spinner.setSelection(0);
                        break;
                    case "series":
                        spinner.setSelection(1);
                        break;
                    case "live":
                        spinner.setSelection(2);
                        break;
                    default:
                        break;
                }
            }
            spinner.setOnItemSelectedListener(new PlaylistTypeSpinnerListener(dialog, context, typeRef, model, refreshListener));
            btnCancel.setOnClickListener(new PlaylistCancelClickListener(dialog, context, typeRef, model, refreshListener));
            EditText etCreatePlaylist = (EditText) dialog.findViewById(R.id.et_create_playlist);
            btnCreate.setOnClickListener(new PlaylistCreateClickListener(etCreatePlaylist, dialog, context, typeRef, model, refreshListener));
            btnCreate.setOnFocusChangeListener(new FocusScaleListener2(btnCreate, 1.05F));
            btnCancel.setOnFocusChangeListener(new FocusScaleListener2(btnCancel, 1.05F));
            Window window = dialog.getWindow();
            if (window != null) {
                // ColorDrawable(0) is fully transparent, so only the layout's own background is
                // drawn.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            dialog.show();
        }
    }

    public final void showAddToPlaylistDialog(@NotNull Context context, @NotNull StreamDataModel model, @Nullable RefreshListener refreshListener) {
        Dialog dialog = new Dialog(context);
        // The window animation style is set on the attributes before the dialog is shown, so it
        // applies when the dialog appears.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.windowAnimations = R.style.DialogAnimationBottomToTop;
            }
        }
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.fragment_playlist_dialog);
        // Without a window, none of the views are wired and the dialog is never shown.
        if (dialog.getWindow() != null) {
            RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.playlist_recyclerView);
            TextView tvNewPlaylist = (TextView) dialog.findViewById(R.id.tv_new_playlist);
            ImageView ivCreatePlaylist = (ImageView) dialog.findViewById(R.id.iv_create_playlist);
            if (recyclerView != null) {
                // Orientation 1 is vertical, and false keeps the list order unreversed.
                recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
            }
            if (tvNewPlaylist != null) {
                tvNewPlaylist.setOnClickListener(new PlaylistNewClickListener(dialog, context, model, refreshListener));
            }
            if (ivCreatePlaylist != null) {
                ivCreatePlaylist.setOnClickListener(new PlaylistIconClickListener(dialog, context, model, refreshListener));
            }
            // Playlists are read from the database each time this dialog is built, so a rebuilt
            // dialog includes rows inserted since the last one.
            ArrayList<CategoryModel> categories = new StreamDatabaseHelper(context).getCategories("playlist_category", model.getStreamType(), true);
            PlaylistCategoryAdapter categoryAdapter = new PlaylistCategoryAdapter(context, categories, new PlaylistCategoryCallback(dialog, context, model, refreshListener));
            if (recyclerView != null) {
                recyclerView.setAdapter(categoryAdapter);
            }
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
            }
            dialog.show();
        }
    }
}

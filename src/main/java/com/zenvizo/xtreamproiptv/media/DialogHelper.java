/*
 * Builds and shows the modal dialogs for the media screens: sort order, rate-us, delete
 * confirmation, folder and file details, per-file options and the resume prompt. Every method
 * follows the same sequence: create a Dialog, set the bottom-to-top window animation, drop the
 * title, inflate a layout, block outside-touch cancel, wire the controls, make the window
 * background transparent, then show. Choices go back to the caller through the callbacks2
 * interfaces, as int codes or the FileModel, and each control dismisses the dialog itself. No
 * state is kept between calls.
 */
package com.zenvizo.xtreamproiptv.media;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.callbacks2.AlertBoxCallBack;
import com.zenvizo.xtreamproiptv.callbacks2.FileOptionCallBack;
import com.zenvizo.xtreamproiptv.callbacks2.ResumeCallBack;
import com.zenvizo.xtreamproiptv.callbacks2.SortingCallBack;
import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel;
import com.zenvizo.xtreamproiptv.ndplayer.models.FolderModel;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.FocusScaleListener2;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DialogHelper {
    /** Sort orders: 0 = default, 1 = A to Z, 2 = Z to A. */
    public static final void showSortDialog(@Nullable Context context, int sortOrder, @NotNull SortingCallBack sortingCallBack) {
        // A null context shows nothing, and the callback never fires.
        if (context != null) {
            final Dialog dialog = new Dialog(context);
            // The animation style is written into the window's layout params before the dialog is
            // shown. A dialog without a window skips this and simply opens without it.
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                if (attributes != null) {
                    attributes.windowAnimations = R.style.DialogAnimationBottomToTop;
                }
            }

            // 1 is Window.FEATURE_NO_TITLE. Android only accepts feature requests before
            // setContentView, so moving this below the next line would throw at runtime.
            dialog.requestWindowFeature(1);
            dialog.setContentView(R.layout.sort_alert_box);
            // Only outside touches are blocked. The dialog stays cancelable, so the back key can
            // still close it without the callback being called.
            dialog.setCanceledOnTouchOutside(false);
            if (dialog.getWindow() != null) {
                final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_radiogroup);
                final Button btnPositive = (Button) dialog.findViewById(R.id.btn_positive);
                btnPositive.setText(context.getString(R.string.save));
                Button btnNegative = (Button) dialog.findViewById(R.id.btn_negative);
                RadioButton rbDefault = (RadioButton) dialog.findViewById(R.id.rb_Default);
                RadioButton rbAtoz = (RadioButton) dialog.findViewById(R.id.rb_atoz);
                RadioButton rbZtoa = (RadioButton) dialog.findViewById(R.id.rb_ztoa);
                // The top-added option is removed from view, leaving only the three orders this
                // dialog can report.
                RadioButton rbTopAdded = (RadioButton) dialog.findViewById(R.id.rb_top_added);
                if (rbTopAdded != null) {
                    rbTopAdded.setVisibility(View.GONE);
                }

                // Preselects the button for the current order. Any value other than 1 or 2, such
                // as -1 or 5, falls through to Default.
                switch (sortOrder) {
                    case 0:
                    default:
                        rbDefault.setChecked(true);
                        break;
                    case 1:
                        rbAtoz.setChecked(true);
                        break;
                    case 2:
                        rbZtoa.setChecked(true);
                        break;
                }

                // Cancel only closes the dialog; no order is reported, so the caller keeps its
                // current one.
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View it) {
                        dialog.dismiss();
                    }
                });
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View it) {
                        // Maps the checked button back to an order code. Default, or no checked
                        // button (the group returns -1), reports 0. Example: with Z to A checked,
                        // the callback gets 2 and then the dialog closes.
                        switch (group.getCheckedRadioButtonId()) {
                            case R.id.rb_atoz:
                                sortingCallBack.onSortSelected(1);
                                break;
                            case R.id.rb_ztoa:
                                sortingCallBack.onSortSelected(2);
                                break;
                            default:
                                sortingCallBack.onSortSelected(0);
                                break;
                        }

                        dialog.dismiss();
                    }
                });
                // Both buttons get a FocusScaleListener2 with factor 1.05, the value used for
                // every two-button dialog in this class.
                btnPositive.setOnFocusChangeListener((new FocusScaleListener2(btnPositive, 1.05F)));
                btnNegative.setOnFocusChangeListener((new FocusScaleListener2(btnNegative, 1.05F)));
                // The window is fetched again and given a fully transparent ColorDrawable (colour
                // 0), replacing the window's default background so only the inflated layout is
                // drawn.
                window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(0));
                }

                dialog.show();

            }
        }
    }

    /**
     * Takes a non-null context with no early return, unlike the other methods here; the same
     * context is passed to AppUtils.openPlayStore.
     */
    public static final void showRateUs(@NotNull final Context context) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.windowAnimations = R.style.DialogAnimationBottomToTop;
            }
        }

        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.app_rateus_alert);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            Button btnPositive = (Button) dialog.findViewById(R.id.btn_positive);
            if (btnPositive != null) {
                btnPositive.setText(context.getString(R.string.ok));
            }

            // OK calls AppUtils.openPlayStore before dismissing, so the store is opened while the
            // dialog is still up. The negative button only dismisses and reports nothing.
            btnPositive.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    AppUtils.openPlayStore(context);
                    dialog.dismiss();
                }
            });
            Button btnNegative = (Button) dialog.findViewById(R.id.btn_negative);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    dialog.dismiss();
                }
            });
            btnPositive.setOnFocusChangeListener((new FocusScaleListener2(btnPositive, 1.05F)));
            btnNegative.setOnFocusChangeListener((new FocusScaleListener2(btnNegative, 1.05F)));
            window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
            }

            dialog.show();

        }
    }

    /**
     * A null context shows nothing, so onConfirm never fires.
     */
    public static final void showDeleteConfirm(@Nullable Context context, @NotNull AlertBoxCallBack alertBoxCallBack) {
        if (context == null) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.windowAnimations = R.style.DialogAnimationBottomToTop;
            }
        }

        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.delete_conformation_alert);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            Button btnPositive = (Button) dialog.findViewById(R.id.btn_positive);
            Button btnNegative = (Button) dialog.findViewById(R.id.btn_negative);
            // Only the positive button is relabelled, to the delete string; the negative one keeps
            // whatever label the layout gives it.
            btnPositive.setText(context.getString(R.string.delete));
            btnNegative.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    dialog.dismiss();
                }
            });
            // onConfirm runs before dismiss, so its work happens while the dialog is still
            // showing. Cancel and the back key close the dialog without calling onConfirm.
            btnPositive.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    alertBoxCallBack.onConfirm();
                    dialog.dismiss();
                }
            });
            btnPositive.setOnFocusChangeListener((new FocusScaleListener2(btnPositive, 1.05F)));
            btnNegative.setOnFocusChangeListener((new FocusScaleListener2(btnNegative, 1.05F)));
            window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
            }

            dialog.show();

        }
    }

    public static final void showFolderInfo(@Nullable Context context, @NotNull FolderModel model) {
        if (context == null) {
            return;
        }

        // The whole build is wrapped in one try. Any exception, such as one from reading the
        // folder or formatting its values, is printed, and the dialog never appears because show()
        // is the last step.
        try {
            // The dialog is never reassigned, which lets the OK listener below capture it.
            Dialog dialog = new Dialog(context);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                if (attributes != null) {
                    attributes.windowAnimations = R.style.DialogAnimationBottomToTop;
                }
            }

            dialog.requestWindowFeature(1);
            dialog.setContentView(R.layout.folder_info_alert);
            dialog.setCanceledOnTouchOutside(false);
            if (dialog.getWindow() != null) {
                TextView tvFolderName = (TextView) dialog.findViewById(R.id.tv_folder_name);
                TextView tvPath = (TextView) dialog.findViewById(R.id.tv_path);
                TextView tvSize = (TextView) dialog.findViewById(R.id.tv_size);
                TextView tvCount = (TextView) dialog.findViewById(R.id.tv_count);
                TextView tvFolderTime = (TextView) dialog.findViewById(R.id.tv_folder_time);


                Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
                tvPath.setText(model.getPath());
                tvFolderName.setText(model.getName());
                // The count text is built from getFileCount; for example, 12 gives "12 Media
                // files".
                tvCount.setText(model.getFileCount() + " Media files");
                FileSizeFormatter fileSizeFormatter = FileSizeFormatter.instance;
                // The size is measured from the directory on disk each time the dialog opens, not
                // taken from the model, and is shown twice. Example: 2048 gives
                // formatFileSize(2048f) followed by " (2048 bytes)". The float cast only feeds the
                // formatted half, so the raw byte count stays exact.
                long fileSize = fileSizeFormatter.getDirectorySize(new File(model.getPath()));
                tvSize.setText(fileSizeFormatter.formatFileSize((float) fileSize) + " (" + fileSize + " bytes)");
                // The date comes from formatLastModified on the same folder path.
                tvFolderTime.setText(fileSizeFormatter.formatLastModified(model.getPath()));


                // OK only dismisses; this dialog reports nothing back to the caller.
                btnOk.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View it) {
                        dialog.dismiss();
                    }
                });
                window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(0));
                }

                dialog.show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The position is not used by the dialog itself; it is only forwarded to onDelete.
     */
    public static final void showFileOptions(@Nullable Context context, @NotNull final FileModel model, final int position, @NotNull final FileOptionCallBack fileOptionCallBack) {
        if (context == null) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.windowAnimations = R.style.DialogAnimationBottomToTop;
            }
        }

        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.folder_option_alert);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            ImageView ivCancel = (ImageView) dialog.findViewById(R.id.iv_cancel);
            LinearLayout llRename = (LinearLayout) dialog.findViewById(R.id.ll_rename);
            LinearLayout llDelete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
            LinearLayout llInfo = (LinearLayout) dialog.findViewById(R.id.ll_info);
            LinearLayout llShare = (LinearLayout) dialog.findViewById(R.id.ll_share);

            // The rename row is hidden, so its listener below cannot be reached by a tap. Only
            // delete, info, share and the cancel icon can act.
            llRename.setVisibility(View.GONE);
            ivCancel.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    dialog.dismiss();
                }
            });
            llRename.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    fileOptionCallBack.onRename(model);
                    dialog.dismiss();
                }
            });
            // Delete, info and share dismiss before calling back, while rename calls back first.
            // onDelete receives the position unchanged.
            llDelete.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    dialog.dismiss();
                    fileOptionCallBack.onDelete(model, position);
                }
            });
            llInfo.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    dialog.dismiss();
                    fileOptionCallBack.onInfo(model);
                }
            });
            llShare.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    dialog.dismiss();
                    fileOptionCallBack.onShare(model);
                }
            });
            // Only the cancel icon gets a focus listener, with a larger factor of 1.2 than the
            // 1.05 used for buttons.
            ivCancel.setOnFocusChangeListener(new FocusScaleListener2(ivCancel, 1.2F));
            window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
            }

            dialog.show();

        }
    }



    public static final void showFileInfo(@Nullable Context context, @NotNull FileModel model) {
        if (context == null) {
            return;
        }

        // Any exception is printed, and no dialog is shown. This includes setDataSource failing on
        // a path the retriever cannot open.
        try {
            Dialog dialog = new Dialog(context);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                if (attributes != null) {
                    attributes.windowAnimations = R.style.DialogAnimationBottomToTop;
                }
            }

            dialog.requestWindowFeature(1);
            dialog.setContentView(R.layout.file_info_alert);
            dialog.setCanceledOnTouchOutside(false);
            if (dialog.getWindow() != null) {
                TextView tvFolderName = (TextView) dialog.findViewById(R.id.tv_folder_name);
                TextView tvPath = (TextView) dialog.findViewById(R.id.tv_path);
                TextView tvSize = (TextView) dialog.findViewById(R.id.tv_size);
                TextView tvFolderTime = (TextView) dialog.findViewById(R.id.tv_folder_time);
                TextView tvResolution = (TextView) dialog.findViewById(R.id.tv_resolution);
                TextView tvArtist = (TextView) dialog.findViewById(R.id.tv_artist);
                TextView tvAlbum = (TextView) dialog.findViewById(R.id.tv_album);
                TextView tvGenre = (TextView) dialog.findViewById(R.id.tv_genre);

                LinearLayout llResolution = (LinearLayout) dialog.findViewById(R.id.ll_resolution);
                LinearLayout llArtist = (LinearLayout) dialog.findViewById(R.id.ll_artist);
                LinearLayout llAlbum = (LinearLayout) dialog.findViewById(R.id.ll_album);
                LinearLayout llGenre = (LinearLayout) dialog.findViewById(R.id.ll_genre);
                TextView tvDuration = (TextView) dialog.findViewById(R.id.tv_duration);
                Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
                tvPath.setText(model.getPath());
                tvFolderName.setText(model.getName());
                // The size text comes straight from the model, while the date is read from the
                // file at its path.
                tvSize.setText(model.getSize());
                FileSizeFormatter fileSizeFormatter = FileSizeFormatter.instance;
                tvFolderTime.setText(fileSizeFormatter.formatLastModified(model.getPath()));
                // Tags are read from the file at display time. The keys are MediaMetadataRetriever
                // constants: 19 video height, 18 video width, 2 artist, 1 album and 6 genre. Each
                // returns null when the file lacks that tag.
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(model.getPath());
                String height = mediaMetadataRetriever.extractMetadata(19);
                String width = mediaMetadataRetriever.extractMetadata(18);
                CharSequence artist = mediaMetadataRetriever.extractMetadata(2);
                CharSequence album = mediaMetadataRetriever.extractMetadata(1);
                CharSequence genre = mediaMetadataRetriever.extractMetadata(6);
                // Each block below picks a row and a visibility, then applies it. The visibility
                // is 0 (VISIBLE) when the value is non-empty and 8 (GONE) otherwise, so missing
                // tags leave no blank row. Example: a file with no artist tag hides llArtist.
                int visibility;
                LinearLayout layout;
                if (artist != null && artist.length() != 0) {
                    tvArtist.setText(artist);
                    layout = llArtist;
                    visibility = 0;
                } else {
                    layout = llArtist;
                    visibility = 8;
                }

                layout.setVisibility(visibility);
                if (album != null && album.length() != 0) {
                    tvAlbum.setText(album);
                    layout = llAlbum;
                    visibility = 0;
                } else {
                    layout = llAlbum;
                    visibility = 8;
                }

                layout.setVisibility(visibility);
                if (genre != null && genre.length() != 0) {
                    tvGenre.setText(genre);
                    layout = llGenre;
                    visibility = 0;
                } else {
                    layout = llGenre;
                    visibility = 8;
                }

                layout.setVisibility(visibility);
                // The resolution row needs both dimensions and is written width first. For
                // example, width "1920" and height "1080" give "1920x1080". If either is null or
                // empty, the row is hidden.
                if (width != null && height != null && width.length() != 0 && height.length() != 0) {
                    tvResolution.setText(width + "x" + height);
                    layout = llResolution;
                    visibility = 0;
                } else {
                    layout = llResolution;
                    visibility = 8;
                }

                layout.setVisibility(visibility);
                // The duration is the model's value passed to formatDuration, not one read by the
                // retriever. For models from MediaScanner it is the raw MediaStore duration
                // string, possibly empty.
                tvDuration.setText(fileSizeFormatter.formatDuration(model.getDuration()));
                btnOk.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View it) {
                        dialog.dismiss();
                    }
                });
                window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(0));
                }

                dialog.show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** Reports 1 for start over, 2 for resume and 3 for cancel. */
    public static final void showResumeDialog(@Nullable Context context, @Nullable String videoName, @Nullable ResumeCallBack resumeCallBack) {
        if (context == null) {
            return;
        }

        Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.windowAnimations = R.style.DialogAnimationBottomToTop;
            }
        }

        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.resume_start_alert);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // The positive button is labelled start over and the negative one resume, which is why
            // positive reports 1 and negative reports 2 below.
            Button btnPositive = (Button) dialog.findViewById(R.id.btn_positive);
            btnPositive.setText(context.getString(R.string.start_over));
            Button btnNegative = (Button) dialog.findViewById(R.id.btn_negative);
            btnNegative.setText(context.getString(R.string.resume));
            TextView tvVideoName = (TextView) dialog.findViewById(R.id.tv_video_name);
            ImageView icCancel = (ImageView) dialog.findViewById(R.id.ic_cancel);
            // A null name is shown as an empty string.
            CharSequence displayName = videoName;
            if (videoName == null) {
                displayName = "";
            }

            tvVideoName.setText(displayName);
            // Every listener tolerates a null callback and then just dismisses. The back key still
            // cancels the dialog without any code being reported.
            icCancel.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    if (resumeCallBack != null) {
                        resumeCallBack.onOptionSelected(3);
                    }

                    dialog.dismiss();
                }
            });
            btnNegative.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    if (resumeCallBack != null) {
                        resumeCallBack.onOptionSelected(2);
                    }

                    dialog.dismiss();
                }
            });
            btnPositive.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    if (resumeCallBack != null) {
                        resumeCallBack.onOptionSelected(1);
                    }

                    dialog.dismiss();
                }
            });
            btnPositive.setOnFocusChangeListener((new FocusScaleListener2(btnPositive, 1.05F)));
            btnNegative.setOnFocusChangeListener((new FocusScaleListener2(btnNegative, 1.05F)));
            window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
            }

            dialog.show();

        }
    }
}

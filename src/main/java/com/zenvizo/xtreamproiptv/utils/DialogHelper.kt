/*
 * Builds and shows the app's modal dialogs: category, EPG and season lists, yes/no prompts, exit
 * and logout, parental PIN entry, player track menu, recording setup, refresh prompt, playlist
 * rename, sort order and terms acceptance. Most functions follow one order: create a Dialog, set
 * the animation and drop the title before setContentView, look up views by id, wire click
 * listeners that report to the caller and then dismiss, attach FocusScaleListener2 so focused
 * controls grow, set the window background, and show. Results return through listener interfaces
 * or through stored state (ParentalControlDb, StreamDatabaseHelper, updateSavedValue,
 * UserSession). Each function catches any exception during setup and only prints it, so a missing
 * view id (the `!!` lookups) means no dialog appears rather than a crash.
 */
@file:JvmName("DialogHelper")

package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.activities.SeriesDetailActivity
import com.zenvizo.xtreamproiptv.adapters.CategoryAdapter
import com.zenvizo.xtreamproiptv.adapters.CategoryListAdapter
import com.zenvizo.xtreamproiptv.adapters.SeasonAdapter
import com.zenvizo.xtreamproiptv.callbacks.DialogListener
import com.zenvizo.xtreamproiptv.callbacks.FinishListener
import com.zenvizo.xtreamproiptv.callbacks.IndexListener
import com.zenvizo.xtreamproiptv.callbacks.RefreshListener
import com.zenvizo.xtreamproiptv.database.UserSession
import com.zenvizo.xtreamproiptv.database.ParentalControlDb
import com.zenvizo.xtreamproiptv.database.SqlQueryBuilder
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.EpgEntry
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import java.io.File
import com.zenvizo.xtreamproiptv.utils.AppUtils.getSortingKey
import com.zenvizo.xtreamproiptv.utils.AppUtils.isLandscape
import com.zenvizo.xtreamproiptv.utils.AppUtils.isTablet
import com.zenvizo.xtreamproiptv.utils.AppUtils.navigateToEnter
import com.zenvizo.xtreamproiptv.utils.AppUtils.openAppSettings
import com.zenvizo.xtreamproiptv.utils.AppUtils.parseIntSafe
import com.zenvizo.xtreamproiptv.utils.AppUtils.updateSavedValue
import kotlin.system.exitProcess

/**
 * Shared builder used by showCategoryDialog, showSeasonDialog, showParentalPasswordDialog,
 * showPermissionDialog, showPlayerSettingsDialog, showRenamePlaylistDialog and showTermsDialog. It
 * returns a dialog that has not been shown yet, with a transparent background and the
 * bottom-to-top animation, so callers can still change the layout size or background before
 * calling show.
 */
fun createDialog(context: Context, layoutId: Int): Dialog {
    val dialog = Dialog(context)
    // Android requires requestWindowFeature to run before setContentView; reversing these two
    // lines throws.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(layoutId)

    // Asks for a translucent status bar while the dialog's window is on screen.
    dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop

    return dialog
}

/**
 * Compares a key built from a fixed package string with UserSession.INSTANCE.appSorting. The dots
 * are removed first, so "a.b.c" would become "abc" before it is passed to getSortingKey. Kotlin's
 * String.replace(String, String) matches the dot literally, not as a regex. If either step throws,
 * the function returns true.
 */
fun isPackageNameValid(): Boolean {
    return try {
        val packageName = "com.velbevel.naturalplus".replace(".", "")
        val validKey = getSortingKey(packageName)
        validKey == UserSession.INSTANCE.appSorting
    } catch (e: Exception) {
        e.printStackTrace()
        true
    }
}

/**
 * Gives a button the same 1.06x focus zoom the other dialogs use. When the button is null, no
 * listener is attached.
 */
private fun applyFocusListener(button: Button?, context: Context) {
    button?.onFocusChangeListener = FocusScaleListener2(button, 1.06f)
}

/**
 * Full-screen overlay list of categories. model is passed unchanged to CategoryAdapter. A pick is
 * forwarded to callback and then closes the dialog; the close icon only dismisses and reports
 * nothing.
 */
fun showCategoryDialog(
    context: Activity, categoriesList: ArrayList<CategoryModel>, model: CategoryModel?,
    callback: CategoryAdapter.CategoryCallback
) {
    try {
        val dialog = createDialog(context, R.layout.show_category_dialog)

        val cancelButton = dialog.findViewById<ImageView>(R.id.ivCancel)!!
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The adapter gets a wrapping callback, not the caller's, so that every selection also
        // dismisses the dialog.
        recyclerView?.adapter = CategoryAdapter(
            categoriesList, context, model,
            recyclerView, null,
            object : CategoryAdapter.CategoryCallback {
                override fun onCategorySelected(selected: CategoryModel) {
                    // The caller hears about the selection before the dialog closes.
                    callback.onCategorySelected(selected)
                    dialog.dismiss()
                }
            })
        cancelButton.setOnClickListener {
            dialog.dismiss()
        }

        // Runs after setContentView so the window fills the screen. The overlay color replaces the
        // transparent background that createDialog set.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.colorOverlay)))

        // Showing a dialog on an Activity that is finishing fails with a bad-token error, so the
        // dialog is skipped in that case.
        if (!context.isFinishing) dialog.show()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Generic yes/no prompt. Yes calls callBack.onShow and No calls callBack.onDismiss, each followed
 * by dismiss. A touch outside does not close it, but the dialog stays cancelable, so the back key
 * closes it without calling either method.
 */
fun showConfirmationDialog(context: Context, title: String?, description: String?, callBack: DialogListener) {
    try {
        val dialog = Dialog(context)
            // The Dialog constructor has already created the window, so the animation can be set
            // even before the title feature is removed.
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.confirmation_dialog)
        val window = dialog.window
        dialog.setCanceledOnTouchOutside(false)

        // When there is no window, nothing is wired and the dialog is never shown.
        if (window != null) {
            val tvDescription = dialog.findViewById<TextView>(R.id.tv_description)!!
            val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)!!

            // A null or empty title or description leaves the text that the layout already has.
            if (!title.isNullOrEmpty() && tvTitle != null)
                tvTitle.text = title

            if (!description.isNullOrEmpty() && tvDescription != null)
                tvDescription.text = description

            val positiveButton = dialog.findViewById<Button>(R.id.btn_yes)!!.apply {
                setOnClickListener {
                    callBack.onShow()
                    dialog.dismiss()
                }
            }
            val negativeButton = dialog.findViewById<Button>(R.id.btn_no)!!.apply {
                setOnClickListener {
                    callBack.onDismiss()
                    dialog.dismiss()
                }
            }
            // Both buttons zoom to 1.06x when focused, which matters for key or remote navigation.
            positiveButton.onFocusChangeListener = FocusScaleListener2(positiveButton, 1.06f)
            negativeButton.onFocusChangeListener = FocusScaleListener2(negativeButton, 1.06f)

            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        }

    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Read-only list of EpgEntry items in the category-list layout. There is no selection callback;
 * the only way out is the close icon or the back key. The adapter is built with false as its third
 * argument.
 */
fun showCategoryListDialog(context: Context, list: List<EpgEntry>) {
    try {
        val dialog = Dialog(context)
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.show_category_dialog)

        // Every step, including show, is skipped when the dialog has no window.
        if (dialog.window != null) {
            val cancelButton = dialog.findViewById<ImageView>(R.id.ivCancel)!!
            val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
            recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            // Set up the adapter for the RecyclerView
            val categoryListAdapter = CategoryListAdapter(context, list, false)
            recyclerView?.adapter = categoryListAdapter


            // Set up click listeners
            cancelButton.setOnClickListener { dialog.dismiss() }

            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.colorOverlay)))
            dialog.show()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Season picker for the series screen. The adapter receives the activity and the current season,
 * which may be null. The RefreshListener only closes the dialog, so any reaction to the chosen
 * season happens inside SeasonAdapter or the activity.
 */
fun showSeasonDialog(context: SeriesDetailActivity, seasonNumberList: ArrayList<Int>, selectedSeason: Int?) {
    try {
        val dialog = createDialog(context, R.layout.show_category_dialog)
        val cancelButton = dialog.findViewById<ImageView>(R.id.ivCancel)!!

        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // Set up the adapter for the RecyclerView
        val seasonAdapter = SeasonAdapter(seasonNumberList, selectedSeason, context, object : RefreshListener{
            // Called by SeasonAdapter; here it only closes the picker.
            override fun onRefresh() {
                dialog.dismiss()

            }

        })

        recyclerView?.adapter = seasonAdapter


        cancelButton.setOnClickListener { dialog.dismiss() }

        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.colorOverlay)))

        if (!context.isFinishing)
            dialog.show()

    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Exit prompt. Yes closes the dialog and then shuts the app down in stages: finishAffinity
 * finishes this task's activities, finishAndRemoveTask drops the task from recents, killProcess
 * ends the process, and exitProcess(1) stops the JVM if execution gets that far. No only
 * dismisses.
 */
fun showExitDialog(activity: Activity) {
    try {
        val dialog = Dialog(activity)
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.exit_alert)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        if (window != null) {
            // Setup and handle positive button (Yes)
            val positiveButton = dialog.findViewById<Button>(R.id.btn_positive)!!.apply {
                text = activity.getString(R.string.yes)
                setOnClickListener {
                    // The dialog is dismissed before its Activity finishes, so its window is not
                    // still attached when the Activity goes away.
                    dialog.dismiss()
                    activity.finishAffinity()
                    activity.finishAndRemoveTask()
                    Process.killProcess(Process.myPid())
                    exitProcess(1)
                }
            }

            // Setup and handle negative button (No)
            val negativeButton = dialog.findViewById<Button>(R.id.btn_negative)!!.apply {
                text = activity.getString(R.string.no)
                setOnClickListener {
                    dialog.dismiss()
                }
            }

            positiveButton.onFocusChangeListener = FocusScaleListener2(positiveButton, 1.06f)
            negativeButton.onFocusChangeListener = FocusScaleListener2(negativeButton, 1.06f)

            // Tablets and landscape screens get a full-screen dim overlay. Phones in portrait keep
            // the layout's own size on a transparent background.
            if (isTablet(activity) || isLandscape(activity)) {
                dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                dialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.colorOverlay)))
            } else {
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            // Showing on a finishing Activity would fail, so the dialog is skipped then.
            if (!activity.isFinishing)
                dialog.show()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Logout prompt. Yes calls navigateToEnter before dismissing; No only dismisses. The back key also
 * closes it, with no effect.
 */
fun showLogoutDialog(context: Context) {
    try {
        val dialog = Dialog(context)
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.logout_alert)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        if (window != null) {
            val btnYes = dialog.findViewById<Button>(R.id.btn_yes)!!
            val btnNo = dialog.findViewById<Button>(R.id.btn_no)!!
            btnYes.onFocusChangeListener = FocusScaleListener2(btnYes, 1.06f)
            btnNo.onFocusChangeListener = FocusScaleListener2(btnNo, 1.06f)
            btnNo.setOnClickListener { dialog.dismiss() }
            btnYes.setOnClickListener {
                navigateToEnter(context)
                dialog.dismiss()
            }
        }
        // These two lines are outside the window check. If the window is null, the background call
        // does nothing and show still runs, with no buttons wired.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Parental PIN dialog with two modes chosen by password. Null or empty means setup: both fields
 * show, and the PIN must be entered twice. Anything else means verification: only one field shows,
 * and the typed text must equal password. The dialog cannot be cancelled by the back key or an
 * outside touch, so it closes only when a valid entry is made (onShow) or Cancel is pressed
 * (onDismiss).
 */
fun showParentalPasswordDialog(context: Context, password: String?, callBack: DialogListener) {
    try {
        val dialog = createDialog(context, R.layout.parental_password_dialog)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val positiveButton = dialog.findViewById<Button>(R.id.btn_positive)!!
        val negativeButton = dialog.findViewById<Button>(R.id.btn_negative)!!
        val confirmEdit = dialog.findViewById<EditText>(R.id.etConfirmPass)!!
        val passwordEdit = dialog.findViewById<EditText>(R.id.etPwd)!!

        // Example: password = null gives isNewPassword = true (setup); password = "1234" gives
        // false (verify).
        val isNewPassword = password.isNullOrEmpty()
        if (!isNewPassword) {
            confirmEdit?.visibility = View.GONE
            passwordEdit?.visibility = View.VISIBLE
            passwordEdit?.hint = context.getString(R.string.password)
            // GO only changes the keyboard's action key. No editor-action listener is set in this
            // function, so the positive button still does the work.
            passwordEdit.imeOptions = EditorInfo.IME_ACTION_GO
            positiveButton.text = context.getString(R.string.unlock)
        } else {
            confirmEdit?.visibility = View.VISIBLE
            passwordEdit?.visibility = View.VISIBLE
        }

        positiveButton.setOnClickListener {
            // Read on each click, so a later attempt sees what was typed after an earlier failure.
            val enteredPassword = passwordEdit.text.toString()

            if (isNewPassword) {
                // Setting a new password
                val confirmPassword = confirmEdit.text.toString()

                // Each failed check marks the field with an error, shakes it, moves focus to it
                // (also in touch mode), and returns. The dialog stays open and no callback runs.
                if (TextUtils.isEmpty(enteredPassword)) {
                    passwordEdit?.error = context.getString(R.string.required)
                    passwordEdit?.startAnimation(ViewAnimator.INSTANCE.loadShakeAnimation(context))
                    passwordEdit?.requestFocus()
                    passwordEdit?.requestFocusFromTouch()
                    return@setOnClickListener
                }

                if (TextUtils.isEmpty(confirmPassword)) {
                    confirmEdit?.error = context.getString(R.string.required)
                    confirmEdit?.startAnimation(ViewAnimator.INSTANCE.loadShakeAnimation(context))
                    confirmEdit?.requestFocus()
                    confirmEdit?.requestFocusFromTouch()
                    return@setOnClickListener
                }

                // The match is exact and case-sensitive. For example, "1234" against "1243" flags
                // the confirm field as a mismatch.
                if (enteredPassword != confirmPassword) {
                    confirmEdit?.error = context.getString(R.string.mismatch)
                    confirmEdit?.startAnimation(ViewAnimator.INSTANCE.loadShakeAnimation(context))
                    confirmEdit?.requestFocus()
                    confirmEdit?.requestFocusFromTouch()
                    return@setOnClickListener
                }

                // Save new password
                val parentalPin = CategoryModel().apply {
                    parentId = enteredPassword
                }
                ParentalControlDb(context).saveCategory(parentalPin, true)
            } else {
                // Verifying existing password
                if (TextUtils.isEmpty(enteredPassword)) {
                    passwordEdit?.error = context.getString(R.string.required)
                    passwordEdit?.startAnimation(ViewAnimator.INSTANCE.loadShakeAnimation(context))
                    passwordEdit?.requestFocus()
                    passwordEdit?.requestFocusFromTouch()
                    return@setOnClickListener
                }

                // Checked against the password passed in by the caller, not against a fresh read
                // from ParentalControlDb.
                if (enteredPassword != password) {
                    passwordEdit?.error = context.getString(R.string.invalid_password)
                    passwordEdit?.startAnimation(ViewAnimator.INSTANCE.loadShakeAnimation(context))
                    passwordEdit?.requestFocus()
                    passwordEdit?.requestFocusFromTouch()
                    return@setOnClickListener
                }

            }
            // Reached only after every check for the current mode has passed; in setup mode the
            // PIN has already been saved.
            callBack.onShow()
            dialog.dismiss()
        }

        negativeButton.setOnClickListener {
            callBack.onDismiss()
            dialog.dismiss()
        }

        applyFocusListener(positiveButton, context)
        applyFocusListener(negativeButton, context)

        dialog.show()

    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Permission prompt that reuses the confirmation layout with fixed texts. OK opens the app's
 * system settings through openAppSettings; the other button only dismisses. The caller gets no
 * callback, so it must check the permission again itself.
 */
fun showPermissionDialog(activity: Activity) {
    try {
        val dialog = createDialog(activity, R.layout.confirmation_dialog)
        dialog.setCanceledOnTouchOutside(false)

        val tvDescription = dialog.findViewById<TextView>(R.id.tv_description)!!
        val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)!!
        tvTitle?.text = activity.getString(R.string.permission)
        tvDescription?.text = activity.getString(R.string.permission_required)

        val positiveButton = dialog.findViewById<Button>(R.id.btn_yes)!!
        positiveButton.text = activity.getString(R.string.ok)

        positiveButton.setOnClickListener {
            openAppSettings(activity)
            dialog.dismiss()
        }

        val negativeButton = dialog.findViewById<Button>(R.id.btn_no)!!
        negativeButton.setOnClickListener {
            dialog.dismiss()
        }

        positiveButton.onFocusChangeListener = FocusScaleListener2(positiveButton, 1.06f)
        negativeButton.onFocusChangeListener = FocusScaleListener2(negativeButton, 1.06f)

        if (!activity.isFinishing) {
            dialog.show()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Player settings menu. Each row reports a fixed index and closes the menu: 1 for audio track, 2
 * for video quality, 3 for subtitles. Close and touches outside (allowed here) dismiss without
 * calling the callback.
 */
fun showPlayerSettingsDialog(context: Activity, callback: IndexListener) {
    try {
        val dialog = createDialog(context, R.layout.player_setting_dialog_layout)
        dialog.setCanceledOnTouchOutside(true)

        val audioTrackText = dialog.findViewById<TextView>(R.id.tvAudioTrack)!!
        val videoQualityText = dialog.findViewById<TextView>(R.id.tvVideoTrack)!!
        val subtitleText = dialog.findViewById<TextView>(R.id.tvSubtitleTrack)!!
        val closeButton = dialog.findViewById<TextView>(R.id.tvClose)!!

        closeButton?.setOnClickListener {
            dialog.dismiss()
        }

        audioTrackText?.setOnClickListener {
            callback.onIndexChanged(1)
            dialog.dismiss()
        }

        videoQualityText?.setOnClickListener {
            callback.onIndexChanged(2)
            dialog.dismiss()
        }

        subtitleText?.setOnClickListener {
            callback.onIndexChanged(3)
            dialog.dismiss()
        }


        audioTrackText?.onFocusChangeListener = FocusScaleListener2(audioTrackText, 1.06f)
        videoQualityText?.onFocusChangeListener = FocusScaleListener2(videoQualityText, 1.06f)
        subtitleText?.onFocusChangeListener = FocusScaleListener2(subtitleText, 1.06f)
        closeButton?.onFocusChangeListener = FocusScaleListener2(closeButton, 1.06f)


        if (!context.isFinishing) {
            dialog.show()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Recording setup. It takes a file name and a duration in minutes, then starts RecordingManager on
 * the live URL of model.streamId, saving into the recording directory. The file name gets ".ts"
 * appended.
 */
fun showRecordingDialog(context: Context, model: StreamDataModel) {
    try {
        val dialog = Dialog(context)
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.recording_confirmaton_dialog)

        val positiveButton = dialog.findViewById<Button>(R.id.btn_positive)!!
        val negativeButton = dialog.findViewById<Button>(R.id.btn_negative)!!
        val etDuration = dialog.findViewById<EditText>(R.id.et_duration)!!
        val etFileName = dialog.findViewById<EditText>(R.id.et_file_name)!!

        // Set positive button text dynamically
        positiveButton.text = context.getString(R.string.start)

        // Positive button click listener
        positiveButton.setOnClickListener {
            val fileName = etFileName.text.toString()
            val durationStr = etDuration.text.toString()
            // Example: typing "match" gives "match.ts".
            val mp4FileName = "$fileName.ts"

            // Validate inputs
            when {
                TextUtils.isEmpty(fileName) -> {
                    etFileName?.requestFocus()
                    etFileName?.error = context.getString(R.string.please_enter_file)
                }

                TextUtils.isEmpty(durationStr) -> {
                    etDuration?.requestFocus()
                    etDuration?.error = context.getString(R.string.enter_duration_validation)
                }

                else -> {
                    // Ensure the directory exists
                    val recordingDir = File(getRecordingDirectory())
                    // mkdirs also creates any missing parent folders, so the download gets a
                    // usable directory.
                    if (!recordingDir.exists()) {
                        recordingDir.mkdirs()
                    }

                    // Convert duration to milliseconds
                    val durationMs = parseIntSafe(durationStr) * 60 * 1000L

                    // Generate the stream URL
                    val streamUrl = PlayerUtils.liveStreamUrl(model.streamId)

                    // Start the download
                    RecordingManager.startDownload(
                        context = context,
                        originalFileName = mp4FileName,
                        duration = durationMs,
                        downLoadingURL = streamUrl,
                        directory = recordingDir.absolutePath // Pass the directory path
                    )

                    // Dismiss the dialog
                    dialog.dismiss()
                }
            }
        }

        // Negative button click listener
        negativeButton.setOnClickListener {
            dialog.dismiss()
        }

        positiveButton.onFocusChangeListener = FocusScaleListener2(positiveButton, 1.06f)
        negativeButton.onFocusChangeListener = FocusScaleListener2(negativeButton, 1.06f)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Yes/no prompt before data is refreshed; onShow or onDismiss tells the caller which was picked. A
 * null context shows nothing and calls nothing.
 */
fun showRefreshDataDialog(context: Context?, type: String, callBack: DialogListener) {
    if (context != null) {
        try {
            val dialog = Dialog(context)
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.refresh_data_alert)

            val window = dialog.window
            dialog.setCanceledOnTouchOutside(false)
            if (window != null) {

                val btnYes = dialog.findViewById<Button>(R.id.btn_yes)!!.apply {
                    setOnClickListener {
                        callBack.onShow()
                        dialog.dismiss()
                    }
                }
                val btnNo = dialog.findViewById<Button>(R.id.btn_no)!!
                btnNo.setOnClickListener {
                    callBack.onDismiss()
                    dialog.dismiss()
                }


                val tvDescription = dialog.findViewById<TextView>(R.id.tv_description)!!
                tvDescription?.let {
                    // A category type and its plain type share one message. For example,
                    // "movie_category" and "movie" both ask about movies. Any other value,
                    // including an empty string, gets the generic message.
                    val description = when (type) {
                        "series_category" -> context.getString(R.string.do_you_want_to_refresh_series)
                        "movie_category" -> context.getString(R.string.do_you_want_refresh_movies)
                        "live_category" -> context.getString(R.string.do_you_want_to_refresh_live)
                        "live" -> context.getString(R.string.do_you_want_to_refresh_live)
                        "movie" -> context.getString(R.string.do_you_want_refresh_movies)
                        "series" -> context.getString(R.string.do_you_want_to_refresh_series)
                        else -> context.getString(R.string.do_you_want_to_refresh)
                    }
                    tvDescription.text = description
                }

                btnYes.onFocusChangeListener = FocusScaleListener2(btnYes, 1.06f)
                btnNo.onFocusChangeListener = FocusScaleListener2(btnNo, 1.06f)

                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.show()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * Rename dialog prefilled with the current name, where null counts as "". A non-empty new name is
 * written into model itself, saved with updatePlaylistCategory, and then reported through
 * onFinished. An empty name marks the field as required and keeps the dialog open.
 */
fun showRenamePlaylistDialog(activity: Activity, model: CategoryModel, callBack: FinishListener) {
    try {
        val dialog = createDialog(activity, R.layout.rename_playlist_layout)
        dialog.setCanceledOnTouchOutside(false)

        val existingName = model.categoryName ?: ""
        val etRenamePlaylist = dialog.findViewById<EditText>(R.id.et_rename_playlist)!!
        etRenamePlaylist?.setText(existingName)
        // Only for names longer than two characters, the cursor goes just before the last one. For
        // example, "News" (length 4) puts it at index 3, between "w" and "s". Shorter names keep
        // the EditText's default cursor.
        if (existingName.length > 2) {
            try {
                etRenamePlaylist?.setSelection(existingName.length - (1))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val positiveButton = dialog.findViewById<Button>(R.id.btn_positive)!!
        positiveButton?.text = activity.getString(R.string.rename)
        positiveButton.setOnClickListener {
            val newName = etRenamePlaylist?.text.toString()
            if (newName.isEmpty()) {
                etRenamePlaylist?.error = activity.getString(R.string.required)
                etRenamePlaylist?.requestFocus()
                etRenamePlaylist?.requestFocusFromTouch()
            } else {
                // The caller's model is changed in place before the database write, so it already
                // holds the new name when onFinished runs.
                model.categoryName = newName
                StreamDatabaseHelper(activity).updatePlaylistCategory(model)
                callBack.onFinished()
                dialog.dismiss()
            }
        }

        val negativeButton = dialog.findViewById<Button>(R.id.btn_negative)!!
        negativeButton?.text = activity.getString(R.string.cancel)
        negativeButton.setOnClickListener {
            dialog.dismiss()
        }

        applyFocusListener(positiveButton, activity)
        applyFocusListener(negativeButton, activity)

        if (!activity.isFinishing) dialog.show()

    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Contact dialog. Its positive button copies a fixed address as plain text to the clipboard and
 * shows a toast. The icon, title and HTML description are set in code and override the layout.
 */
fun showDonationDialog(activity: Activity) {
    try {
        val dialog = Dialog(activity)
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.donation_thank_you_dialog)

        if (dialog.window != null) {
            val positiveButton = dialog.findViewById<Button>(R.id.btn_positive)!!.apply {
                text = "Copy Email"
                setOnClickListener {
                    // Create an instance of ClipboardManager
                    try {
                        val clipboard: ClipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip: ClipData = ClipData.newPlainText("text", "contact@mail.example")
                        clipboard.setPrimaryClip(clip)
                        ToastUtils.INSTANCE.showWarningToastApp("Email Copied")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // This is outside the inner try, so the dialog closes even if the clipboard
                    // copy fails.
                    dialog.dismiss()
                }
            }

            val negativeButton = dialog.findViewById<Button>(R.id.btn_negative)!!.apply {
                setOnClickListener {
                    dialog.dismiss()
                }
            }

            val ivIcon = dialog.findViewById<ImageView>(R.id.iv_icon)!!
            val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)!!
            tvTitle.text = "Skype"

            val tvDescription = dialog.findViewById<TextView>(R.id.tv_description)!!
            tvDescription.text = AppUtils.fromHtmlText("Please search <b><strong>contact@mail.example</b></strong> email on skype and try to find out the app logo for identity.")

            val drawable = ContextCompat.getDrawable(activity, R.drawable.ic_click_option)
            ivIcon.setImageDrawable(drawable)

            positiveButton.onFocusChangeListener = FocusScaleListener2(positiveButton, 1.06f)
            negativeButton.onFocusChangeListener = FocusScaleListener2(negativeButton, 1.06f)

            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Sort-order picker for a content type. Orders are stored as codes through updateSavedValue(type,
 * code) and read back through SqlQueryBuilder.getSelectedId(type): "0" default, "1" top added, "2"
 * A–Z, "3" Z–A, "4" channel number ascending, "5" channel number descending. On confirm the new
 * code is saved before onFinished, so the caller can reload using it.
 */
fun showSortDialog(context: Context, type: String, callBack: FinishListener) {
    try {
        val dialog = Dialog(context)
            dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.sort_alert_box)
        val window = dialog.window
        dialog.setCanceledOnTouchOutside(false)

        if (window != null) {

            val rgDefault = dialog.findViewById<RadioGroup>(R.id.rg_radiogroup)!!
            val btnYes = dialog.findViewById<Button>(R.id.btn_positive)!!
            val btnNo = dialog.findViewById<Button>(R.id.btn_negative)!!
            val defaultRb = dialog.findViewById<RadioButton>(R.id.rb_Default)!!
            val topAddedRb = dialog.findViewById<RadioButton>(R.id.rb_top_added)!!
            val channelNumAscRb = dialog.findViewById<RadioButton>(R.id.rb_channel_asc)!!
            val channelNumDescRb = dialog.findViewById<RadioButton>(R.id.rb_channel_desc)!!
            val aToZRb = dialog.findViewById<RadioButton>(R.id.rb_atoz)!!
            val zToARb = dialog.findViewById<RadioButton>(R.id.rb_ztoa)!!


            btnYes.onFocusChangeListener = FocusScaleListener2(btnYes, 1.06f)
            btnNo.onFocusChangeListener = FocusScaleListener2(btnNo, 1.06f)

            // Radio buttons scale to 1.09x when focused, while the buttons scale to 1.06x.
            defaultRb.onFocusChangeListener = FocusScaleListener2(defaultRb, 1.09f)
            topAddedRb.onFocusChangeListener = FocusScaleListener2(topAddedRb, 1.09f)
            aToZRb.onFocusChangeListener = FocusScaleListener2(aToZRb, 1.09f)
            zToARb.onFocusChangeListener = FocusScaleListener2(zToARb, 1.09f)
            channelNumAscRb.onFocusChangeListener = FocusScaleListener2(channelNumAscRb, 1.09f)
            channelNumDescRb.onFocusChangeListener = FocusScaleListener2(channelNumDescRb, 1.09f)


            // Channel-number options start hidden; only the "live" branch below makes them
            // visible.
            channelNumAscRb.visibility = View.GONE
            channelNumDescRb.visibility = View.GONE

            // The saved code picks the checked button; an unknown or missing code falls back to
            // Default. For example, type "live" with saved "4" checks channel ascending.
            when (SqlQueryBuilder.INSTANCE.getSelectedId(type)) {
                "1" -> {
                    topAddedRb.isChecked = true
                }

                "2" -> {
                    aToZRb.isChecked = true
                }

                "3" -> {
                    zToARb.isChecked = true
                }

                "4" -> {
                    channelNumAscRb.isChecked = true
                }

                "5" -> {
                    channelNumDescRb.isChecked = true
                }

                else -> {
                    defaultRb.isChecked = true
                }


            }
            // The category types hide "top added". "live" shows it along with both channel
            // options. Every other type keeps the channel options hidden.
            when (type) {
                "live_category" -> {
                    topAddedRb.visibility = View.GONE
                }

                "live" -> {
                    topAddedRb.visibility = View.VISIBLE
                    channelNumAscRb.visibility = View.VISIBLE
                    channelNumDescRb.visibility = View.VISIBLE
                }

                "movie_category" -> {
                    topAddedRb.visibility = View.GONE
                }

                "series_category" -> {
                    topAddedRb.visibility = View.GONE
                }

                else -> {
                    channelNumAscRb.visibility = View.GONE
                    channelNumDescRb.visibility = View.GONE
                }
            }

            // Runs after the type switch, so for this login type "top added" stays hidden even
            // when the type is "live".
            if (UserSession.INSTANCE.loginType == "xtream code m3u") {
                topAddedRb.visibility = View.GONE
            }

            btnNo.setOnClickListener { dialog.dismiss() }
            btnYes.setOnClickListener {


                // Maps the checked button back to its code. Any other id, including -1 when
                // nothing is checked, saves "0".
                when (rgDefault.checkedRadioButtonId) {
                    R.id.rb_atoz -> {
                        updateSavedValue(type, "2")
                    }

                    R.id.rb_channel_asc -> {
                        updateSavedValue(type, "4")
                    }

                    R.id.rb_channel_desc -> {
                        updateSavedValue(type, "5")
                    }

                    R.id.rb_top_added -> {
                        updateSavedValue(type, "1")
                    }

                    R.id.rb_ztoa -> {
                        updateSavedValue(type, "3")
                    }

                    else -> {
                        updateSavedValue(type, "0")
                    }
                }


                callBack.onFinished()

                dialog.dismiss()
            }

            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        }

    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Terms dialog that cannot be cancelled. The only way out is to tick the checkbox and press Agree,
 * which sets UserSession.INSTANCE.showAgreement to true. Pressing Agree without the tick shows an
 * error toast and keeps the dialog open. The negative button is hidden.
 */
fun showTermsDialog(activity: Activity) {
    try {
        val dialog = createDialog(activity, R.layout.terms_condition_privacy_policy)
        dialog.setCancelable(false)

        dialog.findViewById<Button>(R.id.btn_positive)!!.apply {
            text = activity.getString(R.string.agree)
        }
        dialog.findViewById<Button>(R.id.btn_negative)!!.visibility = View.GONE
        val tvTerms = dialog.findViewById<TextView>(R.id.tvTerms)!!
        // The HTML shows the privacy policy and terms names bold, underlined and colored. The
        // whole TextView is a single tap target.
        tvTerms?.text = AppUtils.fromHtmlText(activity.getString(R.string.accept_terms) +
                " <font color='#39FF14'><b><u>" + activity.getString(R.string.privacy_policy) +
                "</u></b></font> and <font color='#39FF14'><b><u>" + activity.getString(R.string.terms_and_conditions) + "</u></b></font>")

        // Any tap on the text opens one fixed policy page through HelpLauncher, whichever name is
        // tapped.
        tvTerms.setOnClickListener {
            HelpLauncher.openUrl("https://docs.example/privacy-policy", activity)
        }

        // This is the same positive button found above; this lookup gives the reference that the
        // focus and click listeners use.
        val btnAgree = dialog.findViewById<Button>(R.id.btn_positive)!!
        btnAgree.onFocusChangeListener = FocusScaleListener2(btnAgree, 1.06f)

        val checkbox = dialog.findViewById<CheckBox>(R.id.checkbox)!!
        btnAgree.setOnClickListener {
            if (checkbox.isChecked) {
                UserSession.INSTANCE.showAgreement = true

                dialog.dismiss()
            } else {
                ToastUtils.INSTANCE.showErrorToastApp(activity.getString(R.string.accept_terms_error))
            }
        }

        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.colorOverlay)))
        if (!activity.isFinishing) {
            dialog.show()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

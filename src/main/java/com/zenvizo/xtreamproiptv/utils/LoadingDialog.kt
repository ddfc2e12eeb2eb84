/*
 * Keeps a single static reference to the progress dialog on screen. showDialog always closes the
 * previous dialog before it builds and shows a new one, and dismissDialog closes the dialog and
 * drops the reference.
 */
package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * The one modal progress dialog of the app, shown while a request runs. Showing it again replaces
 * the previous one; it cannot be cancelled by the user and closes only through dismissDialog.
 * Call both from the main thread.
 */
object LoadingDialog {

    private var dialog: Dialog? = null

    @JvmStatic fun showDialog(context: Context?) {
        dismissDialog()
        // The old dialog is already closed at this point, so a null or finishing context leaves
        // nothing on screen. Showing a dialog on a finishing activity would fail.
        if (context == null || (context is Activity && context.isFinishing)) return
        try {
            val loading = Dialog(context)
            loading.requestWindowFeature(Window.FEATURE_NO_TITLE)
            loading.setContentView(ProgressBar(context))
            loading.setCancelable(false)
            loading.setCanceledOnTouchOutside(false)
            loading.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            loading.show()
            dialog = loading
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic fun dismissDialog() {
        try {
            val shown = dialog
            if (shown != null && shown.isShowing) shown.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The reference is cleared even when dismiss throws, so the object never keeps a dead
        // activity's dialog.
        dialog = null
    }
}

/*
 * Opens the fixed help page, or a given address, in a browser. Activities go through BrowserUtils,
 * and other contexts start a view intent themselves.
 */
package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the help page in the browser. Web pages and other apps are opened by BrowserUtils.
 */
object HelpLauncher {

    private const val HELP_URL = "https://docs.example/help"

    @JvmStatic fun open(activity: Activity) {
        BrowserUtils.openUrl(HELP_URL, activity)
    }

    /**
     * For a context that is not an activity the page is opened in a new task.
     */
    @JvmStatic fun launch(context: Context) {
        if (context is Activity) {
            open(context)
            return
        }
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(HELP_URL))
            // A context that is not an activity can only start an activity in a new task. If no
            // app can open the page, the error is printed and nothing opens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic fun openUrl(url: String, activity: Activity) {
        BrowserUtils.openUrl(url, activity)
    }
}

/*
 * Turns user actions into outgoing intents and starts them from the given Activity. Every launch
 * goes through start(). For the web pages and store links, openUri wraps the URI in an ACTION_VIEW
 * intent. The mail and share actions put the app name from resources in the subject. shareApp also
 * wraps its send intent in a chooser titled with that name.
 */
package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.velbevel.naturalplus.R

/**
 * Opens the app's web pages, mail contact, share sheet and other apps with ACTION_VIEW /
 * ACTION_SENDTO / ACTION_SEND intents. The addresses are the placeholders used elsewhere in the
 * app (docs.example, contact@mail.example). A device without a matching app gets an error toast.
 */
object BrowserUtils {

    private const val WEBSITE_URL = "https://docs.example/"
    private const val SOCIAL_URL = "https://docs.example/social"
    private const val SUPPORT_URL = "https://docs.example/support"
    private const val CONTACT_MAIL = "contact@mail.example"

    @JvmStatic fun openWebsite(activity: Activity) {
        openUri(activity, Uri.parse(WEBSITE_URL))
    }

    @JvmStatic fun openContact(activity: Activity) {
        // ACTION_SENDTO with a mailto URI limits the handlers to mail apps, unlike ACTION_SEND,
        // which any sharing app can take.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$CONTACT_MAIL"))
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
        start(activity, intent)
    }

    @JvmStatic fun openSocial(activity: Activity) {
        openUri(activity, Uri.parse(SOCIAL_URL))
    }

    @JvmStatic fun openSupport(activity: Activity) {
        openUri(activity, Uri.parse(SUPPORT_URL))
    }

    /**
     * The TV build of the app is the same package, so this opens its Play Store page.
     */
    @JvmStatic fun openAppTv(activity: Activity) {
        AppUtils.openPlayStore(activity)
    }

    @JvmStatic fun shareApp(activity: Activity) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
        intent.putExtra(Intent.EXTRA_TEXT, AppUtils.getPlayStoreUrl())
        // The chooser makes the system show the app picker every time, even when the user has set
        // a default app for sharing text.
        start(activity, Intent.createChooser(intent, activity.getString(R.string.app_name)))
    }

    /**
     * Launches the installed app of that package, or opens its Play Store page when it is not
     * installed.
     */
    @JvmStatic fun openApp(activity: Activity, packageName: String) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; both cases fall through to the store page.
        val launchIntent = activity.packageManager.getLaunchIntentForPackage(packageName)
        if (launchIntent != null) {
            start(activity, launchIntent)
        } else {
            openUri(activity, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
        }
    }

    @JvmStatic fun openUrl(url: String, activity: Activity) {
        openUri(activity, Uri.parse(url))
    }

    private fun openUri(activity: Activity, uri: Uri) {
        start(activity, Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * Catching Exception covers ActivityNotFoundException when no installed app can handle the
     * intent, so the user sees a toast instead of a crash.
     */
    private fun start(activity: Activity, intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.INSTANCE.showErrorToastApp(activity.getString(R.string.device_not_supported))
        }
    }
}

/*
 * Switches the process default locale and this activity's resources to the saved language code;
 * with no saved code the device language stays. Views inflated before this call keep their earlier
 * text.
 */
package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import android.content.res.Configuration
import com.zenvizo.xtreamproiptv.database.UserSession
import java.util.Locale

/**
 * Applies the stored app language (UserSession "language") to the activity's resources and makes
 * it the default locale of the process.
 */
fun applyAppLocale(activity: Activity) {
    val language = UserSession.INSTANCE.language
    if (language.isNullOrEmpty()) return
    val locale = Locale(language)
    Locale.setDefault(locale)
    val resources = activity.resources
    val config = Configuration(resources.configuration)
    config.setLocale(locale)
    @Suppress("DEPRECATION")
    resources.updateConfiguration(config, resources.displayMetrics)
}

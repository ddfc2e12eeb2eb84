/*
 * Asks the licence server for this app's user record and turns its status into the session's
 * active flag. Both public entry points build their call through request(), then hand the result
 * to applyUser(). request() blocks on execute(), so it has to run off the main thread. The lookup
 * key is the app's own package name.
 */
package com.zenvizo.xtreamproiptv.usersync

import com.zenvizo.xtreamproiptv.activities.AppActivity
import com.zenvizo.xtreamproiptv.database.UserSession
import com.zenvizo.xtreamproiptv.firebase.models.User
import com.zenvizo.xtreamproiptv.utils.AppSettings
import com.zenvizo.xtreamproiptv.utils.RetrofitClient
import retrofit2.Call

/**
 * Licence / remote-config sync, run by UploadWorker on a worker thread. The licence server's base
 * URL is the setting AppSettings.licenceServerUrl. Only an accepted answer (HTTP 2xx with a
 * "status" field) is written, and only to UserSession.isActive; a refused or failed request, or
 * an answer without a status, writes nothing.
 */
fun fetchUserStatus() {
    applyUser(request { it.getUser(appKey()) })
}

/**
 * The same as fetchUserStatus, from the clients document.
 */
fun fetchUser() {
    applyUser(request { it.getClient(appKey()) })
}

private fun appKey(): String = AppActivity.companion.context.packageName

private fun request(call: (com.zenvizo.xtreamproiptv.utils.ApiService) -> Call<User>?): User? {
    return try {
        val api = RetrofitClient.INSTANCE.createApiService(AppSettings.INSTANCE.licenceServerUrl) ?: return null
        val response = call(api)?.execute() ?: return null
        if (response.isSuccessful) response.body() else null
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

private fun applyUser(user: User?) {
    val status = user?.fields?.status?.stringValue ?: return
    // The comparison ignores case, so "ACTIVE" or "Active" set the flag to true, and any other
    // status text sets it to false.
    UserSession.INSTANCE.isActive = status.equals("active", ignoreCase = true)
}

/*
 * Reports whether the device has a network connection, reading the ConnectivityManager through the
 * context held by AppActivity.companion. On Android M and above it passes the active network's
 * capabilities to checkNwCap; below M it uses the deprecated NetworkInfo.isConnected.
 */
package com.zenvizo.xtreamproiptv.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi
import com.zenvizo.xtreamproiptv.activities.AppActivity

class NetworkUtils {
    companion object {
        fun isNetworkAvailable(): Boolean {
            val connectivityManager =
                AppActivity.companion.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val nw: Network? = connectivityManager.activeNetwork
                // No active network, or no capabilities for it, returns false before checkNwCap
                // runs.
                val actNw = connectivityManager.getNetworkCapabilities(nw) ?: return false
                return checkNwCap(actNw)
            } else {
                @Suppress("DEPRECATION") val nwInfo = connectivityManager.activeNetworkInfo
                @Suppress("DEPRECATION")
                return nwInfo != null && nwInfo.isConnected
            }
        }

        @RequiresApi(Build.VERSION_CODES.M)
        private fun checkNwCap(actNw: NetworkCapabilities?): Boolean {
            // Any one listed capability or transport is enough for true, so a network with the
            // internet capability passes even when it is not yet validated.
            return when {
                actNw == null -> false
                actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> true
                actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) -> true
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) -> true
                else -> false
            }
        }
    }
}

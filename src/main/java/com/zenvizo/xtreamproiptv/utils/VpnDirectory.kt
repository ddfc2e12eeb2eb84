package com.zenvizo.xtreamproiptv.utils

import android.os.Environment
import java.io.File

/**
 * External-storage folder of the VPN files; VpnLoginActivity lists the .ovpn certificates in its
 * "vpncertificate" subfolder.
 */
fun getVpnDirectory(): String =
    File(Environment.getExternalStorageDirectory(), "VPN").absolutePath

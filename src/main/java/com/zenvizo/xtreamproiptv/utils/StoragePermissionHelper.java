/*
 * Checks, and if needed requests, storage access for a fixed set of activities. It returns true
 * only when the context is one of those activities and, from API 23 on, write storage is already
 * granted. When write access is missing it requests write storage, read storage and camera and
 * returns false.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.zenvizo.xtreamproiptv.activities.BackUpActivity;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.StreamWithCatActivity;
import com.zenvizo.xtreamproiptv.player.StreamLivePlayerActivity;
import com.zenvizo.xtreamproiptv.player.myplayer.activities.IJKLivePlayerActivity;
import com.zenvizo.xtreamproiptv.vpn.activties.ConnectVpnActivity;
import com.zenvizo.xtreamproiptv.vpn.activties.ImportVpnActivity;
import com.zenvizo.xtreamproiptv.vpn.activties.VPNConnectActivity;

import org.jetbrains.annotations.NotNull;

public final class StoragePermissionHelper {
    public static final boolean checkStoragePermissions(@NotNull Context context) {
        try {
            Activity activity = null;
            // Any other context, including an Activity that is not listed, leaves this null, so
            // the method returns false without making a request.
            if (((context instanceof DashboardActivity) || (context instanceof StreamWithCatActivity) || (context instanceof StreamLivePlayerActivity) || (context instanceof IJKLivePlayerActivity) || (context instanceof ImportVpnActivity) || (context instanceof BackUpActivity) || (context instanceof VPNConnectActivity) || (context instanceof ConnectVpnActivity)) != false) {
                activity = (Activity) context;
            }
            if (activity == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                // Zero is PackageManager.PERMISSION_GRANTED. Only write access is tested, and read
                // and camera are requested along with it.
                if (context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                    // Request code 200 identifies this request in the activity's permission result
                    // callback. The false return tells the caller that access is not yet
                    // available.
                    activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"}, 200);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

/*
 * Creates the notification channel at most once per process. A static flag, checked and set under
 * the class lock, makes repeated init calls from any thread do nothing after the first.
 */
package xyz.velbevel.openvpn;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * One-time set-up before the first import: the notification channel the VPN service posts its
 * status in (Android 8+).
 */
public final class VpnInitializer {
    public static final String CHANNEL_ID = "openvpn_bg";
    /**
     * Set even when the SDK is below O or no NotificationManager is returned, so init never tries
     * again in those cases.
     */
    private static boolean initialized;

    private VpnInitializer() {
    }

    public static synchronized void init(Context context) {
        if (initialized) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // The channel is created at the lowest importance, so its notifications make no
                // sound.
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "VPN", NotificationManager.IMPORTANCE_MIN));
            }
        }
        initialized = true;
    }
}

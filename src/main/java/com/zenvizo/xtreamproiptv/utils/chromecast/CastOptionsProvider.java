/*
 * Supplies the Cast framework's configuration when it calls getCastOptions. The media notification
 * and the expanded controller both open ExpandedControlsActivity, and no additional session
 * providers are offered.
 */
package com.zenvizo.xtreamproiptv.utils.chromecast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

public final class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        // Tapping the Cast media notification launches ExpandedControlsActivity, which is named by
        // its class name.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        // The receiver application id is a fixed string, and the media options built above are
        // attached to it.
        return new CastOptions.Builder().setReceiverApplicationId("CC1AD845")
                .setCastMediaOptions(mediaOptions)
                .build();


    }

    @Override public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}

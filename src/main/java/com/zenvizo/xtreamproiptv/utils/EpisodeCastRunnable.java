/*
 * Runs on the handler's main-looper thread and hands the prepared MediaInfo, along with the
 * castSession and context kept on the EpisodeCastCallback, to CastManager.castMedia.
 */
package com.zenvizo.xtreamproiptv.utils;

import com.google.android.gms.cast.MediaInfo;
import com.zenvizo.xtreamproiptv.utils.chromecast.CastManager;

final class EpisodeCastRunnable implements Runnable {

    final MediaInfo mediaInfo;

    final EpisodeCastCallback callback;

    EpisodeCastRunnable(EpisodeCastCallback episodeCastCallback, MediaInfo mediaInfo) {
        this.callback = episodeCastCallback;
        this.mediaInfo = mediaInfo;
    }

    @Override
    public final void run() {
        CastManager castManager = CastManager.INSTANCE;
        MediaInfo mediaInfo2 = this.mediaInfo;
        EpisodeCastCallback streamCastCallback = this.callback;
        castManager.castMedia(mediaInfo2, streamCastCallback.castSession, streamCastCallback.context);
    }
}

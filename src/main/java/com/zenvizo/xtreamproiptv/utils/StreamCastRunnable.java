/*
 * Posted by StreamCastCallback to the handler it was given, which playStreamOnCast creates on the
 * main looper. run hands the prepared MediaInfo, with the callback's castSession and context, to
 * CastManager.castMedia after the URL is resolved.
 */
package com.zenvizo.xtreamproiptv.utils;

import com.google.android.gms.cast.MediaInfo;
import com.zenvizo.xtreamproiptv.utils.chromecast.CastManager;

/**
 * Runnable that starts casting the resolved stream URL to the Chromecast.
 */
final class StreamCastRunnable implements Runnable {

    final MediaInfo mediaInfo;

    final StreamCastCallback callback;

    StreamCastRunnable(StreamCastCallback streamCastCallback, MediaInfo mediaInfo) {
        this.callback = streamCastCallback;
        this.mediaInfo = mediaInfo;
    }

    @Override
    public final void run() {
        CastManager castManager = CastManager.INSTANCE;
        MediaInfo mediaInfo2 = this.mediaInfo;
        StreamCastCallback streamCastCallback = this.callback;

        castManager.castMedia(mediaInfo2, streamCastCallback.castSession, streamCastCallback.context);

    }
}

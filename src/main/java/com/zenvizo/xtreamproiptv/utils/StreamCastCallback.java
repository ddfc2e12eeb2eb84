package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastSession;
import com.zenvizo.xtreamproiptv.callbacks.TextListener;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;

/**
 * Callback invoked when a non-live stream URL is resolved, building the cast media and handing it to CastManager.
 */
public final class StreamCastCallback implements TextListener {

    /**
     * Fallback URL used when the resolved URL is empty or does not start with http.
     */
    final String url;

    final MediaMetadata metadata;

    final Handler handler;

    final CastSession castSession;

    final StreamDataModel model;

    final Context context;

    StreamCastCallback(String url, MediaMetadata metadata, Handler mainHandler, CastSession castSession, StreamDataModel model, Context context) {
        this.url = url;
        this.metadata = metadata;
        this.handler = mainHandler;
        this.castSession = castSession;
        this.model = model;
        this.context = context;
    }

    @Override
    public void onTextReceived(@NotNull String text) {
        // this.url is the unresolved stream URL, kept here to be used as the fallback.
        String url = this.url;
        // The dialog opened before resolveUrl is dismissed before any validation, so it closes on
        // every result.
        LoadingDialog.dismissDialog();
        boolean urlIsEmpty = text.length() == 0;
        // Empty text, or text that does not start with "http" (case-sensitive, so "https" also
        // passes), is replaced by the original URL; for example "error" becomes this.url.
        if (!(!urlIsEmpty) || !StringsKt.startsWith(text, "http", false)) {
            text = url;
        }
        MediaInfo mediaInfo = new MediaInfo.Builder(text).setStreamType(1).setContentType("video/mp4").setMetadata(metadata).build();
        // onTextReceived may be called off the main thread, so the cast itself is posted to the
        // main-looper handler.
        handler.post(new StreamCastRunnable(this, mediaInfo));
    }
}

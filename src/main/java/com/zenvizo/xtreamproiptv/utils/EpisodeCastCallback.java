/*
 * Receives the text from CastManager.resolveUrl for a series episode and closes the loading dialog
 * that playEpisodeOnCast opened. It then builds a MediaInfo from the resolved URL, or from the
 * original URL when the text is empty. The cast is posted to the main-looper handler as an
 * EpisodeCastRunnable, which reads castSession and context back from this object.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastSession;
import com.zenvizo.xtreamproiptv.callbacks.TextListener;
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;

import org.jetbrains.annotations.NotNull;

/**
 * Callback invoked when a series episode stream URL is resolved, building the cast media and handing it to CastManager.
 */
public final class EpisodeCastCallback implements TextListener {

    /**
     * Fallback URL when no resolved URL is returned.
     */
    final String url;

    final MediaMetadata metadata;

    final Handler handler;

    final CastSession castSession;

    final EpisodeSeasonModel model;

    final String imageUrl;

    final Context context;

    EpisodeCastCallback(String url, MediaMetadata metadata, Handler handler, CastSession castSession, EpisodeSeasonModel model, String imageUrl, Context context) {
        this.url = url;
        this.metadata = metadata;
        this.handler = handler;
        this.castSession = castSession;
        this.model = model;
        this.imageUrl = imageUrl;
        this.context = context;
    }

    @Override
    public void onTextReceived(@NotNull String text) {
        String fallbackUrl = this.url;
        LoadingDialog.dismissDialog();
        // Only empty text falls back; any non-empty text is used as the content URL unchanged,
        // with no "http" check.
        MediaInfo mediaInfo = new MediaInfo.Builder(text.length() == 0 ? fallbackUrl : text).setStreamType(1).setContentType("video/mp4").setMetadata(metadata).build();
        handler.post(new EpisodeCastRunnable(this, mediaInfo));
    }
}

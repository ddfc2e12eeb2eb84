/*
 * Sends media to the cast receiver through the session's RemoteMediaClient. castMedia takes a
 * prepared MediaInfo and castLive builds one for a live stream. Both end in load, which starts
 * playback and opens the expanded controls on the first status. resolveUrl works on its own,
 * turning a stream URL into the address it finally redirects to.
 */
package com.zenvizo.xtreamproiptv.utils.chromecast;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.zenvizo.xtreamproiptv.callbacks.TextListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads media on the connected cast device and opens the expanded controls once the receiver
 * reports a status. Also resolves a stream URL's redirects, since the receiver is given the final
 * address.
 */
public final class CastManager {
    @NotNull
    public static final CastManager INSTANCE = new CastManager();

    private CastManager() {
    }

    /**
     * Follows the URL's redirects on a background thread and passes the final address to the
     * listener, or "" when the server can't be reached. The listener may be called off the main
     * thread.
     */
    public void resolveUrl(@Nullable final String url, @NotNull final TextListener listener) {
        // Each call starts a new thread rather than using a pool. The listener is called exactly
        // once, with "" after any error, including a null or malformed URL.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // HttpURLConnection follows redirects only within one protocol, so a hop from
                    // http to https ends the chain at the redirecting address.
                    connection.setInstanceFollowRedirects(true);
                    // Each timeout is 15 s, so a slow server can hold the thread for about 30 s.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    // Sending the request is what makes getURL report the address after redirects.
                    // Any status counts, so a 404 still yields its URL.
                    connection.getResponseCode();
                    result = connection.getURL().toString();
                } catch (Exception e) {
                    Log.e("CastManager", "resolveUrl: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                listener.onTextReceived(result);
            }
        }).start();
    }

    /**
     * Loads the media on the session's receiver and plays it; nothing happens without a
     * connected session.
     */
    public void castMedia(@NotNull MediaInfo mediaInfo, @Nullable CastSession castSession, @NotNull Context context) {
        if (castSession == null || !castSession.isConnected()) {
            return;
        }
        load(castSession.getRemoteMediaClient(), mediaInfo, context);
    }

    /**
     * Casts a live channel: an HLS address (.m3u8) is sent as HLS, anything else as MPEG-TS.
     */
    public void castLive(@Nullable RemoteMediaClient remoteMediaClient, @NotNull String url,
            @NotNull MediaMetadata metadata, @NotNull Context context) {
        // The check ignores case and matches anywhere in the URL. For example, "/42.M3U8?token=x"
        // is sent as HLS and "/42.ts" as MPEG-TS.
        String contentType = url.toLowerCase().contains(".m3u8") ? "application/x-mpegurl" : "video/mp2t";
        MediaInfo mediaInfo = new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType(contentType)
                .setMetadata(metadata)
                .build();
        load(remoteMediaClient, mediaInfo, context);
    }

    private void load(@Nullable final RemoteMediaClient remoteMediaClient, @NotNull MediaInfo mediaInfo,
            @NotNull final Context context) {
        if (remoteMediaClient == null) {
            return;
        }
        // The expanded controls open once, on the first status the receiver sends for this load.
        remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                remoteMediaClient.unregisterCallback(this);
                Intent intent = new Intent(context, ExpandedControlsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        remoteMediaClient.load(new MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setAutoplay(true)
                .build());
    }
}

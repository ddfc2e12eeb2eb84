/*
 * Hands out ExoPlayer data source factories built on the application context, with one instance
 * per process. Each build call makes a new http factory that reads the user agent at that moment,
 * so a changed setting reaches the next player that is built. getInstance uses double-checked
 * locking on a volatile field, so concurrent first calls still create only one instance.
 */
package com.zenvizo.xtreamproiptv.player

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.zenvizo.xtreamproiptv.database.UserSession

/**
 * Builds the data source factories the ExoPlayer screens share (the ExoPlayer demo's
 * application pattern, kept as a plain singleton; the Application is AppActivity).
 */
class PlayerApp private constructor(context: Context) {

    /**
     * The application context is held instead of the caller's, so the singleton keeps no screen
     * alive. The caller's own context is the fallback when it has none.
     */
    private val appContext: Context = context.applicationContext ?: context
    private val downloadTracker = DownloadTracker()

    /** Plain and http sources; http requests carry the user agent set in the settings screen. */
    fun buildDataSourceFactory(): DataSource.Factory {
        // DefaultDataSourceFactory serves local uris (file, asset, content) itself and passes
        // http(s) requests to the http factory given here.
        return DefaultDataSourceFactory(appContext, buildHttpDataSourceFactory())
    }

    fun buildHttpDataSourceFactory(): HttpDataSource.Factory {
        // A new factory on every call, so the user agent is read when the player is built.
        // Redirects between http and https are allowed, which DefaultHttpDataSource refuses by
        // default.
        return DefaultHttpDataSource.Factory()
            .setUserAgent(UserSession.INSTANCE.getUserAgent())
            .setAllowCrossProtocolRedirects(true)
    }

    /** The DRM licence requests use the same http factory. */
    fun buildDrmDataSourceFactory(): HttpDataSource.Factory = buildHttpDataSourceFactory()

    /**
     * The same tracker every time; it holds no state.
     */
    fun getDownloadTracker(): DownloadTracker = downloadTracker

    /** The app downloads nothing for offline play, so no stream is ever held offline. */
    class DownloadTracker {
        /**
         * An empty list tells the player to load every stream over the network.
         */
        fun getOfflineStreamKeys(uri: Uri): List<StreamKey> = emptyList()
    }

    companion object {
        @Volatile
        private var instance: PlayerApp? = null

        @JvmStatic
        fun getInstance(context: Context): PlayerApp {
            // The first check skips the lock once an instance exists. The second check, inside the
            // lock, stops two threads that both saw null from building two instances.
            return instance ?: synchronized(this) {
                instance ?: PlayerApp(context).also { instance = it }
            }
        }
    }
}

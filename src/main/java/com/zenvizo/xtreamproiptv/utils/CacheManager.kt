/*
 * Holds process-wide in-memory lists as lazily created singletons, one for each kind of content.
 * The four list caches share ListCache, which only stores and drops a reference. ContentCache does
 * the same for episodes with its own fields. Nothing here copies, expires or locks. A cached list
 * is the caller's own list object, and it stays until clearCache() or the process ends.
 */
package com.zenvizo.xtreamproiptv.utils

import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel

/**
 * In-memory caches that live as long as the process: the category lists of each content type
 * (with their stream counts), the home-screen backdrops and the episodes of the last series
 * opened. Each cache is created on first use; clearCache() empties it so the next read goes back to
 * the database or the server.
 */
object CacheManager {

    /** One cached list: read back until clearCache() empties it. */
    open class ListCache<T> {
        /**
         * Null both before the first cacheData and after clearCache, so readers treat null as a
         * miss; a cached empty list still counts as a hit.
         */
        var cachedData: ArrayList<T>? = null

        fun cacheData(list: ArrayList<T>?) {
            cachedData = list
        }

        fun clearCache() {
            cachedData = null
        }
    }

    /** Category lists of the live content type. */
    class LiveCache private constructor() : ListCache<CategoryModel>() {
        companion object {
            @JvmStatic
            val instance: LiveCache by lazy { LiveCache() }
        }
    }

    /** Category lists of the movie content type. */
    class MovieCache private constructor() : ListCache<CategoryModel>() {
        companion object {
            @JvmStatic
            val instance: MovieCache by lazy { MovieCache() }
        }
    }

    /** Category lists of the series content type. */
    class SeriesCache private constructor() : ListCache<CategoryModel>() {
        companion object {
            @JvmStatic
            val instance: SeriesCache by lazy { SeriesCache() }
        }
    }

    /** The backdrop streams shown in the home-screen pager. */
    class BackdropCache private constructor() : ListCache<StreamDataModel>() {
        companion object {
            @JvmStatic
            val instance: BackdropCache by lazy { BackdropCache() }
        }
    }

    /** The episodes of the series fetched last (get_series_info). */
    class ContentCache private constructor() {
        var episodes: ArrayList<EpisodeSeasonModel>? = null

        /**
         * Replaces the previous series' episodes, so only the list saved most recently is kept.
         */
        fun saveEpisodes(list: ArrayList<EpisodeSeasonModel>?) {
            episodes = list
        }

        fun clearCache() {
            episodes = null
        }

        companion object {
            @JvmStatic
            val instance: ContentCache by lazy { ContentCache() }
        }
    }
}

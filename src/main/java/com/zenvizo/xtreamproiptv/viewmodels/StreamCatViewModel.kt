/*
 * Loads category lists, stream lists, backdrops and home-screen rows from a StreamRepository
 * inside AppCoroutineScope.io blocks and hands them to the UI through LiveData. Every loader ends
 * with postValue, so observers get results asynchronously, and if two posts land before delivery
 * only the later one is seen. Category lists mix the repository's categories with
 * pseudo-categories under sentinel ids: "-1" all, "-2" uncategorized, "-3" favourites and "-4"
 * recent watch. getStreamData later turns those ids back into the matching repository query.
 * getCategory, getLiveChannelCategory and getParentalControlCategory all post to one holder, so
 * categoryData shows whichever of them posted last.
 */
package com.zenvizo.xtreamproiptv.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenvizo.xtreamproiptv.database.UserSession
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.repository.StreamRepository
import com.zenvizo.xtreamproiptv.utils.AppCoroutineScope
import com.zenvizo.xtreamproiptv.utils.CacheManager

/**
 * The repository passed in here is the one every loader below queries.
 */
class StreamCatViewModel(repository: StreamRepository) : ViewModel() {

    /**
     * Readable from outside but only assignable inside this class, and nothing here reassigns it
     * after construction.
     */
    var repository: StreamRepository = repository
        private set

    /**
     * Shared by the three category loaders and postCategories; callers read it only through
     * categoryData.
     */
    private val categories = MutableLiveData<ArrayList<CategoryModel>?>()
    private val streamData = MutableLiveData<ArrayList<StreamDataModel>?>()
    /**
     * These holders are public and mutable, so callers can post to them as well as observe them;
     * here each one is filled only by its own loader.
     */
    val recentlyAddedMovies = MutableLiveData<java.util.ArrayList<StreamDataModel>>()
    val recentlyAddedSeriesList = MutableLiveData<java.util.ArrayList<StreamDataModel>>()
    val recentWatchMovies = MutableLiveData<java.util.ArrayList<StreamDataModel>>()
    val recentWatchSeriesList = MutableLiveData<java.util.ArrayList<StreamDataModel>>()
    private val episodeSeasons = MutableLiveData<java.util.ArrayList<EpisodeSeasonModel>>()
    val backdrops = MutableLiveData<java.util.ArrayList<StreamDataModel>?>()
    val playlistCategories = MutableLiveData<ArrayList<CategoryModel>>()

    val categoryData: LiveData<ArrayList<CategoryModel>?>
        get() = categories

    val streamDataList: LiveData<ArrayList<StreamDataModel>?>
        get() = streamData


    /**
     * A null value means there are no categories to show, as opposed to an empty list.
     */
    private fun postCategories(it: ArrayList<CategoryModel>?) {
        categories.postValue(it)
    }

    /**
     * Uses the backdrop cache when it holds items, and otherwise fetches backdrop streams and
     * caches them.
     */
    fun getBackDrop() {
        AppCoroutineScope.io {
            var list = CacheManager.BackdropCache.instance.cachedData

            if (list == null || list.isEmpty()) {
                list = repository.getStreams("0", "backdrop", "all")
                // An empty or null result is not cached, so the next call asks the repository
                // again.
                if (!list.isNullOrEmpty())
                {
                    CacheManager.BackdropCache.instance.cacheData(list)
                }
            }
            // Posted even when null or empty, so observers always get an answer.
            backdrops.postValue(list)
        }
    }


    /**
     * Builds the category list for one content type, where sortOrder holds a stream count and not
     * a position. Pseudo-categories are added according to the UserSession hide flags, and the
     * result is cached for series, live and movie.
     */
    fun getCategory(
        type: String,
        unCategoryText: String,
        recentWatchText: String,
        favouriteText: String,
        allText: String
    ) {

        try {
            var arrayList = ArrayList<CategoryModel>()
            // Only series, live and movie have a cache; any other type gives null here and is
            // rebuilt on every call.
            var categoryCache = when(type){
                "series"->CacheManager.SeriesCache.instance.cachedData
                "live"->CacheManager.LiveCache.instance.cachedData
                "movie"->CacheManager.MovieCache.instance.cachedData
                else->null
            }
            if (categoryCache.isNullOrEmpty())
            {


                AppCoroutineScope.io {

                    val cats = repository.getCategories(type, type)

                    for (cat in cats) {
                        // Categories with no streams are dropped, for example counts A=12, B=0,
                        // C=5 keep A and C with sortOrder 12 and 5.
                        val streamDataCount = repository.getStreamCount(cat.categoryId, type, type)
                        if (streamDataCount > 0) {
                            cat.sortOrder = streamDataCount
                            arrayList.add(cat)
                        }
                    }


                    // For a type not listed here, all three hide flags are true, so no
                    // uncategorized, recent or favourite entry is added; "playlist" hides none.
                    val hideUnCategory = when (type) {
                        "series" -> UserSession.INSTANCE.hideUnCategorySeriesEnable
                        "live" -> UserSession.INSTANCE.hideUnCategoryLiveEnable
                        "movie" -> UserSession.INSTANCE.hideUnCategoryMovieEnable
                        "playlist" -> false
                        else -> true
                    }
                    val hideRecentWatch = when (type) {
                        "series" -> UserSession.INSTANCE.hideRecentWatchSeries
                        "live" -> UserSession.INSTANCE.hideRecentWatchLive
                        "movie" -> UserSession.INSTANCE.hideRecentWatchMovie
                        "playlist" -> false
                        else -> true
                    }

                    val hideFav = when (type) {
                        "series" -> UserSession.INSTANCE.hideFavSeries
                        "live" -> UserSession.INSTANCE.hideFavLive
                        "movie" -> UserSession.INSTANCE.hideFavMovie
                        "playlist" -> false
                        else -> true
                    }

                    if (hideUnCategory.not()) {
                        val unCategoryData =
                            repository.getStreamCount("-2", type, type)
                        if (unCategoryData > 0) {
                            val unCategory = CategoryModel()
                            unCategory.categoryName = unCategoryText
                            unCategory.sortOrder = unCategoryData
                            unCategory.categoryId = "-2"
                            arrayList.add(unCategory)
                        }
                    }

                    // The result depends only on the real and uncategorized entries. If both are
                    // empty, null is posted even when favourites or recent watches exist.
                    if (arrayList.isNotEmpty()) {
                        if (type == "series" || type == "live_category" || type == "live" || type == "movie") {
                            if (hideFav.not()) {
                                val favCount =
                                    repository.getStreamCount("-3", "favourite", type)
                                if (favCount > 0) {
                                    val favModel = CategoryModel()
                                    favModel.categoryName = favouriteText
                                    favModel.sortOrder = favCount
                                    favModel.categoryId = "-3"
                                    // Each pseudo-entry is inserted at index 0 in turn, so the
                                    // final order is All, Recent Watch, Favourites, the real
                                    // categories, then Uncategorized.
                                    arrayList.add(0, favModel)
                                }
                            }
                        }
                        if (type == "live" || type == "movie" || type == "series") {
                            if (hideRecentWatch.not()) {
                                // The recent watch count comes from RecentWatchDatabase rather
                                // than the repository.
                                val recentWatchCount =
                                    RecentWatchDatabase.getInstance().countRecentByType(
                                        type
                                    )
                                if (recentWatchCount > 0) {
                                    val recentWatchModel = CategoryModel()
                                    recentWatchModel.categoryName = recentWatchText
                                    recentWatchModel.sortOrder = recentWatchCount
                                    recentWatchModel.categoryId = "-4"
                                    arrayList.add(0, recentWatchModel)
                                }
                            }
                        }
                        // For series, live and movie, the All entry's sortOrder is the total
                        // stream count reported for id "-1".
                        val allModel = CategoryModel()
                        allModel.categoryName = allText
                        allModel.categoryId = "-1"
                        // the list is cached before the "All" entry is added
                        when (type) {
                            "series" -> {
                                CacheManager.SeriesCache.instance
                                    .cacheData(arrayList)
                                if (UserSession.INSTANCE.hideAllSeriesCat.not()) {
                                    var count = repository.getStreamCount(
                                        "-1",
                                        type,
                                        type
                                    )
                                    allModel.sortOrder = count
                                    arrayList.add(0, allModel)
                                }
                            }

                            "live" -> {
                                CacheManager.LiveCache.instance
                                    .cacheData(arrayList)
                                if (UserSession.INSTANCE.hideAllLiveCat.not()) {
                                    val count = repository.getStreamCount(
                                        "-1",
                                        type,
                                        type
                                    )
                                    allModel.sortOrder = count
                                    arrayList.add(0, allModel)
                                }
                            }

                            "movie" -> {

                                CacheManager.MovieCache.instance
                                    .cacheData(arrayList)
                                if (UserSession.INSTANCE.hideAllMovieCat.not()) {
                                    val count = repository.getStreamCount(
                                        "-1",
                                        type,
                                        type
                                    )
                                    allModel.sortOrder = count
                                    arrayList.add(0, allModel)
                                }
                            }
                            "playlist_category", "playlist" -> {

                            }
                            else -> {
                                // Other types get an All entry without a count, so its sortOrder
                                // keeps the CategoryModel default.
                                arrayList.add(0, allModel)
                            }
                        }
                        postCategories(arrayList)
                    } else {
                        postCategories(null)
                    }
                }
            }
            else
            {
                // On a cache hit the cached list is posted as it is, without rechecking stream
                // counts or hide settings.
                postCategories(categoryCache)
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            postCategories(null)
        }
    }

    /**
     * Builds the live category list with yes/no stream checks instead of counts, so sortOrder is
     * not set. Favourites go first, then the repository categories unfiltered, then Uncategorized,
     * with no All or Recent Watch entry.
     */
    fun getLiveChannelCategory(unCategoryText: String, favouriteText: String) {
        try {
            AppCoroutineScope.io {
                var categoryList = repository.getCategories("live", "live")

                var hideUncat = UserSession.INSTANCE.hideUnCategoryLiveEnable
                if (!hideUncat) {
                    var unCategoryData = repository.hasStreams("-2", "live", "live")
                    if (unCategoryData) {
                        var unCategory = CategoryModel()
                        unCategory.categoryName = unCategoryText
                        unCategory.categoryId = "-2"
                        categoryList.add(unCategory)
                    }
                }

                var hideFav = UserSession.INSTANCE.hideFavLive
                if (!hideFav) {
                    var favCategoryData =
                        repository.hasStreams("-3", "favourite", "live")
                    if (favCategoryData) {
                        var favCategory = CategoryModel()
                        favCategory.categoryName = favouriteText
                        favCategory.categoryId = "-3"
                        categoryList.add(0, favCategory)
                    }
                }

                postCategories(categoryList)
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            postCategories(null)
        }
    }

    /**
     * Lists categories for the parental control screen and marks the ones already locked. A fixed
     * "UnCategories" entry is added when id "-2" has streams.
     */
    fun getParentalControlCategory(type: String, categoryType: String?, getHidden: Boolean) {

        AppCoroutineScope.io {
            var arrayList = ArrayList<CategoryModel>()
            val cats = repository.getParentalControlCategories(type, categoryType, getHidden)

            // Every category the repository returns is added to the list.
            for (cat in cats) {
                repository.hasStreams(cat.categoryId, type, type)
                arrayList.add(cat)
            }

            val unCategoryData = repository.hasStreams("-2", type, type)
            if (unCategoryData) {
                val unCategory = CategoryModel()
                unCategory.categoryName = "UnCategories"
                unCategory.categoryId = "-2"
                // saved with the lock and read back by it under this type
                unCategory.categoryType = type
                arrayList.add(unCategory)
            }
            if (arrayList.isNotEmpty()) {
                // flag the categories that are already locked
                val parentalCategories = repository.getLockedCategories(type, false)
                if (!parentalCategories.isNullOrEmpty())
                    // Matches locked categories to the list by categoryId, scanning the whole list
                    // for each locked entry.
                    for (parental in parentalCategories)
                        for (model in arrayList) {
                            if (parental.categoryId == model.categoryId)
                                model.locked = true
                        }
            }
            // An empty list is posted here rather than null.
            categories.postValue(arrayList)
        }

    }

    /**
     * Keeps only the playlist categories that have at least one playlist stream and posts them to
     * playlistCategories, which may receive an empty list.
     */
    fun getPlaylist() {
        AppCoroutineScope.io {
            var arrayList = ArrayList<CategoryModel>()
            var cats = repository.getCategories("playlist_category", "all")
            for (cat in cats) {
                val streamCount = repository.hasStreams(cat.categoryId, "playlist", "playlist")
                if (streamCount)
                    arrayList.add(cat)
            }
            playlistCategories.postValue(arrayList)
        }
    }

    /**
     * Each of these four loaders posts one repository query straight to its own holder, with no
     * caching or filtering.
     */
    fun getRecentWatchMovie() {
        AppCoroutineScope.io {
            val list=repository.getRecentWatchMovies()
            recentWatchMovies.postValue(list)
        }
    }
    fun getRecentWatchSeries() {
        AppCoroutineScope.io {
            val list=repository.getRecentWatchSeries()
            recentWatchSeriesList.postValue(list)
        }
    }

    /**
     * The type strings match those used by getCategory and getStreamData.
     */
    fun getRecentlyAddedMovie() {
        AppCoroutineScope.io {
            val list= repository.getRecentlyAdded("movie")
            recentlyAddedMovies.postValue(list)
        }
    }
    fun getRecentlyAddedSeries() {
        AppCoroutineScope.io {
            val list= repository.getRecentlyAdded("series")
            recentlyAddedSeriesList.postValue(list)
        }
    }

    /**
     * Loads the streams for a category picked from one of the lists above and posts them to
     * streamDataList.
     */
    fun getStreamData(type: String, categoryId: String?, categoryType: String) {
        AppCoroutineScope.io {
            // "-4" is the recent watch category, "-3" the favourites
            var streamData = when (categoryId) {
                "-4" -> {
                    repository.getRecentWatchStreams(type)
                }
                "-3" -> {
                    // Uses the same "favourite" arguments that getCategory uses to count
                    // favourites, so the list matches the count shown.
                    repository.getStreams(categoryId, "favourite", type)
                }
                else -> {
                    // Real category ids, "-1" (all) and "-2" (uncategorized) are all passed to the
                    // repository unchanged, together with categoryType.
                    repository.getStreams(categoryId, type, categoryType)
                }
            }
            this@StreamCatViewModel.streamData.postValue(streamData)
        }
    }

}

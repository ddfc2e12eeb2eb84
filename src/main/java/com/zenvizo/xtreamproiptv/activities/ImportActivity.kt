/*
 * Runs an import of an Xtream account's catalogue into the local StreamDatabaseHelper tables, one
 * API request at a time: movie categories, movie streams, series categories, series, live
 * categories, live streams, then backdrops. Each result arrives through the ListLoadListener
 * callbacks. A callback sets a UserSession status flag, stores the data in the background, and
 * then calls advanceFromStep with the next step. advanceFromStep re-checks the flags and sends the
 * first request still pending. The backdrop phase walks the stored movies with one get_vod_info
 * request each, then copies series artwork. finishImport shows a toast, opens the EPG import or
 * the dashboard, and closes this screen.
 */
package com.zenvizo.xtreamproiptv.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.ViewIds
import com.zenvizo.xtreamproiptv.callbacks.ListLoadListener
import com.zenvizo.xtreamproiptv.database.UserSession
import com.zenvizo.xtreamproiptv.database.AppPrefs
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.AppCoroutineScope
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.ThemeUtils
import com.zenvizo.xtreamproiptv.utils.ToastUtils
import com.zenvizo.xtreamproiptv.utils.XtreamApiClient
import com.zenvizo.xtreamproiptv.utils.applyAppLocale
import com.zenvizo.xtreamproiptv.utils.isPackageNameValid

/**
 * The activity receives every XtreamApiClient result itself as the ListLoadListener, so all
 * progress through the import is driven by those callbacks rather than by a loop.
 */
class ImportActivity : BaseActivity(), ListLoadListener {

    private lateinit var streamDatabase: StreamDatabaseHelper
    /**
     * Movies read back from the database for the backdrop walk; set by loadMovieList and indexed
     * by movieIndex, which is only ever incremented.
     */
    private var movieList: ArrayList<StreamDataModel>? = ArrayList()

    /**
     * Action string of the launching intent; its substrings pick a refresh-only progress view in
     * onCreate and the toast in finishImport.
     */
    private var intentAction: String? = ""

    /**
     * Taken from the AppPrefs url and passed to every request as the account to import.
     */
    private var accountId: String = ""
    private var movieIndex = 0
    /**
     * Incremented only in startImport, which runs once per onCreate, so it ends at 0 or 1. A value
     * of 0 means every flag was already done and nothing was requested, which suppresses the
     * update toast in finishImport.
     */
    private var stepCount = 0
    /**
     * True when the intent action names one section only; updateProgressUi then shows the other
     * sections as completed instead of waiting.
     */
    private var refreshOnly = false

    // Import steps, in the order they run
    private val stepVodCategories = "0"
    private val stepVodStreams = "1"
    private val stepSeriesCategories = "2"
    private val stepSeries = "3"
    private val stepLiveCategories = "4"
    private val stepLiveStreams = "5"
    /**
     * Not an API request: reaching this step starts the backdrop phase when backdropDataStatus is
     * "0", otherwise the import finishes.
     */
    private val stepBackdrops = "6"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_import)

        streamDatabase = StreamDatabaseHelper(this)
        accountId = AppPrefs.INSTANCE.url
        // The live TV row is shown only when live TV is enabled, matching the steps that skip live
        // requests while hideLiveTv is set.
        if (UserSession.INSTANCE.hideLiveTv) {
            findViewById<LinearLayout>(ViewIds.liveTvLayout)?.visibility = View.GONE
        } else {
            findViewById<LinearLayout>(ViewIds.liveTvLayout)?.visibility = View.VISIBLE
        }
        intent?.let { intentAction = it.action }
        // The match is on a substring of the action, and only the progress panel changes here;
        // startImport still decides from the status flags which requests run.
        if (intentAction?.contains(" drop only movie") == true) {
            refreshOnly = true
            updateProgressUi(stepVodStreams)
        } else if (intentAction?.contains("drop only series") == true) {
            refreshOnly = true
            updateProgressUi(stepSeries)
        }
        else if (intentAction != null && intentAction?.contains(" drop only live") == true) {
            refreshOnly = true
            updateProgressUi(stepLiveStreams)
        }
        else {
            refreshOnly = false
            updateProgressUi(stepVodCategories)
            findViewById<TextView>(ViewIds.messageText)?.text = getString(R.string.downloads_movies)
        }

        // No request is sent and finishImport is never reached unless isPackageNameValid returns
        // true.
        if (isPackageNameValid()) startImport()

        findViewById<LinearLayout>(ViewIds.hiddenLayout)?.visibility = View.GONE
    }

    /**
     * Sends only the first request whose status flag is still pending, checked in pipeline order;
     * the callbacks continue the chain. The movie flags are booleans, while the others compare
     * against the string "0" for pending. Example: with both movie flags true and seriesCatStatus
     * "0", this fetches get_series_categories and stepCount becomes 1. If every flag is done, it
     * goes straight to finishImport without sending anything.
     */
    private fun startImport() {
        when {
            !UserSession.INSTANCE.movieCategoryApiStatus -> {
                UserSession.INSTANCE.setDate()
                stepCount++
                updateProgressUi(stepVodCategories)
                XtreamApiClient.fetchCategories(accountId, this, "get_vod_categories")
            }

            !UserSession.INSTANCE.movieDataApiStatus -> {
                stepCount++
                updateProgressUi(stepVodStreams)
                XtreamApiClient.fetchStreams(accountId, this, "get_vod_streams")
            }

            UserSession.INSTANCE.seriesCatStatus == "0" -> {
                stepCount++
                updateProgressUi(stepSeriesCategories)
                XtreamApiClient.fetchCategories(accountId, this, "get_series_categories")
            }

            UserSession.INSTANCE.seriesDataStatus == "0" -> {
                stepCount++
                updateProgressUi(stepSeries)
                XtreamApiClient.fetchSeries(accountId, this, "get_series")
            }

            // Both live steps are skipped entirely while hideLiveTv is set.
            !UserSession.INSTANCE.hideLiveTv && UserSession.INSTANCE.liveCatStatus == "0" -> {
                stepCount++
                updateProgressUi(stepLiveCategories)
                XtreamApiClient.fetchCategories(accountId, this, "get_live_categories")
            }

            !UserSession.INSTANCE.hideLiveTv && UserSession.INSTANCE.liveDataStatus == "0" -> {
                stepCount++
                updateProgressUi(stepLiveStreams)
                XtreamApiClient.fetchStreams(accountId, this, "get_live_streams")
            }

            else -> finishImport()
        }
    }

    /**
     * currentStep is the step that should run next, as passed by the callbacks. Each branch
     * re-reads the flags, so a step already done is skipped and the first pending later request is
     * sent. Example: after get_vod_categories this receives "1"; if movieDataApiStatus is already
     * true and seriesCatStatus is "0", it fetches get_series_categories directly. The
     * stepVodStreams branches do not update the progress panel.
     */
    private fun advanceFromStep(currentStep: String) {
        when {
            currentStep == stepVodStreams &&
                    !UserSession.INSTANCE.movieDataApiStatus -> {
                XtreamApiClient.fetchStreams(accountId, this, "get_vod_streams")
            }

            currentStep == stepVodStreams &&
                    UserSession.INSTANCE.seriesCatStatus == "0" -> {
                XtreamApiClient.fetchCategories(accountId, this, "get_series_categories")
            }

            currentStep == stepVodStreams &&
                    UserSession.INSTANCE.seriesDataStatus == "0" -> {
                XtreamApiClient.fetchSeries(accountId, this, "get_series")
            }

            currentStep == stepVodStreams &&
                    !UserSession.INSTANCE.hideLiveTv && UserSession.INSTANCE.liveCatStatus == "0" -> {
                XtreamApiClient.fetchCategories(accountId, this, "get_live_categories")
            }

            currentStep == stepVodStreams &&
                    !UserSession.INSTANCE.hideLiveTv && UserSession.INSTANCE.liveDataStatus == "0" -> {
                XtreamApiClient.fetchStreams(accountId, this, "get_live_streams")
            }

            // Reached only when every request after the categories is already done, leaving the
            // backdrop phase as the only work.
            currentStep == stepVodStreams &&
                    UserSession.INSTANCE.backdropDataStatus == "0" -> {
                loadMovieList()
            }

            // From series categories onward, each branch first updates the progress panel, then
            // falls through the remaining flags in order and finishes when nothing is left.
            currentStep == stepSeriesCategories -> {
                updateProgressUi(stepSeriesCategories)
                when {
                    UserSession.INSTANCE.seriesCatStatus == "0" ->
                        XtreamApiClient.fetchCategories(accountId, this, "get_series_categories")
                    UserSession.INSTANCE.seriesDataStatus == "0" ->
                        XtreamApiClient.fetchSeries(accountId, this, "get_series")
                    !UserSession.INSTANCE.hideLiveTv && UserSession.INSTANCE.liveCatStatus == "0" ->
                        XtreamApiClient.fetchCategories(accountId, this, "get_live_categories")
                    !UserSession.INSTANCE.hideLiveTv && UserSession.INSTANCE.liveDataStatus == "0" ->
                        XtreamApiClient.fetchStreams(accountId, this, "get_live_streams")
                    UserSession.INSTANCE.backdropDataStatus == "0" ->
                        loadMovieList()
                    else -> finishImport()
                }
            }

            currentStep == stepSeries -> {
                updateProgressUi(stepSeries)
                when {
                    UserSession.INSTANCE.seriesDataStatus == "0" ->
                        XtreamApiClient.fetchSeries(accountId, this, "get_series")
                    !UserSession.INSTANCE.hideLiveTv && UserSession.INSTANCE.liveCatStatus == "0" ->
                        XtreamApiClient.fetchCategories(accountId, this, "get_live_categories")
                    !UserSession.INSTANCE.hideLiveTv && UserSession.INSTANCE.liveDataStatus == "0" ->
                        XtreamApiClient.fetchStreams(accountId, this, "get_live_streams")
                    UserSession.INSTANCE.backdropDataStatus == "0" ->
                        loadMovieList()
                    else -> finishImport()
                }
            }

            currentStep == stepLiveCategories -> {
                updateProgressUi(stepLiveCategories)
                when {
                    UserSession.INSTANCE.liveCatStatus == "0" ->
                        XtreamApiClient.fetchCategories(accountId, this, "get_live_categories")
                    UserSession.INSTANCE.liveDataStatus == "0" ->
                        XtreamApiClient.fetchStreams(accountId, this, "get_live_streams")
                    UserSession.INSTANCE.backdropDataStatus == "0" ->
                        loadMovieList()
                    else -> finishImport()
                }
            }

            currentStep == stepLiveStreams -> {
                updateProgressUi(stepLiveStreams)
                when {
                    UserSession.INSTANCE.liveDataStatus == "0" ->
                        XtreamApiClient.fetchStreams(accountId, this, "get_live_streams")
                    UserSession.INSTANCE.backdropDataStatus == "0" ->
                        loadMovieList()
                    else -> finishImport()
                }
            }

            // Any other step, or a backdrop phase already begun, ends the import.
            currentStep == stepBackdrops &&
                    UserSession.INSTANCE.backdropDataStatus == "0" -> loadMovieList()

            else -> finishImport()
        }
    }

    /**
     * The status is re-checked here, so a caller arriving after the flag became "1" finishes
     * instead of restarting the walk.
     */
    private fun loadMovieList() {
        if (UserSession.INSTANCE.backdropDataStatus == "0") {
            // A separate helper instance clears the backdrop table on the calling thread before
            // the movie list is read, so the walk refills the table from scratch.
            StreamDatabaseHelper(this).resetBackDropTable()
            movieList = streamDatabase.getStreamsByType("movie")
            fetchNextMovieInfo()
        } else finishImport()
    }

    /**
     * Sends one get_vod_info request for the movie at movieIndex. The reply reaches
     * handleBackdropResponse or onFailure, and both increment movieIndex and call back here, so
     * the walk is a chain of one request at a time. backdropDataStatus becomes "1" on every call,
     * so the phase counts as done once it has begun. Any exception ends the import.
     */
    private fun fetchNextMovieInfo() {
        UserSession.INSTANCE.backdropDataStatus = "1"
        try {
            // The walk stops once movieIndex passes the last movie, so every movie gets a
            // get_vod_info request. An empty or null list goes straight to series backdrops.
            if (movieList.isNullOrEmpty() || movieIndex >= movieList!!.size) {
                loadSeriesBackdrops()
                return
            }
            val movie = movieList!![movieIndex]!!
            XtreamApiClient.fetchVodInfo(movie, accountId, "get_vod_info", this)
        } catch (e: Exception) {
            finishImport()
        }
    }

    /**
     * The database insert is launched in the background while the walk moves on at once, so the
     * next request does not wait for the write. The catch also advances the index, so a reply that
     * throws skips that movie rather than stopping the walk.
     */
    private fun handleBackdropResponse(items: ArrayList<StreamDataModel>?) {
        try {
            // A response is stored only when its first item carries at least one of backdropPath,
            // coverBig or movieImage; a response whose first item has all three empty adds nothing
            // to the table.
            if (!items.isNullOrEmpty() &&
                !(items[0]?.backdropPath.isNullOrEmpty() &&
                        items[0]?.coverBig.isNullOrEmpty() &&
                        items[0]?.movieImage.isNullOrEmpty())
            ) {
                AppCoroutineScope.safeBackground {
                    StreamDatabaseHelper(this).insertStreams(items, "backdrop", false)
                }
            }
            movieIndex++
            fetchNextMovieInfo()
        } catch (e: Exception) {
            movieIndex++
            fetchNextMovieInfo()
        }
    }

    /**
     * Copies every stored series that has a backdropPath or a cover into the backdrop table, then
     * ends the import. Unlike the movie inserts, this insert runs on the calling thread, so
     * finishImport starts only after it returns. With no series, or none with artwork, nothing is
     * inserted.
     */
    private fun loadSeriesBackdrops() {
        val backdropList = ArrayList<StreamDataModel>()
        val streamDatabase = StreamDatabaseHelper(this)
        val seriesList = streamDatabase.getStreamsByType("series")
        if (!seriesList.isNullOrEmpty()) {
            for (series in seriesList) {
                if (!series?.backdropPath.isNullOrEmpty() || !series?.cover.isNullOrEmpty()) {
                    backdropList.add(series)
                }
            }

            if (backdropList.isNotEmpty()) {
                StreamDatabaseHelper(this).insertStreams(backdropList, "backdrop", false)
            }
        }
        finishImport()
    }

    /**
     * With null or empty data, the stored categories of that type are left as they are and the
     * chain moves on at once. Otherwise the old rows are deleted and replaced in the background
     * before advancing. Example: an empty get_series_categories reply keeps the previous series
     * categories and calls advanceFromStep with stepSeries.
     */
    private fun saveCategories(data: ArrayList<CategoryModel>?, type: String, nextStep: String) {
        if (data.isNullOrEmpty()) {
            advanceFromStep(nextStep)
        } else {
            AppCoroutineScope.safeBackground {
                streamDatabase.deleteCategories(type)
                streamDatabase.insertCategories(data, type, false)
                // Runs only after the delete and insert, so the next request starts once the
                // categories are stored.
                runOnUiThread { advanceFromStep(nextStep) }
            }
        }
    }

    /**
     * Null or empty data skips the reset, so the existing table for that type survives a reply
     * with no items.
     */
    private fun saveStreamData(data: ArrayList<StreamDataModel>?, type: String, nextStep: String) {
        if (data.isNullOrEmpty()) {
            advanceFromStep(nextStep)
        } else {
            AppCoroutineScope.safeBackground {
                // The table for this type is reset before the insert, and advanceFromStep is posted
                // to the main thread (it touches views) after both, so the next request is sent
                // only once the data is stored.
                streamDatabase.resetTable(type)
                streamDatabase.insertStreams(data, type, false)
                runOnUiThread { advanceFromStep(nextStep) }
            }
        }
    }

    /**
     * The flag is set to done before saving, even when the reply is empty, so a later import does
     * not request it again. With hideLiveTv set, live categories lead straight to the backdrop
     * step.
     */
    override fun onCategoriesLoaded(data: ArrayList<CategoryModel>?, type: String) {
        when (type) {
            "get_vod_categories" -> {
                UserSession.INSTANCE.movieCategoryApiStatus = true
                saveCategories(data, "movie", stepVodStreams)
            }
            "get_series_categories" -> {
                UserSession.INSTANCE.seriesCatStatus = "1"
                saveCategories(data, "series", stepSeries)
            }
            "get_live_categories" -> {
                UserSession.INSTANCE.liveCatStatus = "1"
                saveCategories(data, "live", if (UserSession.INSTANCE.hideLiveTv) stepBackdrops else stepLiveStreams)
            }
        }
    }

    /**
     * Follows the same pattern as onCategoriesLoaded, while get_vod_info replies belong to the
     * backdrop walk and go only to handleBackdropResponse. Example: get_series with hideLiveTv
     * true passes stepBackdrops, which skips both live steps.
     */
    override fun onItemsLoaded(items: ArrayList<StreamDataModel>?, type: String) {
        when (type) {
            "get_vod_streams" -> {
                UserSession.INSTANCE.movieDataApiStatus = true
                saveStreamData(items, "movie", stepSeriesCategories)
            }
            "get_series" -> {
                UserSession.INSTANCE.seriesDataStatus = "1"
                saveStreamData(items, "series", if (UserSession.INSTANCE.hideLiveTv) stepBackdrops else stepLiveCategories)
            }
            "get_live_streams" -> {
                UserSession.INSTANCE.liveDataStatus = "1"
                saveStreamData(items, "live", stepBackdrops)
            }
            "get_vod_info" -> handleBackdropResponse(items)
        }
    }

    /**
     * A failed request sets its flag back to pending so a later import retries it, and the chain
     * still advances so one failure doesn't stop the remaining steps. A failed get_vod_info just
     * skips that movie.
     */
    override fun onFailure(type: String) {
        when (type) {
            "get_vod_categories" -> {
                UserSession.INSTANCE.movieCategoryApiStatus = false
                advanceFromStep(stepVodStreams)
            }
            "get_vod_streams" -> {
                UserSession.INSTANCE.movieDataApiStatus = false
                advanceFromStep(stepSeriesCategories)
            }
            "get_series_categories" -> {
                UserSession.INSTANCE.seriesCatStatus = "0"
                advanceFromStep(stepSeries)
            }
            "get_series" -> {
                UserSession.INSTANCE.seriesDataStatus = "0"
                advanceFromStep(if (UserSession.INSTANCE.hideLiveTv) stepBackdrops else stepLiveCategories)
            }
            "get_live_categories" -> {
                UserSession.INSTANCE.liveCatStatus = "0"
                advanceFromStep(if (UserSession.INSTANCE.hideLiveTv) stepBackdrops else stepLiveStreams)
            }
            "get_live_streams" -> {
                UserSession.INSTANCE.liveDataStatus = "0"
                advanceFromStep(stepBackdrops)
            }
            "get_vod_info" -> {
                movieIndex++
                fetchNextMovieInfo()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The locale is re-applied when leaving the screen unless the language is "en".
        if (UserSession.INSTANCE.language != "en")
            applyAppLocale(this)
    }

    @SuppressLint("SetTextI18n")
    private fun updateProgressUi(step: String) {
        when (step) {
            stepVodCategories, stepVodStreams, stepBackdrops -> {
                showProgressPanel()
                findViewById<TextView>(ViewIds.movieStatusText)?.text = getString(R.string.updating)
                findViewById<TextView>(ViewIds.seriesStatusText)?.text = if (refreshOnly) getString(R.string.completed) else getString(R.string.waiting)
                findViewById<TextView>(ViewIds.liveStatusText)?.text = if (refreshOnly) getString(R.string.completed) else getString(R.string.waiting)
                findViewById<TextView>(ViewIds.messageText)?.text = getString(R.string.now_update) + " " + getString(R.string.movies) + ". \n" + getString(R.string.please_wait)

            }
            stepSeriesCategories, stepSeries -> {
                showProgressPanel()
                findViewById<TextView>(ViewIds.movieStatusText)?.text = getString(R.string.completed)
                findViewById<TextView>(ViewIds.seriesStatusText)?.text = getString(R.string.updating)
                findViewById<TextView>(ViewIds.liveStatusText)?.text = if (refreshOnly) getString(R.string.completed) else getString(R.string.waiting)
                findViewById<TextView>(ViewIds.messageText)?.text = getString(R.string.now_update) + " " + getString(R.string.series) + ". \n" + getString(R.string.please_wait)
            }
            stepLiveCategories, stepLiveStreams -> {
                showProgressPanel()
                findViewById<TextView>(ViewIds.movieStatusText)?.text = getString(R.string.completed)
                findViewById<TextView>(ViewIds.seriesStatusText)?.text = getString(R.string.completed)
                findViewById<TextView>(ViewIds.liveStatusText)?.text = getString(R.string.updating)
                findViewById<TextView>(ViewIds.messageText)?.text = getString(R.string.now_update) + " " + getString(R.string.live) + ". \n" + getString(R.string.please_wait)

            }
        }
    }

    /**
     * Passes the progress layout to applyBackground whenever a section is shown.
     */
    private fun showProgressPanel() = applyBackground(findViewById<RelativeLayout>(ViewIds.progressLayout))

    /**
     * Only the first matching toast is shown: a movie or series refresh action gets its own
     * message. Otherwise the general update message appears only when a request was made and the
     * action does not contain "already data loaded". A " drop only live" action matches neither
     * refresh branch, so it falls to that third check.
     */
    private fun finishImport() {
        when {
            intentAction?.contains(" drop only movie") == true -> {
                ToastUtils.INSTANCE.showWarningToastApp(getString(R.string.refresh_movie_successfully))
            }
            intentAction?.contains("drop only series") == true -> {
                ToastUtils.INSTANCE.showWarningToastApp(getString(R.string.refresh_series_successfully))
            }
            intentAction?.contains("already data loaded") != true && stepCount != 0 -> {
                ToastUtils.INSTANCE.showWarningToastApp(if (UserSession.INSTANCE.hideLiveTv) getString(R.string.only_movie_series_update_messages) else getString(R.string.movie_series_update_message))
            }
        }

        when {
            // The EPG import runs next only when external EPG is enabled and not yet fetched;
            // otherwise the dashboard opens.
            !UserSession.INSTANCE.epgApiStatus && UserSession.INSTANCE.externalEpg ->
                startActivity(Intent(this, ImportEPGActivity::class.java))

            else -> startActivity(Intent(this, DashboardActivity::class.java))
        }
        // Finishing removes this activity from the back stack, so Back from the next screen does
        // not return to the import.
        this.finish()
    }

    /**
     * Full-screen mode is re-applied for the current orientation after each configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppUtils.setFullScreen(resources.configuration.orientation, this)
    }
}

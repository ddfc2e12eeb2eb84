/*
 * Shows the detail screen for one series: a backdrop pager, its metadata, favourite state, a
 * season picker and the episode list of the chosen season, and starts playback of the selected
 * episode. onCreate reads the series model from the intent, then loadInitialData fills in the
 * backdrops and metadata and either reuses the cached episode list or fetches it through
 * XtreamApiClient. Both paths end in updateSeasons, which builds the sorted season list, picks a
 * season and episode (from the recent-watch store when it has an entry for this series) and calls
 * selectSeason. selectSeason filters the episodes held in CacheManager's content cache into
 * seasonEpisodes, which the episode list and the play buttons both use. Focus is moved explicitly
 * between the play button, the season title and the back button at each of these steps.
 */
package com.zenvizo.xtreamproiptv.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import androidx.core.view.ViewCompat

import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.adapters.EpisodeAdapter
import com.zenvizo.xtreamproiptv.adapters.ImagePagerAdapter
import com.zenvizo.xtreamproiptv.callbacks.EpisodeListener
import com.zenvizo.xtreamproiptv.callbacks.RefreshListener
import com.zenvizo.xtreamproiptv.callbacks.ToggleListener
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase
import com.zenvizo.xtreamproiptv.database.AppPrefs
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.CacheManager
import com.zenvizo.xtreamproiptv.utils.CastMenuHelper
import com.zenvizo.xtreamproiptv.utils.AppSettings
import com.zenvizo.xtreamproiptv.utils.showSeasonDialog
import com.zenvizo.xtreamproiptv.utils.PlayerUtils
import com.zenvizo.xtreamproiptv.utils.PlaylistDialogs
import com.zenvizo.xtreamproiptv.utils.ThemeUtils
import com.zenvizo.xtreamproiptv.utils.ToastUtils
import com.zenvizo.xtreamproiptv.utils.XtreamApiClient
import com.zenvizo.xtreamproiptv.utils.pager.transformers.DepthPageTransformer

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

class SeriesDetailActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Snapshot of the cached episode list, taken each time selectSeason runs; it holds every
     * season, not just the selected one.
     */
    private var allEpisodes: ArrayList<EpisodeSeasonModel>? = null
    /**
     * Number of the season currently shown; it is passed to the season dialog as the current
     * choice.
     */
    private var selectedSeason = 0
    /**
     * Episode that playback starts from; selectSeason clears it when it belongs to another season,
     * and setupEpisodeRecycler then falls back to the first episode of the list.
     */
    private var selectedEpisode: EpisodeSeasonModel? = null
    /**
     * Distinct season numbers in ascending order, grown by updateSeasons; whenever episodes have
     * been loaded it holds at least one entry, so index 0 is valid in selectSeasonAndEpisode.
     */
    private var seasonNumbers: ArrayList<Int> = ArrayList()
    private var isFavourite = false
    private var type = ""
    /**
     * Series being shown, read from the "model" extra; most methods that use it return early or
     * fall back to empty text when it is null.
     */
    private var streamModel: StreamDataModel? = null
    private var episodesLoaded: Boolean = false
    /**
     * Episodes of the selected season only; it is refilled in place by selectSeason and handed to
     * the player and to the episode adapter.
     */
    private var seasonEpisodes: ArrayList<EpisodeSeasonModel> = ArrayList()
    /**
     * Image URLs for the backdrop pager, built by setupBackdrops; its first entry also serves as
     * the cover URL for the episode fetch.
     */
    private var backdropUrls: ArrayList<String> = ArrayList()
    private var backdropAdapter: ImagePagerAdapter? = null
    private val TAG = "SeriesDetailActivity"
    private var action: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // The full-screen flag is set before super.onCreate and setContentView so the first layout
        // pass is already full screen.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        // The theme is applied before the layout is inflated, so the inflated views pick up its
        // attributes.
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_series_detail)
        action = intent.action
        type = intent.extras?.getString("type") ?: "series"
        streamModel = intent.extras?.getParcelable("model")
        findViewById<View>(R.id.ll_play)?.requestFocus()
        findViewById<View>(R.id.ll_play)?.requestFocusFromTouch()

        // Loads the screen data first and wires the click listeners second; the focus requests
        // around it put the play button forward as the default target.
        loadInitialData()
        setupClickListeners()

        // Whenever the back button gains focus, the main scroll view jumps back to the top, so the
        // back button is never left focused while scrolled out of view; onResume relies on this.
        findViewById<View>(R.id.ivBack)?.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) findViewById<ScrollView>(R.id.svMain)?.scrollY = 0
            }
    }

    /**
     * Routes every clickable control to onClick through this activity and applies the themed
     * shadow backgrounds; tablets get an extra side shadow.
     */
    private fun setupClickListeners() {
        findViewById<View>(R.id.tv_season_title)?.setOnClickListener(this)
        findViewById<View>(R.id.ll_watch_tailler)?.setOnClickListener(this)
        findViewById<View>(R.id.tv_favourite)?.setOnClickListener(this)
        findViewById<View>(R.id.ll_season_title)?.setOnClickListener(this)
        findViewById<View>(R.id.tv_Series_Name_id)?.setOnClickListener(this)
        findViewById<View>(R.id.iv_down)?.setOnClickListener(this)
        findViewById<View>(R.id.ll_season_focus)?.setOnClickListener(this)
        findViewById<View>(R.id.ivBack)?.setOnClickListener(this)
        findViewById<View>(R.id.ll_add_playlist)?.setOnClickListener(this)
        findViewById<View>(R.id.ll_heart_favourite)?.setOnClickListener(this)
        findViewById<View>(R.id.rl_videolayout)?.setOnClickListener(this)
        findViewById<View>(R.id.ll_play)?.setOnClickListener(this)
        findViewById<View>(R.id.viewPager)?.setOnClickListener(this)
        findViewById<View>(R.id.iv_play)?.setOnClickListener(this)
        // The info row starts hidden.
        findViewById<LinearLayout>(R.id.ll_info)?.visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_background_layout)
            ?.background = ThemeUtils.getThemeShadow(this)
        if (AppUtils.isTablet(this))
            findViewById<RelativeLayout>(R.id.rl_background)
                ?.background = ThemeUtils.getThemeSideShadow(this)
    }

    companion object

    /**
     * Fetches the series info for this series id, showing the episode progress bar until one of
     * the two callbacks hides it again. It has to run after setupBackdrops, since the cover URL
     * comes from the first backdrop (empty when there is none).
     */
    private fun loadEpisodes() {
        val coverUrl = backdropUrls.firstOrNull() ?: ""
        findViewById<View>(R.id.pb_episode_id)?.visibility = View.VISIBLE
        val seriesId = streamModel?.seriesId ?: ""
        XtreamApiClient.fetchSeriesInfo(
            seriesId, AppPrefs.INSTANCE.url, coverUrl,
            listener = object : EpisodeListener {
                override fun onEpisodesLoaded(episodes: ArrayList<EpisodeSeasonModel>?) {
                    findViewById<View>(R.id.pb_episode_id)?.visibility = View.GONE
                    // A successful fetch records this series id and the isShowHidden flag in
                    // AppSettings; loadInitialData checks that pair the next time the screen opens
                    // to decide whether the cached episodes belong to this series.
                    setEpisodesLoaded(true)
                    AppSettings.INSTANCE.isShowHidden = true
                    AppSettings.INSTANCE.searchQuery = streamModel?.seriesId ?: ""
                    updateSeasons(episodes)
                }

                // On failure the flag is cleared so the next visit fetches again; an error toast
                // is shown only when there is a non-empty message.
                override fun onEpisodeError(error: String?) {
                    setEpisodesLoaded(false)
                    AppSettings.INSTANCE.isShowHidden = false
                    findViewById<View>(R.id.pb_episode_id)?.visibility = View.GONE
                    if (!error.isNullOrEmpty()) {
                        ToastUtils.INSTANCE.showErrorToastApp(error)
                    }
                }
            }
        )
    }

    /**
     * Order matters here: setupBackdrops must fill backdropUrls before loadEpisodes reads the
     * cover from it, and bindSeriesInfo fills the metadata views before the episodes arrive.
     */
    private fun loadInitialData() {
        setupBackdrops()
        bindSeriesInfo()
        findViewById<View>(R.id.ll_play)?.requestFocus()
        findViewById<View>(R.id.ll_play)?.requestFocusFromTouch()
        findViewById<TextView>(R.id.tv_Series_Name_id)?.text = streamModel?.name ?: ""
        val dbHelper = StreamDatabaseHelper(this)
        // The favourite state is read from the local stream database under the "favourite" list
        // and drives the heart icon until a toggle callback changes it.
        isFavourite = dbHelper.isStreamSaved(streamModel, "favourite")
        AppUtils.setFavouriteIcon(findViewById(R.id.iv_heart_image_id), isFavourite)

        // Cached episodes are reused only when the stored query matches this series' id, the flag
        // set by a successful fetch is still on, and the cache is non-empty; every other case
        // falls through to a fresh fetch.
        if (AppSettings.INSTANCE.searchQuery == (streamModel?.seriesId ?: 0)) {
            if (AppSettings.INSTANCE.isShowHidden) {
                val cached = CacheManager.ContentCache.instance.episodes
                if (!cached.isNullOrEmpty()) {
                    setEpisodesLoaded(true)
                    findViewById<View>(R.id.pb_episode_id)?.visibility = View.GONE
                    updateSeasons(CacheManager.ContentCache.instance.episodes)
                    findViewById<View>(R.id.ll_play)?.requestFocus()
                    findViewById<View>(R.id.ll_play)?.requestFocusFromTouch()
                } else {
                    loadEpisodes()
                }
            } else {
                loadEpisodes()
            }
        } else {
            loadEpisodes()
        }
    }

    /**
     * Called from the favourite toggle callbacks in onClick, so the next tap knows whether to add
     * or remove.
     */
    fun setFavourite(favourite: Boolean) {
        isFavourite = favourite
    }

    fun setEpisodesLoaded(episodesLoaded: Boolean) {
        this.episodesLoaded = episodesLoaded
    }

    /**
     * Opens the add-to-playlist dialog for this series; the refresh callback is empty, so nothing
     * on this screen changes afterwards.
     */
    private fun addToPlaylist() {
        streamModel ?: return
        PlaylistDialogs.INSTANCE.showAddToPlaylistDialog(this, streamModel!!,
            object : RefreshListener {
                override fun onRefresh() {}
            })
    }

    /**
     * Builds backdropUrls from the model. With no backdropPath, only the cover is used, and with
     * no cover either the pager is not set up at all.
     */
    private fun setupBackdrops() {
        streamModel ?: return
        if (streamModel!!.backdropPath.isNullOrEmpty()) {
            if (streamModel!!.cover.isNullOrEmpty().not()) {
                backdropUrls = ArrayList()
                backdropUrls.add(streamModel!!.cover!!)
            } else return
        } else {
            // backdropPath holds a comma-separated list of backdrop URLs. The cover, when present,
            // is added as the last page.
            val primaryUrls = streamModel!!.backdropPath?.split(",") ?: ArrayList()
            backdropUrls = ArrayList(primaryUrls)
            if (streamModel!!.cover.isNullOrEmpty().not()) {
                backdropUrls.add(streamModel!!.cover!!)
                setupViewPager()
            }

            if (backdropUrls.isEmpty()) return
        }

        setupViewPager()
    }

    /**
     * Shows the selected episode's title; it does nothing while no episode is selected.
     */
    private fun setEpisodeTitle() {
        selectedEpisode ?: return
        findViewById<TextView>(R.id.tv_series_title)?.text = selectedEpisode?.title
    }

    /**
     * Rebuilds the episode list for the given episodes: horizontal on tablets, vertical otherwise.
     * An empty or null list leaves the previous adapter in place.
     */
    private fun setupEpisodeRecycler(episodes: ArrayList<EpisodeSeasonModel>?) {
        findViewById<RecyclerView>(R.id.recyclerView)?.let { ViewCompat.setNestedScrollingEnabled(it, false) }

        if (AppUtils.isTablet(this)) {
            findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.recyclerView)?.isNestedScrollingEnabled = false
            findViewById<RecyclerView>(R.id.recyclerView)?.setHasFixedSize(true)
        } else {
            findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        }
        if (!episodes.isNullOrEmpty()) {
            // When no episode is selected yet, the first one in the list becomes the selection and
            // its title is shown; an episode that survived selectSeason is kept.
            val adapter = EpisodeAdapter(episodes, this, backdropUrls, streamModel)
            if (selectedEpisode == null) {
                selectedEpisode = episodes[0]
                setEpisodeTitle()
            }
            findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        }
        findViewById<View>(R.id.ll_play)?.requestFocus()
        findViewById<View>(R.id.ll_play)?.requestFocusFromTouch()
    }

    /**
     * Chooses the starting season and episode. With no recent-watch entry for this series, the
     * lowest season is selected and its first episode becomes the selection through
     * setupEpisodeRecycler.
     */
    private fun selectSeasonAndEpisode(episodes: ArrayList<EpisodeSeasonModel>?) {
        val recentEpisodeStore = RecentWatchDatabase.getInstance()
        val lastSeenEpisode = recentEpisodeStore.getRecentWatchBySeries(streamModel?.seriesId)

        if (lastSeenEpisode == null) {
            setEpisodeTitle()
            // The title call comes first and is a no-op while nothing is selected; the season is
            // picked afterwards.
            selectSeason(seasonNumbers[0], true)
        } else if (!episodes.isNullOrEmpty()) {
            for (episode in episodes) {
                // The stored recent entry is matched to an episode by its episode id, and its
                // season is the season to select. When nothing matches, selectedEpisode stays as
                // it was.
                if (episode.episodeId == lastSeenEpisode.episodeId) {
                    selectedEpisode = episode
                    break
                }
            }

            // Example: the last-watched episode is in season 3 and the seasons are 1, 2, 3, so
            // season 3 is selected, and that episode is kept because its season matches. If the
            // stored season were 5, season 1 would be selected, a non-matching episode would be
            // cleared, and season 1's first episode would take its place.
            val selectedSeasonFromStore = seasonNumbers.find { it == lastSeenEpisode.seasonNumber }
            if (selectedSeasonFromStore != null) {
                selectedSeason = selectedSeasonFromStore
            }
            selectSeason(selectedSeasonFromStore ?: seasonNumbers[0], true)
            // The title is set after selectSeason, so it reflects the episode that survived the
            // season check or the first-episode fallback.
            setEpisodeTitle()

        }
    }

    /**
     * Fills the metadata rows from the model. Each optional field is shown when it is non-empty;
     * otherwise its text is set to the "n/a" string and its row is hidden. Duration is always
     * hidden on this screen.
     */
    private fun bindSeriesInfo() {
        findViewById<LinearLayout>(R.id.ll_duration)?.visibility = View.GONE

        if (streamModel?.director.isNullOrEmpty().not()) {
            findViewById<LinearLayout>(R.id.ll_director)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_director)?.text = streamModel?.director
        } else {
            findViewById<TextView>(R.id.tv_director)?.text = getString(R.string.n_a)
            findViewById<LinearLayout>(R.id.ll_director)?.visibility = View.GONE
        }

        if (streamModel?.rating.isNullOrEmpty().not()) {
            // A decimal comma is turned into a point before parsing, and the value is halved for
            // the star bar; for example, "8,4" becomes 8.4, which is 4.2 stars.
            var rating = streamModel!!.rating!!
            if (rating.contains(",")) rating = rating.replace(",", ".")
            findViewById<RatingBar>(R.id.vod_rating)?.rating = AppUtils.parseFloatSafe(rating) / 2
        } else {
            findViewById<LinearLayout>(R.id.ll_rating)?.visibility = View.GONE
        }

        if (streamModel?.releaseDate.isNullOrEmpty().not()) {
            findViewById<LinearLayout>(R.id.ll_release_date)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_release_date)?.text = streamModel?.releaseDate
        } else {
            findViewById<TextView>(R.id.tv_release_date)?.text = getString(R.string.n_a)
            findViewById<LinearLayout>(R.id.ll_release_date)?.visibility = View.GONE
        }

        if (streamModel?.genre.isNullOrEmpty().not()) {
            findViewById<LinearLayout>(R.id.ll_gener)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_gener)?.text = streamModel?.genre
        } else {
            findViewById<TextView>(R.id.tv_gener)?.text = getString(R.string.n_a)
            findViewById<LinearLayout>(R.id.ll_gener)?.visibility = View.GONE
        }

        if (streamModel?.cast.isNullOrEmpty().not()) {
            findViewById<LinearLayout>(R.id.ll_cast)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cast_part1)?.text = streamModel?.cast
        } else {
            findViewById<TextView>(R.id.tv_cast_part1)?.text = getString(R.string.n_a)
            findViewById<LinearLayout>(R.id.ll_cast)?.visibility = View.GONE
        }

        if (streamModel?.youtubeTrailer.isNullOrEmpty().not()) {
            findViewById<LinearLayout>(R.id.ll_watch_tailler)?.visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_watch_tailler)?.visibility = View.GONE
        }

        if (streamModel?.plot.isNullOrEmpty().not()) {
            findViewById<LinearLayout>(R.id.ll_plot)?.visibility = View.VISIBLE
            // Plots over 150 characters are cut to 150 characters plus "..." and followed by a
            // "view more" link; shorter plots are shown in full with no link.
            if (streamModel!!.plot!!.length > 150) {
                // Made focusable so the link inside the text can be reached without touch.
                findViewById<TextView>(R.id.tv_description)?.isFocusable = true
                val text = streamModel!!.plot?.substring(0, 150) + "..."
                val ss: SpannableString
                ss = SpannableString(text + "view more")
                // Tapping "view more" swaps in the full plot followed by "show less", whose span
                // starts at the plot's length and runs to the end; tapping "show less" restores
                // the truncated text ss.
                val clickableSpan1: ClickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val ss1 = SpannableString(streamModel!!.plot + "show less")
                        val clickableSpan2: ClickableSpan = object : ClickableSpan() {
                            override fun onClick(widget1: View) {
                                findViewById<TextView>(R.id.tv_description)?.text = ss
                                // LinkMovementMethod is what lets the ClickableSpan receive taps;
                                // it is set again each time the text is replaced.
                                findViewById<TextView>(R.id.tv_description)?.movementMethod =
                                    LinkMovementMethod.getInstance()
                            }
                        }
                        val typedValue = TypedValue()
                        // The link color is the theme's colorAccent, resolved at click time from
                        // the current theme.
                        theme.resolveAttribute(R.attr.colorAccent, typedValue, true)
                        val color = typedValue.data
                        ss1.setSpan(
                            clickableSpan2, streamModel!!.plot!!.length, ss1.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        ss1.setSpan(
                            ForegroundColorSpan(color), streamModel!!.plot!!.length, ss1.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        findViewById<TextView>(R.id.tv_description)?.text = ss1
                        findViewById<TextView>(R.id.tv_description)?.movementMethod =
                            LinkMovementMethod.getInstance()
                    }
                }
                val typedValue = TypedValue()
                theme.resolveAttribute(R.attr.colorAccent, typedValue, true)
                val color = typedValue.data
                // Spans cover the "view more" suffix after the 150 characters and "..."
                ss.setSpan(
                    clickableSpan1, 153, 162,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                ss.setSpan(
                    ForegroundColorSpan(color), 153, 162,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                findViewById<TextView>(R.id.tv_description)?.text = ss
                findViewById<TextView>(R.id.tv_description)?.movementMethod =
                    LinkMovementMethod.getInstance()
            } else {
                findViewById<TextView>(R.id.tv_description)?.text = streamModel?.plot
            }
        } else {
            // With no plot, the description is hidden and taken out of the focus order.
            findViewById<TextView>(R.id.tv_description)?.text = getString(R.string.n_a)
            findViewById<TextView>(R.id.tv_description)?.isFocusable = false
            findViewById<TextView>(R.id.tv_description)?.visibility = View.GONE
        }
    }

    /**
     * Binds backdropUrls to the pager with the depth transformer and attaches the page indicator.
     * If the pager view is missing, the method returns before adding the page listener. Any
     * exception is printed and the pager is left as it was.
     */
    private fun setupViewPager() {
        try {
            if (backdropUrls.isNotEmpty()) {
                val transformer = DepthPageTransformer()
                // The stream icon is passed along with the URLs to the pager adapter.
                backdropAdapter =
                    ImagePagerAdapter(this, backdropUrls, streamModel?.streamIcon)
                findViewById<ViewPager>(R.id.viewPager)?.adapter = backdropAdapter
                // The true argument draws pages in reverse order, which the depth transformer's
                // overlap needs.
                findViewById<ViewPager>(R.id.viewPager)?.setPageTransformer(true, transformer)
                findViewById<ScrollingPagerIndicator>(R.id.indicator)?.attachToPager(findViewById<ViewPager>(R.id.viewPager) ?: return)
                findViewById<ViewPager>(R.id.viewPager)?.addOnPageChangeListener(object :
                    ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Advances the pager by one page unless it is already on the last one, with no wrap-around.
     * With 3 URLs, position 1 moves to page 2 and position 2 does nothing.
     */
    fun scrollToNextPage(position: Int) {
        try {
            if (backdropUrls.isNotEmpty()) {
                if (position != backdropUrls.size - 1) {
                    // Increment page index
                    val nextPage: Int = position + 1
                    if (nextPage < backdropUrls.size) {
                        // Smooth scroll to the next page
                        findViewById<ViewPager>(R.id.viewPager)?.setCurrentItem(nextPage, true)
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Two when blocks run in sequence: the first handles the play targets, the second everything
     * else, so an id never matches both.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rl_videolayout, R.id.ll_play,
            R.id.viewPager, R.id.iv_play ->
                if (seasonEpisodes.isNotEmpty()) {
                    PlayerUtils.startSeriesPlayer(
                        this@SeriesDetailActivity,
                        selectedEpisode,
                        seasonEpisodes,
                        streamModel
                    )
                }
        }
        when (v.id) {
            R.id.ll_add_playlist -> addToPlaylist()
            R.id.ll_heart_favourite -> {
                // Adds or removes based on the current flag; the callback reports the new state,
                // and both the flag and the heart icon follow it.
                if (!isFavourite) {
                    CastMenuHelper.addToFavourite(this, streamModel, object :
                        ToggleListener {
                        override fun onToggle(enabled: Boolean) {
                            setFavourite(enabled)
                            AppUtils.setFavouriteIcon(findViewById(R.id.iv_heart_image_id), enabled)
                        }
                    })
                } else {
                    CastMenuHelper.removeFromList(
                        this,
                        streamModel,
                        "favourite",
                        object : ToggleListener {
                            override fun onToggle(enabled: Boolean) {
                                AppUtils.setFavouriteIcon(findViewById(R.id.iv_heart_image_id), enabled)
                                setFavourite(enabled)
                            }
                        })
                }
            }

            // The back button simply triggers the normal back action.
            R.id.ivBack -> onBackPressed()

            R.id.iv_down, R.id.ll_season_focus, R.id.ll_season_title,
            R.id.tv_season_title -> {
                // The season title loses focus before the season dialog opens; the dialog is
                // skipped while no seasons are known.
                findViewById<LinearLayout>(R.id.ll_season_title)?.clearFocus()
                if (seasonNumbers.isNotEmpty()) {
                    showSeasonDialog(this, seasonNumbers, selectedSeason)
                }
            }

            R.id.ll_watch_tailler -> {
                val trailer = streamModel?.youtubeTrailer
                if (!trailer.isNullOrEmpty()) {
                    // The trailer value is handed to the YouTube player screen unchanged under the
                    // "youtube_trailer" extra.
                    val intent = Intent(this, YouTubePlayerActivity::class.java)
                    intent.putExtra("youtube_trailer", trailer)
                    startActivity(intent)
                } else {
                    ToastUtils.INSTANCE.showErrorToastApp(
                        getString(R.string.no_trailer)
                    )
                }
            }
        }
    }

    /**
     * Called with fetched or cached episodes. A null or empty list changes nothing beyond hiding
     * the dialog layout. Otherwise the seasons found are merged with those already known,
     * deduplicated and sorted; for example, episodes in seasons 2, 1, 2 with 3 already known give
     * 1, 2, 3. An episode without a season counts as season 0.
     */
    fun updateSeasons(episodes: ArrayList<EpisodeSeasonModel>?) {
        findViewById<LinearLayout>(R.id.ll_dialog)?.visibility = View.GONE
        if (!episodes.isNullOrEmpty()) {
            val seasonSet = HashSet<Int>()
            // Use a HashSet to ensure unique seasons
            // Gather all seasons from provided episodes
            for (i in episodes.indices) {
                val currentEpisode = episodes[i].season
                seasonSet.add(currentEpisode ?: 0)
            }
            // Merge with the seasons already known
            seasonSet.addAll(
                seasonNumbers
            )

            // Update the seasons list
            seasonNumbers.clear()
            seasonNumbers.addAll(seasonSet)
            // Sort the seasons in ascending order
            seasonNumbers.sort()
            findViewById<LinearLayout>(R.id.ll_dialog)?.visibility = View.GONE
            // With a single season the picker is made non-clickable and its arrow invisible, since
            // there is nothing to switch to; with several seasons all of it is shown and
            // clickable.
            if (seasonNumbers.size == 1) {
                findViewById<LinearLayout>(R.id.ll_season_title)?.isClickable = false
                findViewById<ImageView>(R.id.iv_down)?.isClickable = false
                findViewById<LinearLayout>(R.id.ll_season_focus)?.isClickable = false
                findViewById<ImageView>(R.id.iv_down)?.visibility = View.INVISIBLE
            } else if (seasonNumbers.isNotEmpty()) {
                findViewById<LinearLayout>(R.id.ll_season_title)?.isClickable = true
                findViewById<ImageView>(R.id.iv_down)?.isClickable = true
                findViewById<LinearLayout>(R.id.ll_season_focus)?.isClickable = true
                findViewById<ImageView>(R.id.iv_down)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_season_title)?.visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_season_title)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_season_title)?.text = getString(R.string.no_season)
                findViewById<TextView>(R.id.tv_season_title)?.isClickable = false
            }
            // Season and episode selection always runs after the season list is rebuilt, because
            // it reads seasonNumbers.
            selectSeasonAndEpisode(episodes)
        }
    }

    /**
     * Selects a season: the title becomes the season string plus the number (such as "Season 2"),
     * and seasonEpisodes is refilled from the content cache rather than from the list passed to
     * updateSeasons. setFirstEpisode only decides whether focus lands on the play button or on the
     * season title; it does not choose the episode.
     */
    fun selectSeason(season: Int, setFirstEpisode: Boolean) {
        this.selectedSeason = season
        try {
            findViewById<LinearLayout>(R.id.ll_season_title)?.requestFocus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val title = getString(R.string.season) + " " + season
        findViewById<TextView>(R.id.tv_season_title)?.text = title
        allEpisodes = ArrayList()
        allEpisodes = CacheManager.ContentCache.instance.episodes

        seasonEpisodes.clear()
        allEpisodes?.forEach {
            // Episodes without a season are grouped under season 0, the same way updateSeasons
            // counts them.
            if ((it.season ?: 0) == season) seasonEpisodes.add(it)
        }

        // an episode of another season is not kept: the new season's first one is chosen
        if (selectedEpisode?.season != season) selectedEpisode = null
        // The recycler rebuild comes after the selection is cleared, so it can fill in the first
        // episode of the new season.
        setupEpisodeRecycler(seasonEpisodes)

        if (setFirstEpisode) {
            findViewById<View>(R.id.ll_play)?.requestFocus()
            findViewById<View>(R.id.ll_play)?.requestFocusFromTouch()
        } else {
            findViewById<View>(R.id.ll_season_title)?.requestFocus()
            findViewById<View>(R.id.ll_season_title)?.requestFocusFromTouch()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The full-screen state is reapplied for the new orientation on every configuration
        // change.
        AppUtils.setFullScreen(newConfig.orientation, this)
    }

    override fun onResume() {
        super.onResume()
        // Focusing the back button on resume also scrolls the main view back to the top, through
        // the focus listener set in onCreate.
        findViewById<ImageView>(R.id.ivBack)?.apply {
            requestFocus()
            requestFocusFromTouch()
        }
    }

}

/*
 * Shows the detail screen for one video-on-demand stream passed in the launching intent. The
 * screen holds the title, the favourite state, an image pager, details fetched from the server and
 * a row of related streams read from the local database. onCreate reads the stream, type and
 * category from the intent; populateViews then fills the screen, and bindDetails renders the
 * asynchronous info result and rebuilds the image list. A single onClick routes every button to
 * play, favourite, playlist, info toggle, trailer or download. Downloading runs from a
 * confirmation dialog through the storage permission check and folder choice to a DownloadManager
 * request, and request code 101 links the permission result and the return from app settings back
 * into that chain.
 */
package com.zenvizo.xtreamproiptv.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.ViewIds
import com.zenvizo.xtreamproiptv.adapters.ImagePagerAdapter
import com.zenvizo.xtreamproiptv.adapters.StreamAdapter
import com.zenvizo.xtreamproiptv.callbacks.ListLoadListener
import com.zenvizo.xtreamproiptv.callbacks.RefreshListener
import com.zenvizo.xtreamproiptv.callbacks.ToggleListener
import com.zenvizo.xtreamproiptv.database.UserSession
import com.zenvizo.xtreamproiptv.database.AppPrefs
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.CastMenuHelper
import com.zenvizo.xtreamproiptv.utils.PlayerUtils
import com.zenvizo.xtreamproiptv.utils.PlaylistDialogs
import com.zenvizo.xtreamproiptv.utils.ThemeUtils
import com.zenvizo.xtreamproiptv.utils.ToastUtils
import com.zenvizo.xtreamproiptv.utils.XtreamApiClient
import com.zenvizo.xtreamproiptv.utils.pager.transformers.DepthPageTransformer

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

import java.io.File

class MovieDetailActivity : BaseActivity(), View.OnClickListener {

    private var handler: Handler? = null
    /**
     * Recommendations loaded from the local database for the current category, minus the shown
     * movie; null or empty hides the related row.
     */
    private var relatedStreams: ArrayList<StreamDataModel>? = null
    private var pagerAdapter: ImagePagerAdapter? = null
    /**
     * The stream being shown. It is set from the intent's "model" parcelable or by showMovie, and
     * most actions return early when it is null.
     */
    private var movie: StreamDataModel? = null
    /**
     * Image sources for the pager. populateViews seeds it with the stream icon, bindDetails
     * replaces or extends it, and setupImagePager and scrollToPage read it, so they must see the
     * same list instance.
     */
    private var imageUrls: ArrayList<String> = ArrayList()
    /**
     * Category used to query recommendations and passed to the player and the adapter. "-3" is
     * kept as given; any other value is replaced by the movie's own category.
     */
    private var categoryId: String? = null
    /**
     * Mirrors whether the movie is stored under "favourite"; it decides whether a tap adds or
     * removes.
     */
    private var isFavourite = false
    /**
     * Tracks whether the info panel is expanded, so repeated taps on info or the title toggle it.
     */
    private var infoVisible = false
    private var intentAction: String? = ""
    /**
     * Stream type from the intent. It defaults to "movie"; "playlist" makes the category come from
     * playlistCategoryId.
     */
    private var mediaType = ""
    /**
     * Subfolder that createDownloadDirectory prefers as the download target.
     */
    private var downloadFile: File? = null
    /**
     * Directory handed to enqueueDownload. It starts empty and is filled by
     * createDownloadDirectory with the best folder it could find or make.
     */
    private var downloadPath = ""
    private var name = ""


    /**
     * The window feature and fullscreen flags are set before super.onCreate and setContentView,
     * because Android rejects requestWindowFeature once content has been added.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setupWindow()
        setContentView(R.layout.activity_movie_new_detail)
        findViewById<RelativeLayout>(ViewIds.backgroundLayout)?.background = ThemeUtils.getThemeShadow(this)
        handler = Handler(Looper.getMainLooper())
        // For example, an intent with category_id "-3" keeps "-3". A missing extra gives "-1",
        // which is not "-3", so for a movie the value becomes movie.categoryId, which may be null.
        intent.apply {
            intentAction = action
            mediaType = extras?.getString("type") ?: "movie"
            movie = extras?.getParcelable("model")
            categoryId = getStringExtra("category_id") ?: "-1"
            categoryId = if (categoryId != "-3") {
                if (mediaType != "playlist") movie?.categoryId else movie?.playlistCategoryId
            } else {
                categoryId
            }
        }

        // The info panel starts collapsed, matching infoVisible being false.
        populateViews()
        findViewById<RelativeLayout>(ViewIds.infoLayout)?.visibility = View.GONE
        setClickListeners()
        findViewById<RelativeLayout>(ViewIds.backgroundLayout)?.background = ThemeUtils.getThemeShadow(this)
    }

    /**
     * The positive button starts the permission and folder chain; the negative button uses the
     * shared listener that only dismisses.
     */
    private fun showDownloadDialog() {
        AlertDialog.Builder(this, R.style.AlertDialogCustom).setCancelable(true)
            .setTitle("Download")
            .setMessage("Do you want to download ${movie?.name ?: ""}  movie")
            .setNegativeButton("No", NoClickListener.instance)
            .setPositiveButton("yes", object : android.content.DialogInterface.OnClickListener {
                override fun onClick(dialog: android.content.DialogInterface?, which: Int) {
                    requestStoragePermission()
                    dialog?.dismiss()
                }

            }).show()

    }


    /**
     * With permission already granted, or on API levels below 23 where it is granted at install,
     * this goes straight to folder selection. Otherwise the result returns through
     * onRequestPermissionsResult with request code 101.
     */
    fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf<String>(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), 101
                )
            else
                createDownloadDirectory()
        } else {
            createDownloadDirectory()
        }

    }

    /**
     * Picks the download folder by fallback. It first takes the public Downloads directory if it
     * exists, then prefers a named folder at the external storage root and its "Downloads"
     * subfolder, creating them if needed.
     */
    private fun createDownloadDirectory() {
        downloadPath =
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath)
                ?.let {
                    if (it.exists())
                        it.absolutePath
                    else
                        null
                } ?: downloadPath
        // The let block evaluates to the subfolder path when it exists or mkdirs succeeds, and
        // that path becomes downloadPath. When a mkdirs fails, the early returns enqueue with
        // whatever downloadPath holds at that moment: the named folder, or the public Downloads
        // path from the first step.
        downloadPath = File(
            Environment.getExternalStorageDirectory(), "NATURAL PLUS"
        ).let {
            if (it.exists()) {
                downloadPath = it.absolutePath
                downloadFile = File("${Environment.getExternalStorageDirectory()}/NATURAL PLUS", "Downloads")
                if (!downloadFile!!.exists()) {
                    if (downloadFile!!.mkdirs()) {

                        downloadFile!!.absolutePath
                    } else {
                        enqueueDownload()
                        return
                    }
                } else
                    downloadFile!!.absolutePath
            } else {
                if (it.mkdirs()) {
                    downloadPath = it.absolutePath
                    downloadFile = File("${Environment.getExternalStorageDirectory()}/NATURAL PLUS", "Downloads")
                    if (!downloadFile!!.exists()) {
                        if (downloadFile!!.mkdirs()) {

                            downloadFile!!.absolutePath
                        } else {
                            enqueueDownload()
                            return
                        }
                    } else
                        downloadFile!!.absolutePath
                } else {
                    enqueueDownload()
                    return
                }
            }
        }
        // Reached only when the let produced a subfolder path, so the download goes into the
        // Downloads subfolder.
        enqueueDownload()


    }

    /**
     * Builds the URL from the current movie and hands it to the system DownloadManager, which
     * shows a notification that stays after completion.
     */
    private fun enqueueDownload() {
        val streamUrl = PlayerUtils.getStreamUrl(movie)
        try {
            val downloadManager: DownloadManager =
                getSystemService(Context.DOWNLOAD_SERVICE)
                        as DownloadManager
            val uri: Uri = Uri.parse(streamUrl)

            val request: DownloadManager.Request = DownloadManager.Request(uri)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // The file is the movie name with its container extension, in downloadPath.
            request.setDestinationUri(
                Uri.fromFile(File(downloadPath, "${movie!!.name}.${movie!!.containerExtension}"))
            );
            downloadManager.enqueue(request);
        } catch (e: Exception) {
            Toast.makeText(this, "Error : Sorry we can't Download this video", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Dismiss-only listener for the download dialog's "No" button; one shared instance is reused.
     */
    private class NoClickListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }

        companion object {
            val instance: NoClickListener = NoClickListener()

        }

    }

    /**
     * Every view registered in setClickListeners lands here; ids not listed fall through to the
     * empty else.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> onBackPressed()

            // Playback starts only when the package check and the active user session both pass;
            // otherwise the tap does nothing.
            R.id.ll_play, R.id.rl_videolayout, R.id.iv_play -> {
                val stream = movie ?: return
                if (AppUtils.isPackageValid() && UserSession.INSTANCE.isActive) {
                    PlayerUtils.playWithCastCheck(
                        this@MovieDetailActivity,
                        findViewById(ViewIds.playButton),
                        stream,
                        categoryId,
                        mediaType
                    )
                }
            }

            R.id.ll_heart_favourite -> toggleFavourite()
            R.id.ll_add_playlist -> addToPlaylist()
            R.id.ll_download -> showDownloadDialog()
            // Each tap flips infoVisible and shows or hides the info panel to match.
            R.id.ll_info, R.id.rl_movie_name -> if (!infoVisible) {
                infoVisible = true
                findViewById<RelativeLayout>(ViewIds.infoLayout)?.visibility = View.VISIBLE
            } else {
                infoVisible = false
                findViewById<RelativeLayout>(ViewIds.infoLayout)?.visibility = View.GONE
            }
            R.id.ll_watch_tailler -> {

                // The trailer id is copied onto movie by loadRelated, so before the info fetch
                // returns this is whatever the intent's model carried.
                val youtubeTrailer = movie?.youtubeTrailer

                if (youtubeTrailer.isNullOrEmpty())
                    ToastUtils.INSTANCE.showErrorToastApp(getString(R.string.no_trailer_error))
                else {
                    val intent = Intent(this, YouTubePlayerActivity::class.java)
                    intent.putExtra("youtube_trailer", youtubeTrailer)
                    startActivity(intent)

                }

            }

            else -> {
            }
        }
    }

    /**
     * Both callbacks take the resulting state from isOn, so the flag and the heart icon follow
     * what the helper reports rather than being flipped locally.
     */
    private fun toggleFavourite() {
        if (!isFavourite) CastMenuHelper.addToFavourite(this, movie, object : ToggleListener {
            override fun onToggle(isOn: Boolean) {
                setFavourite(isOn)
                AppUtils.setFavouriteIcon(findViewById(ViewIds.favouriteIcon), isOn)
            }
        })
        else CastMenuHelper.removeFromList(
            this@MovieDetailActivity, movie, "favourite", object : ToggleListener {
                override fun onToggle(isOn: Boolean) {
                    setFavourite(isOn)
                    AppUtils.setFavouriteIcon(findViewById(ViewIds.favouriteIcon), isOn)
                }
            })
    }

    /**
     * Order matters here. The favourite state and local recommendations are shown at once, the
     * pager starts with just the stream icon, and loadRelated then fetches details that replace
     * the list.
     */
    private fun populateViews() {
        findViewById<ImageView>(ViewIds.playIcon)?.apply {
            isFocusable = true
            requestFocus()
            requestFocusFromTouch()
        }
        findViewById<TextView>(ViewIds.movieNameText)?.text = movie?.name ?: ""
        // Reads favourite membership from the local database each time the screen is populated.
        isFavourite = StreamDatabaseHelper(this).isStreamSaved(movie, "favourite")
        AppUtils.setFavouriteIcon(findViewById(ViewIds.favouriteIcon), isFavourite)
        // The progress bar stays until loadRelated's callback or bindDetails swaps it for the
        // details block.
        findViewById<ProgressBar>(ViewIds.detailsProgress)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.detailsLayout)?.visibility = View.GONE
        loadRecommendations()
        // Clearing first stops repeated calls through showMovie from stacking icons of earlier
        // movies.
        imageUrls.clear()
        if (!movie?.streamIcon.isNullOrEmpty()) {
            imageUrls.add(movie?.streamIcon!!)
            setupImagePager()
        }
        loadRelated()

    }

    /**
     * All buttons share this activity's onClick; ids missing from the layout are skipped by the
     * safe call.
     */
    private fun setClickListeners() {
        arrayOf(
            ViewIds.movieNameLayout,
            ViewIds.infoButton,
            ViewIds.addPlaylistButton,
            ViewIds.playButton,
            ViewIds.videoLayout,
            ViewIds.downloadButton,
            ViewIds.backdropImage,
            ViewIds.playIcon,
            ViewIds.trailerButton,
            ViewIds.backIcon,
            ViewIds.favouriteButton,
        ).forEach { id -> findViewById<View>(id)?.setOnClickListener(this) }
    }

    /**
     * Each resume moves focus to the play button and reapplies the base activity's background to
     * the root layout.
     */
    override fun onResume() {
        super.onResume()
        findViewById<LinearLayout>(ViewIds.playButton)?.apply {
            isFocusable = true
            requestFocus()
            requestFocusFromTouch()
        }
        applyBackground(findViewById<RelativeLayout>(ViewIds.rootLayout))

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes the current orientation to AppUtils so the fullscreen state is reapplied after
        // rotation.
        AppUtils.setFullScreen(this@MovieDetailActivity.resources.configuration.orientation, this)
    }


    /**
     * Fetches VOD info for the shown stream from the stored server URL. Only the first returned
     * item is used, and an empty result or a failure shows the empty state.
     */
    private fun loadRelated() {
        val stream = movie ?: return
        XtreamApiClient.fetchVodInfo(
            stream,
            AppPrefs.INSTANCE.url,
            "movie",
            object : ListLoadListener {
                override fun onItemsLoaded(streams: ArrayList<StreamDataModel>?, tag: String) {
                    findViewById<ProgressBar>(ViewIds.detailsProgress)?.visibility = View.GONE
                    findViewById<LinearLayout>(ViewIds.detailsLayout)?.visibility = View.VISIBLE
                    if (!streams.isNullOrEmpty()) {
                        val stream = streams[0]
                        // Copies the trailer onto movie so the trailer button handler sees it.
                        movie?.youtubeTrailer = stream.youtubeTrailer
                        bindDetails(stream)
                    } else showEmptyState()
                }

                override fun onFailure(tag: String) {
                    showEmptyState()
                }

                override fun onCategoriesLoaded(categories: ArrayList<CategoryModel?>?, tag: String) {}
            }

        )
    }

    /**
     * Hides the details block and the progress bar and shows the "no details" text.
     */
    fun showEmptyState() {
        findViewById<TextView>(ViewIds.noDetailsText)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.detailsLayout)?.visibility = View.GONE
        findViewById<ProgressBar>(ViewIds.detailsProgress)?.visibility = View.GONE
    }

    /**
     * Each detail row is filled when its value is non-empty and hidden otherwise.
     */
    private fun bindDetails(details: StreamDataModel) {
        if (!details.director.isNullOrEmpty()) {
            findViewById<TextView>(ViewIds.directorText)?.text = details.director
        } else {
            findViewById<LinearLayout>(ViewIds.directorLayout)?.visibility = View.GONE
        }
        if (!details.duration.isNullOrEmpty()) {
            findViewById<TextView>(ViewIds.durationText)?.text = details.duration
        } else {
            findViewById<LinearLayout>(ViewIds.durationLayout)?.visibility = View.GONE
        }

        var rating = details.rating
        if (!rating.isNullOrEmpty()) {
            // A comma decimal is normalised before parsing, then halved for the bar. For example,
            // "7,4" becomes "7.4" and shows 3.7.
            if (rating.contains(","))
                rating = rating.replace(",", ".")
            findViewById<RatingBar>(ViewIds.ratingBar)?.rating = AppUtils.parseFloatSafe(rating) / 2
        } else {
            findViewById<LinearLayout>(ViewIds.ratingLayout)?.visibility = View.GONE
        }
        if (!details.releaseDate.isNullOrEmpty()) {
            findViewById<TextView>(ViewIds.releaseDateText)?.text = details.releaseDate
        } else {
            findViewById<LinearLayout>(ViewIds.releaseDateLayout)?.visibility = View.GONE
        }
        if (!details.genre.isNullOrEmpty()) {
            findViewById<TextView>(ViewIds.genreText)?.text = details.genre
        } else {
            findViewById<LinearLayout>(ViewIds.genreLayout)?.visibility = View.GONE
        }

        if (!details.cast.isNullOrEmpty()) {
            findViewById<TextView>(ViewIds.castText)?.text = details.cast
        } else {
            findViewById<LinearLayout>(ViewIds.castLayout)?.visibility = View.GONE
        }
        // The trailer button only shows when the fetched details carry a trailer id.
        if (!details.youtubeTrailer.isNullOrEmpty())
            findViewById<LinearLayout>(ViewIds.trailerButton)?.visibility = View.VISIBLE
        else
            findViewById<LinearLayout>(ViewIds.trailerButton)?.visibility = View.GONE
        var overview = if (!details.description.isNullOrEmpty()) details.description
        else null
        // the plot stands in for a missing description
        if (overview.isNullOrEmpty())
            overview = details.plot
        if (!overview.isNullOrEmpty()) {
            findViewById<TextView>(ViewIds.descriptionText)?.text = overview
            // Longer text is cut to 160 characters plus "..." (indexes 0–162), then "view more"
            // fills indexes 163–171. The span end 172 is therefore exclusive and covers exactly
            // that link text.
            if (overview.length > 160) {
                val firstString = overview.substring(0, 160) + "..."
                val t = "${firstString}view more"
                val firstStringBuilder = SpannableString(t)
                val secondString = overview
                // Tapping "view more" swaps in the full text followed by a "show less" link. That
                // link restores this same truncated spannable, so the two states toggle
                // indefinitely.
                firstStringBuilder.setSpan(object : ClickableSpan() {
                    @SuppressLint("ResourceAsColor")
                    override fun onClick(widget: View) {
                        val secondStyle = SpannableString(
                            secondString + "show less"
                        )
                        // The span runs from the end of the full text to the end of the string,
                        // covering only the "show less" suffix.
                        secondStyle.setSpan(object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                findViewById<TextView>(ViewIds.descriptionText)?.text = firstStringBuilder
                                // LinkMovementMethod has to be set again after each text swap, or
                                // the ClickableSpan would not receive taps.
                                findViewById<TextView>(ViewIds.descriptionText)?.movementMethod = LinkMovementMethod.getInstance()
                            }
                        }, secondString.toString().length, secondStyle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        secondStyle.setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(this@MovieDetailActivity, R.color.colorAccent)),
                            secondString.toString().length,
                            secondStyle.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        findViewById<TextView>(ViewIds.descriptionText)?.text = secondStyle
                        findViewById<TextView>(ViewIds.descriptionText)?.movementMethod = LinkMovementMethod.getInstance()
                    }
                }, 163, 172, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                firstStringBuilder.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)),
                    163,
                    172,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                findViewById<TextView>(ViewIds.descriptionText)?.text = firstStringBuilder
                findViewById<TextView>(ViewIds.descriptionText)?.movementMethod = LinkMovementMethod.getInstance()
            } else
                findViewById<TextView>(ViewIds.descriptionText)?.text = overview
        } else findViewById<LinearLayout>(ViewIds.descriptionLayout)?.visibility = View.GONE

        // A non-empty backdropPath is split on commas and replaces the image list. coverBig and
        // streamIcon are then appended after those entries.
        val backdropPath = details.backdropPath
        // For example, backdropPath "a,b" with coverBig "c" and streamIcon "d" gives pages a, b,
        // c, d. When backdropPath is empty, cover and icon are appended to the list populateViews
        // started.
        if (!backdropPath.isNullOrEmpty()) {
            imageUrls.clear()
            imageUrls = ArrayList(backdropPath.split(","))
        }
        if (!details.coverBig.isNullOrEmpty()) {
            imageUrls.add(details.coverBig ?: "")
        }
        if (!details.streamIcon.isNullOrEmpty()) {
            imageUrls.add(details.streamIcon ?: "")
        }
        // Rebuilds the pager with the final list and ensures the details block is visible.
        setupImagePager()
        findViewById<LinearLayout>(ViewIds.detailsLayout)?.visibility = View.VISIBLE
        findViewById<ProgressBar>(ViewIds.detailsProgress)?.visibility = View.GONE
    }

    /**
     * Advances the pager one page unless it is already on the last. For example, with 3 images,
     * page 1 moves to 2 and page 2 stays put.
     */
    fun scrollToPage(curPage: Int) {
        try {
            if (imageUrls.isNotEmpty() && curPage != imageUrls.size - 1) {
                if ((curPage + 1) < imageUrls.size)
                    findViewById<ViewPager>(ViewIds.imagePager)?.setCurrentItem(curPage + 1, true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads related streams synchronously from the local database and either fills a horizontal
     * list or shows the "no related" text.
     */
    private fun loadRecommendations() {
        findViewById<ImageView>(ViewIds.backIcon)?.apply {
            isFocusable = true
            requestFocus()
            requestFocusFromTouch()
        }
        findViewById<ProgressBar>(ViewIds.relatedProgress)?.visibility = View.VISIBLE
        findViewById<RecyclerView>(ViewIds.relatedList)?.apply {
            isNestedScrollingEnabled = false
            setHasFixedSize(false)
        }

        // The fourth argument names the type queried for recommendations.
        val streams = StreamDatabaseHelper(this).getStreamsByCategory(categoryId, mediaType, 15, "movie")
        relatedStreams = streams
        // leave the shown movie out of its own recommendations
        if (!relatedStreams.isNullOrEmpty()) relatedStreams!!.let { collection ->
            val iterator = collection.iterator()
            while (iterator.hasNext()) {
                val element = iterator.next()
                if (element.streamId == movie!!.streamId) {
                    relatedStreams?.remove(element)
                    return@let
                }
            }

        }

        // An empty result, including when the only entry was the movie itself, hides the whole
        // related section.
        if (relatedStreams.isNullOrEmpty()) {
            findViewById<RelativeLayout>(ViewIds.relatedLayout)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.relatedTitleText)?.visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.relatedList)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.noRelatedText)?.visibility = View.VISIBLE
            findViewById<ProgressBar>(ViewIds.relatedProgress)?.visibility = View.GONE
        } else {
            findViewById<ProgressBar>(ViewIds.relatedProgress)?.visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.relatedList)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.noRelatedText)?.visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.relatedList)?.layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL, false
            )
            findViewById<TextView>(ViewIds.relatedTitleText)?.visibility = View.VISIBLE
            findViewById<RecyclerView>(ViewIds.relatedList)?.visibility = View.VISIBLE
            relatedStreams?.let {
                findViewById<RecyclerView>(ViewIds.relatedList)?.adapter = StreamAdapter(
                    it, this, mediaType,
                    categoryId, false, ItemCallbacks()
                )
            }
        }
    }

    /**
     * Creates a fresh adapter over imageUrls on every call, with the movie's icon as an extra
     * argument, and attaches the page indicator. Errors are printed rather than thrown.
     */
    private fun setupImagePager() {
        try {
            val pager = findViewById<ViewPager>(ViewIds.imagePager)
            if (pager != null) {
                val pageTransformer = DepthPageTransformer()
                pagerAdapter = ImagePagerAdapter(this, imageUrls, movie?.streamIcon)
                pager.adapter = pagerAdapter
                pager.setPageTransformer(true, pageTransformer)
                val scrollingPagerIndicator = findViewById<ScrollingPagerIndicator>(ViewIds.pagerIndicator)
                scrollingPagerIndicator?.attachToPager(pager)
                pager.adapter?.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Opens the shared add-to-playlist dialog for the shown movie; the callback does nothing on
     * refresh.
     */
    private fun addToPlaylist() {
        val stream = movie ?: return
        PlaylistDialogs.INSTANCE.showAddToPlaylistDialog(this, stream, CompletionCallback())
    }

    class CompletionCallback : RefreshListener {
        override fun onRefresh() {

        }
    }

    /**
     * Replaces the shown movie and repopulates the screen; categoryId and mediaType keep their
     * values from the intent.
     */
    fun showMovie(model: StreamDataModel?) {
        if (model != null) {
            movie = model
            populateViews()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Clears the toggle flags before the activity is finished by the default back handling.
        infoVisible = false
        isFavourite = false

        super.onBackPressed()
    }

    fun setFavourite(favourite: Boolean) {
        this.isFavourite = favourite
    }

    /**
     * Returning from the app settings screen, opened with code 101, reruns the permission check. A
     * granted permission then continues to the download, while a denied one asks again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101)
            requestStoragePermission()

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the first result, the write permission, decides whether the download continues.
        if (requestCode == 101) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                createDownloadDirectory()
            } else {
                // The settings prompt appears only when the system says no rationale should be
                // shown for the first permission. A denial where a rationale is still due just
                // ends the flow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.isNotEmpty() &&
                    !shouldShowRequestPermissionRationale(permissions[0])
                ) {
                    AlertDialog.Builder(this).setCancelable(true)
                        .setTitle("Download")
                        .setMessage("Do you want to download ${movie?.name ?: ""}  movie")
                        .setNegativeButton("cancel", CancelClickListener.instance)
                        .setPositiveButton("Grant", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                try {
                                    // Opens this app's details screen in system settings. A
                                    // failure to launch it is swallowed, and the dialog is still
                                    // dismissed.
                                    startActivityForResult(
                                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                            .setData(Uri.fromParts("package", packageName, null)), 101
                                    )
                                    Toast.makeText(
                                        this@MovieDetailActivity, getString(R.string.grant_the_permission),
                                        Toast.LENGTH_LONG

                                    ).show()
                                } catch (_: Exception) {
                                }
                                dialog?.dismiss()

                            }

                        }).show()
                }

            }
            return
        }
    }

    /**
     * Dismiss-only listener for the "cancel" button of the settings prompt, shared through one
     * instance.
     */
    private class CancelClickListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()

        }

        companion object {
            val instance: CancelClickListener = CancelClickListener()
        }
    }

    /**
     * Adapter callbacks for the related list. The category and position events do nothing, and
     * removal opens the add-to-playlist dialog for that item without a refresh callback.
     */
    private inner class ItemCallbacks : StreamAdapter.StreamActionListener {
        override fun onCategoryChanged(categoryId: String?) {
        }

        override fun onPositionSelected(position: Int) {
        }

        override fun onStreamRemoved(model: StreamDataModel) {
            PlaylistDialogs.INSTANCE.showAddToPlaylistDialog(this@MovieDetailActivity, model, null)
        }
    }

}

/*
 * Supplies the pages of a ViewPager, one per stream in the backdrop list, each showing a title, a
 * randomly chosen backdrop image and favourite and info controls. instantiateItem inflates a page,
 * binds it to its model and adds it to the container, while destroyItem removes it again. Taps on
 * the info area go through handleClick, which may ask for a parental PIN before openDetails starts
 * the series screen or plays a movie. Favourite taps go through CastMenuHelper, and once it
 * reports back the heart is redrawn, callBack is told the stream type and that type's cache is
 * cleared.
 */
package com.zenvizo.xtreamproiptv.adapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.velbevel.naturalplus.R
import com.flaviofaria.kenburnsview.KenBurnsView
import com.zenvizo.xtreamproiptv.activities.SeriesDetailActivity
import com.zenvizo.xtreamproiptv.callbacks.DialogListener
import com.zenvizo.xtreamproiptv.callbacks.TextListener
import com.zenvizo.xtreamproiptv.callbacks.ToggleListener
import com.zenvizo.xtreamproiptv.database.ParentalControlDb
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper
import com.zenvizo.xtreamproiptv.fragments.HomeFragment
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.CastMenuHelper
import com.zenvizo.xtreamproiptv.utils.PlayerUtils
import com.zenvizo.xtreamproiptv.utils.ThemeUtils
import com.zenvizo.xtreamproiptv.utils.ToastUtils
import com.zenvizo.xtreamproiptv.utils.showParentalPasswordDialog
import java.util.Random

class BackdropPagerAdapter(
    private val context: Activity,
    private val backdropList: ArrayList<StreamDataModel>,
    private val fragment: Fragment,
    val callBack: TextListener
) : PagerAdapter() {
    override fun getCount() = backdropList.size
    /**
     * The cast means the object returned by instantiateItem, the inflated page root, has to be a
     * RelativeLayout; any other type throws ClassCastException here and in destroyItem.
     */
    override fun isViewFromObject(view: View, `object`: Any) =
        view === `object` as RelativeLayout

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val b = backdropList[position]

        val layoutInflater = LayoutInflater.from(context)
        val view =
            layoutInflater.inflate(R.layout.viewpagerswipe_layout, container, false) as View
        val ivVideoImage: KenBurnsView = view.findViewById(R.id.iv_videoimage_motion)!!
        val tvMovieName = view.findViewById<TextView>(R.id.tv_movie_name)
        val llInfo = view.findViewById<LinearLayout>(R.id.ll_info)
        val llhearFavourite = view.findViewById<LinearLayout>(R.id.ll_heart_favourite)
        val llAddPlaylist = view.findViewById<LinearLayout>(R.id.ll_add_playlist)
        val ivHeart = view.findViewById<ImageView>(R.id.iv_favourite_heart)
        val tvFavourite = view.findViewById<TextView>(R.id.tv_favourite)
        val rlShadow = view.findViewById<RelativeLayout>(R.id.rl_shadow)
        rlShadow?.background = ThemeUtils.getThemeShadow(context)

        // Starting from an empty string means a model with no backdrop, cover, coverBig or stream
        // icon still hands the image loader a non-null URL.
        var imageUrl: String? = ""
        tvMovieName?.text = b.name ?: ""
        val images = b.backdropPath

        // Pick a random image from the comma separated list, else fall back to the covers / icon
        if (!images.isNullOrEmpty()) {
            // The backdrop field holds comma-separated URLs; for example "a.jpg,b.jpg" splits into
            // two entries and nextInt(2) returns 0 or 1, so each rebuild of a page may show a
            // different image.
            if (images.split(",").toList().isNotEmpty()) {
                imageUrl = images.split(",").toList()[Random().nextInt(
                    images.split(",").toList().size
                )]
            }
        } else if (!b.cover.isNullOrEmpty()) {
            imageUrl = b.cover
        } else if (!b.coverBig.isNullOrEmpty()) {
            imageUrl = b.coverBig
        } else if (!b.streamIcon.isNullOrEmpty()) {
            imageUrl = b.streamIcon
        }

        PlayerUtils.loadImageGlide(context, imageUrl ?: "", ivVideoImage)

        llInfo?.setOnClickListener {
            handleClick(it, b)
        }
        // The heart's first state is read from the database when the page is built.
        AppUtils.setFavouriteIcon(ivHeart,
            StreamDatabaseHelper(context).isStreamSaved(
                b, "favourite"
            )
        )

        // Each tap queries the database again instead of trusting the icon, so a stream that is
        // not saved is added and a saved one is removed.
        llhearFavourite?.setOnClickListener {
            if (!StreamDatabaseHelper(context).isStreamSaved(b, "favourite")) {
                if (StreamDatabaseHelper(context).isStreamSaved(b, "favourite")) {
                    ToastUtils.INSTANCE.showErrorToastApp(context.getString(R.string.already_fav))
                } else {
                    addFavourite(b, tvFavourite, ivHeart)
                }
            } else if (StreamDatabaseHelper(context).isStreamSaved(b, "favourite")) {
                removeFavourite(b, tvFavourite, ivHeart)
            }
        }

        // This tap only acts when the hosting fragment is a HomeFragment, which receives the model
        // through onStreamRemoved; with any other host nothing happens.
        llAddPlaylist?.setOnClickListener {
            if (fragment is HomeFragment) {
                fragment.onStreamRemoved(b)
            }
        }

        (container as ViewPager).addView(view)
        // This view is the key object that isViewFromObject and destroyItem later receive for this
        // position.
        return view
    }

    /**
     * The heart is redrawn from the isAdded value that CastMenuHelper reports to the listener, not
     * assumed to be off.
     */
    private fun removeFavourite(b: StreamDataModel, view: TextView?, c: ImageView?) {

        CastMenuHelper.removeFromList(
            context,
            b,
            "favourite",
            object : ToggleListener {
                override fun onToggle(isAdded: Boolean) {
                    AppUtils.setFavouriteIcon(c, isAdded)
                    // The host is told the stream type, or "movie" when it is null, so it can
                    // refresh that type's list.
                    callBack.onTextReceived(
                        b.streamType ?: "movie"
                    )
                    AppUtils.clearCacheForType(b.streamType)
                }
            })

    }

    /**
     * Mirrors removeFavourite: the icon, the callBack notice and the cache clearing all wait for
     * the toggle result.
     */
    private fun addFavourite(b: StreamDataModel, view: TextView?, c: ImageView?) {
        CastMenuHelper.addToFavourite(
            context,
            b, object : ToggleListener {
                override fun onToggle(isAdded: Boolean) {
                    AppUtils.setFavouriteIcon(c, isAdded)
                    callBack.onTextReceived(
                        b.streamType ?: "movie"
                    )
                    AppUtils.clearCacheForType(b.streamType)
                }
            },
        )
    }

    /**
     * Handles general click on PagerItem, asking for the parental PIN when the category is protected
     */
    private fun handleClick(view: View, model: StreamDataModel?) {
        model ?: return

        val parentalControlDb = ParentalControlDb(context)
        val isProtected = parentalControlDb.hasCategory(model.streamType, model.categoryId, false)

        if (isProtected) {
            // When the category is protected but no PIN is saved, the details open directly, so
            // protection only takes effect once a password exists.
            val savedPin = ParentalControlDb(context).getPassword("")
            if (!savedPin.isNullOrEmpty())
                // The dialog gets the saved PIN and a PinCallback whose onShow opens the same
                // details an unprotected tap would.
                showParentalPasswordDialog(context, savedPin, PinCallback(model, this, view))
            else openDetails(view, model)

        } else openDetails(view, model)
    }

    /**
     * Opens details page based on model's stream type
     */
    private fun openDetails(view: View, model: StreamDataModel) {
        // Only "series" and "movie" are handled; any other stream type makes the tap do nothing. A
        // series opens SeriesDetailActivity with action "backdrop" and the model as an extra,
        // while a movie goes to playWithCastCheck with its category id.
        when (model.streamType) {
            "series" -> context.startActivity(Intent(context, SeriesDetailActivity::class.java).apply {
                action = "backdrop"
                putExtra("type", "series")
                putExtra("model", model)
            })

            "movie" -> PlayerUtils.playWithCastCheck(
                context,
                view,
                model,
                model.categoryId,
                "movie"
            )
        }
    }

    /**
     * Keeps the model, adapter and tapped view so the PIN dialog can open details later; onDismiss
     * is empty, so cancelling leaves the page as it is.
     */
    class PinCallback(
        private val model: StreamDataModel,
        private val adapter: BackdropPagerAdapter,
        private val view: View
    ) : DialogListener {
        override fun onShow() {
            adapter.openDetails(view, model)
        }

        override fun onDismiss() {

        }
    }

    /**
     * Removes the page view that instantiateItem added, relying on the same RelativeLayout cast.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as RelativeLayout)
    }
}

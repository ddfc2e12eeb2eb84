/*
 * Shows a full-screen dialog that lists live categories beside the streams of the chosen category,
 * opened with the stream that is currently playing. onCreate reads that stream and its category
 * from the arguments and gets the view model. onViewCreated sets the starting selection, wires the
 * previous, next and close buttons, registers the observers and requests the categories. When
 * categories arrive, the selection is matched and that category's streams are requested; when
 * streams arrive, the channel list is rebuilt and scrolled to the playing stream. Picking a stream
 * hands it to the hosting player activity and closes the dialog.
 */
package com.zenvizo.xtreamproiptv.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.adapters.CategoryAdapter;
import com.zenvizo.xtreamproiptv.adapters.ChannelListAdapter;
import com.zenvizo.xtreamproiptv.callbacks.RefreshListener;
import com.zenvizo.xtreamproiptv.callbacks.StreamActionListener;
import com.zenvizo.xtreamproiptv.factory.ViewModelFactory;
import com.zenvizo.xtreamproiptv.repository.StreamRepository;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.CategoryStreamModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.StreamLivePlayerActivity;
import com.zenvizo.xtreamproiptv.player.myplayer.activities.IJKLivePlayerActivity;
import com.zenvizo.xtreamproiptv.utils.PlaylistDialogs;
import com.zenvizo.xtreamproiptv.viewmodels.StreamCatViewModel;

import java.util.ArrayList;
import java.util.HashMap;

class LiveCategoryDialogFragment : DialogFragment() {
    /**
     * The stream the dialog opened with. It supplies the starting category id and is the scroll
     * target in the stream list.
     */
    private var selectedStream: StreamDataModel? = null
    private var selectedCategory: CategoryModel? = null
    /**
     * The category passed to newInstance. Its id is only checked for "-3", which keeps "-3" as the
     * starting selection instead of the stream's own category.
     */
    private var initialCategory: CategoryModel? = null
    private var categoriesList: ArrayList<CategoryModel> = ArrayList()
    private var streamsList: ArrayList<StreamDataModel> = ArrayList()
    /**
     * These defaults are replaced with string resources in onViewCreated before categories are
     * requested, and both labels go to the view model with that request.
     */
    private var favoritesLabel: String = "FAVORITES"

    private var uncategoriesLabel: String = "UnCategories"
    /**
     * Position of selectedCategory in categoriesList. The previous and next buttons step it, and
     * category matching rewrites it.
     */
    private var selectedIndex: Int = 0
    private var liveViewModel: StreamCatViewModel? = null
    private lateinit var categoryAdapter: CategoryAdapter
    private var streamAdapter: ChannelListAdapter? = null


    companion object {
        /**
         * The model argument is required in practice, because onCreate dismisses the dialog when
         * no stream is found; categoryModel may be null.
         */
        @JvmStatic
        fun newInstance(
            model: StreamDataModel,
            categoryModel: CategoryModel?,
            onStreamClicked: StreamActionListener?
        ): LiveCategoryDialogFragment {
            val fragmentFirst = LiveCategoryDialogFragment()
            val bundle = Bundle()
            val categoryStreamModel = CategoryStreamModel()
            categoryStreamModel.category = categoryModel
            categoryStreamModel.streamData = model
            // Stream and category travel together as one parcelable under "model", which is read
            // back in onCreate.
            bundle.putParcelable("model", categoryStreamModel)
            fragmentFirst.arguments = bundle
            return fragmentFirst
        }
    }

    /**
     * Shows the spinner; the categoryData observer hides it once a list arrives.
     */
    private fun loadCategories(){
        findViewCached(ViewIds.progressBar)?.visibility = View.VISIBLE
        liveViewModel?.getLiveChannelCategory(uncategoriesLabel,favoritesLabel)
    }

    /**
     * Requests streams for the selected category's id; a null selectedCategory sends a null id.
     * The streamDataList observer hides the spinner and rebuilds the list.
     */
    private fun loadStreams() {
        findViewCached(ViewIds.progressBar)?.visibility = View.VISIBLE
        liveViewModel?.getStreamData("live", selectedCategory?.categoryId,"live")
    }
    /**
     * Runs after each category delivery. For id "-3", the list scrolls to the top and
     * selectedCategory is kept. Otherwise the first category whose id equals the stream's category
     * id becomes the selection; if none matches, the previous selection stays. In every case the
     * category adapter is rebuilt and streams are requested, unless an exception is thrown, in
     * which case it is printed and the rest is skipped.
     */
    private fun selectCategoryPosition(){
        try {
            if (selectedCategory != null && selectedCategory!!.categoryId == "-3"){
                (findViewCached(ViewIds.rvCategories) as RecyclerView?)?.scrollToPosition( 0 )
            }
            else {
                for (i in 0 until categoriesList?.size!!) {
                    val categoryModel = categoriesList?.get(i)
                    if (categoryModel!!.categoryId == selectedStream!!.categoryId ?: 0) {
                        selectedCategory = categoryModel
                        // The matched category becomes the selection passed to the rebuilt list
                        // adapter.
                        selectedIndex = i
                        (findViewCached(ViewIds.rvCategories) as RecyclerView?)?.scrollToPosition( i)
                        break
                    }
                }
            }
            setupCategoryList()
            loadStreams()
        }catch (ex: java.lang.Exception){ex.printStackTrace()}
    }

    // Prev/next pick the category at selectedIndex, then reload its streams.
    private fun selectCategoryAtIndex() {
        // With an empty list no index is valid, so the buttons do nothing.
        if (selectedIndex !in categoriesList.indices) return
        selectedCategory = categoriesList[selectedIndex]
        (findViewCached(ViewIds.rvCategories) as RecyclerView?)?.scrollToPosition(selectedIndex)
        setupCategoryList()
        loadStreams()
    }

    /**
     * Both observers use the fragment as lifecycle owner. A null delivery becomes an empty list,
     * so the loops that follow simply find nothing.
     */
    private fun observeViewModel() {
        liveViewModel?.categoryData?.observe(this, Observer { categories ->
            categories?.let {
                categoriesList = it
            } ?: run {
                categoriesList = ArrayList()
            }
            // Each new category list re-runs matching, which also rebuilds the category adapter
            // and requests the matched category's streams.
            selectCategoryPosition()
            findViewCached(ViewIds.progressBar)?.visibility = View.GONE
        })

        liveViewModel?.streamDataList?.observe(this, Observer { streams ->
            streams?.let {
                streamsList = it
            } ?: run {
                streamsList = ArrayList()
            }
            findViewCached(ViewIds.progressBar)?.visibility = View.GONE
            setupStreamList()
        })
    }

    /**
     * Every stream delivery creates a new layout manager and adapter, passing the playing stream
     * and current category to the adapter. Nothing happens if the fragment has no context.
     */
    private fun setupStreamList() {
        context?.let { context ->
            (findViewCached(ViewIds.rvStreams) as RecyclerView?)?.layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
            streamAdapter = ChannelListAdapter(context, streamsList, selectedStream, selectedCategory,true,object :
                StreamActionListener {
                // Tapping a stream opens the add-to-playlist dialog; its refresh callback does
                // nothing here.
                override fun onStreamClicked(model: StreamDataModel) {
                    PlaylistDialogs.INSTANCE.showAddToPlaylistDialog(context, model, object:
                        RefreshListener {
                        override fun onRefresh() {}
                    })
                }

                // The play request goes to whichever of the two player activity types hosts the
                // dialog, and carries the fragment's own selectedCategory rather than the one the
                // adapter passes in. The dialog is dismissed even when the host is neither type or
                // the fragment is detached.
                override fun onPlayRequested(
                    model: StreamDataModel?,
                    selectedCategory: CategoryModel?,
                    lists: ArrayList<StreamDataModel>,
                    shouldPlay: Boolean
                ) {
                    val activity = activity
                    if (activity != null && isAdded) {
                        when (activity) {
                            is StreamLivePlayerActivity -> activity.scheduleChannelSwitch(
                                model, this@LiveCategoryDialogFragment.selectedCategory, lists, shouldPlay
                            )

                            is IJKLivePlayerActivity -> activity.onStreamListChanged(
                                model, this@LiveCategoryDialogFragment.selectedCategory, lists, shouldPlay
                            )

                        }
                    }
                    dismiss()
                }
            })
            (findViewCached(ViewIds.rvStreams) as RecyclerView?)?.adapter = streamAdapter
            // Scrolls to the entry whose streamId matches the playing stream; if none matches, no
            // scroll is made.
            for (i in streamsList.indices) {
                val streamDataModel = streamsList?.get(i)
                if (selectedStream!!.streamId == streamDataModel!!.streamId) {
                    (findViewCached(ViewIds.rvStreams) as RecyclerView?)?.scrollToPosition(i)
                    break
                }
            }
        }
    }

    /**
     * Example with 5 categories: index 4 wraps to 0, and index 2 becomes 3. With an empty list,
     * size - 1 is -1, so the index becomes 0.
     */
    private fun incrementIndex() {
        // The index runs up to the last category and then wraps back to 0.
        selectedIndex = if (selectedIndex >= categoriesList.size - 1) {
            0
        } else {
            selectedIndex + 1
        }
    }

    /**
     * Example with 5 categories: index 0 wraps to 4, and index 3 becomes 2.
     */
    private fun decrementIndex() {
        if (selectedIndex == 0) {
            selectedIndex = categoriesList!!.size - 1
        } else {
            selectedIndex -= 1
            if (selectedIndex < 0) {
                selectedIndex = 0
            }
        }
    }

    /**
     * Rebuilds the category adapter on each call. A tap in the list updates the selection and
     * index and reloads streams, but does not rebuild this adapter.
     */
    private fun setupCategoryList() {
        (findViewCached(ViewIds.rvCategories) as RecyclerView?)?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        context?.let { context ->
            categoryAdapter = CategoryAdapter(categoriesList, context,
                selectedCategory,findViewCached(ViewIds.rvCategories) as RecyclerView?,"live",object : CategoryAdapter.CategoryCallback {
                override fun onCategorySelected(model: CategoryModel) {
                    selectedCategory = model
                    selectedIndex = categoriesList.indexOf(model)
                    loadStreams()
                }
            })
            (findViewCached(ViewIds.rvCategories) as RecyclerView?)?.adapter = categoryAdapter

            // Scroll to selected category; its index is taken again, as the adapter may have sorted the list
            for (i in 0 until categoriesList.size) {
                // Matches by categoryId, not by object, because selectedCategory may be the
                // id-only model built in onViewCreated.
                if (selectedCategory?.categoryId == categoriesList?.get(i)?.categoryId) {
                    selectedIndex = i
                    (findViewCached(ViewIds.rvCategories) as RecyclerView?)?.scrollToPosition( i)
                    break
                }
            }
        }
    }

    /**
     * The window exists by onStart, so the full-screen size set here takes effect.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Until categories arrive, the selection is a new model that holds only an id.
        // selectCategoryPosition later replaces it with the matching entry from the list.
        selectedCategory = CategoryModel()
        selectedCategory!!.categoryId =
            if (initialCategory?.categoryId == "-3") {
                "-3"
            } else {
                selectedStream?.categoryId
            }
        // Previous and next step the index with wrap-around, then select, scroll to and load that
        // category.
        findViewCached(ViewIds.ivPrevious)?.setOnClickListener { view1: View? ->
            decrementIndex()
            selectCategoryAtIndex()
        }

        findViewCached(ViewIds.ivNext)?.setOnClickListener { view1: View? ->
            incrementIndex()
            selectCategoryAtIndex()
        }

        findViewCached(ViewIds.ivClose)?.setOnClickListener {
            dialog?.dismiss()
        }
        // The labels must be read before loadCategories below, since they are sent with the
        // request.
        favoritesLabel = getString(R.string.favorites)
        uncategoriesLabel =getString(R.string.uncategories)
        // The observers are registered before the first request is made.
        observeViewModel()
        loadCategories()
    }

    /**
     * Removes the title bar and makes the window background transparent, so only the layout's own
     * drawing shows.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            outState.putParcelable("model", selectedStream)
            outState.putParcelable("model", selectedCategory)
        }catch (ex: Exception){ex.printStackTrace()}


    }

    // Views looked up by id, kept until the view is destroyed
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The first lookup for each id is stored. getOrPut treats a stored null as absent, so ids not
     * found yet are looked up again on later calls.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = kotlin.collections.HashMap()
        }
        return viewCache!!.getOrPut(id) {
            view?.findViewById<View?>(id)
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Clearing the cache drops references to the destroyed views, so a recreated view gets fresh
     * lookups.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment and built through the factory with a new
        // StreamRepository.
        val factory = ViewModelFactory(StreamRepository())
        liveViewModel = ViewModelProvider(this, factory).get(StreamCatViewModel::class.java)
        // The same "model" key that newInstance wrote holds both the stream and its category.
        val categoryStreamModel = arguments?.getParcelable<CategoryStreamModel>("model")
        selectedStream = categoryStreamModel?.streamData
        initialCategory = categoryStreamModel?.category

        // Without a stream there is nothing to show, so the dialog is closed at once.
        if (selectedStream == null) {
            dismiss()
        } else {
            // No dialog exists yet in onCreate, so these calls do nothing; onStart sizes the window.
            dialog?.window?.setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The dialog attaches the inflated layout itself.
        val view = inflater.inflate(R.layout.live_cat_dialoge_fragment, container, false)
        return view
    }
}

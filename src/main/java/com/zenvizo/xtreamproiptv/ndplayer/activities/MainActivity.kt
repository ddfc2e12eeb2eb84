/*
 * Lists the folders that hold local video or audio files, with one tab for each kind. onCreate
 * restores the chosen kind, wires the tabs, sort, search and back button, and loads once the
 * permission is held. loadFolders scans on a worker thread with scanMediaFiles, groups the files
 * by parent directory into FolderModel entries and hands them to showFolders on the main thread.
 * showFolders then builds a fresh FolderAdapter. The scan also fills VideoListHolder or
 * AudioListHolder for DetailActivity. type is the shared state that tab taps, permission requests
 * and late scan results are all checked against.
 */
package com.zenvizo.xtreamproiptv.ndplayer.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.activities.BaseActivity
import com.zenvizo.xtreamproiptv.adapters2.FolderAdapter
import com.zenvizo.xtreamproiptv.callbacks2.SortingCallBack
import com.zenvizo.xtreamproiptv.media.DialogHelper
import com.zenvizo.xtreamproiptv.media.FileSizeFormatter
import com.zenvizo.xtreamproiptv.ndplayer.models.FolderModel
import com.zenvizo.xtreamproiptv.storage.AppPreferences
import com.zenvizo.xtreamproiptv.utils.ThemeUtils
import com.zenvizo.xtreamproiptv.utils.ToastUtils
import java.io.File

/**
 * Local media, first screen: the device's video (or audio) files grouped by folder. A folder opens
 * DetailActivity (see FolderAdapter); the sort choice and the search filter the folders.
 */
class MainActivity : BaseActivity() {

    /**
     * "type_video" or "type_audio". It is saved in onSaveInstanceState and compared in loadFolders
     * to drop results that arrive for another tab.
     */
    private var type = "type_video"
    private var adapter: FolderAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var emptyLayout: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var searchText: EditText? = null
    /**
     * Set by the first showFolders. onResume reloads only once it is non-null.
     */
    private var folders: ArrayList<FolderModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_local_media)
        // Only a saved state restores the tab; a fresh start always opens on video.
        type = savedInstanceState?.getString("type") ?: "type_video"
        recyclerView = findViewById(R.id.recycler_view)
        emptyLayout = findViewById(R.id.ll_no_media_found)
        progressBar = findViewById(R.id.progressBar)
        searchText = findViewById(R.id.et_search)
        findViewById<TextView>(R.id.txt_screen_title)?.text = getString(R.string.local_media)
        findViewById<ImageView>(R.id.img_back)?.setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_video_tab)?.setOnClickListener { selectType("type_video") }
        findViewById<TextView>(R.id.tv_audio_tab)?.setOnClickListener { selectType("type_audio") }
        findViewById<ImageView>(R.id.iv_sort)?.setOnClickListener {
            // The dialog starts on the stored folder sort. This key is separate from the one
            // DetailActivity uses.
            DialogHelper.showSortDialog(this, AppPreferences.getFolderSort(), object : SortingCallBack {
                override fun onSortSelected(position: Int) {
                    AppPreferences.setFolderSort(position)
                    // the new list is shown whole, so the search box is emptied with it
                    searchText?.setText("")
                    // A new scan, as FolderAdapter sorts the list it is given in place and
                    // "Default" is the order the scan finds.
                    loadFolders()
                }
            })
        }
        searchText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // filterFolders takes the empty view as an argument, so nothing is filtered when
                // the layout has no such view.
                val layout = emptyLayout ?: return
                adapter?.filterFolders(s?.toString() ?: "", layout)
            }
        })
        applyBackground(findViewById<RelativeLayout>(R.id.rl_root))
        highlightTab()
        // When the permission is missing the request goes out instead, and the folders load from
        // onRequestPermissionsResult.
        if (checkMediaPermission(type)) loadFolders()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored so that a recreated activity, for example after rotation, opens on the same tab.
        outState.putString("type", type)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only answers to this screen's own request are handled.
        if (requestCode != MEDIA_PERMISSION_REQUEST) return
        // Every requested permission must be granted. An empty result, which Android gives when
        // the request is interrupted, counts as a refusal.
        if (grantResults.isNotEmpty() && grantResults.all { it == android.content.pm.PackageManager.PERMISSION_GRANTED }) {
            loadFolders()
        } else {
            ToastUtils.INSTANCE.showErrorToastApp(getString(R.string.storage_permission_required))
            // With no permission there is nothing to list, so the empty view is shown under the
            // toast.
            emptyLayout?.visibility = View.VISIBLE
        }
    }

    private fun selectType(newType: String) {
        // Tapping the tab that is already selected does nothing, so no second scan starts.
        if (newType == type) return
        type = newType
        // Emptied before the new kind loads. The watcher then filters the old adapter with an
        // empty query, which it shows whole.
        searchText?.setText("")
        highlightTab()
        // Each kind needs its own check, because from API 33 audio and video have separate
        // permissions.
        if (checkMediaPermission(type)) loadFolders()
    }

    private fun highlightTab() {
        // The selected tab gets the accent colour and the other one white, driven only by type.
        val accent = ContextCompat.getColor(this, R.color.colorAccent)
        val white = ContextCompat.getColor(this, R.color.colorWhite)
        findViewById<TextView>(R.id.tv_video_tab)?.setTextColor(if (type == "type_video") accent else white)
        findViewById<TextView>(R.id.tv_audio_tab)?.setTextColor(if (type == "type_audio") accent else white)
    }

    /** Scans off the main thread, groups the files by their parent folder and shows the folders. */
    private fun loadFolders() {
        progressBar?.visibility = View.VISIBLE
        // The kind is copied so the worker scans, and labels its folders with, the tab it was
        // started for, even if the user switches tabs meanwhile.
        val scanType = type
        Thread {
            val files = scanMediaFiles(scanType)
            val folders = ArrayList<FolderModel>()
            // Groups by parent directory, and a path with no parent falls under the empty string.
            // groupBy keeps the order in which each key first appears. For example, /a/x.mp4,
            // /b/y.mp4 and /a/z.mp4 give folder a with 2 files, then b with 1.
            files.groupBy { File(it.path).parent ?: "" }.forEach { (path, list) ->
                folders.add(FolderModel(File(path).name, path, list.size, scanType))
            }
            runOnUiThread {
                // A result for a tab that is no longer selected is dropped, and the newer tab's
                // own load hides the progress bar and draws its list.
                if (isFinishing || scanType != type) return@runOnUiThread
                progressBar?.visibility = View.GONE
                showFolders(folders)
            }
        }.start()
    }

    private fun showFolders(folders: ArrayList<FolderModel>) {
        // Kept mainly as the flag onResume checks before reloading.
        this.folders = folders
        // FolderAdapter draws view type 1 as a grid.
        recyclerView?.layoutManager = if (AppPreferences.getFolderViewType() == 1) {
            // The column count comes from FileSizeFormatter for this screen; it is the same call
            // DetailActivity uses.
            GridLayoutManager(this, FileSizeFormatter.instance.getGridColumns(this))
        } else {
            LinearLayoutManager(this)
        }
        // The adapter gets the list object itself and the current kind, so its rows open
        // DetailActivity for that kind.
        adapter = FolderAdapter(this, folders, type)
        recyclerView?.adapter = adapter
        // Reflects the full scan. Later searches update the empty view through filterFolders
        // instead.
        emptyLayout?.visibility = if (folders.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        // A new scan counts the files again after a delete, and its adapter reads the last played
        // folder again, so it is highlighted after returning from the player.
        folders?.let {
            searchText?.setText("")
            loadFolders()
        }
    }
}

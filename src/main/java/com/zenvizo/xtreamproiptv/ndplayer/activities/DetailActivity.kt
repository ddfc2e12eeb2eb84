/*
 * Shows the media files of one folder and keeps the player's playlist the same as the list on
 * screen. onCreate reads the kind and folder path from the intent, wires sort, search and back,
 * and loads once the media permission is held. loadFiles filters the process-wide scan results on
 * a worker thread; VideoListHolder or AudioListHolder supply them, and a new scan runs only when
 * the holder has no list. showFiles then builds a fresh VideoDetailAdapter on the main thread and
 * publishes its list to FileIndex (video) or FileIndexCache (audio). Sorting, deleting and each
 * later resume rebuild or edit that one shared list.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.activities.BaseActivity
import com.zenvizo.xtreamproiptv.adapters2.VideoDetailAdapter
import com.zenvizo.xtreamproiptv.callbacks2.AlertBoxCallBack
import com.zenvizo.xtreamproiptv.callbacks2.FileOptionCallBack
import com.zenvizo.xtreamproiptv.callbacks2.SortingCallBack
import com.zenvizo.xtreamproiptv.media.DialogHelper
import com.zenvizo.xtreamproiptv.media.FileSizeFormatter
import com.zenvizo.xtreamproiptv.media.files.AudioListHolder
import com.zenvizo.xtreamproiptv.media.files.FileIndex
import com.zenvizo.xtreamproiptv.media.files.FileIndexCache
import com.zenvizo.xtreamproiptv.media.files.VideoListHolder
import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel
import com.zenvizo.xtreamproiptv.storage.AppPreferences
import com.zenvizo.xtreamproiptv.utils.ThemeUtils
import java.io.File

/**
 * Local media, second screen: the files of one folder (extras type, folder_path, folder_name).
 * The list is published as the player's playlist (FileIndex for video, FileIndexCache for audio);
 * a tap plays a file (see VideoDetailAdapter), a long press offers delete, info and share.
 */
class DetailActivity : BaseActivity() {

    /**
     * Either "type_video" or "type_audio". Every branch here tests only for "type_audio", so any
     * other value is handled as video.
     */
    private var type = "type_video"
    /**
     * Compared as an exact string with File(path).parent of each scanned file, so another spelling
     * of the same folder (for example with a trailing slash) matches no file.
     */
    private var folderPath = ""
    /**
     * Null until the first showFiles. onResume reads it as the sign that a list has been shown
     * before.
     */
    private var adapter: VideoDetailAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var emptyLayout: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var searchText: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_local_media_detail)
        // A missing extra falls back to video, the same default the field starts with.
        type = intent.getStringExtra("type") ?: "type_video"
        folderPath = intent.getStringExtra("folder_path") ?: ""
        recyclerView = findViewById(R.id.recycler_view)
        emptyLayout = findViewById(R.id.ll_no_media_found)
        progressBar = findViewById(R.id.progressBar)
        searchText = findViewById(R.id.et_search)
        findViewById<TextView>(R.id.txt_screen_title)?.text = intent.getStringExtra("folder_name") ?: ""
        findViewById<ImageView>(R.id.img_back)?.setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.iv_sort)?.setOnClickListener {
            // The dialog opens on the stored choice, and the picked position is passed back
            // through onSortSelected.
            DialogHelper.showSortDialog(this, AppPreferences.getVideoDetailSort(), object : SortingCallBack {
                override fun onSortSelected(position: Int) {
                    // Saved before the reload so the choice outlives this screen. This key is
                    // separate from the folder list's sort on MainActivity.
                    AppPreferences.setVideoDetailSort(position)
                    // the new list is shown whole, so the search box is emptied with it
                    searchText?.setText("")
                    loadFiles()
                }
            })
        }
        searchText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The adapter's Filter does the matching. Android runs Filter work off the main
                // thread, so typing does not wait for it. A null text is passed as an empty query.
                adapter?.filter?.filter(s?.toString() ?: "")
            }
        })
        applyBackground(findViewById<RelativeLayout>(R.id.rl_root))
        // When a permission is missing, the request is sent and this returns false. The list then
        // loads from onRequestPermissionsResult.
        if (checkMediaPermission(type)) loadFiles()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only this screen's request code triggers a load, and it loads whatever the answer was.
        if (requestCode == MEDIA_PERMISSION_REQUEST) loadFiles()
    }

    /** The folder's files from the last scan; the scan runs again when the process has none. */
    private fun loadFiles() {
        // Hidden again only in the main-thread callback below. That callback skips hiding it when
        // the activity is finishing.
        progressBar?.visibility = View.VISIBLE
        Thread {
            // MainActivity's loadFolders fills these same holders through scanMediaFiles, so when
            // a scan has already run no new one starts here.
            var all: List<FileModel>? = if (type == "type_audio") AudioListHolder.getInstance()?.files
            else VideoListHolder.getInstance()?.files
            // Only a null list triggers a scan. An empty list is kept as it is, so the screen then
            // shows its empty state.
            if (all == null) all = scanMediaFiles(type)
            // Keeps only the files directly in the folder. /sdcard/Movies/a.mp4 has parent
            // /sdcard/Movies and matches, but /sdcard/Movies/x/b.mp4 does not. Copying into an
            // ArrayList gives showFiles a mutable list of its own, apart from the holder's list.
            val files = ArrayList(all.filter { File(it.path).parent == folderPath })
            runOnUiThread {
                // The worker may finish after the user has left. A finishing activity's views are
                // not touched.
                if (isFinishing) return@runOnUiThread
                progressBar?.visibility = View.GONE
                showFiles(files)
            }
        }.start()
    }

    private fun showFiles(files: ArrayList<FileModel>) {
        // The stored boolean picks the grid over the plain list. The layout manager is replaced on
        // every load, so a changed preference applies at the next reload.
        recyclerView?.layoutManager = if (AppPreferences.isVideoDetailViewType()) {
            GridLayoutManager(this, FileSizeFormatter.instance.getGridColumns(this))
        } else {
            LinearLayoutManager(this)
        }
        // The adapter sorts the list in place, so the published playlist has the shown order.
        adapter = VideoDetailAdapter(this, files, type, object : VideoDetailAdapter.OnItemLongClickListener {
            override fun onItemLongClick(fileModel: FileModel, position: Int) {
                showFileOptions(fileModel, position)
            }
        })
        if (type == "type_audio") {
            // Each load replaces the whole playlist the player reads for this kind, with the list
            // object the adapter was just given.
            FileIndexCache.companion.getOrCreateInstance()?.files = files
        } else {
            FileIndex.companion.getOrCreateInstance()?.files = files
        }
        recyclerView?.adapter = adapter
        // The empty view follows the unfiltered folder list; later searches do not change it here.
        emptyLayout?.visibility = if (files.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun showFileOptions(model: FileModel, position: Int) {
        DialogHelper.showFileOptions(this, model, position, object : FileOptionCallBack {
            override fun onRename(model: FileModel) {}

            override fun onDelete(model: FileModel, pos: Int) {
                DialogHelper.showDeleteConfirm(this@DetailActivity, object : AlertBoxCallBack {
                    override fun onConfirm() {
                        // Only a delete that succeeds on disk changes the lists. When File.delete
                        // returns false, the row, the playlist and the scan results stay as they
                        // were.
                        if (File(model.path).delete()) {
                            // The adapter's list is the published playlist, so removeItem updates
                            // it too.
                            adapter?.removeItem(pos)
                            // Drops the file from the cached scan as well, so the folder counts
                            // drop when the folder screen reloads.
                            removeFromScan(model)
                        }
                    }
                })
            }

            override fun onInfo(model: FileModel) {
                // Shows the file's details in a dialog built from the model alone; nothing is read
                // from disk here.
                DialogHelper.showFileInfo(this@DetailActivity, model)
            }

            override fun onShare(model: FileModel) {
                // The file is shared by its path; the dialog options themselves stay with
                // DialogHelper.
                FileSizeFormatter.instance.shareVideo(this@DetailActivity, model.path)
            }
        })
    }

    /** A deleted file leaves the scan results, so the folder list no longer counts it. */
    private fun removeFromScan(model: FileModel) {
        (VideoListHolder.getInstance()?.files as? MutableList<FileModel>)?.remove(model)
        (AudioListHolder.getInstance()?.files as? MutableList<FileModel>)?.remove(model)
    }

    override fun onResume() {
        super.onResume()
        // A new adapter reads the last played file again, so it is highlighted after playback. It is
        // built from the scan, as the playlist the player had may hold only a search's matches.
        val current = if (type == "type_audio") FileIndexCache.getInstance()?.files else FileIndex.getInstance()?.files
        // adapter is still null on the resume right after onCreate unless the load has already
        // finished, so that resume does not load twice. The search box is emptied so it shows no
        // query that the fresh, unfiltered adapter would ignore.
        if (adapter != null && current != null) {
            searchText?.setText("")
            loadFiles()
        }
    }
}

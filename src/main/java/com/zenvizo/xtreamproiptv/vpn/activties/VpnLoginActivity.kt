/*
 * Saves a VPN profile to the local database, either from an .ovpn path passed in the intent or
 * from a server picked among the .ovpn files in the app's vpncertificate directory. In "url" mode,
 * which is also the default when no type is passed, a background scan fills two parallel lists and
 * then the spinner. saveProfile reads the spinner position to choose from those lists, or in
 * "file" mode derives the name from the path. It then inserts a VpnModel and, if asked, finishes
 * with RESULT_OK.
 */
package com.zenvizo.xtreamproiptv.vpn.activties

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.utils.FocusScaleListener2
import com.zenvizo.xtreamproiptv.utils.LoadingDialog
import com.zenvizo.xtreamproiptv.utils.ThemeUtils
import com.zenvizo.xtreamproiptv.utils.getVpnDirectory
import com.zenvizo.xtreamproiptv.vpn.database.VpnDatabaseHelper
import com.zenvizo.xtreamproiptv.vpn.models.VpnModel
import java.io.File

class VpnLoginActivity : AppCompatActivity() {

    /**
     * fileName and filePath start from the intent extras, and saveProfile overwrites them before
     * each insert.
     */
    private var fileName = ""
    private var filePath = ""
    private var directoryPath = ""
    /**
     * Only "url" and "file" change state; any other value leaves isUrlMode false and the spinner's
     * visibility as laid out, while saveProfile treats it like "file".
     */
    private var type = ""
    private var isUrlMode = false

    /**
     * Index i in both lists refers to the same .ovpn file; both stay null until loadOvpnFiles
     * runs.
     */
    private var serverFileNames: ArrayList<String>? = null
    private var certificateFiles: ArrayList<File>? = null

    /**
     * Each lazy view caches its first findViewById result, so it must first be read after
     * setContentView or it keeps null.
     */
    private val txt_screen_title: TextView? by lazy { findViewById(R.id.txt_screen_title) }
    private val img_back: ImageView? by lazy { findViewById(R.id.img_back) }
    private val btn_save_exit: Button? by lazy { findViewById(R.id.btn_save_exit) }
    private val btn_save_task: Button? by lazy { findViewById(R.id.btn_save_task) }
    private val btn_cancel_task: Button? by lazy { findViewById(R.id.btn_cancel_task) }
    private val ll_server_spinner: LinearLayout? by lazy { findViewById(R.id.ll_server_spinner) }
    private val spinner_servers: Spinner? by lazy { findViewById(R.id.spinner_servers) }

    /**
     * File.listFiles returns null when the directory is missing or unreadable, and callers handle
     * that as no files.
     */
    private fun getVpnCertificateFiles(): Array<File>? {
        val directory = File(getVpnDirectory() + "/vpncertificate")
        return directory.listFiles()
    }

    private fun setupClickListeners() {
        txt_screen_title?.text = this.getString(R.string.vpn_profile)

        img_back?.setOnClickListener {
            onBackPressed()
        }

        btn_save_exit?.setOnClickListener {
            saveProfile(true)
        }

        btn_save_task?.setOnClickListener {
            saveProfile(false)
        }

        btn_cancel_task?.setOnClickListener {
            onBackPressed()
            finish()
        }

        btn_save_exit?.onFocusChangeListener = FocusScaleListener2(btn_save_exit, 1.05f)
        btn_save_task?.onFocusChangeListener = FocusScaleListener2(btn_save_task, 1.05f)
        btn_cancel_task?.onFocusChangeListener = FocusScaleListener2(btn_cancel_task, 1.05f)
    }

    private fun readIntentExtras() {
        // Missing extras become empty strings, and a missing type falls back to "url" scan mode.
        fileName = intent.getStringExtra("filename") ?: ""
        filePath = intent.getStringExtra("filepath") ?: ""
        directoryPath = intent.getStringExtra("directoty_path") ?: ""
        type = intent.getStringExtra("type") ?: "url"

        when (type) {
            "url" -> {
                isUrlMode = true
                startFileScan()
                ll_server_spinner?.visibility = View.VISIBLE
            }

            "file" -> {
                isUrlMode = false
                ll_server_spinner?.visibility = View.GONE
            }
        }
    }

    private fun saveProfile(isActivityFinished: Boolean) {
        if (type == "url") {
            // Without a spinner the position is -1, which the next check rejects.
            val position = spinner_servers?.selectedItemPosition ?: -1
            // Nothing is saved before the background scan has filled the list, or when it is
            // empty.
            if (position < 0 || position >= (serverFileNames?.size ?: 0)) return
            // Both lists share one index: for files [a.ovpn, b.ovpn], position 1 gives b.ovpn's
            // absolute path and the name "b".
            filePath = certificateFiles?.get(position)?.absolutePath ?: ""
            fileName = serverFileNames!![position]
        } else {
            // For "/sdcard/vpn/home.ovpn" the last segment is "home.ovpn", so the name is "home";
            // an empty path gives an empty name.
            val listSplitFileName = filePath.split("/")
            fileName = listSplitFileName.last().removeSuffix(".ovpn")
        }

        val vpnModel = VpnModel().apply {
            // The labels make these read the activity's fields, not any same-named member of the
            // VpnModel receiver.
            setFilePath(this@VpnLoginActivity.filePath)
            setFileName(this@VpnLoginActivity.fileName)
            setProfileName(this@VpnLoginActivity.fileName)
            // Both modes store a local .ovpn path.
            setCertificateType("file")
        }

        VpnDatabaseHelper(this).insertVpn(vpnModel)

        // Save-only leaves the activity open, so each further tap inserts another profile.
        if (isActivityFinished) {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }

    /**
     * Runs on the background thread and rebuilds both lists from scratch on each call. Only names
     * ending in ".ovpn" (case-sensitive) are kept, and it returns false when none are found or the
     * directory is missing.
     */
    fun loadOvpnFiles(): Boolean {
        certificateFiles = ArrayList()
        serverFileNames = ArrayList()

        getVpnCertificateFiles()?.filter { it.name.endsWith(".ovpn") }?.forEach { file ->
            certificateFiles?.add(file)
            serverFileNames?.add(file.name.removeSuffix(".ovpn"))
        }

        return !serverFileNames.isNullOrEmpty()
    }

    fun setupServerSpinner() {
        // Must run on the main thread after loadOvpnFiles; the !! throws if the names list was
        // never created.
        val spinnerAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, serverFileNames!!)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1)
        spinner_servers?.adapter = spinnerAdapter
        spinner_servers?.onItemSelectedListener = SpinnerItemSelectedListener()
    }

    @SuppressLint("StaticFieldLeak")
    private inner class FileScanTask : AsyncTask<Boolean, Void, Boolean>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Boolean?): Boolean? = loadOvpnFiles()

        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            // The dialog is dismissed whether or not files were found, but the spinner is only
            // filled when at least one exists.
            LoadingDialog.dismissDialog()
            if (result) setupServerSpinner()
        }
    }

    private fun startFileScan() {
        // The thread-pool executor lets this scan run beside other AsyncTasks instead of waiting
        // in the serial queue.
        FileScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * The theme is applied before inflation, and readIntentExtras must follow setContentView
     * because it touches the lazy views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_vpn_login)
        readIntentExtras()
        setupClickListeners()
    }

    class SpinnerItemSelectedListener : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
            // Child 0 is the spinner's shown selection; a non-TextView fails the cast and is only
            // logged.
            try {
                (parentView?.getChildAt(0) as TextView).setTextColor(Color.WHITE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onNothingSelected(parentView: AdapterView<*>?) {}
    }
}

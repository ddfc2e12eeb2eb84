/*
 * Lets the user pick a player for live, movie, series and catch-up playback from one shared list,
 * and opens ShowExternalPlayerListActivity to add more players. onCreate sets up the header and
 * buttons once. onResume rebuilds the list from ExternalPlayerDatabase and adds two built-in names
 * at the front. It then binds one adapter to all four spinners, selects each saved player name,
 * and stores any new choice in UserSession. Because this reload runs on every resume, players
 * added on the list screen appear when the user returns.
 */
package com.zenvizo.xtreamproiptv.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.database.ExternalPlayerDatabase
import com.zenvizo.xtreamproiptv.database.UserSession
import com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass
import com.zenvizo.xtreamproiptv.utils.ThemeUtils

class PlayerSelectionActivity : BaseActivity() {
    /**
     * Rebuilt in loadPlayerSpinners. Its positions match the adapter's positions, and the
     * listeners rely on this to turn a selected position into a player.
     */
    var externalPlayerList = ArrayList<ExternalPlayerModelClass>()

    companion object {
        // Forwards to the private startPlayerListActivity for the click listeners below.
        fun openPlayerList(playerSelectionActivity: PlayerSelectionActivity) {
            playerSelectionActivity.startPlayerListActivity()
        }
    }

    private fun startPlayerListActivity() {
        val intent = Intent(this, ShowExternalPlayerListActivity::class.java)
        startActivity(intent)
    }

    private fun setupViews() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle?.text = getString(R.string.player_selection)
        val btnAdd = findViewById<LinearLayout>(R.id.lyt_add)
        btnAdd?.visibility = View.VISIBLE
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack?.setOnClickListener { onBackPressed() }
        val btnAdd2 = findViewById<LinearLayout>(R.id.lyt_add)
        // Both the add row and its icon open the player list screen.
        btnAdd2?.setOnClickListener {
            openPlayerList(
                this@PlayerSelectionActivity
            )
        }
        val ivAdd = findViewById<ImageView>(R.id.iv_add)
        ivAdd?.setOnClickListener {
            openPlayerList(
                this@PlayerSelectionActivity
            )
        }
        // Exact string match: the recording row is hidden only for this login type.
        if (UserSession.INSTANCE.loginType == "xtream code m3u") {
            val viewRecording = findViewById<LinearLayout>(R.id.view_recording)
            viewRecording?.visibility = View.GONE
        }
    }

    private fun loadPlayerSpinners() {
        val savedPlayers = ExternalPlayerDatabase(this).getAllPlayers()
        // A null or empty result gives a fresh list. Otherwise the returned list is cast and used
        // as is, so the two inserts below go into that same list object.
        externalPlayerList =  if (savedPlayers.isNullOrEmpty().not()) {
            savedPlayers as ArrayList<ExternalPlayerModelClass>
        } else {
            arrayListOf()
        }
        val nativePlayer = ExternalPlayerModelClass()
        nativePlayer.appName = "Default Player"

        val nativePlayer1 = ExternalPlayerModelClass()
        nativePlayer1.appName = "Native Player"

        // Both names are inserted at index 0, so the final order is Native Player at 0, Default
        // Player at 1, and the saved players from 2 onward.
        externalPlayerList.add(0, nativePlayer)
        externalPlayerList.add(0, nativePlayer1)
        val list = ArrayList<String>()

        for (externalPlayer in externalPlayerList) {
            list.add(externalPlayer.appName)
        }
        // One adapter serves all four spinners, so they offer the same entries in the same order.
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            list
        )
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1)
        findViewById<Spinner>(R.id.spinner_live)?.adapter = adapter
        findViewById<Spinner>(R.id.spinner_movie)?.adapter = adapter
        findViewById<Spinner>(R.id.spinner_series)?.adapter = adapter
        findViewById<Spinner>(R.id.spinner_catchUp)?.adapter = adapter
        // Each index starts at 0, so a saved name that matches no entry selects Native Player.
        var livePlayerSelectedIndex = 0
        var moviePlayerSelectedIndex = 0
        var seriesPlayerSelectedIndex = 0
        var catchupPlayerSelectedIndex = 0

        for (i in list.indices) {
            // Names are compared as strings. If two entries share a name, the later one wins,
            // because the loop keeps overwriting the index.
            if (list[i] == UserSession.INSTANCE.livePlayerName) {
                livePlayerSelectedIndex = i
            }
            if (list[i] == UserSession.INSTANCE.moviePlayerName) {
                moviePlayerSelectedIndex = i
            }
            if (list[i] == UserSession.INSTANCE.seriesPlayerName) {
                seriesPlayerSelectedIndex = i
            }

            if (list[i] == UserSession.INSTANCE.catchupPlayerName) {
                catchupPlayerSelectedIndex = i
            }

        }
        try {
            findViewById<Spinner>(R.id.spinner_live)?.setSelection(livePlayerSelectedIndex)
            findViewById<Spinner>(R.id.spinner_movie)?.setSelection(moviePlayerSelectedIndex)
            findViewById<Spinner>(R.id.spinner_series)?.setSelection(seriesPlayerSelectedIndex)
            findViewById<Spinner>(R.id.spinner_catchUp)?.setSelection(catchupPlayerSelectedIndex)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Listeners are attached after the selections are set. Each listener reads
        // externalPlayerList when an item is selected, so it always sees the list from the latest
        // reload.
        findViewById<Spinner>(R.id.spinner_live)?.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                try {
                    // Recolors the spinner's displayed text white. A null parent or a non-TextView
                    // child makes the cast throw; the exception is printed and the save below
                    // still runs.
                    val mTextView =parent?.getChildAt(0) as TextView
                    mTextView.setTextColor(Color.WHITE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Saves the whole player model. For the two built-in entries, only appName is set
                // here.
                UserSession.INSTANCE.setLivePlayer(externalPlayerList[position])
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }

        findViewById<Spinner>(R.id.spinner_movie)?.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                try {
                    val mTextView =parent?.getChildAt(0) as TextView
                    mTextView.setTextColor(Color.WHITE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Same handling as the live spinner, but saves to the movie slot.
                UserSession.INSTANCE.setMoviePlayer(externalPlayerList[position])

            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }

        findViewById<Spinner>(R.id.spinner_series)?.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                try {
                    val mTextView =parent?.getChildAt(0) as TextView
                    mTextView.setTextColor(Color.WHITE)
                } catch (e: Exception) {
                    e.printStackTrace()

                }
                // Same handling as the live spinner, but saves to the series slot.
                UserSession.INSTANCE.setSeriesPlayer(externalPlayerList[position])

            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }

        findViewById<Spinner>(R.id.spinner_catchUp)?.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                try {
                    val mTextView =parent?.getChildAt(0) as TextView
                    mTextView.setTextColor(Color.WHITE)
                } catch (e: Exception) {
                    e.printStackTrace()

                }
                // Same handling as the live spinner, but saves to the catch-up slot.
                UserSession.INSTANCE.setCatchupPlayer(externalPlayerList[position])

            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_player_selection)
        setupViews()

        // The background is applied only at creation. On resume, only the spinners are refreshed.
        applyBackground(findViewById<RelativeLayout>(R.id.mainView))

    }

    override fun onResume() {
        super.onResume()
        // Reloading here picks up players saved in ShowExternalPlayerListActivity and resets every
        // spinner from the stored player names.
        loadPlayerSpinners()
    }

}

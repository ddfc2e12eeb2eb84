/*
 * Builds a settings screen that mirrors values held in UserSession.INSTANCE. On create it inflates
 * the layout, reads each stored value into a checkbox, radio button or spinner, and then attaches
 * listeners that write any user change straight back to the same UserSession property. The
 * activity keeps no copy of the settings, so each change is saved the moment it happens and there
 * is no separate save step. Each checkbox and radio button is restored before its listener is
 * attached, so restoring it does not fire a write-back. Three toggles also clear a CacheManager
 * cache, and the refresh button checks and saves the user-agent text.
 */
package com.zenvizo.xtreamproiptv.activities

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.ViewIds
import com.zenvizo.xtreamproiptv.database.UserSession
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.FocusScaleListener2
import com.zenvizo.xtreamproiptv.utils.ThemeUtils
import com.zenvizo.xtreamproiptv.utils.ToastUtils
import com.zenvizo.xtreamproiptv.utils.CacheManager

class SettingActivity : BaseActivity() {

    /**
     * Handed to each of the twelve FocusScaleListener2 instances built in initFocusListeners, so
     * changing this one value changes the factor for all of those controls at once.
     */
    private var focusScale: Float = 1.05f
    private var defaultPlayer = "Default Player"

    /**
     * Runs once from onCreate, after setContentView. The call order matters. initPlayerSettings
     * sets the spinner adapter and restores the radio buttons. Only after that do
     * initPlayerRadioGroups and initTimeFormat attach their listeners, and initTimeShiftSpinner
     * select an index. Reordering would call setSelection before the spinner has items, or let the
     * restore steps fire write-back listeners.
     */
    private fun initViews() {
        findViewById<ViewGroup>(ViewIds.loadingLayout)?.visibility = View.GONE

        initPlayerSettings()
        initPlayerRadioGroups()
        initTimeShiftSpinner()
        initTimeFormat()
        initCheckBoxes()

        findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener {
            onBackPressed()
        }

        initFocusListeners()
        initGuideCheckBoxes()

        loadAdLayout(findViewById(ViewIds.timeShiftLayout))
        initEpgSettings()
        initCatchupCheckBox()
    }

    /**
     * Restores seventeen checkboxes from UserSession, then attaches their listeners, so setting
     * isChecked here writes nothing back. Each box is bound to the property on its restore line,
     * whatever its view id is called. For example, autoStartCheckBox reads and writes liveType,
     * and epgRefreshCheckBox reads and writes hideAllLiveCat.
     */
    private fun initCheckBoxes() {
        findViewById<CheckBox>(ViewIds.autoStartCheckBox)?.isChecked = UserSession.INSTANCE.liveType
        findViewById<CheckBox>(ViewIds.liveNotifyCheckBox)?.isChecked = UserSession.INSTANCE.movieType
        findViewById<CheckBox>(ViewIds.epgEnableCheckBox)?.isChecked = UserSession.INSTANCE.seriesType
        findViewById<CheckBox>(ViewIds.recordCheckBox)?.isChecked = UserSession.INSTANCE.autoPlayLiveChannel
        findViewById<CheckBox>(ViewIds.epgRefreshCheckBox)?.isChecked = UserSession.INSTANCE.hideAllLiveCat
        findViewById<CheckBox>(ViewIds.catchupRefreshCheckBox)?.isChecked = UserSession.INSTANCE.hideAllMovieCat
        findViewById<CheckBox>(ViewIds.liveRefreshCheckBox)?.isChecked = UserSession.INSTANCE.hideAllSeriesCat
        findViewById<CheckBox>(ViewIds.subtitleCheckBox)?.isChecked = UserSession.INSTANCE.hideLiveTv

        findViewById<CheckBox>(ViewIds.playerOptionACheckBox)?.isChecked = UserSession.INSTANCE.hideUnCategoryLiveEnable
        findViewById<CheckBox>(ViewIds.playerOptionBCheckBox)?.isChecked = UserSession.INSTANCE.hideUnCategoryMovieEnable
        findViewById<CheckBox>(ViewIds.playerOptionCCheckBox)?.isChecked = UserSession.INSTANCE.hideUnCategorySeriesEnable
        findViewById<CheckBox>(ViewIds.playerOptionDCheckBox)?.isChecked = UserSession.INSTANCE.hideRecentWatchLive
        findViewById<CheckBox>(ViewIds.playerOptionECheckBox)?.isChecked = UserSession.INSTANCE.hideRecentWatchMovie
        findViewById<CheckBox>(ViewIds.playerOptionFCheckBox)?.isChecked = UserSession.INSTANCE.hideRecentWatchSeries
        findViewById<CheckBox>(ViewIds.playerOptionGCheckBox)?.isChecked = UserSession.INSTANCE.hideFavLive
        findViewById<CheckBox>(ViewIds.playerOptionHCheckBox)?.isChecked = UserSession.INSTANCE.hideFavMovie
        findViewById<CheckBox>(ViewIds.playerOptionICheckBox)?.isChecked = UserSession.INSTANCE.hideFavSeries

        findViewById<CheckBox>(ViewIds.playerOptionGCheckBox)?.setOnCheckedChangeListener(PlayerOptionAListener)
        findViewById<CheckBox>(ViewIds.playerOptionHCheckBox)?.setOnCheckedChangeListener(PlayerOptionBListener)
        findViewById<CheckBox>(ViewIds.playerOptionICheckBox)?.setOnCheckedChangeListener(PlayerOptionCListener)
        findViewById<CheckBox>(ViewIds.playerOptionACheckBox)?.setOnCheckedChangeListener(PlayerOptionDListener)
        findViewById<CheckBox>(ViewIds.playerOptionBCheckBox)?.setOnCheckedChangeListener(PlayerOptionEListener)
        findViewById<CheckBox>(ViewIds.playerOptionCCheckBox)?.setOnCheckedChangeListener(PlayerOptionFListener)
        findViewById<CheckBox>(ViewIds.playerOptionDCheckBox)?.setOnCheckedChangeListener(PlayerOptionGListener)
        findViewById<CheckBox>(ViewIds.playerOptionECheckBox)?.setOnCheckedChangeListener(PlayerOptionHListener)
        findViewById<CheckBox>(ViewIds.playerOptionFCheckBox)?.setOnCheckedChangeListener(PlayerOptionIListener)

        findViewById<CheckBox>(ViewIds.autoStartCheckBox)?.setOnCheckedChangeListener(AutoStartToggleListener)

        findViewById<CheckBox>(ViewIds.liveNotifyCheckBox)?.setOnCheckedChangeListener(LiveNotifyToggleListener)

        findViewById<CheckBox>(ViewIds.epgEnableCheckBox)?.setOnCheckedChangeListener(EpgEnableToggleListener)

        findViewById<CheckBox>(ViewIds.recordCheckBox)?.setOnCheckedChangeListener(RecordToggleListener)

        // epgRefresh, catchupRefresh and liveRefresh are the only checkboxes here whose listeners
        // also clear a CacheManager cache. The clear happens on every change, whether the box was
        // checked or unchecked.
        findViewById<CheckBox>(ViewIds.epgRefreshCheckBox)?.setOnCheckedChangeListener(EpgRefreshToggleListener)

        findViewById<CheckBox>(ViewIds.catchupRefreshCheckBox)?.setOnCheckedChangeListener(CatchupRefreshToggleListener)

        findViewById<CheckBox>(ViewIds.liveRefreshCheckBox)?.setOnCheckedChangeListener(LiveRefreshToggleListener)

        findViewById<CheckBox>(ViewIds.subtitleCheckBox)?.setOnCheckedChangeListener(SubtitleToggleListener)
    }

    /**
     * Fills the user-agent field, restores the format, player, time-format and decoder radio
     * buttons, and sets the time-shift adapter. No radio listener is attached here, so none of
     * these checks are written back. initPlayerRadioGroups and initTimeFormat attach those
     * listeners later.
     */
    private fun initPlayerSettings() {
        findViewById<EditText>(ViewIds.userAgentEditText)?.setText(UserSession.INSTANCE.userAgent)

        findViewById<Button>(ViewIds.refreshButton)?.setOnClickListener { view ->
            AppUtils.hideKeyboard(this@SettingActivity, view)
            val userAgent = findViewById<EditText>(ViewIds.userAgentEditText)?.text.toString()
            // Only an empty string is rejected; a value made only of spaces passes isEmpty and is
            // saved as is. On rejection the field shows the required error and takes focus, and
            // UserSession keeps its previous user agent.
            if (userAgent.isEmpty()) {
                findViewById<EditText>(ViewIds.userAgentEditText)?.error = getString(R.string.required)
                findViewById<EditText>(ViewIds.userAgentEditText)?.requestFocus()
            } else {
                UserSession.INSTANCE.userAgent = userAgent
                ToastUtils.INSTANCE.showWarningToastApp(getString(R.string.Refreshed))
            }
        }

        // Pairs with PlaylistFormatRadioListener, which stores ".m3u8", ".ts", or "" for any other
        // choice. Any value other than the two extensions, including "", lands on the default
        // format radio here.
        when (UserSession.INSTANCE.liveFormat) {
            ".m3u8" -> findViewById<RadioButton>(ViewIds.m3u8FormatRadio)?.isChecked = true
            ".ts" -> findViewById<RadioButton>(ViewIds.tsFormatRadio)?.isChecked = true
            else -> findViewById<RadioButton>(ViewIds.defaultFormatRadio)?.isChecked = true
        }

        // Matches the strings PlayerRadioListener stores. "Default Player" and any unknown value
        // fall to the else branch. The mx and default branches use !!, so the layout must contain
        // those two radios or this throws.
        when (UserSession.INSTANCE.selectedPlayer) {
            "Native Player" -> findViewById<RadioButton>(ViewIds.nativePlayerRadio)?.isChecked = true
            "vlc" -> findViewById<RadioButton>(ViewIds.vlcPlayerRadio)?.isChecked = true
            "mx" -> findViewById<RadioButton>(ViewIds.mxPlayerRadio)!!.isChecked = true
            else -> findViewById<RadioButton>(ViewIds.defaultPlayerRadio)!!.isChecked = true
        }

        // Only the exact pattern "HH:mm" selects the 24-hour radio. "hh:mm a", which
        // TimeFormatRadioListener stores for every other choice, selects the 12-hour radio, as
        // does any other value.
        if (UserSession.INSTANCE.timeFormat == "HH:mm") {
            findViewById<RadioButton>(ViewIds.time24Radio)?.isChecked = true
        } else {
            findViewById<RadioButton>(ViewIds.time12Radio)?.isChecked = true
        }

        // A decoder value of true selects the hardware radio, matching DecodeRadioListener, which
        // stores true only for radio_hardware_decode.
        if (UserSession.INSTANCE.decoder) {
            findViewById<RadioButton>(ViewIds.hardwareDecodeRadio)?.isChecked = true
        } else {
            findViewById<RadioButton>(ViewIds.softwareDecodeRadio)?.isChecked = true
        }

        // The spinner entries come from the epg_time_shift_array resource. The closed spinner
        // draws its item with simple_spinner_item, while the open list uses simple_list_item_1.
        val dataAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            resources.getStringArray(R.array.epg_time_shift_array)
        )
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1)
        // The !! means a missing spinner throws here, instead of being skipped silently like the
        // ?. lookups.
        findViewById<Spinner>(ViewIds.epgTimeShiftSpinner)!!.adapter = dataAdapter
    }

    /**
     * Labels, restores and binds the EPG source radios and the two EPG visibility checkboxes. Each
     * control is restored before its listener is attached, so loading does not write back.
     */
    private fun initEpgSettings() {
        // The labels are built at runtime by joining the epg string, a space, and the internal or
        // external string.
        findViewById<RadioButton>(ViewIds.epgInternalRadio)!!.text = getString(R.string.epg) + " " + getString(R.string.internal)
        findViewById<RadioButton>(ViewIds.epgExternalRadio)!!.text = getString(R.string.epg) + " " + getString(R.string.external)

        // Both buttons are set explicitly, so exactly one of them ends up checked, whatever state
        // the layout started in.
        if (UserSession.INSTANCE.externalEpg) {
            findViewById<RadioButton>(ViewIds.epgInternalRadio)?.isChecked = false
            findViewById<RadioButton>(ViewIds.epgExternalRadio)?.isChecked = true
        } else {
            findViewById<RadioButton>(ViewIds.epgInternalRadio)?.isChecked = true
            findViewById<RadioButton>(ViewIds.epgExternalRadio)?.isChecked = false
        }

        findViewById<RadioGroup>(ViewIds.epgSourceGroup)?.setOnCheckedChangeListener { _, checkedId ->
            // anything but the internal option counts as external EPG
            UserSession.INSTANCE.externalEpg = when (checkedId) {
                // A cleared group reports -1. That also falls to the else branch and stores true.
                R.id.radio_external -> true
                R.id.radio_internal -> false
                else -> true
            }
        }

        // The first lookup uses !!, so a missing checkbox throws here. The ?. on the next lookup
        // then always finds the view. The progress-bar checkbox below follows the same pattern.
        findViewById<CheckBox>(ViewIds.epgHideCheckBox)!!.isChecked = UserSession.INSTANCE.hideEpg
        findViewById<CheckBox>(ViewIds.epgHideCheckBox)?.setOnCheckedChangeListener { _, isChecked ->
            UserSession.INSTANCE.hideEpg = isChecked
        }

        findViewById<CheckBox>(ViewIds.epgProgressCheckBox)!!.isChecked = UserSession.INSTANCE.hideEpgProgressbar
        findViewById<CheckBox>(ViewIds.epgProgressCheckBox)?.setOnCheckedChangeListener { _, isChecked ->
            UserSession.INSTANCE.hideEpgProgressbar = isChecked
        }
    }

    /**
     * Radio buttons and the refresh button scale by focusScale.
     */
    private fun initFocusListeners() {
        // Each listener is given the view found by its own id, so it acts on the control it is
        // attached to.
        findViewById<RadioButton>(ViewIds.defaultFormatRadio)?.onFocusChangeListener = FocusScaleListener2(
            findViewById(ViewIds.defaultFormatRadio), focusScale
        )
        findViewById<RadioButton>(ViewIds.tsFormatRadio)?.onFocusChangeListener = FocusScaleListener2(
            findViewById(ViewIds.tsFormatRadio), focusScale
        )
        findViewById<RadioButton>(ViewIds.m3u8FormatRadio)?.onFocusChangeListener = FocusScaleListener2(
            findViewById(ViewIds.m3u8FormatRadio), focusScale
        )
        findViewById<RadioButton>(ViewIds.defaultPlayerRadio)?.onFocusChangeListener = FocusScaleListener2(
            findViewById(ViewIds.defaultPlayerRadio), focusScale
        )
        findViewById<RadioButton>(ViewIds.vlcPlayerRadio)?.onFocusChangeListener = FocusScaleListener2(
            findViewById(ViewIds.vlcPlayerRadio), focusScale
        )
        findViewById<RadioButton>(ViewIds.mxPlayerRadio)?.onFocusChangeListener = FocusScaleListener2(
            findViewById(ViewIds.mxPlayerRadio), focusScale
        )
        findViewById<RadioButton>(ViewIds.nativePlayerRadio)?.onFocusChangeListener = FocusScaleListener2(
            findViewById(ViewIds.nativePlayerRadio), focusScale
        )
        findViewById<RadioButton>(ViewIds.time12Radio)?.onFocusChangeListener = FocusScaleListener2(
            findViewById(ViewIds.time12Radio), focusScale
        )
        findViewById<RadioButton>(ViewIds.time24Radio)?.onFocusChangeListener = FocusScaleListener2(
            findViewById(ViewIds.time24Radio), focusScale
        )
        findViewById<RadioButton>(ViewIds.hardwareDecodeRadio)?.onFocusChangeListener = FocusScaleListener2(
            findViewById(ViewIds.hardwareDecodeRadio), focusScale
        )
        findViewById<RadioButton>(ViewIds.softwareDecodeRadio)?.onFocusChangeListener = FocusScaleListener2(
            findViewById(ViewIds.softwareDecodeRadio), focusScale
        )
        // The refresh button is the only control here that is not a radio button; the checkboxes
        // and the spinner get no focus listener in this method.
        findViewById<Button>(ViewIds.refreshButton)?.onFocusChangeListener = FocusScaleListener2(
            findViewById(ViewIds.refreshButton), focusScale
        )
    }

    /**
     * Restores seven guide checkboxes, then binds them. Here the letters line up: option A gets
     * GuideOptionAListener, and so on. Each listener writes the property its box was read from,
     * for example option A reads and writes openSles.
     */
    private fun initGuideCheckBoxes() {
        findViewById<CheckBox>(ViewIds.guideOptionACheckBox)?.isChecked = UserSession.INSTANCE.openSles
        findViewById<CheckBox>(ViewIds.guideOptionBCheckBox)?.isChecked = UserSession.INSTANCE.openGlPixelFormat
        findViewById<CheckBox>(ViewIds.guideOptionCCheckBox)?.isChecked = UserSession.INSTANCE.subTitleEnable
        findViewById<CheckBox>(ViewIds.guideOptionDCheckBox)?.isChecked = UserSession.INSTANCE.autoBootEnable
        findViewById<CheckBox>(ViewIds.guideOptionECheckBox)?.isChecked = UserSession.INSTANCE.autoPlay
        findViewById<CheckBox>(ViewIds.guideOptionFCheckBox)?.isChecked = UserSession.INSTANCE.resumeEnable
        findViewById<CheckBox>(ViewIds.guideOptionGCheckBox)?.isChecked = UserSession.INSTANCE.autoDataUpdateEnable

        findViewById<CheckBox>(ViewIds.guideOptionACheckBox)?.setOnCheckedChangeListener(GuideOptionAListener)
        findViewById<CheckBox>(ViewIds.guideOptionBCheckBox)?.setOnCheckedChangeListener(GuideOptionBListener)
        findViewById<CheckBox>(ViewIds.guideOptionCCheckBox)?.setOnCheckedChangeListener(GuideOptionCListener)
        findViewById<CheckBox>(ViewIds.guideOptionDCheckBox)?.setOnCheckedChangeListener(GuideOptionDListener)
        findViewById<CheckBox>(ViewIds.guideOptionECheckBox)?.setOnCheckedChangeListener(GuideOptionEListener)
        findViewById<CheckBox>(ViewIds.guideOptionFCheckBox)?.setOnCheckedChangeListener(GuideOptionFListener)
        findViewById<CheckBox>(ViewIds.guideOptionGCheckBox)?.setOnCheckedChangeListener(GuideOptionGListener)
    }

    /**
     * Called after initPlayerSettings has already checked the stored radios, so the first callback
     * from these groups comes from a user change, not from the restore.
     */
    private fun initPlayerRadioGroups() {
        findViewById<RadioGroup>(ViewIds.defaultPlayerGroup)?.setOnCheckedChangeListener(PlayerRadioListener)

        findViewById<RadioGroup>(ViewIds.playlistFormatGroup)?.setOnCheckedChangeListener(PlaylistFormatRadioListener)

        findViewById<RadioGroup>(ViewIds.decodeGroup)?.setOnCheckedChangeListener(DecodeRadioListener)
    }

    /**
     * Uses the same restore-then-bind order as the other checkboxes, so restoring catchupEnable
     * does not trigger CatchupToggleListener.
     */
    private fun initCatchupCheckBox() {
        findViewById<CheckBox>(ViewIds.catchupCheckBox)?.isChecked = UserSession.INSTANCE.catchupEnable

        findViewById<CheckBox>(ViewIds.catchupCheckBox)?.setOnCheckedChangeListener(CatchupToggleListener)
    }

    /**
     * The time-format radios are restored in initPlayerSettings. Only the listener is attached
     * here, which is why this runs later in initViews.
     */
    private fun initTimeFormat() {
        findViewById<RadioGroup>(ViewIds.timeFormatGroup)?.setOnCheckedChangeListener(TimeFormatRadioListener)
    }

    private fun initTimeShiftSpinner() {
        // The stored shift text is converted to an index by AppUtils.getTimeZoneIndex. This
        // needs the adapter that initPlayerSettings already set.
        findViewById<Spinner>(ViewIds.epgTimeShiftSpinner)?.setSelection(AppUtils.getTimeZoneIndex(UserSession.INSTANCE.epgTimeShift))
        // The !! makes a missing spinner throw, unlike the ?. call above, which would silently
        // skip setSelection.
        findViewById<Spinner>(ViewIds.epgTimeShiftSpinner)!!.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                // Runs on each selection, including any selection the spinner reports for the
                // index set above; in that case the stored text is written back unchanged.
                // Recolouring and saving are independent. If the first child is missing, the
                // NullPointerException is caught and printed, and the save below still runs.
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                    // show the selected entry in white
                    try {
                        ((adapterView?.getChildAt(0) ?: throw NullPointerException("null cannot be cast to non-null type android.widget.TextView")) as TextView).setTextColor(
                            Color.WHITE
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Stores the item text, not the index i, so the next visit converts it back
                    // through AppUtils.getTimeZoneIndex. If the spinner lookup returns null, the
                    // safe call yields null and toString stores the text "null".
                    UserSession.INSTANCE.epgTimeShift =
                        findViewById<Spinner>(ViewIds.epgTimeShiftSpinner)?.selectedItem.toString()
                }

                // With nothing selected, epgTimeShift keeps its previous value.
                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
    }

    /**
     * initViews must come after setContentView, because every findViewById it makes reads the
     * inflated activity_setting layout. ThemeUtils.applyTheme runs before inflation, and the title
     * is set before initViews binds the controls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_setting)
        findViewById<TextView>(ViewIds.titleText)?.text = getString(R.string.settings)
        initViews()
    }

    /**
     * Each of these listeners is a stateless singleton. It writes its boolean straight into one
     * UserSession property and holds no reference to the activity, so one instance serves every
     * SettingActivity.
     */
    private object AutoStartToggleListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.liveType = z
        }
    }

    private object LiveNotifyToggleListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.movieType = z
        }
    }

    private object EpgEnableToggleListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.seriesType = z
        }
    }

    private object RecordToggleListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.autoPlayLiveChannel = z
        }
    }

    /**
     * Stores the flag first and then clears the live cache. The two steps run on every change, in
     * either direction.
     */
    private object EpgRefreshToggleListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.hideAllLiveCat = z
            CacheManager.LiveCache.instance.clearCache()
        }
    }

    /**
     * Same order as the live toggle: store hideAllMovieCat, then clear the movie cache.
     */
    private object CatchupRefreshToggleListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.hideAllMovieCat = z
            CacheManager.MovieCache.instance.clearCache()
        }
    }

    /**
     * Store hideAllSeriesCat, then clear the series cache.
     */
    private object LiveRefreshToggleListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.hideAllSeriesCat = z
            CacheManager.SeriesCache.instance.clearCache()
        }
    }

    private object SubtitleToggleListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.hideLiveTv = z
        }
    }

    /**
     * Bound to playerOptionGCheckBox, not option A, which was loaded from hideFavLive.
     */
    private object PlayerOptionAListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.hideFavLive = z
        }
    }

    private object PlayerOptionBListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.hideFavMovie = z
        }
    }

    private object PlayerOptionCListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.hideFavSeries = z
        }
    }

    /**
     * Bound to playerOptionACheckBox, which was loaded from hideUnCategoryLiveEnable.
     */
    private object PlayerOptionDListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.hideUnCategoryLiveEnable = z
        }
    }

    private object PlayerOptionEListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.hideUnCategoryMovieEnable = z
        }
    }

    private object PlayerOptionFListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.hideUnCategorySeriesEnable = z
        }
    }

    /**
     * Bound to playerOptionDCheckBox, which was loaded from hideRecentWatchLive.
     */
    private object PlayerOptionGListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.hideRecentWatchLive = z
        }
    }

    private object PlayerOptionHListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.hideRecentWatchMovie = z
        }
    }

    private object PlayerOptionIListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.hideRecentWatchSeries = z
        }
    }

    /**
     * Maps radio ids to the strings that initPlayerSettings matches on. Any other id, including -1
     * when the group is cleared, stores "Default Player", which that method shows as the default
     * radio.
     */
    private object PlayerRadioListener : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(radioGroup: RadioGroup, i: Int) {
            UserSession.INSTANCE.selectedPlayer = when (i) {
                R.id.radio_mx -> "mx"
                R.id.radio_native_player -> "Native Player"
                R.id.radio_vlc -> "vlc"
                else -> "Default Player"
            }
        }
    }

    /**
     * radio_m3u8 gives ".m3u8" and radio_ts gives ".ts". Anything else stores an empty string,
     * which initPlayerSettings shows as the default format radio.
     */
    private object PlaylistFormatRadioListener : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(radioGroup: RadioGroup, i: Int) {
            UserSession.INSTANCE.liveFormat = when (i) {
                R.id.radio_m3u8 -> ".m3u8"
                R.id.radio_ts -> ".ts"
                else -> ""
            }
        }
    }

    /**
     * Stores true only when the hardware radio is checked. The software radio, or a cleared group
     * reporting -1, stores false.
     */
    private object DecodeRadioListener : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(radioGroup: RadioGroup, i: Int) {
            UserSession.INSTANCE.decoder = i == R.id.radio_hardware_decode
        }
    }

    /**
     * Bound to catchupCheckBox by initCatchupCheckBox, and the only writer of catchupEnable in
     * this screen.
     */
    private object CatchupToggleListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.catchupEnable = z
        }
    }

    /**
     * Anything but radio_24 stores the 12-hour pattern with an AM/PM marker. Read as date-format
     * patterns, 21:05 shows as 21:05 under "HH:mm" and as 09:05 PM under "hh:mm a".
     */
    private object TimeFormatRadioListener : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(radioGroup: RadioGroup, i: Int) {
            when (i) {
                R.id.radio_24 -> UserSession.INSTANCE.timeFormat = "HH:mm"
                else -> UserSession.INSTANCE.timeFormat = "hh:mm a"
            }
        }
    }

    /**
     * Each guide listener writes one UserSession property and nothing else; unlike the live, movie
     * and series toggles, none of them clears a cache.
     */
    private object GuideOptionAListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.openSles = z
        }
    }

    private object GuideOptionBListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.openGlPixelFormat = z
        }
    }

    private object GuideOptionCListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.subTitleEnable = z
        }
    }

    private object GuideOptionDListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.autoBootEnable = z
        }
    }

    private object GuideOptionEListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.autoPlay = z
        }
    }

    private object GuideOptionFListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.resumeEnable = z
        }
    }

    private object GuideOptionGListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
            UserSession.INSTANCE.autoDataUpdateEnable = z
        }
    }
}

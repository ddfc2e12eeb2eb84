/*
 * Shows the EPG source as a pair of radio buttons and the EPG time shift as a spinner. Both are
 * loaded from UserSession and written back to it by their listeners. onCreate inflates the layout
 * and then wires the spinner, the header and the radio group in that order. onResume reapplies the
 * background each time the screen comes back to the front.
 */
package com.zenvizo.xtreamproiptv.activities

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.database.UserSession
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.ThemeUtils

/**
 * Screen for choosing the EPG source and the EPG time shift; every change is written to
 * UserSession at once, with no save step.
 */
class EPGSettingActivity : BaseActivity() {

    private fun setupHeader() {
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack?.setOnClickListener { onBackPressed() }
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle?.text = getString(R.string.epg_time_shift)
    }

    private fun setupRadioGroup() {
        // The saved flag is applied to the buttons before the listener is attached at the end of
        // this method, so restoring the state here does not write back to UserSession.
        if (UserSession.INSTANCE.externalEpg) {
            findViewById<RadioButton>(R.id.radio_internal)?.isChecked = false
            findViewById<RadioButton>(R.id.radio_external)?.isChecked = true
        } else {
            findViewById<RadioButton>(R.id.radio_internal)?.isChecked = true
            findViewById<RadioButton>(R.id.radio_external)?.isChecked = false
        }

        findViewById<RadioGroup>(R.id.radio_g_source)
            ?.setOnCheckedChangeListener(SourceRadioListener)
    }

    private fun setupTimeShiftSpinner() {
        // AppUtils.getTimeZoneIndex turns the stored shift string into a spinner position, so the
        // spinner opens on the saved value.
        findViewById<Spinner>(R.id.spinner)
            ?.setSelection(AppUtils.getTimeZoneIndex(UserSession.INSTANCE.getEpgTimeShift()))
        findViewById<Spinner>(R.id.spinner)
            ?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                try {
                    // Recolors the spinner's displayed item white. If the parent is null or its
                    // first child is not a TextView, the cast throws and the exception is only
                    // printed, so the shift is still saved below.
                    val mTextView = parent?.getChildAt(0) as TextView
                    mTextView.setTextColor(Color.WHITE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Stores the selected entry's text, not its position, so the saved shift is
                // exactly the string the spinner item holds.
                UserSession.INSTANCE.setEpgTimeShift(findViewById<Spinner>(R.id.spinner)?.selectedItem.toString())
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    // Every id other than the internal source selects the external EPG
    private var SourceRadioListener =
        RadioGroup.OnCheckedChangeListener { _, checkedId ->
            UserSession.INSTANCE.setExternalEpg(
                when(checkedId){
                    R.id.radio_external -> {true}
                    R.id.radio_internal -> {false}
                    else -> {true}
                })
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_e_p_g_setting)

        setupTimeShiftSpinner()
        setupHeader()
        setupRadioGroup()
    }

    override fun onResume() {
        super.onResume()
        applyBackground(findViewById<RelativeLayout>(R.id.mainView))
    }

}

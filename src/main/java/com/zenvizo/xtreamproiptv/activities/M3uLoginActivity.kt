/*
 * Collects a playlist URL and a name and passes them to M3uUtils.checkUrlAndAddPlaylist. On a
 * click, both fields are read and trimmed, and validateField rejects a blank URL or one with an
 * inner space. When animations are enabled, checkUrlAndLogin also requires the URL to contain one
 * of AppUtils.getDefaultHosts(). Only the add-user button is shown, because setupButtons hides the
 * login button.
 */
package com.zenvizo.xtreamproiptv.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.utils.AppSettings
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.FocusScaleListener2
import com.zenvizo.xtreamproiptv.utils.M3uUtils
import com.zenvizo.xtreamproiptv.utils.ThemeUtils
import com.zenvizo.xtreamproiptv.utils.ToastUtils
import com.zenvizo.xtreamproiptv.utils.ViewAnimator

class M3uLoginActivity : BaseActivity() {

    /**
     * Forwarders that give outside callers access to the private validateField and
     * checkUrlAndLogin.
     */
    companion object {
        fun isFieldValid(m3uLoginActivity: M3uLoginActivity, s: String) : Boolean  {
            return m3uLoginActivity.validateField(s)
        }
        fun startLogin(m3uLoginActivity: M3uLoginActivity, s: String, s1: String) {
            m3uLoginActivity.checkUrlAndLogin(s,s1)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppUtils.setFullScreen(newConfig.orientation, this)
        // On phones the activity is rebuilt, so the layout is inflated again for the new
        // orientation. Tablets keep their current views.
        if (!AppUtils.isTablet(this)) {
            recreate()
        }
    }

    private fun checkUrlAndLogin(url: String, name: String) {
        val listHost: List<String> = AppUtils.getDefaultHosts()
        var found = false
        for (host in listHost) {
            // This is a plain substring test: a URL matches if any default host appears anywhere
            // in it. If the host list is empty, every URL goes to the error toast.
            if (url.contains(host)) {
                found = true
                break
            }
        }
        if (found) {
            // Always passes true as the first flag, whichever button started the login.
            M3uUtils.checkUrlAndAddPlaylist(this, url, name, true, false)
        } else {
            ToastUtils.INSTANCE.showErrorToast(this, getString(R.string.url_not_valid))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindow()
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_m3u_login)

        findViewById<Button>(R.id.btn_add_user)?.apply {
            onFocusChangeListener =
                FocusScaleListener2(this, 1.05f)
        }

        setupButtons()
    }

    override fun onResume() {
        super.onResume()
        // Focus returns to the name field on every resume, not only on the first start.
        findViewById<EditText>(R.id.edtName)?.isFocusable = true
        findViewById<EditText>(R.id.edtName)?.requestFocus()

        applyBackground(findViewById<RelativeLayout>(R.id.mainView))
    }

    private fun setupButtons() {
        findViewById<Button>(R.id.btn_add_user)?.text = getString(R.string.add_user)
        findViewById<Button>(R.id.btn_login)?.text = getString(R.string.login)
        // The login button is hidden, so its click handler below runs only if something makes the
        // button visible again.
        findViewById<Button>(R.id.btn_login)?.visibility = View.GONE

        findViewById<Button>(R.id.btn_add_user)
            ?.setOnClickListener{
                val url = findViewById<EditText>(R.id.et_p3)?.text.toString().trim()
                val name = findViewById<EditText>(R.id.edtName)?.text.toString().trim()
                if (isFieldValid(this@M3uLoginActivity,url)) {
                    if (AppSettings.INSTANCE.isAnimationsEnabled()) {
                        startLogin(this@M3uLoginActivity,url,name)
                    } else {
                        // Without animations, the URL goes straight to M3uUtils and does not pass
                        // through the host check in checkUrlAndLogin.
                        M3uUtils.checkUrlAndAddPlaylist(this, url, name, true, false)
                    }
                }
            }
        findViewById<Button>(R.id.btn_login)
            ?.setOnClickListener {
                val url = findViewById<EditText>(R.id.et_p3)?.text.toString().trim()
                val name = findViewById<EditText>(R.id.edtName)?.text.toString().trim()
                if (isFieldValid(this@M3uLoginActivity,url)) {
                    if (AppSettings.INSTANCE.isAnimationsEnabled()) {
                        startLogin(this@M3uLoginActivity,url,name)
                    } else {
                        // Same as the add-user handler, except that the first flag is false.
                        M3uUtils.checkUrlAndAddPlaylist(this, url, name, false, false)
                    }
                }
            }
    }

    private fun shakeAndFocus(editText: EditText?) {
        editText?.startAnimation(ViewAnimator.INSTANCE.loadShakeAnimation(this))
        editText?.requestFocus()
        // Touch focus always ends on the URL field, whichever field was passed in.
        findViewById<EditText>(R.id.et_p3)?.requestFocusFromTouch()
    }

    private fun validateField(s: String): Boolean {
        return when {
            // The trim removes every character up to and including a space, so a URL made only of
            // spaces or control characters counts as empty. For example, "  " gets the required
            // error.
            s.trim { it <= ' ' }.isEmpty() -> {
                findViewById<EditText>(R.id.et_p3)?.error = getString(R.string.required)
                shakeAndFocus(findViewById<EditText>(R.id.et_p3))
                false
            }
            s.contains(" ") -> {
                ToastUtils.INSTANCE.showErrorToastApp(getString(R.string.remove_white_space))
                shakeAndFocus(findViewById<EditText>(R.id.et_p3))
                false
            }
            else -> true
        }
    }
}

/*
 * Connects to or disconnects from an OpenVPN profile, taken either from a local .ovpn file chosen
 * in a picker dialog or from a typed path beginning with http. setupViews fills the form from
 * VpnPrefs and wires the buttons. A connect tap runs prepareConnection, which checks the path and
 * the credentials the checked auth radio button requires, builds the shared static VPNModel and
 * passes control to startVpn. startVpn makes a new VelbevelVPN whose listener feeds status strings
 * to showStatus, which updates the label, ripple, button text and the connected flag on the UI
 * thread. onResume binds the VPN, onPause unbinds it and onStop unregisters it.
 */
package com.zenvizo.xtreamproiptv.vpn.activties;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevel.naturalplus.R;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.skyfishjy.library.RippleBackground;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.BaseActivity;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.FocusScaleListener2;
import com.zenvizo.xtreamproiptv.utils.StoragePermissionHelper;
import com.zenvizo.xtreamproiptv.utils.ThemeUtils;
import com.zenvizo.xtreamproiptv.utils.ToastUtils;
import com.zenvizo.xtreamproiptv.utils.ViewAnimator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import xyz.velbevel.openvpn.VelbevelVPN;
import xyz.velbevel.openvpn.VPNModel;
import xyz.velbevel.openvpn.VpnListener;
import xyz.velbevel.openvpn.VpnPrefs;
import xyz.velbevel.openvpn.VpnStateCallback;

/**
 * Activity that connects to an OpenVPN profile taken from a local .ovpn file
 * or a URL, with optional username/password or private key authentication.
 */
public final class VPNConnectActivity extends BaseActivity implements VpnStateCallback {

    /**
     * Shared by every instance of this activity and exposed through Companion.getModel(). It stays
     * null until prepareConnection() accepts a path, so the VelbevelVPN built in onCreate gets
     * null on a first launch in the process.
     */
    @Nullable
    private static VPNModel vpnModel;

    /**
     * Decides what the next connect tap does: true disconnects the current VPN, false runs
     * prepareConnection. Set by updateConnectButton and by the CONNECTED and failure branches of
     * showStatus.
     */
    private boolean connected;

    /**
     * Created in onCreate and replaced on every startVpn. The click handlers and lifecycle methods
     * always act on whichever instance is current.
     */
    private VelbevelVPN vpn;

    private boolean vpnUp;

    /**
     * Maps view ids to the views found for them, so findViewCached looks each id up once per
     * activity instance.
     */
    private HashMap<Integer, View> viewCache = new HashMap<>();

    /**
     * Static accessor for vpnModel, so other code can read the last model accepted by
     * prepareConnection.
     */
    @NotNull
    public static final Companion Companion = new Companion(null);

    /**
     * Opens a file picker limited to .ovpn files and puts the chosen path into the path field.
     */
    private final void openFilePicker() {
        // The dialog lists only entries ending in .ovpn.
        DialogProperties filterConfig = new DialogProperties();
        filterConfig.extensions = new String[]{".ovpn"};
        FilePickerDialog dialog = new FilePickerDialog(this, filterConfig);
        dialog.setTitle(getString(R.string.select_file));
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public final void onSelectedFilePaths(String[] files) {
                // Only the first selected path is used, even if the picker returns more than one.
                String selected = files[0];
                EditText filePath = (EditText) findViewCached(ViewIds.etFilePath);
                if (filePath != null) {
                    // A null or empty selection writes an empty string; any other path is written
                    // unchanged.
                    filePath.setText(((selected == null) || selected.length() == 0 ? 1 : 0) != 0 ? "" : selected);
                }
            }
        });
        dialog.show();
    };

    /**
     * Sets labels and listeners, then fills the fields from VpnPrefs. It finishes by
     * restoring the auth radio button, so it must run after setContentView.
     */
    private final void setupViews() {
        TextView headingTv = (TextView) findViewCached(ViewIds.tvTitle);
        if (headingTv != null) {
            headingTv.setText(getString(R.string.vpn_profile));
        }
        Button connectBtn = (Button) findViewCached(ViewIds.btnConnect);
        if (connectBtn != null) {
            connectBtn.setText(getString(R.string.connect));
        }
        ImageView back = (ImageView) findViewCached(ViewIds.ivBack);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    onBackPressed();
                }
            });
        }
        // The tap does nothing when StoragePermissionHelper.checkStoragePermissions returns false.
        // Otherwise the connected flag picks between disconnecting and starting a new connection.
        Button connectBtnOnClick = (Button) findViewCached(ViewIds.btnConnect);
        if (connectBtnOnClick != null) {
            connectBtnOnClick.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    if (StoragePermissionHelper.checkStoragePermissions(VPNConnectActivity.this)) {
                        if (connected) {
                            VelbevelVPN vpnInstance = vpn;
                            if (vpnInstance != null) {
                                vpnInstance.disconnect();
                            }
                        } else {
                            prepareConnection();
                        }
                    }
                }
            });
        }
        // Stop disconnects and halts the ripple whatever the connected flag is. It leaves the
        // button text and the flag to be reset by the status callbacks in showStatus.
        Button stopBtn = (Button) findViewCached(ViewIds.btnStop);
        if (stopBtn != null) {
            stopBtn.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    VelbevelVPN stopVpnInstance = vpn;
                    if (stopVpnInstance != null) {
                        stopVpnInstance.disconnect();
                    }
                    RippleBackground ripple = (RippleBackground) findViewCached(ViewIds.rippleBackground);
                    if (ripple != null) {
                        ripple.stopRippleAnimation();
                    }
                }
            });
        }
        Button browseBtn = (Button) findViewCached(ViewIds.btnBrowse);
        if (browseBtn != null) {
            browseBtn.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    openFilePicker();
                }
            });
        }
        // Each of the three buttons gets its own FocusScaleListener2 with the same 1.05 factor.
        Button connectBtnFocus = (Button) findViewCached(ViewIds.btnConnect);
        if (connectBtnFocus != null) {
            connectBtnFocus.setOnFocusChangeListener(new FocusScaleListener2(findViewCached(ViewIds.btnConnect), 1.05F));
        }
        Button stopBtnFocus = (Button) findViewCached(ViewIds.btnStop);
        if (stopBtnFocus != null) {
            stopBtnFocus.setOnFocusChangeListener(new FocusScaleListener2(findViewCached(ViewIds.btnStop), 1.05F));
        }
        Button browseBtnFocus = (Button) findViewCached(ViewIds.btnBrowse);
        if (browseBtnFocus != null) {
            browseBtnFocus.setOnFocusChangeListener(new FocusScaleListener2(findViewCached(ViewIds.btnBrowse), 1.05F));
        }
        // Fields are filled from the values VpnPrefs last stored, so a returning user sees the
        // previous path and credentials.
        EditText path = (EditText) findViewCached(ViewIds.etFilePath);
        if (path != null) {
            path.setText(VpnPrefs.getPath(this));
        }
        EditText user = (EditText) findViewCached(ViewIds.etUsername);
        if (user != null) {
            user.setText(VpnPrefs.getUsername(this));
        }
        EditText pwd = (EditText) findViewCached(ViewIds.etPassword);
        if (pwd != null) {
            pwd.setText(VpnPrefs.getPassword(this));
        }
        CheckBox autoConnect = (CheckBox) findViewCached(ViewIds.cbAutoConnect);
        if (autoConnect != null) {
            autoConnect.setChecked(VpnPrefs.getAutoConnect(this));
        }
        // Registered after setChecked at the line above, so restoring the stored value does not
        // write it back. Every later toggle is saved through VpnPrefs.setAutoConnect.
        CheckBox saveAuth = (CheckBox) findViewCached(ViewIds.cbAutoConnect);
        if (saveAuth != null) {
            saveAuth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    VpnPrefs.setAutoConnect(VPNConnectActivity.this, isChecked);
                }
            });
        }
        // The private key option shows only the password row, no auth hides both rows, and the
        // username-and-password option shows both. Any other id changes nothing.
        RadioGroup radioGroup = (RadioGroup) findViewCached(ViewIds.radioGroup);
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public final void onCheckedChanged(RadioGroup group, int id) {
                    LinearLayout password;
                    switch(id) {
                        case ViewIds.radioPrivateKey:
                            password = (LinearLayout) findViewCached(ViewIds.llPassword);
                            password.setVisibility(View.VISIBLE);
                            break;
                        case ViewIds.radioNo:
                            password = (LinearLayout) findViewCached(ViewIds.llPassword);
                            password.setVisibility(View.GONE);
                            break;
                        case ViewIds.radioYes:
                            password = (LinearLayout) findViewCached(ViewIds.llPassword);
                            password.setVisibility(View.VISIBLE);
                            LinearLayout usernameLayout = (LinearLayout) findViewCached(ViewIds.llUsername);
                            usernameLayout.setVisibility(View.VISIBLE);
                            return;
                        default:
                            return;
                    }
                    // Only the private key and no-auth cases fall through to here, and both hide
                    // the username row.
                    LinearLayout usernameLayout = (LinearLayout) findViewCached(ViewIds.llUsername);
                    usernameLayout.setVisibility(View.GONE);
                }
            });
        }
        // Restores the auth choice saved as a login type. For example, a stored 3 selects the
        // private key button, whose click shows the password row and hides the username row.
        RadioButton authButton;
        switch(VpnPrefs.getLoginType(this)) {
            case 2:
                authButton = (RadioButton) findViewCached(ViewIds.radioYes);
                if (authButton == null) {
                    return;
                }
                break;
            case 3:
                authButton = (RadioButton) findViewCached(ViewIds.radioPrivateKey);
                break;
            default:
                authButton = (RadioButton) findViewCached(ViewIds.radioNo);
                if (authButton == null) {
                    return;
                }
                break;
        }
        // performClick checks the button and fires the group listener registered above. That is
        // why this comes last: the row visibility then matches the restored choice.
        authButton.performClick();
    };

    /**
     * Reads the three fields trimmed, checks them, fills the shared vpnModel and calls startVpn
     * only when every check passes. Each failed check shows its error and returns before any
     * connection starts.
     */
    private final void prepareConnection() {
        EditText pathInput = (EditText) findViewCached(ViewIds.etFilePath);
        String filePath = StringsKt.trim(String.valueOf((pathInput != null ? pathInput.getText() : null))).toString();
        EditText usernameInput = (EditText) findViewCached(ViewIds.etUsername);
        String username = StringsKt.trim(String.valueOf((usernameInput != null ? usernameInput.getText() : null))).toString();
        EditText passwordInput = (EditText) findViewCached(ViewIds.etPassword);
        String password = StringsKt.trim(String.valueOf((passwordInput != null ? passwordInput.getText() : null))).toString();
        // An empty path, including one made only of spaces since it was trimmed, stops here with a
        // toast.
        boolean isEmpty = ((filePath.length() == 0));
        if (isEmpty) {
            ToastUtils.INSTANCE.showErrorOnUiThread(this, this.getString(R.string.please_select_file));
        } else {
            // The checks are case-sensitive. A value beginning with http is accepted as a URL
            // whatever its ending, /sdcard/a.ovpn is accepted as a file, and /sdcard/a.conf gets
            // the invalid path toast.
            if (StringsKt.startsWith(filePath, "http", false) || StringsKt.endsWith(filePath, ".ovpn", false)) {
                // Each attempt builds a fresh model, replacing the static one that
                // Companion.getModel returns and that later VelbevelVPN instances receive.
                vpnModel = new VPNModel();
                vpnModel.setFilePath(filePath);
                VPNModel created = vpnModel;
                if (created != null) {
                    created.setProfileName(filePath);
                }
                created = vpnModel;
                if (created != null) {
                    created.setPackageName("com.velbevel.naturalplus");
                }
                String configType;
                if (StringsKt.startsWith(filePath, "http", false)) {
                    configType = "url";
                } else {
                    configType = "file";
                }
                created = vpnModel;
                if (created != null) {
                    created.setConfigType(configType);
                }
                // The path and certificate type are saved before the credentials are checked. A
                // path is therefore kept even when a missing username or password aborts the
                // attempt.
                VpnPrefs.setCertificateType(this, configType);
                VpnPrefs.setPath(this, filePath);
                // Auth type codes: 1 means none, 2 means username and password (radioYes), and 3
                // means private key with a password. VpnPrefs.getLoginType in setupViews reads them back.
                // Only types 2 and 3 call saveModel. Type 1 clears the credentials on the model
                // and does not save it.
                RadioButton authPrivate = (RadioButton) findViewCached(ViewIds.radioYes);
                // Username-and-password auth needs both fields. The username is checked first, so
                // when both are empty only the username field shows the error.
                if (authPrivate != null && authPrivate.isChecked()) {
                    isEmpty = ((username.length() == 0));
                    if (isEmpty) {
                        showFieldError((EditText) findViewCached(ViewIds.etUsername));
                        return;
                    }
                    isEmpty = ((password.length() == 0));
                    if (isEmpty) {
                        showFieldError((EditText) findViewCached(ViewIds.etPassword));
                        return;
                    }
                    // Both credentials and the path go onto the model before VpnPrefs.saveModel
                    // stores it.
                    VPNModel model = vpnModel;
                    if (model != null) {
                        model.setUsername(username);
                    }
                    model = vpnModel;
                    if (model != null) {
                        model.setPassword(password);
                    }
                    model = vpnModel;
                    if (model != null) {
                        model.setFilePath(filePath);
                    }
                    model = vpnModel;
                    if (model != null) {
                        model.setAuthType(2);
                    }
                    VpnPrefs.saveModel(this, vpnModel);
                } else {
                    RadioButton authPwd = (RadioButton) findViewCached(ViewIds.radioPrivateKey);
                    // The private key option requires only the password. Whatever the hidden
                    // username field holds is still copied onto the model.
                    if (authPwd != null && authPwd.isChecked()) {
                        isEmpty = ((password.length() == 0));
                        if (isEmpty) {
                            showFieldError((EditText) findViewCached(ViewIds.etPassword));
                            return;
                        }

                        VPNModel model = vpnModel;
                        if (model != null) {
                            model.setUsername(username);
                        }
                        model = vpnModel;
                        if (model != null) {
                            model.setPassword(password);
                        }
                        VPNModel modelFile = vpnModel;
                        if (modelFile != null) {
                            modelFile.setFilePath(filePath);
                        }
                        modelFile = vpnModel;
                        if (modelFile != null) {
                            modelFile.setAuthType(3);
                        }
                        VpnPrefs.saveModel(this, vpnModel);
                    } else {
                        // With no auth the model's credentials are blanked. No saveModel call is
                        // made, so VpnPrefs gets only the path and certificate type written above.
                        VPNModel vpnFile = vpnModel;
                        if (vpnFile != null) {
                            vpnFile.setUsername("");
                        }
                        vpnFile = vpnModel;
                        if (vpnFile != null) {
                            vpnFile.setPassword("");
                        }
                        VPNModel vpnFileOther = vpnModel;
                        if (vpnFileOther != null) {
                            vpnFileOther.setAuthType(1);
                        }
                    }
                }
                // Reached only after the path and any required credentials have passed their
                // checks.
                startVpn();
            } else {
                ToastUtils.INSTANCE.showErrorOnUiThread(this, "invalid path");
            }
        }
    }

    /**
     * Starts the ripple and shows a loading status, then hands the current vpnModel to a new
     * VelbevelVPN. Later progress reaches the screen through the listener.
     */
    private final void startVpn() {
        RippleBackground rippleBg = (RippleBackground) findViewCached(ViewIds.rippleBackground);
        if (rippleBg != null) {
            rippleBg.startRippleAnimation();
        }
        showStatus(getString(R.string.loading));
        // This replaces the instance made in onCreate, so it gets the activity callback too. The
        // status listener is set before the connection starts, so early states are not lost.
        // The earlier instance stops receiving VpnStatus states; this one is registered before its
        // listener is set, so the replayed last state does not reach the form.
        if (vpn != null) {
            vpn.unregister();
        }
        VelbevelVPN created = new VelbevelVPN(this, getApplicationContext(), vpnModel);
        vpn = created;
        // Binding and setting the callback happen before startConnection, so the activity is
        // attached before any connection state changes arrive.
        created.bind();
        created.setCallback(this);
        created.setListener(new VpnListener() {
            @Override
            public void onActiveChanged(boolean isVpnUp) {
                // Holds the last state reported by onActiveChanged. A down state is shown as
                // the FAILED status, which resets the connect button.
                vpnUp = isVpnUp;
                if (!isVpnUp) {
                    showStatus("FAILED");
                }
            }

            @Override
            public void onStatus(@Nullable String status) {
                showStatus(status);
            }

            @Override
            public void onConnectedChanged(boolean isConnected) {
                // Connected changes from the listener go through the same path as
                // VpnStateCallback.onStateChanged.
                updateConnectButton(isConnected);
            }
        });
        // startConnection imports the .ovpn as a profile first and then connects to it.
        created.startConnection();
    }

    /**
     * Keeps the button label and the connected flag in step. For example, false shows the connect
     * text, and the next tap runs prepareConnection instead of disconnect.
     */
    private final void updateConnectButton(boolean isConnected) {
        Button connectBtn = (Button) this.findViewCached(ViewIds.btnConnect);
        if (connectBtn != null) {
            connectBtn.setText(this.getText(isConnected ? R.string.disconnect : R.string.connect));
        }
        connected = isConnected;
    }

    /**
     * Marks a required field. It sets the required error, plays the shake animation and moves
     * focus to the field. A null field is ignored at each step.
     */
    private final void showFieldError(EditText field) {
        if (field != null) {
            field.setError(getString(R.string.required));
        }

        if (field != null) {
            field.startAnimation(ViewAnimator.INSTANCE.loadShakeAnimation(this));
        }
        if (field != null) {
            field.requestFocus();
        }
        if (field != null) {
            field.requestFocusFromTouch();
        }

    }

    /**
     * Every change is posted with runOnUiThread, so listener callbacks can call this without
     * touching views from another thread.
     */
    private final void showStatus(String status) {
        this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Null or empty statuses leave the label as it is. Otherwise the label reads the
                // status resource text, a colon and the raw status.
                boolean isEmpty = ((status == null) || status.length() == 0);
                if (!isEmpty) {
                    TextView statusTv = (TextView) findViewCached(ViewIds.tvStatus);
                    if (statusTv != null) {
                        statusTv.setText(getString(R.string.status) + " : " + status);
                    }
                }
                if (status == null) {
                    return;
                }
                // Matching uses the exact, case-sensitive strings. For example, AUTH_FAILED resets
                // the button, but auth_failed only updates the label through the default case.
                switch (status) {
                    case "CONNECTED": {
                        // The connected flag is set here as well as in updateConnectButton, so a
                        // CONNECTED status alone makes the next tap disconnect.
                        connected = true;
                        RippleBackground rippleBg = (RippleBackground) findViewCached(ViewIds.rippleBackground);
                        if (rippleBg != null) {
                            rippleBg.stopRippleAnimation();
                        }
                        Button connectBtn = (Button) findViewCached(ViewIds.btnConnect);
                        if (connectBtn != null) {
                            connectBtn.setText(getString(R.string.disconnect));
                        }
                        return;
                    }

                    // Missing credentials also stop the running VPN
                    case "USER_VPN_PASSWORD":

                    case "Need Username and Password": {
                        connected = false;
                        // Clears the isStart flag on App before the button is reset.
                        de.blinkt.openvpn.core.App.isStart = false;
                        Button resetBtn = (Button) findViewCached(ViewIds.btnConnect);
                        if (resetBtn != null) {
                            resetBtn.setText(getString(R.string.connect));
                        }
                        RippleBackground ripple = (RippleBackground) findViewCached(ViewIds.rippleBackground);
                        if (ripple != null) {
                            ripple.stopRippleAnimation();
                        }
                        VelbevelVPN current = vpn;
                        if (current != null) {
                            // Only the credential-prompt statuses call stopVpn. The failure
                            // statuses below reset the screen without it.
                            current.stopVpn();
                        }
                        return;
                    }

                    // These five statuses, and any down report from onActiveChanged, return the
                    // screen to its idle state: connect text, no ripple, connected false.
                    case "FAILED":

                    case "NOPROCESS":

                    case "Exiting":

                    case "Not running":

                    case "AUTH_FAILED": {
                        connected = false;
                        de.blinkt.openvpn.core.App.isStart = false;
                        Button resetBtn = (Button) findViewCached(ViewIds.btnConnect);
                        if (resetBtn != null) {
                            resetBtn.setText(getString(R.string.connect));
                        }
                        RippleBackground ripple = (RippleBackground) findViewCached(ViewIds.rippleBackground);
                        if (ripple != null) {
                            ripple.stopRippleAnimation();
                        }
                        return;
                    }

                    // Statuses not listed here only update the label.
                    default:
                        return;
                }

            }

        });
    };

    /**
     * The theme is applied before setContentView, and setupViews runs after it because it looks up
     * views from that layout. The VelbevelVPN built here receives whatever vpnModel the process
     * already holds, which is null until prepareConnection has accepted a path.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_v_p_n_connect);
        setupViews();
        VelbevelVPN created = new VelbevelVPN(this, this.getApplicationContext(), vpnModel);
        vpn = created;
        if (created != null) {
            created.setCallback(this);
        }

        // The subtitle and header info views are hidden on this screen.
        TextView subTitle = (TextView) findViewCached(ViewIds.tvSubTitle);
        if (subTitle != null) {
            subTitle.setVisibility(View.GONE);
        }

        TextView headerInfo = (TextView) findViewCached(ViewIds.tvHeaderInfo);
        if (headerInfo != null) {
            headerInfo.setVisibility(View.GONE);
        }

        applyBackground((RelativeLayout) findViewCached(ViewIds.rlRoot));
    }

    /**
     * VpnStateCallback entry point. It updates the button and the connected flag the same way the
     * listener does.
     */
    @Override
    public void onStateChanged(boolean isConnected) {
        updateConnectButton(isConnected);
    }

    /**
     * Unbinding here is paired with the bind in onResume, so the VPN is bound only while the
     * activity is in the foreground.
     */
    protected void onPause() {
        super.onPause();
        VelbevelVPN current = vpn;
        if (current != null) {
            current.unbind();
        }

    }

    /**
     * Rebinds whichever VelbevelVPN is current, then applies full screen for the current
     * orientation.
     */
    protected void onResume() {
        super.onResume();
        try {
            VelbevelVPN current = vpn;
            if (current != null) {
                current.bind();
            }

            Resources resources = getResources();
            AppUtils.setFullScreen(resources.getConfiguration().orientation, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unregisters the current instance when the activity is no longer visible.
     */
    protected void onStop() {
        super.onStop();
        VelbevelVPN current = vpn;
        if (current != null) {
            current.unregister();
        }

    }

    /**
     * Returns the view for an id, using viewCache when possible. A null result is also stored, but
     * because null means a miss, that id is looked up again on the next call.
     */
    @Override
    public View findViewCached(int v) {
        View view = this.viewCache.get(v);
        if (view == null) {
            view = findViewById(v);
            this.viewCache.put(v, view);
        }
        return view;
    }

    /**
     * Reads the static vpnModel without needing an activity instance.
     */
    public static final class Companion {

        @Nullable
        public final VPNModel getModel() {
            return vpnModel;
        }

        private Companion() {
        }

        /**
         * The only caller is the Companion field initializer, which passes null for the marker.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }
}

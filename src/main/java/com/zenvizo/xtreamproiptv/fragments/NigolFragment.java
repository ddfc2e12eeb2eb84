/*
 * Drives a login form that is bound through LoginBindingBase to a fragment-scoped LogViewModel.
 * onCreateView inflates the binding. onViewCreated then gives the binding the activity as
 * lifecycle owner and the view model, subscribes to the model's LiveData, and sets up buttons,
 * focus and the password toggle, in that order. The positive button asks the model to validate and
 * log in. The model answers through LiveData that can flag and focus a bad field, show an error
 * toast, show or hide a loading dialog, or open the next activity and finish this one. Views are
 * looked up through findCachedView, whose cache is cleared when the view is destroyed.
 */
package com.zenvizo.xtreamproiptv.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.velbevel.naturalplus.R;
import com.google.android.material.textfield.TextInputLayout;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.ImportActivity;
import com.zenvizo.xtreamproiptv.activities.MultiUserActivity;
import com.zenvizo.xtreamproiptv.binding.LoginBindingBase;
import com.zenvizo.xtreamproiptv.utils.AppSettings;
import com.zenvizo.xtreamproiptv.utils.FocusScaleListener2;
import com.zenvizo.xtreamproiptv.utils.HelpLauncher;
import com.zenvizo.xtreamproiptv.utils.LoadingDialog;
import com.zenvizo.xtreamproiptv.utils.ToastUtils;
import com.zenvizo.xtreamproiptv.utils.ViewAnimator;
import com.zenvizo.xtreamproiptv.viewmodels.LogViewModel;
import com.zenvizo.xtreamproiptv.vpn.activties.VPNConnectActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NigolFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in onViewCreated; every LiveData observer and submitLogin go through it, and the
     * binding receives the same instance.
     */
    private LogViewModel viewModel;

    /**
     * Starts false, so the password stays masked until the first tap on the toggle.
     */
    private boolean passwordVisible;

    private HashMap viewCache;

    @Nullable
    private List<String> items;

    /**
     * Set in onCreateView from DataBindingUtil.inflate and read in onViewCreated.
     */
    private LoginBindingBase binding;

    @Override
    public void onClick(@NotNull View v) {
        // btn_negative submits with multi-account true and btn_positive with false; tvHelp opens
        // help only while a Context is attached. Any other id does nothing.
        switch (v.getId()) {
            case R.id.btn_negative -> submitLogin(true);
            case R.id.btn_positive -> submitLogin(false);
            case R.id.tvHelp -> {
                Context context = getContext();
                if (context != null) HelpLauncher.INSTANCE.launch(context);
            }
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(this).get(LogViewModel.class);
        LoginBindingBase binding = this.binding;
        if (binding != null) {
            // The binding's LiveData observations are owned by the activity, not by the view
            // lifecycle.
            binding.setLifecycleOwner(getActivity());
        }
        LoginBindingBase loginBinding = this.binding;
        if (loginBinding != null) {
            loginBinding.setViewModel(viewModel);
        }
        // Observers are registered before the views are set up, and initViews runs before
        // setupPasswordToggle; both use findCachedView on the view just created.
        observeViewModel();
        initViews();
        setupPasswordToggle();
    }

    private void initViews() {
        Button btnVpn = (Button) findCachedView(ViewIds.btnVpn);
        if (btnVpn != null) {
            // The VPN button is hidden but keeps a listener that opens VPNConnectActivity when it
            // is clicked.
            btnVpn.setVisibility(View.GONE);
        }
        if (btnVpn != null) {
            btnVpn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View ignored) {
                    startActivity(new Intent(getContext(), VPNConnectActivity.class));
                }
            });
        }

        Button btnNegative = (Button) findCachedView(ViewIds.btnNegative);
        if (btnNegative != null) {
            // Hidden, yet still wired to onClick below, where a click would submit with
            // multi-account true.
            btnNegative.setVisibility(View.GONE);
        }

        Button btnPositive = (Button) findCachedView(ViewIds.btnPositive);
        if (btnPositive != null) {
            btnPositive.setText(getString(R.string.login));
        }

        if (btnNegative != null) {
            btnNegative.setOnClickListener(this);
        }
        if (btnPositive != null) {
            btnPositive.setOnClickListener(this);
        }

        TextView tvHelp = (TextView) findCachedView(ViewIds.tvHelp);
        if (tvHelp != null) {
            tvHelp.setOnClickListener(this);
        }

        items = new ArrayList<>();

        Context context = getContext();
        if (context != null) {
            Button btnPos = (Button) findCachedView(ViewIds.btnPositive);
            if (btnPos != null) {
                Button b = (Button) findCachedView(ViewIds.btnPositive);
                // Scales the login button by 1.05 while it has focus; set only when a Context is
                // attached.
                btnPos.setOnFocusChangeListener(new FocusScaleListener2(b, 1.05F));
            }
        }

        EditText etUsername = (EditText) findCachedView(ViewIds.etUsername);
        if (etUsername != null) {
            // Initial focus goes to the username field.
            etUsername.requestFocus();
        }
        if (etUsername != null) {
            etUsername.setFocusableInTouchMode(true);
        }

        // When this setting is on, the PIN field, its label, its input layout and the help link
        // are all hidden, and the PIN field is made non-focusable so focus navigation skips it.
        if (AppSettings.INSTANCE.isAnimationsEnabled()) {
            EditText etPin = (EditText) findCachedView(ViewIds.etPin);
            if (etPin != null) {
                etPin.setFocusable(false);
            }
            if (etPin != null) {
                etPin.setVisibility(View.GONE);
            }

            TextView tvPinLabel = (TextView) findCachedView(ViewIds.tvPinLabel);
            if (tvPinLabel != null) {
                tvPinLabel.setVisibility(View.GONE);
            }

            TextInputLayout tilPin = (TextInputLayout) findCachedView(ViewIds.tilPin);
            if (tilPin != null) {
                tilPin.setVisibility(View.GONE);
            }
            if (tvHelp != null) {
                tvHelp.setVisibility(View.GONE);
            }
        }

        Button btnSkip = (Button) findCachedView(ViewIds.btnSkip);
        if (btnSkip != null) {
            btnSkip.setVisibility(View.GONE);
        }
    }

    private void setupPasswordToggle() {
        ImageView ivPasswordToggle = (ImageView) findCachedView(ViewIds.ivPasswordToggle);
        if (ivPasswordToggle != null) {
            ivPasswordToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Flips the flag first, then applies the new state: visible shows plain text
                    // with the ic_eye icon, and hidden restores masking with ic_eye_hide.
                    setPasswordVisible(!getPasswordVisible());
                    if (getPasswordVisible()) {
                        EditText etPass = (EditText) findCachedView(ViewIds.etPassword);
                        if (etPass != null) {
                            // HideReturnsTransformationMethod leaves the characters readable,
                            // which undoes the password mask.
                            etPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }
                        Context context = getContext();
                        if (context != null) {
                            ImageView ivToggle = (ImageView) findCachedView(ViewIds.ivPasswordToggle);
                            if (ivToggle != null) ivToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_eye));
                        }
                    } else {
                        Context context = getContext();
                        if (context != null) {
                            ImageView ivToggle = (ImageView) findCachedView(ViewIds.ivPasswordToggle);
                            if (ivToggle != null) ivToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_eye_hide));
                        }
                        EditText etPass2 = (EditText) findCachedView(ViewIds.etPassword);
                        if (etPass2 != null) {
                            etPass2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                    }
                }
            });
        }
    }

    private void observeViewModel() {
        LiveData v1;
        if (viewModel != null) {
            v1 = viewModel.getValidationResult();
            if (v1 != null) {
                // Each validation state goes to focusInputField, which picks the field to flag.
                v1.observe(getViewLifecycleOwner(), new Observer<Integer>() {
                    @Override
                    public final void onChanged(Integer states) {
                        focusInputField(states);
                    }
                });
            }
        }

        if (viewModel != null) {
            v1 = viewModel.getErrorMessageRes();
            if (v1 != null) {
                v1.observe(getViewLifecycleOwner(), new Observer<Integer>() {
                    @Override
                    public final void onChanged(Integer res) {
                        ToastUtils toastUtils = ToastUtils.INSTANCE;
                        Fragment fragment = NigolFragment.this;
                        // The emitted value is a string resource id, which is resolved here before
                        // the toast is shown.
                        toastUtils.showErrorToastApp(fragment.getString(res));
                    }
                });
            }
        }

        if (viewModel != null) {
            v1 = viewModel.getShowProgress();
            if (v1 != null) {
                v1.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public final void onChanged(Boolean isProgressbarShow) {
                        // LoadingDialog is used statically; showing it needs an attached activity,
                        // and dismissing it does not.
                        if (isProgressbarShow.booleanValue()) {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                LoadingDialog.showDialog(activity);
                            }
                        } else {
                            LoadingDialog.dismissDialog();
                        }
                    }
                });
            }
        }

        if (viewModel != null) {
            LiveData l = viewModel.getLoading();
            if (l != null) {
                // Updates reach this observer only while the view lifecycle is at least started.
                l.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public final void onChanged(Boolean it) {
                        Intent intent;
                        // True opens MultiUserActivity and false opens ImportActivity. In both
                        // cases the activity from getActivity() is finished after the start call, so going
                        // back does not return here.
                        if (it.booleanValue()) {
                            intent = new Intent(getActivity(), MultiUserActivity.class);
                        } else {
                            intent = new Intent(getActivity(), ImportActivity.class);
                        }
                        // New task that clears the existing back stack
                        intent.setFlags(268468224);
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.startActivity(intent);
                        }
                        activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
            }
        }
    }

    private void submitLogin(boolean isMultiAccountChecked) {
        if (viewModel != null) {
            // Validation, error reporting and navigation all happen in the model, and the results
            // come back through the observers set in observeViewModel.
            viewModel.validateAndLogin(isMultiAccountChecked);
        }
    }

    /**
     * Read and written by the toggle listener in setupPasswordToggle.
     */
    public final boolean getPasswordVisible() {
        return this.passwordVisible;
    }

    public final void setPasswordVisible(boolean z) {
        this.passwordVisible = z;
    }

    /**
     * Sets the required error only when showRequired is true, then shakes and focuses the field. A
     * null field turns the whole call into a no-op. The shake is skipped when getActivity() returns null.
     */
    private void highlightField(EditText field, boolean showRequired) {
        if (showRequired && field != null) {
            field.setError(getString(R.string.required));
        }

        FragmentActivity activity = getActivity();
        if (activity != null && field != null) {
            Animation animation = ViewAnimator.INSTANCE.loadShakeAnimation(activity);
            field.startAnimation(animation);
        }

        if (field != null) {
            // Both requestFocus and requestFocusFromTouch are called, so the field takes focus in
            // key mode and in touch mode.
            field.requestFocus();
        }
        if (field != null) {
            field.requestFocusFromTouch();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views from the destroyed hierarchy so that a new view is looked up afresh.
        clearViewCache();
    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Returns the view with this id under getView() and caches the result. If getView() is null, nothing is
     * cached and null is returned. A null from findViewById is stored too, but get() then misses,
     * so that id is searched again on every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    private final void focusInputField(Integer state) {
        EditText field;
        // A null state becomes -1 and, like any value outside 0 to 4, leaves every field
        // untouched. For example, state 1 selects the server field, which gets the required error,
        // a shake and focus; states 3 and 4 both select the PIN field.
        switch (state != null ? state.intValue() : -1) {
            case 0 -> field = (EditText) findCachedView(ViewIds.etUsername);
            case 1 -> field = (EditText) findCachedView(ViewIds.etServer);
            case 2 -> field = (EditText) findCachedView(ViewIds.etPassword);
            case 3 -> field = (EditText) findCachedView(ViewIds.etPin);
            case 4 -> field = (EditText) findCachedView(ViewIds.etPin);
            default -> {
                return;
            }
        }
        // State 4 focuses the PIN field without marking it as required
        highlightField(field, (state == null || state != 4));
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because Fragment attaches the returned root itself. A null binding
        // returns no view, and Fragment then does not call onViewCreated.
        LoginBindingBase loginBinding = (LoginBindingBase) DataBindingUtil.inflate(inflater, R.layout.fragment_nigol, container, false);
        this.binding = loginBinding;
        return loginBinding != null ? loginBinding.getRoot() : null;
    }
}

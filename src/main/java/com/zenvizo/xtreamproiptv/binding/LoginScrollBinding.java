/*
 * Binds a login layout built from a ScrollView wrapping a ConstraintLayout to a LogViewModel, with
 * the same two-way text flow as LoginLinearBinding. executeBindings pushes four MultiUserDBModel
 * strings into the EditTexts and, on a full rebind, attaches InverseBindingListener watchers that
 * write edits back through the matching setters. The dirtyFlags bitmask, locked on this binding,
 * carries bit 0x1 for a replaced view model and 0x2 for a full rebind; executeBindings takes and
 * clears it in one step. Here the view array has 19 slots, and slot 6 supplies the base-class
 * rootView.
 */
package com.zenvizo.xtreamproiptv.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.velbevel.naturalplus.R;
import com.google.android.material.textfield.TextInputLayout;
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel;
import com.zenvizo.xtreamproiptv.viewmodels.LogViewModel;

public class LoginScrollBinding extends LoginBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Id-to-slot table for mapBindings: slots 6 to 18 come from these ids, while 0 to 5 hold the
     * ScrollView, the ConstraintLayout and the four inputs the constructor casts.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        // Slot 6 becomes rootView in the super call, a role the LinearLayout variant leaves null.
        viewsWithIds.put(R.id.button, 6);
        viewsWithIds.put(R.id.top_view, 7);
        viewsWithIds.put(R.id.ivImage, 8);
        viewsWithIds.put(R.id.textinputlayour_name, 9);
        viewsWithIds.put(R.id.textinputlayour_username, 10);
        viewsWithIds.put(R.id.rlPassword, 11);
        viewsWithIds.put(R.id.textinputlayour_password, 12);
        viewsWithIds.put(R.id.ic_eyes, 13);
        viewsWithIds.put(R.id.text_url, 14);
        viewsWithIds.put(R.id.textinputlayout_url, 15);
        viewsWithIds.put(R.id.buttonVpn, 16);
        viewsWithIds.put(R.id.buttonActivationCode, 17);
        // tvHelp sits at slot 18, the highest index, which is why mapBindings is asked for 19
        // slots.
        viewsWithIds.put(R.id.tvHelp, 18);
    }

    private final ScrollView scrollRoot;
    /**
     * Cast from slot 1 and used only to clear its tag in the constructor.
     */
    private final ConstraintLayout contentLayout;
    // Inverse Binding Event Handlers
    private InverseBindingListener nameListener = new InverseBindingListener() {
        // Fires on every change to nameInput and stores the text as the model's username; with no
        // view model or no MultiUserDBModel yet, the text stays only in the view.
        @Override
        public void onChange() {
            // Inverse of viewModel.multiUserModel.username
            //         is viewModel.multiUserModel.setUsername((String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(nameInput);
            // viewModel.multiUserModel
            MultiUserDBModel viewModelMultiUserModel = null;
            // viewModel
            LogViewModel viewModel = LoginScrollBinding.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.multiUserModel != null
            boolean viewModelMultiUserModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // Looked up per change, so edits follow whichever MultiUserDBModel the view model
                // holds at that moment.
                viewModelMultiUserModel = viewModel.getMultiUserModel();

                viewModelMultiUserModelJavaLangObjectNull = (viewModelMultiUserModel) != (null);
                if (viewModelMultiUserModelJavaLangObjectNull) {




                    viewModelMultiUserModel.setUsername(((String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Writes usernameInput's text to the model's url via setUrl, the reverse of executeBindings
     * filling that input from getUrl.
     */
    private InverseBindingListener usernameListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.multiUserModel.url
            //         is viewModel.multiUserModel.setUrl((String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(usernameInput);
            // viewModel.multiUserModel
            MultiUserDBModel viewModelMultiUserModel = null;
            // viewModel
            LogViewModel viewModel = LoginScrollBinding.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.multiUserModel != null
            boolean viewModelMultiUserModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelMultiUserModel = viewModel.getMultiUserModel();

                viewModelMultiUserModelJavaLangObjectNull = (viewModelMultiUserModel) != (null);
                if (viewModelMultiUserModelJavaLangObjectNull) {




                    viewModelMultiUserModel.setUrl(((String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Writes passwordInput's text to the model's host via setHost, paired with getHost in
     * executeBindings.
     */
    private InverseBindingListener passwordListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.multiUserModel.host
            //         is viewModel.multiUserModel.setHost((String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(passwordInput);
            // viewModel.multiUserModel
            MultiUserDBModel viewModelMultiUserModel = null;
            // viewModel
            LogViewModel viewModel = LoginScrollBinding.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.multiUserModel != null
            boolean viewModelMultiUserModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelMultiUserModel = viewModel.getMultiUserModel();

                viewModelMultiUserModelJavaLangObjectNull = (viewModelMultiUserModel) != (null);
                if (viewModelMultiUserModelJavaLangObjectNull) {




                    viewModelMultiUserModel.setHost(((String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Writes urlInput's text to the model's protocol via setProtocol, paired with getProtocol in
     * executeBindings.
     */
    private InverseBindingListener urlListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.multiUserModel.protocol
            //         is viewModel.multiUserModel.setProtocol((String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(urlInput);
            // viewModel.multiUserModel
            MultiUserDBModel viewModelMultiUserModel = null;
            // viewModel
            LogViewModel viewModel = LoginScrollBinding.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.multiUserModel != null
            boolean viewModelMultiUserModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelMultiUserModel = viewModel.getMultiUserModel();

                viewModelMultiUserModelJavaLangObjectNull = (viewModelMultiUserModel) != (null);
                if (viewModelMultiUserModelJavaLangObjectNull) {




                    viewModelMultiUserModel.setProtocol(((String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Pending-work bits; the -1 start value is replaced by 0x2 in the constructor's markDirty, so
     * the first pass both fills texts and attaches watchers.
     */
    private long dirtyFlags = -1L;

    /**
     * mapBindings scans root and returns the 19-element view array that the private constructor
     * unpacks.
     */
    public LoginScrollBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, includes, viewsWithIds));
    }

    private LoginScrollBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the base constructor: slot 6 rootView, 17 activationCodeButton,
        // 16 vpnButton, 2 to 5 the four inputs, 8 logoImage, 7 topImage and 18 helpText.
        super(bindingComponent, root, 0, (android.view.View) bindings[6], (android.widget.Button) bindings[17]
                , (android.widget.Button) bindings[16], (android.widget.EditText) bindings[2], (android.widget.EditText) bindings[3]
                , (android.widget.EditText) bindings[4], (EditText) bindings[5], (android.widget.ImageView) bindings[13]
                , (android.widget.ImageView) bindings[8], (android.view.View) bindings[11], (TextView) bindings[14]
                , (com.google.android.material.textfield.TextInputLayout) bindings[9], (com.google.android.material.textfield.TextInputLayout) bindings[12]
                , (TextInputLayout) bindings[10], (com.google.android.material.textfield.TextInputLayout) bindings[15]
                , (android.widget.ImageView) bindings[7], (android.widget.TextView) bindings[18]);
        this.nameInput.setTag(null);
        this.usernameInput.setTag(null);
        this.passwordInput.setTag(null);
        this.urlInput.setTag(null);
        this.scrollRoot = (ScrollView) bindings[0];
        this.scrollRoot.setTag(null);
        this.contentLayout = (ConstraintLayout) bindings[1];
        this.contentLayout.setTag(null);
        // The root tag ties the view tree to this binding; markDirty comes after every field is
        // set so the scheduled pass finds them all.
        setRootTag(root);
        markDirty();
    }

    @Override
    protected void executeBindings() {
        // Taking the flags and zeroing them inside one synchronized block means a setViewModel
        // during this pass re-marks the binding and triggers a fresh pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }


        com.zenvizo.xtreamproiptv.models.MultiUserDBModel viewModelMultiUserModel = null;
        String viewModelMultiUserModelHost = null;
        String viewModelMultiUserModelUsername = null;
        String viewModelMultiUserModelProtocol = null;
        String viewModelMultiUserModelUrl = null;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel.multiUserModel != null
        boolean viewModelMultiUserModelJavaLangObjectNull = false;
        // Local copy so the whole pass works from one view model even if the field changes.
        com.zenvizo.xtreamproiptv.viewmodels.LogViewModel viewModel = this.viewModel;

        // Any set bit refreshes texts; if viewModel or its model is null, the four strings remain
        // null and are pushed as such.
        if ((dirtyFlags & 0x3L) != 0) {



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelMultiUserModel = viewModel.getMultiUserModel();

                viewModelMultiUserModelJavaLangObjectNull = (viewModelMultiUserModel) != (null);
                if (viewModelMultiUserModelJavaLangObjectNull) {


                    // Pairs used below: username to nameInput, url to usernameInput, host to
                    // passwordInput, protocol to urlInput.
                    viewModelMultiUserModelUsername = viewModelMultiUserModel.getUsername();
                    viewModelMultiUserModelProtocol = viewModelMultiUserModel.getProtocol();
                    viewModelMultiUserModelHost = viewModelMultiUserModel.getHost();
                    viewModelMultiUserModelUrl = viewModelMultiUserModel.getUrl();
                }
            }
        }
        // Example: flags of 0x1 alone, from a setViewModel after the first pass, give 0x1 & 0x3 =
        // 0x1, so texts refresh, but 0x1 & 0x2 = 0, so watchers are not re-added.
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.nameInput, viewModelMultiUserModelUsername);
            TextViewBindingAdapter.setText(this.usernameInput, viewModelMultiUserModelUrl);
            TextViewBindingAdapter.setText(this.passwordInput, viewModelMultiUserModelHost);
            TextViewBindingAdapter.setText(this.urlInput, viewModelMultiUserModelProtocol);
        }
        // Only a full rebind attaches watchers; the listeners read this.viewModel when text
        // changes, so they follow a view model swap without being re-added.
        if ((dirtyFlags & 0x2L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.nameInput, null, null, null, nameListener);
            TextViewBindingAdapter.setTextWatcher(this.usernameInput, null, null, null, usernameListener);
            TextViewBindingAdapter.setTextWatcher(this.passwordInput, null, null, null, passwordListener);
            TextViewBindingAdapter.setTextWatcher(this.urlInput, null, null, null, urlListener);
        }
    }

    /**
     * Reports true from construction until the first executeBindings clears the flags, and again
     * after any later mark.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overwrites the flags with 0x2 instead of OR-ing it, which still triggers the text refresh
     * because 0x2 passes the 0x3 test.
     */
    public void markDirty() {
        synchronized(this) {
            dirtyFlags = 0x2L;
        }
        // Schedules the pass; repeated calls before it runs share one executeBindings.
        requestRebind();
    }

    /**
     * The field is written before bit 0x1 so the pass it schedules sees the new model.
     */
    @Override
    public void setViewModel(com.zenvizo.xtreamproiptv.viewmodels.LogViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(androidx.databinding.BR.viewModel);
        super.requestRebind();
    }

    /**
     * Delegates to markDirty, forcing texts and watchers to be bound again.
     */
    @Override
    public void invalidateAll() {
        markDirty();
    }
}

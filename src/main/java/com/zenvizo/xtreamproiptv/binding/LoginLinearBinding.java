/*
 * Binds a login layout, a ScrollView around a LinearLayout, to a LogViewModel in both directions.
 * executeBindings copies four strings from the view model's MultiUserDBModel into the four
 * EditTexts, and four InverseBindingListener instances, attached as text watchers, write edited
 * text back through the matching setters. A dirtyFlags bitmask, guarded by synchronizing on this
 * binding, records what changed: bit 0x1 after setViewModel, bit 0x2 after markDirty or
 * invalidateAll. The constructor must run mapBindings first so the view array exists, and ends
 * with markDirty so the first pass attaches the watchers.
 */
package com.zenvizo.xtreamproiptv.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.velbevel.naturalplus.R;
import com.google.android.material.textfield.TextInputLayout;
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel;
import com.zenvizo.xtreamproiptv.viewmodels.LogViewModel;

public class LoginLinearBinding extends LoginBindingBase {

    /**
     * No included sub-layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps view ids to their slot in the array that mapBindings fills; slots 0 to 5 are not listed
     * here and the constructor reads them as the ScrollView, the LinearLayout and the four
     * EditTexts.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.ivImage, 6);
        viewsWithIds.put(R.id.top_view, 7);
        viewsWithIds.put(R.id.tvHelp, 8);
        viewsWithIds.put(R.id.textinputlayour_name, 9);
        viewsWithIds.put(R.id.textinputlayour_username, 10);
        viewsWithIds.put(R.id.rlPassword, 11);
        viewsWithIds.put(R.id.textinputlayour_password, 12);
        viewsWithIds.put(R.id.ic_eyes, 13);
        viewsWithIds.put(R.id.text_url, 14);
        viewsWithIds.put(R.id.textinputlayout_url, 15);
        viewsWithIds.put(R.id.buttonVpn, 16);
        // Slot 17 is the highest index, so the array needs 18 entries, the count passed to
        // mapBindings in the public constructor.
        viewsWithIds.put(R.id.buttonActivationCode, 17);
    }

    private final ScrollView scrollRoot;
    private final LinearLayout contentLayout;
    // Inverse Binding Event Handlers
    private InverseBindingListener nameListener = new InverseBindingListener() {
        // Runs on each text change in nameInput and copies the current text into the model's
        // username; if viewModel or its MultiUserDBModel is null the edit is dropped, so typing
        // before setViewModel changes nothing in the model.
        @Override
        public void onChange() {
            // Inverse of viewModel.multiUserModel.username
            //         is viewModel.multiUserModel.setUsername((String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(nameInput);
            // viewModel.multiUserModel
            MultiUserDBModel viewModelMultiUserModel = null;
            // viewModel
            LogViewModel viewModel = LoginLinearBinding.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.multiUserModel != null
            boolean viewModelMultiUserModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // Fetched on every change rather than cached, so edits go to whichever
                // MultiUserDBModel the view model holds at that moment.
                viewModelMultiUserModel = viewModel.getMultiUserModel();

                viewModelMultiUserModelJavaLangObjectNull = (viewModelMultiUserModel) != (null);
                if (viewModelMultiUserModelJavaLangObjectNull) {




                    viewModelMultiUserModel.setUsername(((String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Copies usernameInput's text into the model's url through setUrl; executeBindings fills the
     * same input from getUrl, so the pair round-trips one property.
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
            LogViewModel viewModel = LoginLinearBinding.this.viewModel;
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
     * Copies passwordInput's text into the model's host through setHost, the inverse of
     * executeBindings filling passwordInput from getHost.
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
            LogViewModel viewModel = LoginLinearBinding.this.viewModel;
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
     * Copies urlInput's text into the model's protocol through setProtocol, mirroring
     * executeBindings, which fills urlInput from getProtocol.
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
            LogViewModel viewModel = LoginLinearBinding.this.viewModel;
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
     * Bitmask of pending work: 0x1 means the view model was replaced, 0x2 means a full rebind that
     * also attaches text watchers. It starts at -1, but the constructor's markDirty overwrites it
     * with 0x2 before any pass runs.
     */
    private long dirtyFlags = -1L;

    /**
     * mapBindings walks root and returns the 18-slot view array that the private constructor casts
     * into the base-class fields.
     */
    public LoginLinearBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, includes, viewsWithIds));
    }

    /**
     * Passes null for rootView because no slot of this layout is assigned to that role;
     * LoginScrollBinding uses slot 6 for it.
     */
    private LoginLinearBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, null, (android.widget.Button) bindings[17], (android.widget.Button) bindings[16]
                , (android.widget.EditText) bindings[2], (android.widget.EditText) bindings[3]
                , (android.widget.EditText) bindings[4], (EditText) bindings[5], (android.widget.ImageView) bindings[13]
                , (android.widget.ImageView) bindings[6], (android.view.View) bindings[11], (TextView) bindings[14]
                , (com.google.android.material.textfield.TextInputLayout) bindings[9], (com.google.android.material.textfield.TextInputLayout) bindings[12]
                , (TextInputLayout) bindings[10], (com.google.android.material.textfield.TextInputLayout) bindings[15]
                , (android.widget.ImageView) bindings[7], (android.widget.TextView) bindings[8]);
        this.nameInput.setTag(null);
        this.usernameInput.setTag(null);
        this.passwordInput.setTag(null);
        this.urlInput.setTag(null);
        this.scrollRoot = (ScrollView) bindings[0];
        this.scrollRoot.setTag(null);
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        // setRootTag links root back to this binding, and markDirty comes last so the scheduled
        // pass finds every field assigned.
        setRootTag(root);
        markDirty();
    }

    @Override
    protected void executeBindings() {
        // Snapshots and zeroes dirtyFlags under the lock, then works on the local copy, so a
        // setViewModel arriving during the pass sets a fresh bit and schedules another pass
        // instead of being lost.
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
        // Read once so every step of this pass uses the same view model even if setViewModel
        // replaces the field meanwhile.
        com.zenvizo.xtreamproiptv.viewmodels.LogViewModel viewModel = this.viewModel;

        // Either bit triggers the text refresh; when viewModel or its model is null the four
        // strings stay null and those nulls are pushed to the inputs.
        if ((dirtyFlags & 0x3L) != 0) {



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelMultiUserModel = viewModel.getMultiUserModel();

                viewModelMultiUserModelJavaLangObjectNull = (viewModelMultiUserModel) != (null);
                if (viewModelMultiUserModelJavaLangObjectNull) {


                    // Pairs used below: username to nameInput, url to usernameInput, host to
                    // passwordInput, protocol to urlInput, the same pairs the listeners write
                    // back.
                    viewModelMultiUserModelUsername = viewModelMultiUserModel.getUsername();
                    viewModelMultiUserModelProtocol = viewModelMultiUserModel.getProtocol();
                    viewModelMultiUserModelHost = viewModelMultiUserModel.getHost();
                    viewModelMultiUserModelUrl = viewModelMultiUserModel.getUrl();
                }
            }
        }
        // Example: after construction and a setViewModel call, dirtyFlags is 0x2 | 0x1 = 0x3, so
        // both blocks run; a later setViewModel alone leaves 0x1, which passes this test but gives
        // 0x1 & 0x2 = 0 below, so texts refresh while the existing watchers stay.
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.nameInput, viewModelMultiUserModelUsername);
            TextViewBindingAdapter.setText(this.usernameInput, viewModelMultiUserModelUrl);
            TextViewBindingAdapter.setText(this.passwordInput, viewModelMultiUserModelHost);
            TextViewBindingAdapter.setText(this.urlInput, viewModelMultiUserModelProtocol);
        }
        if ((dirtyFlags & 0x2L) != 0) {

            // Watchers are attached only on a full rebind; each listener reads this.viewModel when
            // text changes, so a swapped view model needs no re-attachment.
            TextViewBindingAdapter.setTextWatcher(this.nameInput, null, null, null, nameListener);
            TextViewBindingAdapter.setTextWatcher(this.usernameInput, null, null, null, usernameListener);
            TextViewBindingAdapter.setTextWatcher(this.passwordInput, null, null, null, passwordListener);
            TextViewBindingAdapter.setTextWatcher(this.urlInput, null, null, null, urlListener);
        }
    }

    /**
     * True while any bit is set, including the window between construction and the first
     * executeBindings.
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
     * Assigns rather than ORs 0x2, so a pending 0x1 bit is cleared, yet the 0x3 test in
     * executeBindings still refreshes the texts for 0x2 alone.
     */
    public void markDirty() {
        synchronized(this) {
            dirtyFlags = 0x2L;
        }
        // requestRebind schedules executeBindings rather than running it now, so several calls
        // before the next frame fold into one pass.
        requestRebind();
    }

    @Override
    public void setViewModel(com.zenvizo.xtreamproiptv.viewmodels.LogViewModel viewModel) {
        // The field is written before bit 0x1 is set so the pass that requestRebind schedules
        // reads the new model; notifyPropertyChanged informs observers of this binding.
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(androidx.databinding.BR.viewModel);
        super.requestRebind();
    }

    /**
     * Same effect as markDirty: a full rebind including the text watchers.
     */
    @Override
    public void invalidateAll() {
        markDirty();
    }
}

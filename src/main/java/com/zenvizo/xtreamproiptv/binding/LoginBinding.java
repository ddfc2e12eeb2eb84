/*
 * Binds a login form's four text fields two ways to the MultiUserDBModel held by a LogViewModel.
 * executeBindings copies the model's getUsername, getUrl, getHost and getProtocol into nameInput,
 * usernameInput, passwordInput and urlInput, and the four InverseBindingListeners write edits back
 * through the matching setters. mDirtyFlags is shared between setViewModel, invalidateAll and
 * executeBindings, always read and written under synchronized(this). The constructor must run
 * invalidateAll so that the first binding pass carries bit 1, which is the only case that attaches
 * the text watchers driving the reverse direction.
 */
package com.zenvizo.xtreamproiptv.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zenvizo.xtreamproiptv.models.MultiUserDBModel;
import com.zenvizo.xtreamproiptv.viewmodels.LogViewModel;

public class LoginBinding extends LoginBindingBase {

    /**
     * Null because the layout has no included sub-layouts to map.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes =null;
    /**
     * Maps view ids to slots in the 13-entry bindings array. Slots 6 to 12 are views that are only
     * looked up by id; slots 0 to 5 hold the bound views, whose tags the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds =new SparseIntArray();

    static {
        sViewsWithIds.put(com.velbevel.naturalplus.R.id.ivImage, 6);
        sViewsWithIds.put(com.velbevel.naturalplus.R.id.top_view, 7);
        sViewsWithIds.put(com.velbevel.naturalplus.R.id.tvHelp, 8);
        sViewsWithIds.put(com.velbevel.naturalplus.R.id.rlPassword, 9);
        sViewsWithIds.put(com.velbevel.naturalplus.R.id.ic_eyes, 10);
        sViewsWithIds.put(com.velbevel.naturalplus.R.id.buttonVpn, 11);
        sViewsWithIds.put(com.velbevel.naturalplus.R.id.buttonActivationCode, 12);
    }


    /**
     * Two-way binding for nameInput: it pushes the typed text into the model's username (the display-name column). If there is
     * no view model or no model yet, the edit stays only in the view.
     */
    private InverseBindingListener firstFieldListener =new InverseBindingListener(){
        @Override
        public void onChange() {
            // Runs from the text watcher that executeBindings attaches, so it fires on each text
            // change but only after the first full binding pass; it reads the field's whole
            // current text each time.
            String s =TextViewBindingAdapter.getTextString(nameInput);

            LogViewModel viewModel =LoginBinding.this.viewModel;

            boolean v = true;
            if (viewModel != null) {
                v = true;
            } else {
                v = false;
            }

            if (v) {
                MultiUserDBModel dBModel =viewModel.getModel();


                if ( dBModel != null) {
                    v = true;
                } else {
                    v = false;
                }

                if (v)
                dBModel.setUsername(s);
            }
        }
    };


    /**
     * Same as the name listener, but copies usernameInput into the model's url (the log-in username column).
     */
    private InverseBindingListener secondFieldListener =new InverseBindingListener(){
        @Override
        public void onChange() {
            // Runs from the usernameInput watcher; an absent view model or model drops the edit,
            // as in the name listener.
            String s =TextViewBindingAdapter.getTextString(usernameInput);

            LogViewModel viewModel =LoginBinding.this.viewModel;

            boolean v = true;
            if (viewModel != null) {
                v = true;
            } else {
                v = false;
            }

            if (v) {
                MultiUserDBModel dBModel =viewModel.getModel();


                if (dBModel != null) {
                    v = true;
                } else {
                    v = false;
                }

                if (v)
                dBModel.setUrl(s);
            }
        }
    };

    /**
     * Same as the name listener, but copies passwordInput into the model's host (the password column).
     */
    private InverseBindingListener thirdFieldListener =new InverseBindingListener(){
        @Override
        public void onChange() {
            // Runs from the passwordInput watcher with the same null handling.
            String s =TextViewBindingAdapter.getTextString(passwordInput);

            LogViewModel viewModel =LoginBinding.this.viewModel;

            boolean v = true;
            if (viewModel != null) {
                v = true;
            } else {
                v = false;
            }

            if (v) {
                MultiUserDBModel dBModel =viewModel.getModel();


                if (dBModel != null) {
                    v = true;
                } else {
                    v = false;
                }

                if (v)
                dBModel.setHost(s);
            }
        }
    };

    /**
     * Same as the name listener, but copies urlInput into the model's protocol (the server URL column).
     */
    private InverseBindingListener fourthFieldListener =new InverseBindingListener(){
        @Override
        public void onChange() {
            // Runs from the urlInput watcher with the same null handling.
            String s =TextViewBindingAdapter.getTextString(urlInput);

            LogViewModel viewModel =LoginBinding.this.viewModel;

            boolean v = true;
            if (viewModel != null) {
                v = true;
            } else {
                v = false;
            }

            if (v) {
                MultiUserDBModel dBModel =viewModel.getModel();


                if (dBModel != null) {
                    v = true;
                } else {
                    v = false;
                }

                if (v)
                dBModel.setProtocol(s);
            }
        }
    };


    // bit 0: view model set, bit 1: full rebind (text watchers must be attached)
    private long mDirtyFlags = -1;
    /**
     * Inside the private constructor this field is distinct from the View parameter also named
     * root; the field is the LinearLayout in slot 1.
     */
    private final LinearLayout root;

    private final ScrollView scrollView;


    public LoginBinding(DataBindingComponent bindingComponent, View root) {
        // Collects the views into 13 slots, indices 0 to 12, which the private constructor casts
        // to their types.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private LoginBinding(DataBindingComponent bindingComponent, View root,
                         Object[] bindings) {
        // The 0 is the count of observed local fields, so changes to the model made elsewhere do
        // not refresh the views; only setViewModel or invalidateAll do. The five null arguments
        // are base-class view slots that this layout does not fill.
        super(bindingComponent, root, 0, null
                , (Button) bindings[12], (Button) bindings[11]
                , (EditText)bindings[2], (EditText)bindings[3]
                , (EditText)bindings[4], (EditText)bindings[5]
                , (ImageView) bindings[10], (ImageView) bindings[6]
                , (View)bindings[9]
                , null, null, null
                , null, null, (ImageView)bindings[7]
                , (TextView) bindings[8]);

        this.nameInput
                .setTag(null);
        this.usernameInput
                .setTag(null);
        this.passwordInput
                .setTag(null);
        this.urlInput
                .setTag(null);

        this.scrollView =
                (ScrollView) bindings[0];
        this.scrollView
                .setTag(null);
        this.root =
                (LinearLayout) bindings[1];
        this.root
                .setTag(null);

        // Uses the View parameter, not the LinearLayout field, so the outer view is the one tagged
        // with this binding.
        setRootTag(root);
        // Sets the flags to 2 so the first pass both fills the fields and attaches the watchers.
        invalidateAll();
    }

    /**
     * Assigns 2 rather than OR-ing it in; because executeBindings tests 0x3, the next pass still
     * reloads the model and also attaches the watchers.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any non-zero value counts as pending, including the initial -1 and the 2 set by
        // invalidateAll.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are taken and cleared under the lock so that a setViewModel call during
            // this pass raises its bit again for a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String multiUserModelUsername = null;
        String multiUserModelName = null;
        // Read once so that the whole pass works from one view model even if setViewModel runs in
        // the meantime.
        LogViewModel viewModel = this.viewModel;
        String multiUserModelPassword = null;
        com.zenvizo.xtreamproiptv.models.MultiUserDBModel multiUserModel = null;
        String urlInputAndroidTextString = null;

        // Either bit reloads the model: after setViewModel alone the flags are 1, so the texts
        // refresh but the watchers are not attached again; after invalidateAll they are 2, so both
        // happen.
        if ((dirtyFlags & 0x3L) != 0) {



                if (viewModel != null) {
                    multiUserModel = viewModel.getModel();
                }


            boolean v = true;

            if (multiUserModel != null) {
                v = true;
            } else {
                v = false;
            }

            // With no view model or no model, all four strings stay null and the fields below
            // receive null text.
            if (v) {

                multiUserModelName = multiUserModel.getUsername();


                multiUserModelUsername = multiUserModel.getUrl();


                multiUserModelPassword = multiUserModel.getHost();


                urlInputAndroidTextString = multiUserModel.getProtocol();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // TextViewBindingAdapter.setText writes only when the contents differ, so text that a
            // listener has just pushed into the model does not reset the field or set off another
            // change.
            TextViewBindingAdapter.setText(this.nameInput, multiUserModelName);
            TextViewBindingAdapter.setText(this
                    .usernameInput, multiUserModelUsername);
            TextViewBindingAdapter.setText(this
                    .passwordInput, multiUserModelPassword);
            TextViewBindingAdapter.setText(this
                    .urlInput, urlInputAndroidTextString);
        }
        // The three nulls are the before, on and after text-change hooks, which are not used; only
        // the inverse listener is passed. setTextWatcher replaces the watcher it added before, so
        // a later full pass does not stack them.
        if ((dirtyFlags & 0x2L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.nameInput
                    , null
                    , null
                    , null
                    , firstFieldListener);
            TextViewBindingAdapter.setTextWatcher(this
                    .usernameInput
                    , null
                    , null
                    , null
                    , secondFieldListener);
            TextViewBindingAdapter.setTextWatcher(this
                    .passwordInput
                    , null
                    , null
                    , null
                    , thirdFieldListener);
            TextViewBindingAdapter.setTextWatcher(this
                    .urlInput
                    , null
                    , null
                    , null
                    , fourthFieldListener);
        }
    }


    @Override
    public void setViewModel(LogViewModel viewModel) {

        // The field is set outside the lock; only the flag update is synchronized.
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies property listeners with id 1, then schedules a pass in which bit 0 refreshes
        // the four texts.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
}

/*
 * Declares what the two login-screen bindings share: final references to the login form's buttons,
 * text inputs, input layouts, images and labels, passed in by a subclass constructor, plus the
 * current LogViewModel. Subclasses supply setViewModel and the binding logic, and the generic
 * setVariable entry point routes the viewModel variable id to that method. No observable fields
 * are tracked, so onFieldChange never requests a rebind.
 */
package com.zenvizo.xtreamproiptv.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.zenvizo.xtreamproiptv.viewmodels.LogViewModel;

public abstract class LoginBindingBase extends ViewDataBinding {
    /**
     * Stores each view reference exactly as given; a subclass may pass null for a role its layout
     * does not fill, as LoginLinearBinding does for rootView.
     */
    protected LoginBindingBase(Object _bindingComponent, View _root, int _localFieldCount, View rootView, Button activationCodeButton, Button vpnButton, EditText nameInput, EditText usernameInput, EditText passwordInput, EditText urlInput, ImageView eyeIcon, ImageView logoImage, View passwordContainer, TextView urlLabel, TextInputLayout nameLayout, TextInputLayout passwordLayout, TextInputLayout usernameLayout, TextInputLayout urlLayout, ImageView topImage, TextView helpText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootView = rootView;
        this.activationCodeButton = activationCodeButton;
        this.vpnButton = vpnButton;
        this.nameInput = nameInput;
        this.usernameInput = usernameInput;
        this.passwordInput = passwordInput;
        this.urlInput = urlInput;
        this.eyeIcon = eyeIcon;
        this.logoImage = logoImage;
        this.passwordContainer = passwordContainer;
        this.urlLabel = urlLabel;
        this.nameLayout = nameLayout;
        this.passwordLayout = passwordLayout;
        this.usernameLayout = usernameLayout;
        this.urlLayout = urlLayout;
        this.topImage = topImage;
        this.helpText = helpText;
    }

    /**
     * Read by the generated listeners and by executeBindings(). It may be null, in which case
     * bindings skip the model.
     */
    protected LogViewModel viewModel;
    /**
     * Set once in the constructor; it is null in LoginLinearBinding and slot 6 of the view array
     * in LoginScrollBinding, so callers cannot count on it in every layout.
     */
    public final View rootView;
    public final Button activationCodeButton;
    public final Button vpnButton;
    public final EditText nameInput;
    public final EditText usernameInput;
    public final EditText passwordInput;
    public final EditText urlInput;
    public final ImageView eyeIcon;
    public final ImageView logoImage;
    public final View passwordContainer;
    public final TextView urlLabel;
    public final TextInputLayout nameLayout;
    public final TextInputLayout passwordLayout;
    public final TextInputLayout usernameLayout;
    public final TextInputLayout urlLayout;
    public final ImageView topImage;
    public final TextView helpText;

    /**
     * Sets the viewModel variable.
     *
     * @param viewModel the variable value.
     */
    public abstract void setViewModel(LogViewModel viewModel);

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the viewModel id is accepted; the cast throws ClassCastException if another type
        // arrives with that id, and any other id returns false so the caller knows this layout has
        // no such variable.
        if (androidx.databinding.BR.viewModel == variableId) {
            setViewModel((LogViewModel) variable);
            return true;
        }
        return false;
    }

    /**
     * Returning false means no observed field change ever marks this binding dirty; views change
     * only through setViewModel, markDirty or invalidateAll in the subclasses.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}

/*
 * Lets the user edit one stored multi-user profile that arrives as the "model" parcelable in the
 * launching Intent. onCreate fills the form from that profile and hides fields for the "xtream
 * code m3u" profile and, when the AppSettings animations flag is on, the segment fields. The save
 * button runs submitForm, which reads the four inputs, validates them and copies them into the
 * same profile object; saveProfile then writes it through MultiUserDbHelper.updateUser and
 * finishes with RESULT_OK. Views are fetched through getCachedView, which keeps a lazily built
 * id-to-view map.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.velbevel.naturalplus.R;
import com.google.android.material.textfield.TextInputLayout;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.database.MultiUserDbHelper;
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel;
import com.zenvizo.xtreamproiptv.utils.AppSettings;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.DialogHelper;
import com.zenvizo.xtreamproiptv.utils.FocusScaleListener2;
import com.zenvizo.xtreamproiptv.utils.LanguageUtilsKt;
import com.zenvizo.xtreamproiptv.utils.ThemeUtils;
import com.zenvizo.xtreamproiptv.utils.ToastUtils;
import com.zenvizo.xtreamproiptv.utils.ViewAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Maps layout ids to found views; created on first use by getCachedView.
     */
    private HashMap viewCache;
     private MultiUserDbHelper dbHelper;
     /**
      * Profile being edited, read from the Intent in onCreate and changed in place by submitForm
      * before it is saved.
      */
     private MultiUserDBModel profile;
     @Nullable
     private List<String> suggestions;
     /**
      * Starts false, so the password input begins masked and the first tap of the toggle reveals
      * it.
      */
     private boolean passwordVisible;


     /**
      * Reports RESULT_OK with an empty Intent to the caller and closes this screen; only
      * saveProfile calls it.
      */
     private void finishWithResult() {
         setResult(Activity.RESULT_OK, new Intent());
         finish();
     }

     /**
      * Labels and wires the cancel and save buttons, hides the delete button, scales each button
      * to 1.05 while focused and gives the username input first focus. When
      * AppSettings.isAnimationsEnabled() is true, the segment input, label and layout are all
      * hidden; validateFields checks the same flag so a hidden segment field is never required.
      */
     private void setupButtons() {
         Button btnCancel = (Button) getCachedView(ViewIds.cancelButton);
         if (btnCancel != null) {
             btnCancel.setText(getString(R.string.cancel));
         }

         Button btnSave = (Button) getCachedView(ViewIds.saveButton);
         if (btnSave != null) {
             btnSave.setText(getString(R.string.save));
         }

         Button btnDelete = (Button) getCachedView(ViewIds.deleteButton);
         if (btnDelete != null) {
             btnDelete.setVisibility(View.GONE);
         }

         if (btnCancel != null) {
             btnCancel.setOnClickListener(this);
         }

         if (btnSave != null) {
             btnSave.setOnClickListener(this);
         }

         dbHelper = new MultiUserDbHelper(this);
         suggestions = new ArrayList<>();

         Button btnSaveFocus = (Button) getCachedView(ViewIds.saveButton);
         if (btnSaveFocus != null) {
             btnSaveFocus.setOnFocusChangeListener(new FocusScaleListener2(getCachedView(ViewIds.saveButton), 1.05F));
         }

         Button btnCancelFocus = (Button) getCachedView(ViewIds.cancelButton);
         if (btnCancelFocus != null) {
             btnCancelFocus.setOnFocusChangeListener(new FocusScaleListener2(getCachedView(ViewIds.cancelButton), 1.05F));
         }

         android.widget.EditText usernameField = (EditText) getCachedView(ViewIds.usernameInput);
         if (usernameField != null) {
             usernameField.requestFocus();
         }

         android.widget.EditText usernameField2 = (EditText) getCachedView(ViewIds.usernameInput);
         if (usernameField2 != null) {
             usernameField2.setFocusableInTouchMode(true);
         }

         if (AppSettings.INSTANCE.isAnimationsEnabled()) {
             android.widget.EditText segmentField = (EditText) getCachedView(ViewIds.segmentInput);
             if (segmentField != null) {
                 segmentField.setVisibility(View.GONE);
             }

              TextView segmentLabel = (TextView) getCachedView(ViewIds.segmentLabel);
             if (segmentLabel != null) {
                 segmentLabel.setVisibility(View.GONE);
             }

              TextInputLayout segmentLayout = (TextInputLayout) getCachedView(ViewIds.segmentLayout);
             if (segmentLayout != null) {
                 segmentLayout.setVisibility(View.GONE);
             }
         }
     }

     /**
      * Each tap flips passwordVisible and then makes the field and icon agree with it: visible
      * uses HideReturnsTransformationMethod with ic_eye, hidden uses PasswordTransformationMethod
      * with ic_eye_hide. Assumes the toggle view exists in the layout, since it is used without a
      * null check.
      */
     private void setupPasswordToggle() {
         ImageView passwordToggle = (ImageView) getCachedView(ViewIds.passwordToggle);
         passwordToggle.setOnClickListener(v -> {
             passwordVisible = !passwordVisible;

             if (passwordVisible) {
                 android.widget.EditText passwordField = (EditText) getCachedView(ViewIds.passwordInput);
                 if (passwordField != null) {
                     passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                 }

                 ImageView toggleICon = (ImageView) getCachedView(ViewIds.passwordToggle);
                 if (toggleICon != null) {
                     toggleICon.setImageDrawable(ContextCompat.getDrawable(EditProfileActivity.this, R.drawable.ic_eye));
                 }
             } else {
                 ImageView toggleICon = (ImageView) getCachedView(ViewIds.passwordToggle);
                 if (toggleICon != null) {
                     toggleICon.setImageDrawable(ContextCompat.getDrawable(EditProfileActivity.this, R.drawable.ic_eye_hide));
                 }

                 android.widget.EditText passwordField = (EditText) getCachedView(ViewIds.passwordInput);
                 if (passwordField != null) {
                     passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                 }
             }
         });
     }

     private void saveProfile() {
         // Rebuilds the helper if it was never set, so a save can still reach the database.
         if (dbHelper == null) {
             dbHelper = new MultiUserDbHelper(this);
         }

         // The activity finishes with RESULT_OK whenever a profile is present.
         MultiUserDBModel userModel = profile;
         if (userModel != null) {
             MultiUserDbHelper db = dbHelper;
             if (db != null) {
                 db.updateUser(userModel);
             }

             finishWithResult();
         }
     }

     /**
      * Paints the navigation and status bars with the main background colour; any exception is
      * printed and swallowed so onCreate carries on even if the window cannot be coloured.
      */
     private void applySystemBarColors() {
         try {
             Window win = getWindow();
             if (win != null) {
                 win.setNavigationBarColor(AppUtils.getMainBackgroundColor(this));
             }

             Window win2 = getWindow();
             if (win2 != null) {
                 win2.setStatusBarColor(AppUtils.getMainBackgroundColor(this));
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
     }


         /**
          * Reads the url, password, username and segment inputs, stops if validateFields rejects
          * them, and otherwise stores url to url, password to host, username to username and
          * segment to protocol before saveProfile. A missing input is read with
          * String.valueOf(null), giving the four-letter text "null", which is not blank and so
          * passes the empty checks.
          */
         private void submitForm() {
             android.widget.EditText urlField = (EditText) getCachedView(ViewIds.urlInput);
             String urlText = String.valueOf(urlField != null ? urlField.getText() : null);

             android.widget.EditText passwordField = (EditText) getCachedView(ViewIds.passwordInput);
             String passwordText = String.valueOf(passwordField != null ? passwordField.getText() : null);

             android.widget.EditText usernameField = (EditText) getCachedView(ViewIds.usernameInput);
             String usernameText = String.valueOf(usernameField != null ? usernameField.getText() : null);

             android.widget.EditText segmentField = (EditText) getCachedView(ViewIds.segmentInput);
             String segmentText = String.valueOf(segmentField != null ? segmentField.getText() : null);

             if (!validateFields(urlText, passwordText, segmentText, usernameText)) {
                 return;
             }

             MultiUserDBModel userModel = profile;
             if (userModel != null) {
                 userModel.setUrl(urlText);
             }

             userModel = profile;
             if (userModel != null) {
                 userModel.setHost(passwordText);
             }

             userModel = profile;
             if (userModel != null) {
                 userModel.setUsername(usernameText);
             }

             userModel = profile;
             if (userModel != null) {
                 userModel.setProtocol(segmentText);
             }

             saveProfile();
         }

         // Flags the first blank required field; the segment field must also contain no spaces.
         private boolean validateFields(String urlText, String passwordText, String segmentText, String usernameText) {
             android.widget.EditText errorEditText;

             if (usernameText.trim().length() == 0) {
                 errorEditText = (EditText) getCachedView(ViewIds.usernameInput);
             } else if (urlText.trim().length() == 0 && getCachedView(ViewIds.urlInput).getVisibility() != View.GONE) {
                 errorEditText = (EditText) getCachedView(ViewIds.urlInput);
             } else if (passwordText.trim().length() == 0 && getCachedView(ViewIds.passwordInput).getVisibility() != View.GONE) {
                 errorEditText = (EditText) getCachedView(ViewIds.passwordInput);
             } else if (!AppSettings.INSTANCE.isAnimationsEnabled() && segmentText.trim().length() == 0) {
                 errorEditText = (EditText) getCachedView(ViewIds.segmentInput);
             } else {
                 if (!AppSettings.INSTANCE.isAnimationsEnabled() && segmentText.contains(" ")) {
                     ToastUtils.INSTANCE.showErrorToastApp("Please Remove whiteSpaces");
                     showFieldError((EditText) getCachedView(ViewIds.segmentInput), false);
                     return false;
                 }
                 return true;
             }
             showFieldError(errorEditText, true);
             return false;
         }

         /**
          * Puts the "required" error on the field only when empty is true; in both cases it shakes
          * the field and moves focus to it, from touch mode as well. Does nothing for a null
          * field.
          */
         private void showFieldError(android.widget.EditText field, boolean empty) {
             if (field != null) {
                 if (empty) {
                     field.setError(getString(R.string.required));
                 }

                  Animation shake = ViewAnimator.INSTANCE.loadShakeAnimation(this);

                 field.startAnimation(shake);
                 field.requestFocus();
                 field.requestFocusFromTouch();
             }
         }




    /**
     * A null result from findViewById is stored too, but because null is treated as a miss the id
     * is looked up again on the next call.
     */
    public View getCachedView(int r) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }

        View view = (View) viewCache.get(r);
        if (view == null) {
            view = findViewById(r);
            viewCache.put(r, view);
        }
        return view;
    }

     /**
      * The setter below changes only the flag, not the input or icon; the next toggle tap flips
      * from the new value.
      */
     public final boolean getPasswordVisible() {
         return this.passwordVisible;
     }

     public final void setPasswordVisible(boolean passwordVisible) {
         this.passwordVisible = passwordVisible;
     }

     @Override
     public void onClick(@NotNull View v) {
         int id = v.getId();
         if (id != R.id.btn_negative) {
             if (id == R.id.btn_positive && DialogHelper.isPackageNameValid()) {
                 submitForm();
             }
         } else {
             onBackPressed();
         }
     }

     @Override
     public void onConfigurationChanged(@NotNull Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         Resources resources = getResources();
         // Reapplies full-screen mode for the orientation now in the Resources configuration.
         AppUtils.setFullScreen(resources.getConfiguration().orientation, this);
     }

     @Override
     protected void onCreate(@Nullable Bundle savedInstanceState) {
         // The theme is applied before setContentView so the layout is inflated with it; the
         // buttons, toggle and bar colours are set up before the profile is read, and the inputs
         // are filled afterwards.
         super.onCreate(savedInstanceState);
         ThemeUtils.applyTheme(this);
         setContentView(R.layout.activity_nigol);

         dbHelper = new MultiUserDbHelper(this);
         setupButtons();
         setupPasswordToggle();
         applySystemBarColors();

         Intent intent = getIntent();
         profile = intent != null ? (MultiUserDBModel) intent.getParcelableExtra("model") : null;

         String profileName = profile != null ? profile.getProfileName() : null;
         // The hashCode test only pre-filters the equals check; for the "xtream code m3u" profile
         // the url and password fields are hidden, yet submitForm still reads their text, while
         // validation skips them when blank.
         if (profileName != null && profileName.hashCode() == 2037329665 && profileName.equals("xtream code m3u")) {
             android.widget.EditText urlField = (EditText) getCachedView(ViewIds.urlInput);
             if (urlField != null) {
                 urlField.setVisibility(View.GONE);
             }

             android.widget.EditText passwordField = (EditText) getCachedView(ViewIds.passwordInput);
             if (passwordField != null) {
                 passwordField.setVisibility(View.GONE);
             }
         }

         // Null profile values become empty text so the inputs never show a null; with no profile
         // the screen goes back and finishes, since there is nothing to edit.
         if (profile != null) {
             android.widget.EditText usernameField = (EditText) getCachedView(ViewIds.usernameInput);
             if (usernameField != null) {
                 String username = profile.getUsername();
                 if (username == null) {
                     username = "";
                 }
                 usernameField.setText(username);
             }

             android.widget.EditText urlField = (EditText) getCachedView(ViewIds.urlInput);
             if (urlField != null) {
                 String urlText = profile.getUrl();
                 if (urlText == null) {
                     urlText = "";
                 }
                 urlField.setText(urlText);
             }

             android.widget.EditText passwordField = (EditText) getCachedView(ViewIds.passwordInput);
             if (passwordField != null) {
                 String host = profile.getHost();
                 if (host == null) {
                     host = "";
                 }
                 passwordField.setText(host);
             }

             android.widget.EditText segmentField = (EditText) getCachedView(ViewIds.segmentInput);
             if (segmentField != null) {
                 String protocol = profile.getProtocol();
                 if (protocol == null) {
                     protocol = "";
                 }
                 segmentField.setText(protocol);
             }
         } else {
             onBackPressed();
             finish();
         }
     }

     @Override
     protected void onPause() {
         super.onPause();
         String language = UserSession.INSTANCE.getLanguage();
         if (!"en".equalsIgnoreCase(language)) {
             LanguageUtilsKt.applyAppLocale(this);
         }
     }

}

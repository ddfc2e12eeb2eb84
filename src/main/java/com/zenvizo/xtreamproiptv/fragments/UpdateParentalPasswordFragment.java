/*
 * Form for changing the parental-control password, with old, new and confirm fields and one update
 * button. onViewCreated labels the button, gives it a focus scale effect and routes clicks to
 * validatePasswordUpdate; the cancel button is hidden. Validation checks that the fields are
 * filled and that new and confirm match before it opens ParentalControlDb to compare the old
 * password and store the new one. Each failure marks one field through showFieldError, and the
 * outcome of the update is shown as a toast. Views come from a per-view cache that onDestroyView
 * empties.
 */
package com.zenvizo.xtreamproiptv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.database.ParentalControlDb;
import com.zenvizo.xtreamproiptv.utils.FocusScaleListener2;
import com.zenvizo.xtreamproiptv.utils.ToastUtils;
import com.zenvizo.xtreamproiptv.utils.ViewAnimator;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UpdateParentalPasswordFragment extends Fragment {
   /**
    * Static factory; its create method returns a new fragment on every call and keeps no reference
    * to it.
    */
   @NotNull
   public static final Factory Factory = new Factory();
   /**
    * Lazily built map from view id to found view, emptied in onDestroyView.
    */
   private HashMap viewCache;

   /**
    * Labels the positive button "update", adds a focus scale effect when a context exists, wires
    * clicks to validation and hides the negative button (8 is GONE).
    */
   @Override
   public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      Button updateBtn = (Button)this.findCachedView(ViewIds.btn_positive);
      if (updateBtn != null) {
         updateBtn.setText(this.getString(R.string.update));
      }

      Context context = this.getContext();
      if (context != null) {
         Context ctx = context;
         updateBtn = (Button)this.findCachedView(ViewIds.btn_positive);
         // Throws a NullPointerException if the layout has no btn_positive, before the focus
         // listener is attached.
         Intrinsics.checkNotNullExpressionValue(updateBtn, "btn_positive");
         Button scaleBtn = (Button)this.findCachedView(ViewIds.btn_positive);
         // Scales the button to 1.05 times its size while it holds focus, which marks the selected
         // control during D-pad navigation.
         FocusScaleListener2 focusScaleListener = new FocusScaleListener2(scaleBtn, 1.05F);
         updateBtn.setOnFocusChangeListener((View.OnFocusChangeListener)focusScaleListener);
      }

      updateBtn = (Button)this.findCachedView(ViewIds.btn_positive);
      if (updateBtn != null) {
         updateBtn.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               validatePasswordUpdate();
            }
         }));
      }

      updateBtn = (Button)this.findCachedView(ViewIds.btn_negative);
      if (updateBtn != null) {
         updateBtn.setVisibility(8);
      }

   }

   /**
    * Reads the three fields and stops at the first failed check, marking a single field. Form
    * checks run before the database is opened, so form errors never touch stored data.
    */
   private final void validatePasswordUpdate() {
      Editable text = null;
      EditText it = (EditText)this.findCachedView(ViewIds.et_old_password);
      String oldPass;
      if (it != null) {
         text = it.getText();
      } else {
         text = null;
      }

      oldPass = String.valueOf(text);
      it = (EditText)this.findCachedView(ViewIds.et_new_password);
      if (it != null) {
         text = it.getText();
      } else {
         text = null;
      }

      String newPass = String.valueOf(text);
      it = (EditText)this.findCachedView(ViewIds.et_confirm_password);
      if (it != null) {
         text = it.getText();
      } else {
         text = null;
      }

      String confirmPass = String.valueOf(text);
      String error;
      EditText field;
      // If either the old or the new password is empty, the "required" error is placed on the
      // old-password field; an empty confirm field is checked only after both are filled.
      if (!TextUtils.isEmpty((CharSequence)oldPass) && !TextUtils.isEmpty((CharSequence)newPass)) {
         if (!TextUtils.isEmpty((CharSequence)confirmPass)) {
            // Compares new and confirm exactly; "1234" against "1235" marks the confirm field with
            // the mismatch error.
            if (!Intrinsics.areEqual(newPass, confirmPass)) {
               field = (EditText)this.findCachedView(ViewIds.et_confirm_password);
               error = this.getString(R.string.mismatch);
               Intrinsics.checkNotNullExpressionValue(error, "getString(R.string.mismatch)");
               this.showFieldError(field, error);
               return;
            }

            // The stored password must equal the entered old password; for example, stored "1234"
            // with old "0000" marks the old field as invalid and nothing is updated.
            ParentalControlDb db = new ParentalControlDb(this.getContext());
            String currentPass = db.getPassword("");
            if (!Intrinsics.areEqual(oldPass, currentPass)) {
               field = (EditText)this.findCachedView(ViewIds.et_old_password);
               error = this.getString(R.string.invalid_password);
               Intrinsics.checkNotNullExpressionValue(error, "getString(R.string.invalid_password)");
               this.showFieldError(field, error);
               return;
            }

            // A result above zero counts as success; zero or a negative value shows the generic
            // error toast.
            int originalId = db.updatePassword(newPass);
            if (originalId > 0) {
               ToastUtils.INSTANCE.showWarningToastApp(this.getString(R.string.password_update_success_message));
            } else {
               ToastUtils.INSTANCE.showErrorToastApp("Something went wrong, Please try again");
            }
         } else {
            field = (EditText)this.findCachedView(ViewIds.et_confirm_password);
            error = this.getString(R.string.required);
            Intrinsics.checkNotNullExpressionValue(error, "getString(R.string.required)");
            this.showFieldError(field, error);
         }
      } else {
         field = (EditText)this.findCachedView(ViewIds.et_old_password);
         error = this.getString(R.string.required);
         Intrinsics.checkNotNullExpressionValue(error, "getString(R.string.required)");
         this.showFieldError(field, error);
      }

   }

   /**
    * Does nothing without a context. Otherwise it sets the error text, plays the shake animation
    * and moves focus to the field; a null field is skipped at each step.
    */
   private final void showFieldError(EditText inputLayout, String errorMessage) {
      Context fragmentContext = this.getContext();
      if (fragmentContext != null) {
         Context context = fragmentContext;
         if (inputLayout != null) {
            inputLayout.setError((CharSequence)errorMessage);
         }

         if (inputLayout != null) {
            ViewAnimator animator = ViewAnimator.INSTANCE;
            Context ctx = context;
            Animation animation = animator.loadShakeAnimation(ctx);
            inputLayout.startAnimation(animation);
         }

         if (inputLayout != null) {
            inputLayout.requestFocus();
         }

         if (inputLayout != null) {
            // Also takes focus when the device is in touch mode, where requestFocus alone may not
            // move focus to the field.
            inputLayout.requestFocusFromTouch();
         }
      }

   }

   /**
    * Empties the view cache so views from the destroyed hierarchy are not served to a later view.
    */
   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }

   public void clearViewCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   /**
    * Returns the cached view for the id, or looks it up under getView() and caches it; returns
    * null while the fragment has no view.
    */
   public View findCachedView(int id) {
      HashMap cache;
      if (this.viewCache == null) {
         cache = this.viewCache = new HashMap();
      }

      cache = this.viewCache;
      View view = (View)cache.get(id);
      // A null lookup result is stored, but get returns null for it, so that id is searched again
      // on the next call.
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         cache = this.viewCache;
         cache.put(id, view);
      }

      return view;
   }

   /**
    * Inflates the form layout without attaching it; the fragment manager adds it to the container.
    */
   @Override
   @Nullable
   public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      return inflater.inflate(R.layout.fragment_update_parental_password_fragment, container, false);
   }

   /**
    * The private constructor limits this class to the single static Factory field.
    */
   public static final class Factory {
      private Factory() {
      }

      @NotNull
      public final UpdateParentalPasswordFragment create() {
         UpdateParentalPasswordFragment fragment = new UpdateParentalPasswordFragment();
         return fragment;
      }
   }
}

/*
 * Thin wrappers around CustomToast.Factory.makeText(context, message, duration, type) that fix a
 * duration and a type number for each kind of message. The "App" variants take their context from
 * AppActivity.companion.getContext() instead of the caller. The "OnUiThread" variants post to the
 * activity's UI thread so they can be called from background threads. With a null activity they
 * drop the message silently. Warning and success calls pass the same arguments (2000, 1), so they
 * differ only in name.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.app.Activity;
import android.content.Context;

import com.zenvizo.xtreamproiptv.activities.AppActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ToastUtils {
    @NotNull
    public static final ToastUtils INSTANCE = new ToastUtils();

    public void showErrorToast(@NotNull Context context, @Nullable String message) {
        // Error toasts pass 3000 and type 3. showNoInternetToast uses the same type with the
        // shorter 2000.
        CustomToast.Factory.makeText(context, message, 3000, 3).show();
    }

    public void showErrorToastApp(@Nullable String message) {
        CustomToast.Factory.makeText(AppActivity.companion.getContext(), message, 3000, 3).show();
    }

    /**
     * The message is captured by the Runnable and shown later, when the activity's UI thread runs
     * it, not during this call.
     */
    public void showErrorOnUiThread(@Nullable final Activity activity, @NotNull final String message) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    INSTANCE.showErrorToast(activity, message);
                }
            });
        }

    }

    public void showSuccessToastApp(@Nullable String message) {
        CustomToast.Factory.makeText(AppActivity.companion.getContext(), message, 2000, 1).show();
    }

    /**
     * The text is a hard-coded English string, not a string resource, so it is not localized.
     */
    public void showNoInternetToast() {
        CustomToast.Factory.makeText(AppActivity.companion.getContext(), "Please Check Your Internet Connection", 2000, 3).show();
    }

    public void showWarningToast(@NotNull Context context, @Nullable String message) {
        CustomToast.Factory.makeText(context, message, 2000, 1).show();
    }

    public void showWarningToastApp(@Nullable String message) {
        CustomToast.Factory.makeText(AppActivity.companion.getContext(), message, 2000, 1).show();
    }

    public void showWarningOnUiThread(@Nullable final Activity activity, @NotNull final String message) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    INSTANCE.showWarningToast(activity, message);
                }
            });
        }

    }

    public void showInfoToast(@NotNull Context context, @Nullable String message) {
        // The only method that passes type 0; it uses the same 3000 duration as errors.
        CustomToast.Factory.makeText(context, message, 3000, 0).show();
    }

    private ToastUtils() {
    }

}

/*
 * Static helpers shared by the login-package tests. click drains the main looper after each press,
 * so toasts and field errors posted by the handler are in place when the caller asserts, while
 * type only sets text. lastToast reads the toast's own view, and freshViewModelFactory resets
 * lifecycle's shared factory before a test builds its activity.
 */
package com.zenvizo.xtreamproiptv.login;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.velbevel.naturalplus.R;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Typing and reading toasts for the log-in and profile screen tests. */
public final class Screens {
    private Screens() {
    }

    /**
     * The host runs every test in one process: lifecycle's AndroidViewModelFactory keeps the first
     * test's Application in a static, so LogViewModel would reach an earlier test's files. Dropped
     * here so the factory is made again for this test's Application, as in a fresh process.
     */
    static void freshViewModelFactory() throws ReflectiveOperationException {
        // The factory singleton lives in a static field named sInstance.
        Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        // Lifts Java access checks so the static can be written from outside its class.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static void idle() {
        // Runs every task already queued on the main looper, so work posted by a click has
        // finished when this returns.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static EditText type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        return field;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The message of the latest CustomToast, or null when none was shown. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the TextView with id text inside the toast's view rather than the toast's message.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }
}

/*
 * Tests EditProfileActivity with one saved profile. setUp inserts it and reads it back, so the
 * model carries the database's identifying values, and open passes it as the "model" extra. One
 * test checks the filled form, then that Save leaves the activity open and the row unchanged, then
 * that submitForm, called by reflection, writes the edit and finishes with RESULT_OK. The other
 * blanks one field at a time and expects the required error on exactly that field.
 */
package com.zenvizo.xtreamproiptv.login;

import static com.zenvizo.xtreamproiptv.login.Screens.click;
import static com.zenvizo.xtreamproiptv.login.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.EditProfileActivity;
import com.zenvizo.xtreamproiptv.database.MultiUserDbHelper;
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Method;

/**
 * EditProfileActivity: the fields filled from the profile; Save stays behind
 * DialogHelper.isPackageNameValid(), so the form's own submit (what Save calls next) is reached
 * directly for the steps after the check.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    private MultiUserDBModel saved;

    @Before
    public void setUp() {
        // Clears any cached helper so this test's database is used.
        MultiUserDbHelper.setInstance(null);
        MultiUserDbHelper db = new MultiUserDbHelper(RuntimeEnvironment.getApplication());
        MultiUserDBModel model = new MultiUserDBModel();
        model.setUsername("Home");
        model.setUrl("demo");
        model.setHost("demo123");
        model.setProtocol("http://127.0.0.1:1/");
        model.setProfileName("xtream code api");
        db.insertUser(model);
        // Read back rather than reusing model, so saved holds what the database stored for the
        // row.
        saved = db.getAllUsers().get(0);
    }

    private EditProfileActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class).putExtra("model", saved);
        return Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
    }

    /**
     * Looks up the no-argument private method on EditProfileActivity itself. An exception inside
     * it arrives wrapped in InvocationTargetException.
     */
    private static void submitForm(EditProfileActivity activity) throws Exception {
        Method submit = EditProfileActivity.class.getDeclaredMethod("submitForm");
        submit.setAccessible(true);
        submit.invoke(activity);
    }

    @Test
    public void fieldsAreFilledAndSaveIsRefusedByTheLicenceCheck() throws Exception {
        EditProfileActivity activity = open();
        assertEquals("Home", ((EditText) activity.findViewById(ViewIds.usernameInput)).getText().toString());
        assertEquals("demo", ((EditText) activity.findViewById(ViewIds.urlInput)).getText().toString());
        assertEquals("demo123", ((EditText) activity.findViewById(ViewIds.passwordInput)).getText().toString());
        // The segment field is hidden when editing this profile.
        assertEquals(View.GONE, activity.findViewById(ViewIds.segmentInput).getVisibility());

        type(activity, ViewIds.usernameInput, "Living room");
        click(activity, ViewIds.saveButton);
        assertFalse(activity.isFinishing());
        // The stored name is still Home, so Save wrote nothing.
        assertEquals("Home", new MultiUserDbHelper(activity).getAllUsers().get(0).getUsername());

        // behind the check: the form's submit saves the edited fields and returns RESULT_OK
        submitForm(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        // The edited row is fetched by the value saved.getPassword() returns, which identifies the
        // profile in getUserById.
        MultiUserDBModel after = new MultiUserDbHelper(activity).getUserById(saved.getPassword());
        assertEquals("Living room", after.getUsername());
        assertEquals("demo", after.getUrl());
        assertEquals("demo123", after.getHost());
        // Fields left untouched keep their stored values.
        assertEquals("http://127.0.0.1:1/", after.getProtocol());
    }

    @Test
    public void submitFlagsTheFirstBlankFieldAndKeepsTheProfile() throws Exception {
        EditProfileActivity activity = open();
        String required = activity.getString(R.string.required);

        // A lone space counts as blank, so the check trims before testing.
        type(activity, ViewIds.usernameInput, " ");
        submitForm(activity);
        assertEquals(required, String.valueOf(((EditText) activity.findViewById(ViewIds.usernameInput)).getError()));

        // Each step refills the field flagged before, so the next blank field is the first one the
        // check meets.
        type(activity, ViewIds.usernameInput, "Living room");
        type(activity, ViewIds.urlInput, "");
        submitForm(activity);
        assertEquals(required, String.valueOf(((EditText) activity.findViewById(ViewIds.urlInput)).getError()));

        type(activity, ViewIds.urlInput, "demo");
        type(activity, ViewIds.passwordInput, "");
        submitForm(activity);
        assertEquals(required, String.valueOf(((EditText) activity.findViewById(ViewIds.passwordInput)).getError()));

        // After three refused submits the activity is still open and the stored name is unchanged.
        assertFalse(activity.isFinishing());
        assertEquals("Home", new MultiUserDbHelper(activity).getAllUsers().get(0).getUsername());
    }
}

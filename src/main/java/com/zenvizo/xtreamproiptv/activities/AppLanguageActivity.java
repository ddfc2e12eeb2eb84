/*
 * Builds a single-choice list of languages and pre-checks the entry whose code matches the saved
 * language. On a tap it saves the new code and applies the locale. It then restarts the dashboard
 * in a fresh task, so every screen is rebuilt under the new language.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.utils.LanguageUtilsKt;

/** Language picker: stores the code in UserSession "language" and restarts the main screen. */
public class AppLanguageActivity extends AppCompatActivity {
    /**
     * CODES and NAMES are parallel arrays: list row i shows NAMES[i] and saves CODES[i], so both
     * must keep the same order and length.
     */
    private static final String[] CODES = {"en", "es", "fr", "de", "it", "pt", "ar", "tr"};
    private static final String[] NAMES = {"English", "Español", "Français", "Deutsch", "Italiano", "Português", "العربية", "Türkçe"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = SimpleScreen.column(this, getString(R.string.app_language));
        ListView list = SimpleScreen.list(column);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, NAMES));
        String current = UserSession.INSTANCE.getLanguage();
        // A saved code that is not in CODES leaves no row checked.
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(current)) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The code is saved before applyAppLocale runs, which lets the locale step see the new
            // value.
            UserSession.INSTANCE.setLanguage(CODES[position]);
            LanguageUtilsKt.applyAppLocale(this);
            Intent intent = new Intent(this, DashboardActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the back stack, so no activity built under
            // the old locale stays behind.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }
}

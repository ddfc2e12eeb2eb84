/*
 * Lists five numbered theme entries built from one string resource and checks the stored one. A
 * tap saves the choice and restarts the app at DashboardActivity in a fresh task, so no screen
 * built under the old theme remains.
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

/** Theme picker: themes 1..5 of ThemeUtils, stored in UserSession "themes"; the main screen restarts. */
public class ThemeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = SimpleScreen.column(this, getString(R.string.theme));
        String[] names = new String[5];
        for (int i = 0; i < names.length; i++) {
            // The theme string followed by a 1-based number, so index 2 gets the number 3.
            names[i] = getString(R.string.theme) + " " + (i + 1);
        }
        ListView list = SimpleScreen.list(column);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        int current = UserSession.INSTANCE.getThemes();
        // A stored value outside 1..5, such as 0, leaves no row checked.
        if (current >= 1 && current <= names.length) {
            list.setItemChecked(current - 1, true);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            // List positions start at 0 and theme numbers at 1, so position 2 stores theme 3.
            UserSession.INSTANCE.setThemes(position + 1);
            Intent intent = new Intent(this, DashboardActivity.class);
            // NEW_TASK with CLEAR_TASK empties the back stack, so back cannot return to screens
            // drawn with the previous theme.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }
}

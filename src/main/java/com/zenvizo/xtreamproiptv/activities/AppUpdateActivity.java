/*
 * Shows the installed version name under a heading, with one button that opens the store listing
 * through RateReviewActivity.openStorePage.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.velbevel.naturalplus.R;

/** Shows the installed version; "update" opens the app's store page, where updates come from. */
public class AppUpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = SimpleScreen.column(this, getString(R.string.check_update));
        // Stays empty if the package lookup fails, so the line then shows the label with nothing
        // after it.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only logged; the screen is still built.
            e.printStackTrace();
        }
        SimpleScreen.text(column, getString(R.string.version) + " " + version);
        Button update = new Button(this);
        update.setText(R.string.update);
        update.setOnClickListener(v -> RateReviewActivity.openStorePage(this));
        column.addView(update);
    }
}

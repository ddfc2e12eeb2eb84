/*
 * Shows a heading, a fixed not-purchased status line and a buy button. The button only shows an
 * error toast, so nothing on this screen changes any state.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.utils.ToastUtils;

/**
 * In-app purchase screen. Billing is a stand-in here: there is no billing service, so every
 * purchase query answers "not paid" and a purchase attempt is refused. Nothing is unlocked.
 */
public class PurchaseAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = SimpleScreen.column(this, getString(R.string.in_app_purchase));
        // The status text is fixed; nothing here reads a purchase state.
        SimpleScreen.text(column, getString(R.string.not_purchased));
        Button buy = new Button(this);
        buy.setText(R.string.in_app_purchase);
        buy.setOnClickListener(v -> {
            // The stand-in refuses every purchase, so the state stays unpaid.
            ToastUtils.INSTANCE.showErrorToastApp(getString(R.string.purchase_unavailable));
        });
        column.addView(buy);
    }
}

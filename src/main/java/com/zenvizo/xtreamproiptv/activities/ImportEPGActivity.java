/*
 * Shows progress while the EPG data is imported and then moves on to the dashboard. onCreate
 * builds an ImportViewModel through ViewModelFactory with a new StreamRepository, shows the
 * updating text and swaps the EPG layout for the progress layout. It then observes two LiveData
 * values: epgLoaded switches the texts to the saving state, and importComplete stores today's date
 * in UserSession, starts DashboardActivity and finishes. handleEpg is called only after both
 * observers are registered.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.factory.ViewModelFactory;
import com.zenvizo.xtreamproiptv.repository.StreamRepository;
import com.zenvizo.xtreamproiptv.utils.DateUtilsKt;
import com.zenvizo.xtreamproiptv.utils.ThemeUtils;
import com.zenvizo.xtreamproiptv.viewmodels.ImportViewModel;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImportEPGActivity extends BaseActivity {
    private HashMap viewCache;
    private ImportViewModel viewModel;
    @NotNull
    private String message = "";

    /**
     * Static entry point the epgLoaded observer uses to reach the private showSavingState.
     */
    public static final void startSavingView(ImportEPGActivity importEPGActivity) {
        importEPGActivity.showSavingState();
    }

    /**
     * Hands the progress layout to BaseActivity.applyBackground; both state methods call it before
     * changing their texts.
     */
    private final void showProgressLayout() {
        applyBackground((RelativeLayout) getCachedView(ViewIds.progressLayout));
    }

    private final void showSavingState() {
        showProgressLayout();
        TextView textView = (TextView) getCachedView(ViewIds.progressTitle);
        if (textView != null) {
            textView.setText(getString(R.string.saving));
        }
        // Joins the now, epg and saving strings with single spaces, then " \n" and the please-wait
        // string, so the wait prompt sits on a second line.
        String savingMessage = getString(R.string.now) + ' ' + getString(R.string.epg) + ' ' + getString(R.string.saving) + " \n" + getString(R.string.please_wait);
        TextView textView2 = (TextView) getCachedView(ViewIds.progressMessage);
        if (textView2 != null) {
            textView2.setText(savingMessage);
        }
    }

    private final void showUpdatingState() {
        showProgressLayout();
        TextView textView = (TextView) getCachedView(ViewIds.progressTitle);
        if (textView != null) {
            textView.setText(getString(R.string.updating));
        }
        // Joins the now-update and epg strings, then ". \n" and the please-wait string, giving one
        // sentence followed by the wait prompt on a new line.
        String updatingMessage = getString(R.string.now_update) + ' ' + getString(R.string.epg) + ". \n" + getString(R.string.please_wait);
        TextView textView2 = (TextView) getCachedView(ViewIds.progressMessage);
        if (textView2 != null) {
            textView2.setText(updatingMessage);
        }
    }

    @Override
    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    /**
     * Records today's date as the day EPG data was loaded, then replaces this screen with the
     * dashboard so back does not return to the import progress.
     */
    public final void openDashboard() {
        UserSession.INSTANCE.setEpgDataLoadedDate(DateUtilsKt.getTodayDate());
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        // Window feature 1 is Window.FEATURE_NO_TITLE, and it has to be requested before the
        // content view is set.
        requestWindowFeature(1);
        super.onCreate(bundle);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_import);
        // This downloading text is replaced almost at once by showUpdatingState below.
        TextView textView = (TextView) getCachedView(ViewIds.progressMessage);
        if (textView != null) {
            textView.setText(getResources().getString(R.string.downloading_tv_guide));
        }
        ViewModel viewModel2 = new ViewModelProvider(this, new ViewModelFactory(new StreamRepository())).get(ImportViewModel.class);
        this.viewModel = (ImportViewModel) viewModel2;
        showUpdatingState();
        LinearLayout epgLayout = (LinearLayout) getCachedView(ViewIds.epgLayout);
        if (epgLayout != null) {
            epgLayout.setVisibility(View.GONE);
        }
        LinearLayout curProgress = (LinearLayout) getCachedView(ViewIds.curProgressLayout);
        if (curProgress != null) {
            curProgress.setVisibility(View.VISIBLE);
        }
        ImportViewModel importViewModel = this.viewModel;
        // Both observers ignore the Boolean they receive, so any posted value, false included,
        // triggers their action.
        importViewModel.getImportComplete().observe(this, new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean completed) {
                ImportEPGActivity.this.openDashboard();
            }
        });
        ImportViewModel importViewModel2 = this.viewModel;
        importViewModel2.getEpgLoaded().observe(this, new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean loaded) {
                ImportEPGActivity.startSavingView(ImportEPGActivity.this);
            }
        });
        ImportViewModel importViewModel3 = this.viewModel;
        importViewModel3.handleEpg();
    }
}

/*
 * Shows the signed-in account's details as stored in AppPrefs and lets the user refresh them from
 * the server. onCreate sets the title and the two footer buttons, then shows whatever AppPrefs
 * already holds. Refresh reads the current user's saved url, host and protocol through
 * MultiUserDbHelper and logs in again through XtreamApiClient. The login reports back only through
 * a MessageListener: onDismissed hides the progress bar, shows a toast and has showAccountInfo
 * reread AppPrefs, while onMessage only hides the bar. Each empty prefs field is shown as the n_a
 * string.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.callbacks.MessageListener;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.database.MultiUserDbHelper;
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.FocusScaleListener2;
import com.zenvizo.xtreamproiptv.utils.ThemeUtils;
import com.zenvizo.xtreamproiptv.utils.ToastUtils;
import com.zenvizo.xtreamproiptv.utils.XtreamApiClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public final class AccountInfoActivity extends BaseActivity {
    private HashMap viewCache;

    /**
     * Static bridge so the refresh button's anonymous listener can call the private
     * fetchAccountInfo.
     */
    public static final void access$fetchAccountInfo(com.zenvizo.xtreamproiptv.activities.AccountInfoActivity accountInfoActivity) {
        accountInfoActivity.fetchAccountInfo();
    }

    /**
     * Static bridge so the login listener can call the private showAccountInfo.
     */
    public static final void access$showAccountInfo(com.zenvizo.xtreamproiptv.activities.AccountInfoActivity accountInfoActivity) {
        accountInfoActivity.showAccountInfo();
    }

    /**
     * The layout's positive button becomes Refresh and the negative button becomes Back. Both are
     * looked up by id several times, and once found, findViewCached returns the same Button each
     * time.
     */
    private final void setupButtons() {
        TextView tvTitle = (TextView) findViewCached(ViewIds.tvTitle);
        if (tvTitle != null) {
            tvTitle.setText(getString(R.string.account_info));
        }
        ImageView ivBack = (ImageView) findViewCached(ViewIds.ivBack);
        if (ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AccountInfoActivity.this.onBackPressed();
                }
            });
        }
        int positiveId = ViewIds.btnPositive;
        Button btnRefresh = (Button) findViewCached(positiveId);
        if (btnRefresh != null) {
            btnRefresh.setText(getString(R.string.refresh));
        }
        int negativeId = ViewIds.btnNegative;
        Button btnBack = (Button) findViewCached(negativeId);
        if (btnBack != null) {
            btnBack.setText(getString(R.string.back));
        }
        Button btnBack2 = (Button) findViewCached(negativeId);
        if (btnBack2 != null) {
            btnBack2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AccountInfoActivity.this.onBackPressed();
                }
            });
        }
        Button btnRefresh2 = (Button) findViewCached(positiveId);
        if (btnRefresh2 != null) {
            btnRefresh2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AccountInfoActivity.access$fetchAccountInfo(AccountInfoActivity.this);
                }
            });
        }
        Button btnRefresh3 = (Button) findViewCached(positiveId);
        if (btnRefresh3 != null) {
            // Each footer button gets its own FocusScaleListener2, built with that same button and
            // a factor of 1.05.
            btnRefresh3.setOnFocusChangeListener(new FocusScaleListener2(findViewCached(positiveId), 1.05F));
        }
        Button btnBack3 = (Button) findViewCached(negativeId);
        if (btnBack3 != null) {
            btnBack3.setOnFocusChangeListener(new FocusScaleListener2(findViewCached(negativeId), 1.05F));
        }
    }

    /**
     * Does nothing, and shows no message, when UserSession's id has no stored user or when the
     * user's url, host or protocol is empty. Only a complete record starts a login.
     */
    private final void fetchAccountInfo() {
        MultiUserDBModel userById = new MultiUserDbHelper(this).getUserById(UserSession.INSTANCE.getUserId());
        if (userById != null && userById.getUrl().length() > 0 && userById.getHost().length() > 0 && userById.getProtocol().length() > 0) {
            ProgressBar progressBar = (ProgressBar) findViewCached(ViewIds.progressBar);
            if (progressBar != null) {
                // 0 is View.VISIBLE. The bar stays up until one of the listener callbacks sets it
                // back to 8 (View.GONE).
                progressBar.setVisibility(0);
            }
            XtreamApiClient.INSTANCE.loginWithUrl(this, userById.getUrl(), userById.getHost(), userById.getProtocol(), new MessageListener() {
                @Override
                public void onDismissed() {
                    ProgressBar progressBar = (ProgressBar) AccountInfoActivity.this.findViewCached(ViewIds.progressBar);
                    if (progressBar != null) {
                        progressBar.setVisibility(8);
                    }
                    ToastUtils toastUtils = ToastUtils.INSTANCE;
                    Activity activity = AccountInfoActivity.this;
                    toastUtils.showInfoToast(activity, activity.getString(R.string.Refreshed));
                    AccountInfoActivity.access$showAccountInfo(AccountInfoActivity.this);
                }

                // A message outcome only hides the progress bar. It shows no toast and does not
                // redraw, so the fields keep the values they already had.
                @Override
                public void onMessage(@Nullable String message) {
                    ProgressBar progressBar = (ProgressBar) AccountInfoActivity.this.findViewCached(ViewIds.progressBar);
                    if (progressBar != null) {
                        progressBar.setVisibility(8);
                    }
                }
            });
        }
    }

    /**
     * Reads six values from AppPrefs once and writes each into its TextView, using n_a when a
     * value is empty. It calls length() on each value directly, so it expects non-null values,
     * except for maxConnections, which is also checked for null.
     */
    private final void showAccountInfo() {
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        CharSequence username = appPrefs.getUsername();
        CharSequence status = appPrefs.getStatus();
        CharSequence activeConnections = appPrefs.getActiveConnection();
        CharSequence maxConnections = appPrefs.getMaxConnection();
        CharSequence createdAt = appPrefs.getCreatedAt();
        String expDate = appPrefs.getExpDate();
        if (username.length() > 0) {
            TextView view = (TextView) findViewCached(ViewIds.tvUsername);
            if (view != null) {
                view.setText(username);
            }
        } else {
            TextView view = (TextView) findViewCached(ViewIds.tvUsername);
            if (view != null) {
                view.setText(getString(R.string.n_a));
            }
        }
        if (status.length() > 0) {
            TextView view = (TextView) findViewCached(ViewIds.tvStatus);
            if (view != null) {
                view.setText(status);
            }
        } else {
            TextView view = (TextView) findViewCached(ViewIds.tvStatus);
            if (view != null) {
                view.setText(getString(R.string.n_a));
            }
        }
        // The app expiry text comes from AppUtils and has no n_a fallback here.
        TextView tvAppExpiry = (TextView) findViewCached(ViewIds.tvAppExpiry);
        if (tvAppExpiry != null) {
            tvAppExpiry.setText(AppUtils.getExpiryDateText(this));
        }
        if (activeConnections.length() > 0) {
            TextView view = (TextView) findViewCached(ViewIds.tvActiveConnections);
            if (view != null) {
                view.setText(activeConnections);
            }
        } else {
            TextView view = (TextView) findViewCached(ViewIds.tvActiveConnections);
            if (view != null) {
                view.setText(getString(R.string.n_a));
            }
        }
        if (maxConnections == null || maxConnections.length() == 0) {
            TextView view = (TextView) findViewCached(ViewIds.tvMaxConnections);
            if (view != null) {
                view.setText(getString(R.string.n_a));
            }
        } else {
            TextView view = (TextView) findViewCached(ViewIds.tvMaxConnections);
            if (view != null) {
                view.setText(maxConnections);
            }
        }
        if (createdAt.length() > 0) {
            TextView view = (TextView) findViewCached(ViewIds.tvCreatedAt);
            if (view != null) {
                view.setText(createdAt);
            }
        } else {
            TextView view = (TextView) findViewCached(ViewIds.tvCreatedAt);
            if (view != null) {
                view.setText(getString(R.string.n_a));
            }
        }
        if (expDate.length() > 0) {
            // If parsing fails, the value stays at 1 second past the epoch. Formatted in the
            // device time zone, that shows as January 1, 1970, or as December 31, 1969 in zones
            // behind UTC.
            long seconds = 1;
            try {
                seconds = Long.parseLong(expDate);
            } catch (NumberFormatException e) {
                // an unparsable value keeps the fallback
            }
            // expDate is in seconds and Date takes milliseconds, e.g. 1700000000 gives
            // 1700000000000 ms.
            String format = new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(new Date(seconds * 1000L));
            // The US locale keeps month names in English whatever the device language; 1700000000
            // seconds formats as November 14, 2023 in UTC.
            TextView view = (TextView) findViewCached(ViewIds.tvExpiryDate);
            if (view != null) {
                view.setText(format);
            }
        } else {
            TextView view = (TextView) findViewCached(ViewIds.tvExpiryDate);
            if (view != null) {
                view.setText(getString(R.string.n_a));
            }
        }
    }

    @Override
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_account_info);
        setupButtons();
        // Shows the stored values without a network call; a fresh fetch happens only when Refresh
        // is tapped.
        showAccountInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background is reapplied on every resume, not only at creation.
        applyBackground((RelativeLayout) findViewCached(ViewIds.rlRoot));
    }
}

/*
 * Builds an about screen. onCreate applies the theme, inflates the layout, wires the header icons
 * to back navigation and to BrowserUtils or HelpLauncher actions, shows a version label and then
 * fills a vertical list of menu rows. Each row is a MenuItemModel with a numeric id. The list
 * adapter reports the tapped id back through a ResumeCallBack, and handleMenuClick turns that id
 * into either a BrowserUtils call or a new activity. All view lookups go through findViewCached,
 * which keeps the first view found for each id for the life of the activity.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.adapters.ProfileAdapter;
import com.zenvizo.xtreamproiptv.callbacks2.ResumeCallBack;
import com.zenvizo.xtreamproiptv.models.MenuItemModel;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.BrowserUtils;
import com.zenvizo.xtreamproiptv.utils.HelpLauncher;
import com.zenvizo.xtreamproiptv.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AboutActivity extends BaseActivity {
    /**
     * Raw map from boxed view id to View, created on first use by findViewCached.
     */
    private HashMap viewCache;

    @NotNull
    private java.util.ArrayList<com.zenvizo.xtreamproiptv.models.MenuItemModel> menuItems = new ArrayList<>();

    /**
     * Static bridge that lets the anonymous ResumeCallBack reach the private handleMenuClick.
     */
    public static final void access$handleMenuClick(com.zenvizo.xtreamproiptv.activities.AboutActivity aboutActivity, int i2) {
        aboutActivity.handleMenuClick(i2);
    }

    /**
     * The id stored here is the value handleMenuClick later receives, so ids must match its switch
     * cases.
     */
    private final void addMenuItem(int i2, String str, Drawable drawable) {
        com.zenvizo.xtreamproiptv.models.MenuItemModel menuItemModel = new MenuItemModel();
        menuItemModel.setId(i2);
        menuItemModel.setTitle(str);
        menuItemModel.setIcon(drawable);
        this.menuItems.add(menuItemModel);
    }

    /**
     * The order of the addMenuItem calls sets the on-screen order, which is not id order: the rows
     * appear as ids 1, 6, 2, 3, 4, 5 and then, on phones only, 7.
     */
    private final void populateMenu() {
        String string = getString(R.string.get_app_tv);
        addMenuItem(1, string, ContextCompat.getDrawable(this, R.drawable.ic_live_selected));
        String string2 = getString(R.string.in_app_purchase);
        addMenuItem(6, string2, ContextCompat.getDrawable(this, R.drawable.ic_shopping_cart));
        String string3 = getString(R.string.recommended_to_friends);
        addMenuItem(2, string3, ContextCompat.getDrawable(this, R.drawable.ic_share));
        String string4 = getString(R.string.rate_us);
        addMenuItem(3, string4, ContextCompat.getDrawable(this, R.drawable.ic_like));
        String string5 = getString(R.string.help_support);
        addMenuItem(4, string5, ContextCompat.getDrawable(this, R.drawable.ic_support));
        String string6 = getString(R.string.check_update);
        addMenuItem(5, string6, ContextCompat.getDrawable(this, R.drawable.ic_refresh));
        // Tablets skip the other-applications entry (id 7), so a tablet shows six rows and a phone
        // seven.
        if (!AppUtils.isTablet(this)) {
            String string7 = getString(R.string.other_application);
            addMenuItem(7, string7, ContextCompat.getDrawable(this, R.drawable.ic_mobile_application));
        }
        RecyclerView recyclerView = (RecyclerView) findViewCached(ViewIds.recyclerView);
        if (recyclerView != null) {
            // Orientation 1 is vertical, and false keeps items in normal rather than reversed
            // order.
            recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        }
        RecyclerView recyclerView2 = (RecyclerView) findViewCached(ViewIds.recyclerView);
        if (recyclerView2 != null) {
            // A tap on a row comes back as onOptionSelected with that row's id, which is forwarded
            // through the static bridge.
            recyclerView2.setAdapter(new ProfileAdapter(this, this.menuItems, new ResumeCallBack() {
                @Override
                public void onOptionSelected(int i) {
                    AboutActivity.access$handleMenuClick(AboutActivity.this, i);
                }
            }));
        }
    }

    private final void setupClickListeners() {
        ImageView ivBack = (ImageView) findViewCached(ViewIds.ivBack);
        if (ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AboutActivity.this.onBackPressed();
                }
            });
        }
        ImageView ivWebsite = (ImageView) findViewCached(ViewIds.ivWebsite);
        if (ivWebsite != null) {
            ivWebsite.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    BrowserUtils.INSTANCE.openWebsite(AboutActivity.this);
                }
            });
        }
        ImageView ivHelp = (ImageView) findViewCached(ViewIds.ivHelp);
        if (ivHelp != null) {
            ivHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    HelpLauncher.open(AboutActivity.this);
                }
            });
        }
        ImageView ivContact = (ImageView) findViewCached(ViewIds.ivContact);
        if (ivContact != null) {
            ivContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    BrowserUtils.INSTANCE.openContact(AboutActivity.this);
                }
            });
        }
        int ivSocialId = ViewIds.ivSocial;
        ImageView ivSocial = (ImageView) findViewCached(ivSocialId);
        if (ivSocial != null) {
            ivSocial.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    BrowserUtils.INSTANCE.openSocial(AboutActivity.this);
                }
            });
        }
        ImageView ivSocial2 = (ImageView) findViewCached(ivSocialId);
        if (ivSocial2 != null) {
            // 8 is View.GONE, so the social icon is removed from the layout and takes no space.
            ivSocial2.setVisibility(8);
        }
    }

    /**
     * Ids 1, 2 and 4 hand off to BrowserUtils and return at once. Ids 3, 5, 6 and 7 pick a target
     * activity and fall through to startActivity. Any other id, such as 0, does nothing.
     */
    private final void handleMenuClick(int i2) {
        Intent intent;
        switch (i2) {
            case 1:
                BrowserUtils.INSTANCE.openAppTv(this);
                return;
            case 2:
                BrowserUtils.INSTANCE.shareApp(this);
                return;
            case 3:
                intent = new Intent(this, RateReviewActivity.class);
                break;
            case 4:
                BrowserUtils.INSTANCE.openSupport(this);
                return;
            case 5:
                intent = new Intent(this, AppUpdateActivity.class);
                break;
            case 6:
                intent = new Intent(this, PurchaseAppActivity.class);
                break;
            case 7:
                intent = new Intent(this, OtherAppActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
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
        setContentView(R.layout.activity_about);
        setupClickListeners();
        // The label is the localized prefix with a fixed "-1.1" suffix, so the number shown does
        // not come from the installed package.
        String version = getString(R.string.version) + "-1.1";
        TextView tvVersion = (TextView) findViewCached(ViewIds.tvVersion);
        if (tvVersion != null) {
            tvVersion.setText(version);
        }
        // Runs last because it needs the RecyclerView from the layout inflated above.
        populateMenu();
    }
}

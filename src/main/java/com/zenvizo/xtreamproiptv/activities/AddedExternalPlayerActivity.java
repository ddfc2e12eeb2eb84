/*
 * Lists the external player apps saved in ExternalPlayerDatabase and offers three entry points
 * that open ShowExternalPlayerListActivity to add more. onCreate only sets up the header and those
 * entry points. Every onResume calls refreshPlayers, which runs loadPlayers on an RxJava io thread
 * and handles its boolean on the main thread. loadPlayers deletes saved players whose package is
 * no longer installed and rereads the table. The result then either shows the RecyclerView with an
 * ExternalPlayerAdapter over the players list or shows the empty-state layout.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.adapters.ExternalPlayerAdapter;
import com.zenvizo.xtreamproiptv.database.ExternalPlayerDatabase;
import com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.ThemeUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AddedExternalPlayerActivity extends BaseActivity {
    /**
     * Recreated on each loadPlayers call; only loadPlayers uses it.
     */
    private ExternalPlayerDatabase playerDatabase;
    /**
     * Replaced, not cleared, by each load on the io thread. The adapter holds whichever list
     * object was current when onResult ran.
     */
    private java.util.ArrayList<com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass> players = new ArrayList<>();

    private HashMap viewCache;

    /**
     * Static bridge that hands the current players list to the anonymous Observer.
     */
    public static final java.util.ArrayList access$getPlayers$p(com.zenvizo.xtreamproiptv.activities.AddedExternalPlayerActivity addedExternalPlayerActivity) {
        return addedExternalPlayerActivity.players;
    }

    public static final void access$openPlayerList(com.zenvizo.xtreamproiptv.activities.AddedExternalPlayerActivity addedExternalPlayerActivity) {
        addedExternalPlayerActivity.openPlayerList();
    }

    public static final void access$togglePlayerList(com.zenvizo.xtreamproiptv.activities.AddedExternalPlayerActivity addedExternalPlayerActivity, boolean z) {
        addedExternalPlayerActivity.togglePlayerList(z);
    }

    private final void openPlayerList() {
        startActivity(new Intent(this, ShowExternalPlayerListActivity.class));
    }

    private final void setupViews() {
        // Starting state: the add row is visible and the empty-state row is hidden until
        // togglePlayerList decides between the list and the empty state.
        int addPlayerId = ViewIds.llAddPlayer;
        LinearLayout llAddPlayer = (LinearLayout) findViewCached(addPlayerId);
        if (llAddPlayer != null) {
            llAddPlayer.setVisibility(0);
        }
        int noPlayerId = ViewIds.llNoPlayer;
        LinearLayout llNoPlayer = (LinearLayout) findViewCached(noPlayerId);
        if (llNoPlayer != null) {
            llNoPlayer.setVisibility(8);
        }
        ImageView ivBack = (ImageView) findViewCached(ViewIds.ivBack);
        if (ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AddedExternalPlayerActivity.this.onBackPressed();
                }
            });
        }
        TextView tvTitle = (TextView) findViewCached(ViewIds.tvTitle);
        if (tvTitle != null) {
            tvTitle.setText(getString(R.string.external_player));
        }
        LinearLayout llAddPlayer2 = (LinearLayout) findViewCached(addPlayerId);
        if (llAddPlayer2 != null) {
            llAddPlayer2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AddedExternalPlayerActivity.access$openPlayerList(AddedExternalPlayerActivity.this);
                }
            });
        }
        LinearLayout llNoPlayer2 = (LinearLayout) findViewCached(noPlayerId);
        if (llNoPlayer2 != null) {
            llNoPlayer2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AddedExternalPlayerActivity.access$openPlayerList(AddedExternalPlayerActivity.this);
                }
            });
        }
        ImageView ivAdd = (ImageView) findViewCached(ViewIds.ivAdd);
        if (ivAdd != null) {
            ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AddedExternalPlayerActivity.access$openPlayerList(AddedExternalPlayerActivity.this);
                }
            });
        }
    }

    /**
     * true shows the RecyclerView and hides the empty state; false does the reverse. The add row
     * is not touched.
     */
    private final void togglePlayerList(boolean z) {
        if (z) {
            LinearLayout llNoPlayer = (LinearLayout) findViewCached(ViewIds.llNoPlayer);
            if (llNoPlayer != null) {
                llNoPlayer.setVisibility(8);
            }
            ViewGroup group = (RecyclerView) findViewCached(ViewIds.recyclerView);
            if (group != null) {
                group.setVisibility(0);
            }
        } else {
            LinearLayout llNoPlayer = (LinearLayout) findViewCached(ViewIds.llNoPlayer);
            if (llNoPlayer != null) {
                llNoPlayer.setVisibility(0);
            }
            ViewGroup group = (RecyclerView) findViewCached(ViewIds.recyclerView);
            if (group != null) {
                group.setVisibility(8);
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
        setContentView(R.layout.activity_select_external_player);
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means that coming back from the add screen shows any newly
        // saved player.
        refreshPlayers();
        applyBackground((RelativeLayout) findViewCached(ViewIds.rlRoot));
    }

    // Removes players whose app is no longer installed, then reports whether any remain.
    public final boolean loadPlayers() {
        // Called on an io thread by refreshPlayers, and builds a new database helper on each call.
        this.playerDatabase = new ExternalPlayerDatabase(this);
        ExternalPlayerDatabase externalPlayerDatabase = this.playerDatabase;
        this.players = externalPlayerDatabase.getAllPlayers();
        java.util.ArrayList<com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass> arrayList = this.players;
        boolean z = false;
        if (!(arrayList == null || arrayList.isEmpty())) {
            int size = this.players.size();
            // Deletes by app name while walking the first list read. The deletions do not change
            // that list, so the indexes stay valid. For example, with players A and B where only
            // B's package is missing, B's name is deleted and the loop still visits both entries.
            for (int i = 0; i < size; i++) {
                String appName = this.players.get(i).getAppName();
                if (!AppUtils.isPackageInstalled(this.players.get(i).getPackageName(), this)) {
                    ExternalPlayerDatabase externalPlayerDatabase2 = this.playerDatabase;
                    if (externalPlayerDatabase2 != null) {
                        externalPlayerDatabase2.deletePlayer(appName);
                    }
                }
            }
        }
        this.players = new ArrayList<>();
        ExternalPlayerDatabase externalPlayerDatabase3 = this.playerDatabase;
        // The table is read a second time, after the deletions, so both the list and the returned
        // flag reflect installed players only.
        this.players = externalPlayerDatabase3.getAllPlayers();
        java.util.ArrayList<com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass> arrayList2 = this.players;
        // A null list and an empty list both return false.
        if (!(arrayList2 == null || arrayList2.isEmpty())) {
            z = true;
        }
        return z;
    }

    public final void refreshPlayers() {
        // fromCallable waits to run loadPlayers until subscription, and subscribeOn puts that
        // database work on the io scheduler. onSubscribe runs right away on the calling thread,
        // here the main thread from onResume, while observeOn delivers onNext, onComplete and
        // onError on the main thread.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public final Boolean call() {
                return AddedExternalPlayerActivity.this.loadPlayers();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(@NotNull Disposable disposable) {
                // Before loading starts, the list is hidden and the progress layout is shown.
                ViewGroup group = (RecyclerView) AddedExternalPlayerActivity.this.findViewCached(ViewIds.recyclerView);
                if (group != null) {
                    group.setVisibility(8);
                }
                View view = AddedExternalPlayerActivity.this.findViewCached(ViewIds.progressLayout);
                if (view != null) {
                    view.setVisibility(0);
                }
            }

            // Not part of Observer; onNext forwards to it. When the result is true, each call
            // installs a fresh vertical LinearLayoutManager and a new ExternalPlayerAdapter,
            // passing the activity both as the context and as the third argument.
            public void onResult(boolean z) {
                if (z) {
                    AddedExternalPlayerActivity.access$togglePlayerList(AddedExternalPlayerActivity.this, true);
                    AddedExternalPlayerActivity activity = AddedExternalPlayerActivity.this;
                    int recyclerViewId = ViewIds.recyclerView;
                    RecyclerView recyclerView = (RecyclerView) activity.findViewCached(recyclerViewId);
                    if (recyclerView != null) {
                        recyclerView.setLayoutManager(new LinearLayoutManager(AddedExternalPlayerActivity.this, 1, false));
                    }
                    RecyclerView recyclerView2 = (RecyclerView) AddedExternalPlayerActivity.this.findViewCached(recyclerViewId);
                    if (recyclerView2 != null) {
                        AddedExternalPlayerActivity activity1;
                        recyclerView2.setAdapter(new ExternalPlayerAdapter(activity1 = AddedExternalPlayerActivity.this,
                                AddedExternalPlayerActivity.access$getPlayers$p(activity1), AddedExternalPlayerActivity.this));
                    }
                } else {
                    AddedExternalPlayerActivity.access$togglePlayerList(AddedExternalPlayerActivity.this, false);
                }
            }

            @Override
            public void onComplete() {
                // The progress layout is hidden only here. onError just prints the stack trace, so
                // after a failure the progress layout stays visible and the list stays hidden.
                View view = AddedExternalPlayerActivity.this.findViewCached(ViewIds.progressLayout);
                if (view != null) {
                    view.setVisibility(8);
                }
            }

            @Override
            public void onError(@NotNull Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Boolean result) {
                onResult(result);
            }
        });
    }
}

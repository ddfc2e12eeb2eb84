/*
 * Application subclass that keeps a static reference to itself and starts up the app-wide state.
 * At start-up it initialises the session, preferences and storage singletons, schedules a
 * secondary sync through SyncScheduler, and supplies a default WorkManager configuration. Its
 * Companion gives code that has no Context access to the stored instance and its application
 * context.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.Configuration;

import com.zenvizo.xtreamproiptv.core.storage.StoragePreferences;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.utils.SyncScheduler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppActivity extends com.ayoubfletcher.protector.a implements Configuration.Provider {

    /**
     * Set in onCreate, and null until the application object has been created.
     */
    @Nullable
    private static AppActivity mApp;

    @NotNull
    public static final com.zenvizo.xtreamproiptv.activities.AppActivity.Companion companion = new Companion(null);

    public static final AppActivity access$getMApp$cp() {
        return mApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Storage is only initialised under the expected package name
        if (kotlin.text.StringsKt.contains("com.velbevel.naturalplus", "naturalplus", false)) {
            UserSession.INSTANCE.init(this);
            AppPrefs.INSTANCE.init(this);
            StoragePreferences.instance.init(this);
        }
        // Sync scheduling sits outside the package check, so it runs on every start.
        SyncScheduler.INSTANCE.scheduleSecondarySync(this);
    }

    /** WorkManager's default configuration, for its on-demand start when no initializer has run. */
    @NotNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Uses the stored instance without a null check, so a call before onCreate has set mApp
         * throws a NullPointerException.
         */
        @NotNull
        public final Context getContext() {
            Application application = getActivity();
            Context applicationContext = application.getApplicationContext();
            return applicationContext;
        }

        @Nullable
        public final AppActivity getActivity() {
            return AppActivity.access$getMApp$cp();
        }
    }
}

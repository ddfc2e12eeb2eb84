/*
 * A WorkManager worker queued by SyncScheduler. On WorkManager's background thread it calls one of
 * two usersync functions, chosen by AppSettings.isAnimationsEnabled, and then reports success.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zenvizo.xtreamproiptv.usersync.UserSyncKt;

import org.jetbrains.annotations.NotNull;

public final class UploadWorker extends Worker {
    @Override
    @NotNull
    public ListenableWorker.Result doWork() {
        // animationsEnabled has no setter in AppSettings, so this condition stays true and
        // fetchUserStatus is the branch taken.
        if (AppSettings.INSTANCE.isAnimationsEnabled()) {
            UserSyncKt.fetchUserStatus();
        } else {
            UserSyncKt.fetchUser();
        }

        // Returns success whatever the fetch did, so WorkManager never schedules a retry from this
        // result.
        ListenableWorker.Result result = ListenableWorker.Result.success();
        return result;
    }

    public UploadWorker(@NotNull Context appContext, @NotNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }
}

/*
 * Queues one-time UploadWorker runs through WorkManager. The requests have no unique name, so
 * repeated calls add runs instead of replacing queued ones. The methods call each other in a
 * chain, secondary to main to optional. For example, scheduleSecondarySync enqueues two runs, plus
 * a third when auto data update is disabled.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.zenvizo.xtreamproiptv.database.UserSession;

import org.jetbrains.annotations.NotNull;

public final class SyncScheduler {
    @NotNull
    public static final SyncScheduler INSTANCE = new SyncScheduler();

    public void scheduleMainSync(@NotNull Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UploadWorker.class).build();
        WorkManager.getInstance(context).enqueue(request);
        // Always adds the optional request on top of the one just enqueued, so main sync queues
        // one or two runs.
        this.scheduleOptionalSync(context);
    }

    public void scheduleSecondarySync(@NotNull Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UploadWorker.class).build();
        WorkManager.getInstance(context).enqueue(request);
        // Calls main after enqueuing its own request, which adds one more run and possibly the
        // optional one.
        this.scheduleMainSync(context);
    }

    public void scheduleOptionalSync(@NotNull Context context) {
        // Enqueues only when the session's auto data update flag is false.
        if (!UserSession.INSTANCE.getAutoDataUpdateEnable()) {
            OneTimeWorkRequest request = (new OneTimeWorkRequest.Builder(UploadWorker.class)).build();
            if (request != null) {
                WorkManager.getInstance(context).enqueue(request);
            }

        }
    }

    private SyncScheduler() {
    }
}

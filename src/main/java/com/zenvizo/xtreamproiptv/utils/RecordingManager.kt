/*
 * Records a live stream URL into a file on external storage, showing notifications and retrying
 * failed attempts. startDownload resets the shared state on a fresh start and runs DownloadTask on
 * an IO thread. DownloadObserver, on the main thread, posts the recording notification and starts
 * RecordingTimer when it is subscribed. When the result arrives, it reports completion, schedules
 * another startDownload after 10 seconds, or gives up after maxRetries. The copy loop, the
 * observer and the timers share their state only through this object's mutable fields, and each
 * status text is also stored through UserSession.
 */
package com.zenvizo.xtreamproiptv.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import com.velbevel.naturalplus.R
import com.zenvizo.xtreamproiptv.database.UserSession
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref

/**
 * Being an object, one set of fields serves every call, so only one recording's flags, timers and
 * notifications exist at a time.
 */
object RecordingManager {

    /**
     * Assigned in beginRecording and used for the ongoing recording notification under
     * notificationId; other classes can read it but cannot assign it.
     */
    var notificationManager: NotificationManager? = null
        private set
    /**
     * Used only to post the final status notification in showStatusNotification; beginRecording
     * clears it through this manager on the next start.
     */
    private var systemNotificationManager: NotificationManager? = null

    /**
     * Kept for devices below Android O, where each progress tick changes this builder's text and
     * posts it again.
     */
    private var notificationBuilder: NotificationCompat.Builder? = null
    /**
     * Latest notification built on Android O and above, replaced at the start and on each progress
     * tick.
     */
    private var notification: Notification? = null
    private var downloadNotificationBuilder: NotificationCompat.Builder? = null

    /**
     * Waits for the first bytes; each beginRecording call cancels it and starts a new one, so at
     * most one runs.
     */
    private var recordingTimer: CountDownTimer? = null
    /**
     * Counts elapsed time once data flows; showStatusNotification, its own onFinish and each new
     * handover from RecordingTimer cancel it.
     */
    var progressTimer: CountDownTimer? = null

    /**
     * The start notification and every progress update share this id, so each one replaces the
     * previous one instead of stacking.
     */
    val notificationId = 12345
    val maxRetries = 5

    /**
     * The copy loop sets this back to 0 whenever a chunk is written, so maxRetries limits failures
     * in a row, not failures per recording.
     */
    var retryCount = 0
    // flagged when a download fails; cleared once data is being written
    var recording = false
    /**
     * Set by progressTimer's onFinish; the copy loop checks it after each read of up to 1024
     * bytes.
     */
    var stopRequested = false
    /**
     * Set to true just before the copy loop and cleared when the task throws; RecordingTimer polls
     * it every second.
     */
    var downloadStarted = false
    /**
     * Set when a completed status is shown; the progress timer then cancels itself and the
     * notifications on its next tick.
     */
    private var completed = false
    /**
     * Set when retries run out or handleResult throws; RecordingTimer.onFinish reads it to decide
     * whether to show the failure.
     */
    private var pendingFailure = false

    /**
     * A single-element array, so the timer can change the count in place; it grows by one per
     * progress tick.
     */
    private val elapsedTicks = longArrayOf(1L)

    private val failedLabel = "Failed"

    /**
     * Splits a count of seconds into hours, minutes and seconds, for example 3725 gives 1, 125/60
     * = 2 and 5, shown as "01:02:05"; hours do not wrap, so 90000 gives "25:00:00".
     */
    fun formatDuration(totalTicks: Long): String {
        val hours = totalTicks / 3600
        val minutes = (totalTicks % 3600) / 60
        val seconds = totalTicks % 60
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    // ---------------- Notification status handling ----------------

    private fun showStatusNotification(context: Context, status: String) {
        // Removes the recording progress notification and stops the elapsed-time timer before the
        // final status replaces them.
        notificationManager?.cancelAll()
        progressTimer?.cancel()

        // Uses the same channel id as the recording notification, so on Android O and above it
        // relies on the channel created in beginRecording.
        downloadNotificationBuilder = NotificationCompat.Builder(context, "ksjadf87").apply {
            setSmallIcon(R.mipmap.ic_launcher)
            setContentTitle("Live Recording")
        }

        // Toasts appear only when recording is false, so a failure that is waiting for a retry
        // stays silent; any other status string gives a notification with a title but no text.
        if (status == "completed") {
            sendStatus("completed")
            completed = true
            downloadNotificationBuilder?.setContentText("Download Completed")
            if (!recording) ToastUtils.INSTANCE.showWarningToastApp("Download Completed")
        } else if (status == "failed") {
            sendStatus("failed")
            downloadNotificationBuilder?.setContentText("Download $failedLabel")
            if (!recording) ToastUtils.INSTANCE.showErrorToastApp("Downloading $failedLabel")
        } else if (status == "stopped") {
            sendStatus("stopped")
            downloadNotificationBuilder?.setContentText("Downloading Stopped")
            if (!recording) ToastUtils.INSTANCE.showErrorToastApp("Downloading Stopped")
        }

        // Posted under id 456 rather than notificationId, so progress updates cannot overwrite the
        // final status.
        systemNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        systemNotificationManager?.notify(456, downloadNotificationBuilder?.build())
    }


    // ---------------- Recording start ----------------

    private fun beginRecording(context: Context, duration: Long) {
        // Runs on every attempt, retries included, because each startDownload subscribes a new
        // observer; clearing both managers removes the last progress or status notification.
        notificationManager?.cancelAll()
        systemNotificationManager?.cancelAll()

        // While a retry is pending, recording is true, so this toast appears only on the first
        // attempt.
        if (!recording) ToastUtils.INSTANCE.showWarningToastApp("Recording Started")

        notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationBuilder = NotificationCompat.Builder(context)

        // From Android O a notification needs a channel, so the channel is created before
        // notifying; on older versions the compat builder posts without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "ksjadf87"
            val channel = NotificationChannel(
                channelId,
                "Recording...",
                NotificationManager.IMPORTANCE_LOW
            )
            // Shows an indeterminate progress bar until data arrives and the progress timer takes
            // over the same id.
            notification = Notification.Builder(context)
                .setContentTitle("Recording")
                .setContentText("Recording...")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setChannelId(channelId)
                .setProgress(100, 0, true)
                .build()
            notificationManager?.createNotificationChannel(channel)
            notificationManager?.notify(notificationId, notification)
        } else {
            notificationBuilder!!.setContentTitle("Recording")
                .setProgress(100, 0, true)
                .setContentText("Recording...")
                .setSmallIcon(R.drawable.ic_record)
            notificationManager?.notify(notificationId, notificationBuilder!!.build())
        }

        // The new timer runs 20000 ms in 1000 ms ticks, about 20 polls of downloadStarted;
        // duration is passed on only for the progress timer.
        recordingTimer?.cancel()
        recordingTimer = RecordingTimer(context, duration, 20000, 1000).start()
    }

    // ---------------- Shared preference ----------------

    fun sendStatus(status: String) {
        // Stores the latest status, which this object sets to completed, failed, stopped or
        // processing, in the user session.
        UserSession.INSTANCE.setRecordingCurrentStatus(status)
    }

    // ---------------- List & download ----------------

    fun listRecordings(): Array<File>? {
        // Returns null when the folder is missing or cannot be read, as File.listFiles does.
        val file = File(getRecordingDirectory())
        return file.listFiles()
    }

    /**
     * Also the retry entry point: handleResult calls it again with recording still true and with
     * the possibly timestamped name, so the retry appends to the same file.
     */
    fun startDownload(
        context: Context,
        originalFileName: String,
        duration: Long,
        downLoadingURL: String,
        directory: String?
    ) {
        // A fresh start (not a retry) clears the state the previous recording left behind.
        if (!recording) {
            stopRequested = false
            completed = false
            pendingFailure = false
            retryCount = 0
            elapsedTicks[0] = 1L
            downloadStarted = false
        }
        // shared with the download task, which updates them while it runs
        val outputStream = Ref.ObjectRef<FileOutputStream?>()
        outputStream.element = null
        val dir = Ref.ObjectRef<String?>()
        dir.element = directory
        val name = Ref.ObjectRef<String>()
        name.element = originalFileName

        // The task runs on an IO thread, and its Boolean reaches the observer on the main thread,
        // where notifications and toasts are shown.
        Observable.fromCallable(DownloadTask(downLoadingURL, dir, name, outputStream, duration))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DownloadObserver(context, duration, outputStream, name, downLoadingURL, directory))
    }

    /**
     * Copies the HTTP response into a file and returns true unless an exception was thrown; the
     * rest of the outcome travels through the shared flags and the Ref holders that the observer
     * reads.
     */
    class DownloadTask(
        private val url: String,
        private val dir: Ref.ObjectRef<String?>,
        private val name: Ref.ObjectRef<String>,
        private val output: Ref.ObjectRef<FileOutputStream?>,
        private val duration: Long
    ) : Callable<Boolean> {

        override fun call(): Boolean {
            var result = false
            try {
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                conn.useCaches = false
                conn.connect()

                val status = conn.responseCode
                // Only a 200 reply opens a file; any other code leaves output.element null, which
                // handleResult treats as a failure it can retry.
                if (status == HttpURLConnection.HTTP_OK) {
                    // ensure directory
                    if (dir.element.isNullOrEmpty()) {
                        val defaultDir = File(Environment.getExternalStorageDirectory(), "Recording")
                        if (!defaultDir.exists()) defaultDir.mkdirs()
                        dir.element = defaultDir.absolutePath
                    }

                    // dir.element now holds either the given folder or the default Recording
                    // folder, joined to the name with a plain slash.
                    var fullPath = "${dir.element}/${name.element}"

                    // On a fresh start, an existing file is kept by prefixing the name with a
                    // yyyyMMddHHmmss stamp and an underscore; during a retry recording is true, so
                    // the same name is reused.
                    if (File(fullPath).exists() && !recording) {
                        val df = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                        name.element = df.format(Date()) + "_" + name.element
                        fullPath = "${dir.element}/${name.element}"
                        val newFile = File(fullPath)
                    }

                    // Opens the file in append mode, so a retry continues the recording instead of
                    // overwriting it; the stream is stored in output before copying, so the
                    // observer can tell that a file was opened.
                    val fos = FileOutputStream(fullPath, true)
                    output.element = fos

                    val bufOut = BufferedOutputStream(fos)
                    try {
                        val bufIn = BufferedInputStream(conn.inputStream)
                        try {
                            val buf = ByteArray(1024)
                            var len: Int = 0
                            // duration is in milliseconds, matching currentTimeMillis, and the
                            // time is checked only after a read returns.
                            val endTime = System.currentTimeMillis() + duration

                            // read while not EOF, not time up and not stopRequested
                            downloadStarted = true
                            // len takes each read's byte count; the loop ends at end of stream
                            // (-1), after the end time, or when stopRequested is set.
                            while (-1 != bufIn.read(buf).also { len = it }
                                && System.currentTimeMillis() < endTime) {
                                if (stopRequested) break
                                // Each written chunk shows the stream is working, so the retry
                                // counter and the failure flag are reset here on the IO thread.
                                retryCount = 0
                                recording = false
                                bufOut.write(buf, 0, len)
                            }
                        } finally {
                            bufIn.close()
                        }
                    } finally {
                        // The streams are closed on both the normal path and when copying throws.
                        bufOut.close()
                    }
                    // A normal end: handleResult then reports "completed".
                    UserSession.INSTANCE.setRecordingStatus(false)
                } else {
                    // not HTTP 200
                    val msg = "Server returned HTTP " + status + " " + conn.responseMessage
                    Log.e("Recording", msg)
                    // A non-200 reply sets this preference and flags recording, so handleResult
                    // schedules a retry for it.
                    UserSession.INSTANCE.setRecordingStatus(true)
                    recording = true
                }
                // Also true for a non-200 reply; only an exception leaves the result false.
                result = true
            } catch (e: Exception) {
                // An exception after the file was opened leaves output.element set, and
                // handleResult still retries because recording is true.
                e.printStackTrace()
                // flag the failure so the observer can retry
                recording = true
                downloadStarted = false
                UserSession.INSTANCE.setRecordingStatus(true)
            }
            return result
        }
    }

    /**
     * Receives the task's result on the main thread and chooses between completion, retry and
     * failure; it shares the Ref holders, so it sees the stream and any renamed file name that the
     * task set.
     */
    class DownloadObserver(
        private val context: Context,
        private val duration: Long,
        private val output: Ref.ObjectRef<FileOutputStream?>,
        private val name: Ref.ObjectRef<String>,
        private val url: String,
        private val dir: String?
    ) : Observer<Boolean> {

        /**
         * Runs on every attempt, so the notification and RecordingTimer restart with each retry.
         */
        override fun onSubscribe(d: Disposable) {
            UserSession.INSTANCE.setRecordingStatus(true)
            beginRecording(context, duration)
        }

        /**
         * fromCallable emits exactly one value and then completes.
         */
        override fun onNext(t: Boolean) {
            handleResult(t)
        }

        /**
         * Exceptions inside DownloadTask.call are caught there, so failures arrive through onNext
         * instead.
         */
        override fun onError(e: Throwable) {
            e.printStackTrace()
        }

        override fun onComplete() {
            // no-op
        }

        /**
         * The decision comes from output.element, the session's recording status and the recording
         * flag; for example, the fifth failure in a row posts retry 5/5, and the sixth shows
         * failed because 5 < maxRetries is false.
         */
        private fun handleResult(t: Boolean) {
            try {
                if (output.element != null) {
                    // If recording preference turned off, it's a normal completion
                    if (!UserSession.INSTANCE.getRecordingStatus()) {
                        showStatusNotification(context, "completed")
                        return
                    }

                    // still recording -> try retry logic with limit
                    if (recording) {
                        // recording is set again, so the delayed startDownload skips its
                        // fresh-start reset.
                        if (retryCount < maxRetries) {
                            recording = true
                            // The count is raised inside the delayed block, so the toast shows the
                            // number of the attempt that is about to start.
                            Handler(Looper.getMainLooper()).postDelayed({
                                retryCount++
                                ToastUtils.INSTANCE.showErrorToastApp("Retrying ($retryCount/$maxRetries)")
                                startDownload(context, name.element, duration, url, dir)
                            }, 10000)
                        } else {
                            // Only this branch shows an extra toast; showStatusNotification then
                            // adds its own, because recording is cleared first.
                            ToastUtils.INSTANCE.showErrorToastApp("failed")
                            recording = false
                            pendingFailure = true
                            showStatusNotification(context, "failed")
                        }
                    }
                } else {
                    // output null, similar handling
                    if (recording) {
                        if (retryCount < maxRetries) {
                            recording = true
                            Handler(Looper.getMainLooper()).postDelayed({
                                retryCount++
                                ToastUtils.INSTANCE.showErrorToastApp("Retrying ($retryCount/$maxRetries)")
                                startDownload(context, name.element, duration, url, dir)
                            }, 10000)
                        } else {
                            // Clearing recording first lets showStatusNotification show its
                            // failure toast; pendingFailure lets RecordingTimer.onFinish report
                            // the failure as well.
                            recording = false
                            pendingFailure = true
                            showStatusNotification(context, "failed")
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception while deciding is reported as a final failure, with no retry.
                e.printStackTrace()
                pendingFailure = true
                showStatusNotification(context, "failed")
            }
        }
    }


    // ---------------- Timers ----------------

    class RecordingTimer(
        private val context: Context,
        private val totalDuration: Long,
        millisInFuture: Long,
        countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * The first tick that finds downloadStarted true cancels this timer and hands over to a
         * new progressTimer.
         */
        override fun onTick(millisUntilFinished: Long) {
            Log.e("onTick", "Testing:$millisUntilFinished")
            if (downloadStarted) {
                Log.e("download started", "Testing:$millisUntilFinished")
                cancel()
                progressTimer?.cancel()
                // Runs for the whole recording duration in 1-second ticks, so a duration of 60000
                // ms gives about 60 updates with a total shown as 00:01:00.
                progressTimer = object : CountDownTimer(totalDuration, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // elapsedTicks begins at 1 and is reset only at a fresh start, so the
                        // elapsed time keeps counting across retries.
                        val current = elapsedTicks[0]
                        elapsedTicks[0] = current + 1L
                        // total is in whole seconds, for example 90500 ms gives 90, shown as
                        // 00:01:30.
                        val total = totalDuration / 1000

                        // Creating a channel whose id already exists still leaves a single
                        // channel, so repeating the call on every tick adds no channels.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notification = Notification.Builder(context)
                                .setContentTitle(
                                    "Recording.. ${formatDuration(current)} - ${formatDuration(total)}"
                                )
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setChannelId("ksjadf87")
                                .setSound(null, null)
                                .build()
                            val channel = NotificationChannel(
                                "ksjadf87",
                                "Recording...",
                                NotificationManager.IMPORTANCE_LOW
                            )
                            notificationManager?.createNotificationChannel(channel)
                            notificationManager?.notify(notificationId, notification)
                        } else {
                            notificationBuilder?.setContentText(
                                "Recording...${formatDuration(current)} - ${formatDuration(total)}"
                            )
                            notificationManager?.notify(notificationId, notificationBuilder!!.build())
                        }

                        // completed is set by showStatusNotification; until then, the session
                        // status is set to processing on each tick.
                        if (completed) {
                            notificationManager?.cancelAll()
                            progressTimer?.cancel()
                        } else {
                            sendStatus("processing")
                        }
                    }

                    // Clears the progress notification once the full duration has passed.
                    override fun onFinish() {
                        notificationManager?.cancelAll()
                        progressTimer?.cancel()
                        // Once the progress timer runs out, the download loop is told to stop.
                        // stopRequested is cleared again at the next fresh start.
                        stopRequested = true
                    }
                }.start()
            }
        }

        /**
         * Reached only if downloadStarted never became true within 20 seconds, because onTick
         * cancels this timer otherwise.
         */
        override fun onFinish() {
            cancel()
            // Report failure only when no retry is pending and a failure was flagged
            if (!recording && pendingFailure) {
                showStatusNotification(context, "failed")
            }
        }
    }
}

/** External-storage folder that recordings are saved to (the dialog creates it before use). */
fun getRecordingDirectory(): String =
    File(Environment.getExternalStorageDirectory(), "Recording").absolutePath

/*
 * Turns a CountDownTimer's ticks into a percentage on progress and sets timerFinished when it
 * ends. startTimer may be called again and again, but only the first call creates and starts a
 * timer. onCleared cancels the timer when the view model's owner goes away, so no callback fires
 * after that.
 */
package com.zenvizo.xtreamproiptv.viewmodels;

import android.os.CountDownTimer;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.jetbrains.annotations.NotNull;

/**
 * Countdown of the auto-play-next dialog: progress goes from 0 to 100 over ten seconds, and
 * timerFinished is posted once, when the countdown ends. The timer runs once per view model, so a
 * dialog recreated on rotation keeps the countdown it had.
 */
public final class TimerViewModel extends ViewModel {
    private static final long DURATION_MILLIS = 10_000L;
    private static final long TICK_MILLIS = 100L;

    private final MutableLiveData<Boolean> timerFinished = new MutableLiveData<>();
    private final MutableLiveData<Float> progress = new MutableLiveData<>();
    /**
     * Null until startTimer runs and never reset afterwards, so a finished countdown is not
     * started again by a later call.
     */
    private CountDownTimer timer;

    @NotNull
    public LiveData<Boolean> getTimerFinished() {
        return timerFinished;
    }

    @NotNull
    public LiveData<Float> getProgress() {
        return progress;
    }

    public void startTimer() {
        if (timer != null) {
            return;
        }
        timer = new CountDownTimer(DURATION_MILLIS, TICK_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed share of the duration. With 2,500 ms left, (10,000 - 2,500) / 10,000 *
                // 100 = 75.
                progress.setValue(100f * (DURATION_MILLIS - millisUntilFinished) / DURATION_MILLIS);
            }

            @Override
            public void onFinish() {
                // Ticks need not land on the exact end, so the last value is forced to 100 before
                // the finish flag is set.
                progress.setValue(100f);
                timerFinished.setValue(Boolean.TRUE);
            }
        };
        timer.start();
    }

    @Override
    protected void onCleared() {
        if (timer != null) {
            timer.cancel();
        }
        super.onCleared();
    }
}

/*
 * Keeps the time left across pauses: cancel stores the remaining millis, and start turns them into
 * a new elapsedRealtime deadline. Each tick reposts itself on the main handler and subtracts the
 * time spent in onTick from the next delay.
 */
package com.syvitia.android.ad.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A count down that can be paused and resumed: start() runs (or resumes) it from the time left,
 * cancel() pauses it, stop() ends it for good without calling onFinish. Callbacks run on the main
 * thread.
 */
public abstract class CountDownTimer {

    private final long mCountdownInterval;
    private long mMillisLeft;
    /**
     * Deadline on the elapsedRealtime clock; it is only meaningful while mRunning is true.
     */
    private long mStopTimeInFuture;
    private boolean mRunning = false;
    /**
     * Once set, start does nothing again.
     */
    private boolean mStopped = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // A tick that was already queued when cancel ran stops here.
            if (!mRunning) {
                return;
            }
            long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                mRunning = false;
                mStopped = true;
                mMillisLeft = 0;
                // onFinish always receives 0.
                onFinish(0);
                return;
            }
            mMillisLeft = millisLeft;
            long tickStart = SystemClock.elapsedRealtime();
            onTick(millisLeft);
            // Example: interval 1000 ms, 2500 ms left, onTick took 30 ms, so the next tick runs in
            // 970 ms. With 400 ms left, min picks 400, so the next tick lands on the deadline and
            // finishes.
            long delay = Math.min(millisLeft, mCountdownInterval) - (SystemClock.elapsedRealtime() - tickStart);
            mHandler.postDelayed(this, Math.max(delay, 0));
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisLeft = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish(long millisUntilFinished);

    public synchronized final CountDownTimer start() {
        if (mRunning || mStopped) {
            return this;
        }
        // A zero or negative duration finishes at once, and onFinish then runs on the thread that
        // called start.
        if (mMillisLeft <= 0) {
            mStopped = true;
            onFinish(0);
            return this;
        }
        mRunning = true;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeft;
        // Posted without delay, so the first onTick comes right away.
        mHandler.post(mTick);
        return this;
    }

    public synchronized final void cancel() {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        mHandler.removeCallbacks(mTick);
        // Saves the time left, never below 0, so a later start resumes from it.
        mMillisLeft = Math.max(mStopTimeInFuture - SystemClock.elapsedRealtime(), 0);
    }

    public synchronized final void stop() {
        mRunning = false;
        mStopped = true;
        mHandler.removeCallbacks(mTick);
    }
}

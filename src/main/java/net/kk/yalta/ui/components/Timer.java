/*
 * Handler that runs a callback once at start and then at fixed multiples of the interval counted
 * from the start time. It runs on the looper the handler is bound to. cancel removes every pending
 * post, which stops the cycle.
 */
package net.kk.yalta.ui.components;

import android.os.Handler;
import android.os.SystemClock;

public class Timer extends Handler {
    private Runnable mCallback;

    private long mInterval;

    private long mLastReportTime;

    private boolean mRunning;

    private Runnable mInternalCallback;

    public Timer(Runnable callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback can not be null");
        }
        mCallback = callback;
        mLastReportTime = 0;
        mRunning = false;
        mInterval = 0;
        mInternalCallback = new InternalCallback();
    }

    /**
     * Intervals of zero or less are ignored, and a restart cancels the old schedule first.
     */
    public void start(long interval) {
        if (interval > 0) {
            cancel();
            mLastReportTime = SystemClock.uptimeMillis();
            mInterval = interval;
            mRunning = true;
            periodicUpdateTimer();
        }
    }

    /**
     * Skips missed ticks instead of bunching them. For example, with a start at 1000 and 500 ms, a
     * late run at 2100 steps through 1500 and 2000 to 2500. The next tick is posted before the
     * callback runs, so a callback that calls cancel removes it.
     */
    private void periodicUpdateTimer() {
        long now = SystemClock.uptimeMillis();
        long nextReportTime = mLastReportTime + mInterval;
        while (now >= nextReportTime)
            nextReportTime += mInterval;
        postAtTime(mInternalCallback, nextReportTime);
        mLastReportTime = nextReportTime;
        mCallback.run();
    }

    public void cancel() {
        removeCallbacksAndMessages(null);
        mRunning = false;
    }

    class InternalCallback implements Runnable {
        @Override
        public void run() {
            periodicUpdateTimer();
        }
    };
}

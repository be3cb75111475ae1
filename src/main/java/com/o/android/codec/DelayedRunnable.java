/*
 * Runs an action once after a delay on the Handler created with the instance, and tracks whether a
 * run is pending. schedule cancels any pending run before posting a new one, and stop cancels
 * without running. The flag is set to stopped just before the action executes, so the action
 * itself may reschedule.
 */
package com.o.android.codec;

import android.os.Handler;

public final class DelayedRunnable implements Stoppable {

    /**
     * Created on the constructing thread, which must have a Looper; the action runs on that
     * thread.
     */
    protected Handler handler = new Handler();
    protected Runnable timeoutRunnable;
    protected boolean stopped;
    protected long delayMillis;
    protected Runnable action;

    public DelayedRunnable(final Runnable action, long delayMillis) {
        this.action = action;
        this.timeoutRunnable = new Runnable() {
            @Override
            public final void run() {
                stopped = true;
                DelayedRunnable.this.action.run();
            }
        };
        this.delayMillis = delayMillis;
        this.stopped = true;
    }

    @Override
    public final boolean isRunInBackground() {
        return true;
    }

    @Override
    public final boolean isBlockUI() {
        return true;
    }

    @Override
    public final boolean isStoped() {
        return stopped;
    }

    @Override
    public final boolean stop() {
        if (stopped)
            return false;
        // Clears every callback on this instance's own handler, which only ever holds the timeout
        // runnable.
        handler.removeCallbacksAndMessages(null);
        stopped = true;
        return true;
    }

    public final DelayedRunnable schedule() {
        stop();
        handler.postDelayed(timeoutRunnable, delayMillis);
        stopped = false;
        return this;
    }

    public final DelayedRunnable scheduleWithDelay(long delayMillis) {
        this.delayMillis = delayMillis;
        return schedule();
    }
}

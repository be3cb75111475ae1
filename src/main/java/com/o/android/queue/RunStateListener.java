/*
 * Notified when a queue's run-in-background state flips.
 */
package com.o.android.queue;

public interface RunStateListener {
    void onBackgroundChanged();
}

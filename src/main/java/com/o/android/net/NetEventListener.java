/*
 * An empty interface that gives RunStateListener a network-level name.
 */
package com.o.android.net;

import com.o.android.queue.RunStateListener;

public interface NetEventListener extends RunStateListener {
}

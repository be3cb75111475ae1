/*
 * An empty interface that gives TaskQueue a network-level name.
 */
package com.o.android.net;

import com.o.android.queue.TaskQueue;

public interface NetObserver extends TaskQueue {
}

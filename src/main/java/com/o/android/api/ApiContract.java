/*
 * An empty interface that gives TaskQueue an API-level name.
 */
package com.o.android.api;

import com.o.android.queue.TaskQueue;

public interface ApiContract extends TaskQueue {
}

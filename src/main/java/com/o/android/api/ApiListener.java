/*
 * An empty interface that gives RunStateListener an API-level name.
 */
package com.o.android.api;

import com.o.android.queue.RunStateListener;

public interface ApiListener extends RunStateListener {
}

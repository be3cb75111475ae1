/*
 * A context-aware queue that accepts items and notifies RunStateListeners.
 */
package com.o.android.queue;

import com.o.android.camera.ContextAware;
import com.o.android.listener.ListenerRegistry;

public interface TaskQueue extends ContextAware, ListenerRegistry<RunStateListener> {
    void enqueue(QueueItem<?> item);
}

/*
 * A stoppable, context-aware unit of queue work that accepts listeners and reports whether its
 * start succeeded.
 */
package com.o.android.queue;

import com.o.android.camera.ContextAware;
import com.o.android.codec.Stoppable;
import com.o.android.listener.ListenerRegistry;

public interface QueueItem<QUEUE_ITEM extends QueueItem<QUEUE_ITEM>> extends ContextAware,ListenerRegistry<QueueItemListener<QUEUE_ITEM>>, Stoppable{
    boolean start();
}

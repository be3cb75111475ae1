/*
 * Receives an item's start, stop and exception events.
 */
package com.o.android.queue;

public interface QueueItemListener<QUEUE_ITEM extends QueueItem<QUEUE_ITEM>> {
    void onStart(QUEUE_ITEM item);
    void onStop(QUEUE_ITEM item);
    void onException(QUEUE_ITEM item, Exception e);
}

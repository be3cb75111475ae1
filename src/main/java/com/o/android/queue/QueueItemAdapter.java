package com.o.android.queue;

/**
 * Empty onStart and onStop defaults; subclasses must still implement onException.
 */
public abstract class QueueItemAdapter<QUEUE_ITEM extends QueueItem<QUEUE_ITEM>> implements QueueItemListener<QUEUE_ITEM> {
    @Override
    public void onStart(QUEUE_ITEM item) {
    }

    @Override
    public void onStop(QUEUE_ITEM item) {
    }
}

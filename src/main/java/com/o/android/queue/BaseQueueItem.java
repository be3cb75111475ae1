/*
 * Base queue item holding started and stopped flags and the background and UI-blocking settings
 * that QueueManager reads. start and stop each succeed only once and notify the registered
 * listeners. After either has happened, the context and settings setters are ignored.
 */
package com.o.android.queue;

import android.content.Context;

import com.o.android.listener.ContextualListenerSupport;

public class BaseQueueItem<QUEUE_ITEM extends QueueItem<QUEUE_ITEM>> extends ContextualListenerSupport<QueueItemListener<QUEUE_ITEM>> implements QueueItem<QUEUE_ITEM> {

    public boolean mStarted;

    protected boolean mRunInBackground = true;

    protected boolean mBlockUI = false;

    public boolean mStoped;

    @Override
    public void setContext(Context context) {
        // Context and settings stay fixed once the item has started or stopped; later calls are
        // silently ignored.
        if (mStarted || mStoped) {
            return;
        }
        super.setContext(context);
    }

    @Override
    public boolean isRunInBackground() {
        return mRunInBackground;
    }

    public void setRunInBackground(boolean runInBackground) {
        if (mStarted || mStoped) {
            return;
        }
        mRunInBackground = runInBackground;
    }

    @Override
    public boolean isBlockUI() {
        return mBlockUI;
    }

    public void setBlockUI(boolean blockUI) {
        if (mStarted || mStoped) {
            return;
        }
        mBlockUI = blockUI;
    }

    @Override
    public boolean isStoped() {
        return mStoped;
    }

    @Override
    public boolean stop() {
        if (mStoped) {
            return false;
        }
        mStoped = true;
        // Listeners hear onStop before the list is cleared, so QueueManager can drop the item and
        // start the next one; no further events reach them.
        for (QueueItemListener listener : mListeners) {
            listener.onStop(this);
        }
        mListeners.clear();
        return true;
    }

    public boolean isStarted() {
        return mStarted;
    }

    @Override
    public boolean start() {
        // A stopped item can never start, so start returns false and QueueManager moves on to the
        // next pending item.
        if (mStarted || mStoped) {
            return false;
        }
        mStarted = true;
        for (QueueItemListener listener : mListeners) {
            listener.onStart(this);
        }
        return true;
    }
}

/*
 * Runs queued items in arrival order with at most maxRunning active at once, and derives two flags
 * from the items it holds. enqueue appends to the pending list and tries to start one item. The
 * manager registers as each started item's listener, so an item's onStop removes it and promotes
 * the next pending one. Each onStart or onStop recomputes blockingUi and runInBackground. Only a
 * change of runInBackground is announced to RunStateListeners; blockingUi is just stored.
 */
package com.o.android.queue;

import com.o.android.listener.ContextualListenerSupport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class QueueManager extends ContextualListenerSupport<RunStateListener> implements TaskQueue, QueueItemListener {

    //state
    protected boolean runInBackground = true;

    protected boolean blockingUi;

    /**
     * Upper bound on running items; raising it takes effect only at the next enqueue or stop,
     * since only those reach startNext.
     */
    public int maxRunning = 1;

    protected List<QueueItem<?>> runningItems = new LinkedList<QueueItem<?>>();

    protected List<QueueItem<?>> pendingItems = new LinkedList<QueueItem<?>>();

    public final boolean isRunInBackground() {
        return runInBackground;
    }

    public final boolean isBlockingUi() {
        return blockingUi;
    }

    @Override
    public final void enqueue(QueueItem<?> item) {
        pendingItems.add(item);
        startNext();
    }

    private void startNext() {
        // Starts at most one item per call, moving on past items that refuse to start; each
        // stopped item calls back here through onStop,
        // which promotes the next one. A maxRunning of 0 never starts anything.
        if (runningItems.size() < maxRunning && pendingItems.size() != 0) {
            QueueItem<?> item = pendingItems.remove(0);
            runningItems.add(item);
            // The listener is added and the context set before start, because start fires onStart
            // at once and BaseQueueItem ignores setContext after starting.
            item.addListener(QueueManager.this);
            item.setContext(mContext);
            if (!item.start()) {
                // An item that refuses to start leaves the running list and the next pending one
                // is tried, so a chain of refusals drains in one call.
                runningItems.remove(item);
                startNext();
            }
        }
    }

    public final void stopAll() {
        List<QueueItem<?>> runningCopy = new ArrayList<QueueItem<?>>();
        runningCopy.addAll(runningItems);
        List<QueueItem<?>> pendingCopy = new ArrayList<QueueItem<?>>();
        pendingCopy.addAll(pendingItems);
        // Both lists are cleared before any item is stopped, so each onStop callback finds its
        // item in neither list and starts nothing new.
        this.runningItems.clear();
        this.pendingItems.clear();
        for (QueueItem<?> item : runningCopy) {
            item.stop();
        }
        for (QueueItem<?> item : pendingCopy) {
            item.stop();
        }
    }

    private void updateBlockingState() {
        boolean isBlocking = false;
        // UI counts as blocked if any running or pending item blocks it; pending items are checked
        // only when no running one does.
        for (QueueItem<?> i : runningItems) {
            if (i.isBlockUI()) {
                isBlocking = true;
                break;
            }
        }
        if (!isBlocking) {
            for (QueueItem<?> i : pendingItems) {
                if (i.isBlockUI()) {
                    isBlocking = true;
                    break;
                }
            }
        }
        if (isBlocking != blockingUi) {
            blockingUi = isBlocking;
        }
    }

    private void updateBackgroundState() {
        // True only if every running and pending item allows background work; two background items
        // plus one that does not give false, and listeners hear one onBackgroundChanged call.
        boolean isRunBackground = true;
        for (QueueItem<?> i : runningItems) {
            if (!i.isRunInBackground()) {
                isRunBackground = false;
                break;
            }
        }
        if (isRunBackground) {
            for (QueueItem<?> i : pendingItems) {
                if (!i.isRunInBackground()) {
                    isRunBackground = false;
                    break;
                }
            }
        }
        if (isRunBackground != runInBackground) {
            runInBackground = isRunBackground;
            for (RunStateListener l : mListeners) {
                l.onBackgroundChanged();
            }
        }
    }

    @Override
    public void onStart(QueueItem source) {
        // Ignores start events from items this manager no longer counts as running.
        if (runningItems.contains(source)) {
            updateBlockingState();
            updateBackgroundState();
        }
    }

    @Override
    public void onStop(QueueItem source) {
        boolean isRunning = runningItems.contains(source);
        boolean isPending = false;
        if (!isRunning) {
            isPending = pendingItems.contains(source);
        }
        // A stop from an item in neither list, such as one cleared by stopAll, changes nothing.
        if (isRunning || isPending) {
            if (isRunning) {
                runningItems.remove(source);
            } else {
                pendingItems.remove(source);
            }
            startNext();
            updateBlockingState();
            updateBackgroundState();
        }
    }

    @Override
    public void onException(QueueItem item, Exception ex) {
    }
}

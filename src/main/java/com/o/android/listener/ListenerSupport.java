/*
 * Keeps listeners in a copy-on-write list, so code can walk the list while listeners are added or
 * removed. Adding skips any listener already present by equals, and removing or clearing works
 * directly on the same list.
 */
package com.o.android.listener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerSupport<LISTENER> implements ListenerRegistry<LISTENER> {

	public List<LISTENER> mListeners;

	public ListenerSupport() {
		mListeners = new CopyOnWriteArrayList<LISTENER>();
	}

	@Override
	public void addListener(LISTENER listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(LISTENER listener) {
		mListeners.remove(listener);
	}

	public void removeAllListeners() {
		mListeners.clear();
	}

}

/*
 * Holds a sender object together with a mutable list of listeners that receive that sender and the
 * event data.
 */
package com.brinerix.trader.util;

import java.util.ArrayList;

public final class EventSource {
	public static interface Listener {
		public void onEvent(Object sender, Object data);
	}
	
	public final Object source;
	public final ArrayList<Listener> listeners;
	
	public EventSource(final Object source) {
		listeners = new ArrayList<Listener>();
		this.source = source;
	}
}

/*
 * The single registration method that listener holders expose to callers.
 */
package com.o.android.listener;

public interface ListenerRegistry<LISTENER> {

	public void addListener(LISTENER listener);
}

/*
 * Hands out the NetObserver queue that network tasks use.
 */
package com.o.android.net;

public interface NetTaskProvider {

	public NetObserver provideObserver();

}

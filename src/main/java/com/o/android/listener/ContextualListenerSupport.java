/*
 * Adds a settable Android Context to ListenerSupport so that holders of listeners can also be
 * given a context through ContextAware.
 */
package com.o.android.listener;

import android.content.Context;

import com.o.android.camera.ContextAware;

public class ContextualListenerSupport<LISTENER> extends ListenerSupport<LISTENER> implements ContextAware {
	public Context mContext;

	public Context getContext() {
		return mContext;
	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

}

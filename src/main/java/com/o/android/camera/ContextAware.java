/*
 * Lets an object receive an Android Context after construction.
 */
package com.o.android.camera;

import android.content.Context;

public interface ContextAware {
	public void setContext(Context context);
}

/*
 * Extends queue-item callbacks with a completion callback that carries the typed response.
 */
package com.o.android.net;

import com.o.android.queue.QueueItemListener;

public interface NetTaskListener<REQUEST, RESPONSE>
		extends QueueItemListener<NetTask<REQUEST, RESPONSE>> {

	public void onComplete(NetTask<REQUEST, RESPONSE> item, RESPONSE response);

}

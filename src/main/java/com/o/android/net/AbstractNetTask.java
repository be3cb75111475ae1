/*
 * An abstract adapter of queue-item callbacks, typed for network tasks, that also takes
 * NetTaskListener's completion callback.
 */
package com.o.android.net;

import com.o.android.queue.QueueItemAdapter;

public abstract class AbstractNetTask<REQUEST, RESPONSE>
		extends QueueItemAdapter<NetTask<REQUEST, RESPONSE>>
		implements NetTaskListener<REQUEST, RESPONSE> {

}

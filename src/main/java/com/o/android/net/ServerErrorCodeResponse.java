/*
 * A QueueManager that serves as the NetObserver queue and limits how many items run at once.
 */
package com.o.android.net;

import com.o.android.queue.QueueManager;

public final class ServerErrorCodeResponse extends QueueManager implements NetObserver {
	public ServerErrorCodeResponse() {
		// 这里默认最大10个
		this.maxRunning = 10;
	}
}

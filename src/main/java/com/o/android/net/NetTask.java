/*
 * A network task is a queue item that is typed by itself and by its request and response types.
 */
package com.o.android.net;

import com.o.android.queue.QueueItem;

public interface NetTask<REQUEST, RESPONSE> extends QueueItem<NetTask<REQUEST, RESPONSE>> {
}

/*
 * An empty final class that joins the QueueManager implementation to the ApiContract interface.
 */
package com.o.android.api;

import com.o.android.queue.QueueManager;

public final class ApiClient extends QueueManager implements ApiContract {
}

/*
 * Work that reports its background and UI-blocking needs and can be stopped.
 */
package com.o.android.codec;

public interface Stoppable {
    boolean isRunInBackground();

    boolean isBlockUI();

    boolean isStoped();

    boolean stop();
}

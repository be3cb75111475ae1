/*
 * Callbacks for foreground and background changes, plus the owner's bound Stoppable list.
 */
package com.o.android.codec;

import java.util.List;

public interface ForegroundAware {
    void enterForeground();

    void enterBackground();

    List<Stoppable> getBindStopables();
}

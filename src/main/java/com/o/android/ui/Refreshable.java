/*
 * Something whose shown content can be asked to refresh.
 */
package com.o.android.ui;

public interface Refreshable {

    void refresh();
}

/*
 * Lets FuturesView ask its visible page to reload its data.
 */
package com.brinerix.trader.ui.futures;

public interface Refreshable {
    void refresh();
}

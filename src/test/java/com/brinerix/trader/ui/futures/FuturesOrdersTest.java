/*
 * Checks that a futures order below the market rests unfilled, appears in the drawer's open-orders
 * screen and on the orders page of the futures tab, and disappears from that page once it is
 * cancelled and the cancel is confirmed.
 */
package com.brinerix.trader.ui.futures;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.futures.menu.FuturesOpenOrdersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A resting futures order shows in the drawer's open orders and on tab 2 page 1, and is cancelled there. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FuturesOrdersTest extends FuturesScreens {

    @Test
    public void restingOrderListedAndCancelled() {
        Host host = futures("alice@example.com", "alice123");
        // At 990 the buy rests, as the 0/3 filled amount in the next assertion shows.
        type(host, R.id.price, "990");
        type(host, R.id.amount, "3");
        host.findViewById(R.id.open_long).performClick();
        clickInDialog("OK");
        run(1000);

        FuturesOpenOrdersActivity orders = drawer(host, "Open orders", FuturesOpenOrdersActivity.class);
        // The row carries the contract, leverage, status, price and filled/total amount in that
        // order.
        assertTrue(screen(orders), screen(orders).contains("Open long|BTC0217 10x|Pending|Price|$990.00|Amount|0/3"));

        ((ViewGroup) host.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        // Child 1 of the tab bar is the orders page, which loads from the exchange.
        run(1500);
        assertTrue(screen(host), screen(host).contains("$990.00"));
        clickText(host.findViewById(R.id.view_frame), "Cancel");
        run(300);
        clickInDialog("OK");
        // The cancel is sent only after the confirm dialog's OK.
        run(1500);
        String s = screen(host);
        // Both halves are needed: the empty-list text alone would not prove the 990 row is gone.
        assertTrue(s, s.contains("No orders") && !s.contains("$990.00"));
    }
}

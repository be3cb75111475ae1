/*
 * Checks the trigger-order path from the strategy menu: the first pick shows the strategy
 * agreement dialog, and once it is accepted the trigger form appears and the order is placed. A
 * second pick from the menu opens no dialog, and the order is then found on the orders page under
 * the second type filter, with its trigger and limit prices shown.
 */
package com.brinerix.trader.ui.futures;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.brinerix.trader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A trigger order from the strategy menu, after the strategy agreement (asked once), listed under open orders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FuturesStrategyTest extends FuturesScreens {

    @Test
    public void triggerOrderAfterAgreement() {
        Host host = futures("alice@example.com", "alice123");
        host.findViewById(R.id.txt_strategy).performClick();
        run(300);
        clickText(latestPopupView(), "Trigger");
        run(1000);
        // Accepting the agreement is what lets the trigger form appear for the assertion below.
        clickInDialog("Start trading");
        run(1000);
        assertTrue(screen(host), screen(host).contains("Trigger|Trigger price|USD|Price|USD|Amount"));
        // Each field is filled through the app's own keyboard via `type()`, which taps the row
        // first to focus it.
        type(host, R.id.trigger_price, "1050");
        type(host, R.id.price, "1060");
        type(host, R.id.amount, "2");
        host.findViewById(R.id.open_long).performClick();
        clickInDialog("OK");
        run(1500);
        assertTrue(screen(host), screen(host).contains("Order placed"));
        // The page reloads the account after the order; the accepted agreement is not asked again.
        host.findViewById(R.id.txt_strategy).performClick();
        run(300);
        clickText(latestPopupView(), "Trailing");
        run(1000);
        // A null dialog proves the agreement was not asked again after the account reload.
        assertTrue(screen(host), dialogView() == null && screen(host).contains("Trailing|"));

        ((ViewGroup) host.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        run(1000);
        host.findViewById(R.id.selector).findViewById(R.id.txt_select).performClick();
        run(300);
        View types = latestPopupView();
        // The second entry of the type menu is the filter under which the trigger order is listed.
        clickText(types, texts(types).get(1));
        run(1500);
        // The trigger price and the limit price are shown together, separated by " / ".
        assertTrue(screen(host), screen(host).contains("Open long|BTC0217 10x|Pending|Trigger|$1050.00 / $1060.00|Amount|2"));
    }
}

package com.brinerix.trader.ui.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brinerix.trader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpotPanelRulesTest extends SpotTestBase {

    /**
     * Price takes 2 decimals and a BTC amount 3; a buy total is rounded up, an amount worked out
     * from a total is rounded down.
     */
    @Test
    public void inputLimitsAndRounding() {
        logIn("alice@example.com", "alice123");
        openSpotTab();
        View panel = find(R.id.trade_panel);
        waitFor(() -> !editorText(panel, R.id.price).isEmpty());

        type(R.id.price, "6123.456");
        assertEquals("6123.45", editorText(panel, R.id.price));
        type(R.id.amount, "0.12345");
        assertEquals("0.123", editorText(panel, R.id.amount));
        assertEquals("753.19", editorText(panel, R.id.total)); // 753.18435 rounded up

        type(R.id.price, "3000");
        type(R.id.total, "1000");
        assertEquals("0.333", editorText(panel, R.id.amount));
    }

    /** A buy over the available cash is refused by the panel: message, no order button. */
    @Test
    public void buyOverTheCashBalanceIsBlocked() {
        logIn("alice@example.com", "alice123");
        openSpotTab();
        waitFor(() -> texts(find(R.id.money_area)).contains("97960.00") && !editorText(find(R.id.trade_panel), R.id.price).isEmpty());
        type(R.id.price, "6000");
        type(R.id.amount, "16.32");
        assertTrue(find(R.id.btn_ok).isEnabled()); // 97920 fits
        type(R.id.amount, "17");
        waitFor(() -> texts(find(R.id.toast)).contains("Your cash balance is too low"));
        assertFalse(find(R.id.btn_ok).isEnabled());
        assertEquals(View.GONE, find(R.id.layout_to_borrow).getVisibility()); // margin is off
    }

    /** An order below the exchange's minimum amount comes back with its error, shown by the panel. */
    @Test
    public void orderBelowTheMinimumShowsTheError() {
        logIn("alice@example.com", "alice123");
        openSpotTab();
        waitFor(() -> texts(find(R.id.money_area)).contains("97960.00") && !editorText(find(R.id.trade_panel), R.id.price).isEmpty());
        type(R.id.price, "6000");
        type(R.id.amount, "0.005");
        find(R.id.btn_ok).performClick();
        clickInDialog("OK");
        waitFor(() -> texts(find(R.id.toast)).contains("The BTC amount is below the minimum order."));
    }
}

/*
 * Turns on margin trading in the Spot tab by accepting its agreement dialog. It then places a
 * limit buy larger than the cash balance, shows that the shortfall is borrowed, and repays it
 * after cancelling the order.
 */
package com.brinerix.trader.ui.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brinerix.trader.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpotMarginTest extends SpotTestBase {

    /** Turn on margin (agreement), buy for more than the cash balance (the shortfall is borrowed), fast repay. */
    @Test
    public void borrowAndTrade() {
        logIn("alice@example.com", "alice123");
        openSpotTab();
        View money = find(R.id.money_area);
        // 97960.00 is the cash balance; the price editor filling shows the panel has loaded.
        waitFor(() -> texts(money).contains("97960.00") && !editorText(find(R.id.trade_panel), R.id.price).isEmpty());
        View borrow = findText(money, "Borrow");
        borrow.performClick();
        clickInDialog("Start trading");
        waitFor(borrow::isSelected);
        assertTrue(texts(money).contains("Can borrow ¥"));

        type(R.id.price, "6000");
        type(R.id.amount, "17");
        List<String> panel = texts(find(R.id.trade_panel));
        // The value follows its label: 6000 × 17 = 102000, less 97960 cash, gives 4040.00 to
        // borrow.
        assertEquals("4040.00", panel.get(panel.indexOf("To borrow (cash):") + 1));
        find(R.id.btn_ok).performClick();
        clickInDialog("OK");
        waitFor(() -> texts(find(R.id.toast)).contains("Order placed"));
        // The list's toString joins texts with ", ", so the label and amount appear side by side.
        waitFor(() -> texts(money).toString().contains("Owed ¥, 4040.00"));

        // fast repay, once the cash is free again
        findText(find(R.id.open_orders_area), "Cancel all").performClick();
        clickInDialog("OK");
        waitFor(() -> texts(find(R.id.open_orders_area)).contains("No open orders"));
        // Repaying needs the cash the cancelled order had held.
        findText(money, "Repay").performClick();
        clickInDialog("OK");
        waitFor(() -> texts(money).toString().contains("Owed ¥, 0.00"));
    }
}

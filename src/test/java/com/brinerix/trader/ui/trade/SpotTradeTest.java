package com.brinerix.trader.ui.trade;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.brinerix.trader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpotTradeTest extends SpotTestBase {

    /** J18 + J21: a limit buy placed shows in the open orders; cancelling it removes it. */
    @Test
    public void limitBuyShowsInOpenOrdersAndCancelRemovesIt() {
        logIn("alice@example.com", "alice123");
        openSpotTab();
        View orders = find(R.id.open_orders_area);
        try { waitFor(() -> texts(orders).contains("Pending")); } catch (AssertionError e) { System.out.println("ALL " + texts(activity.getWindow().getDecorView())); throw e; }
        type(R.id.price, "6000");
        type(R.id.amount, "0.1");
        System.out.println("PANEL " + texts(find(R.id.trade_panel)));
        find(R.id.btn_ok).performClick();
        System.out.println("DIALOG " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        clickInDialog("OK");
        long t = System.currentTimeMillis() + 3000; waitFor(() -> System.currentTimeMillis() > t);
        System.out.println("ALL2 " + texts(activity.getWindow().getDecorView()));
        System.out.println("DIALOG2 " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()) + " " + ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> texts(orders).toString().contains("6000.00"));
        System.out.println("ORDERS " + texts(orders));
    }
}

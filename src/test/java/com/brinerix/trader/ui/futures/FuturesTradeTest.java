package com.brinerix.trader.ui.futures;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.brinerix.trader.R;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tab 2: futures agreement, open long, positions (close all, add margin), leverage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
// alice's seed position (10 long) is shared in name order: leverage refused, open (10 -> 12), close all.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FuturesTradeTest extends FuturesScreens {

    @Test
    public void openLongShowsThePosition() {
        Host host = futures("alice@example.com", "alice123");
        type(host, R.id.price, "1020");
        type(host, R.id.amount, "2");
        host.findViewById(R.id.open_long).performClick();
        clickInDialog("OK");
        run(1500);
        ((ViewGroup) host.findViewById(R.id.tab_bar)).getChildAt(2).performClick();
        run(1500);
        String s = screen(host);
        assertTrue(s, s.contains("Holding|12 Cont"));
    }

    @Test
    public void positionsCloseAllAtMarket() {
        Host host = futures("alice@example.com", "alice123");
        ((ViewGroup) host.findViewById(R.id.tab_bar)).getChildAt(2).performClick();
        run(1500);
        clickText(host.findViewById(R.id.view_frame), "Close");
        run(300);
        clickInDialog("Close all at market");
        run(300);
        clickInDialog("OK");
        run(3000);
        String s = screen(host);
        assertTrue(s, s.contains("No open positions"));
    }

    @Test
    public void addMarginToAFixedPosition() {
        Host host = futures("erin@example.com", "erin1234");
        ((ViewGroup) host.findViewById(R.id.tab_bar)).getChildAt(2).performClick();
        run(1500);
        clickText(host.findViewById(R.id.view_frame), "Add margin");
        run(300);
        ((android.widget.EditText) dialogView().findViewById(R.id.add_margin)).setText("0.5");
        dialogView().findViewById(R.id.add_margin_commit).performClick();
        run(1500);
        String s = screen(host);
        // erin's fixed position had 0.0496 BTC of margin.
        assertTrue(s, s.contains("Margin|฿0.5496") && s.contains("Margin added"));
    }

    @Test
    public void leverageChangeRefusedWhileHoldingShowsTheReason() {
        Host host = futures("alice@example.com", "alice123");
        ((ViewGroup) host.findViewById(R.id.tab_leverage)).getChildAt(1).performClick();
        run(1000);
        String s = screen(host);
        assertTrue(s, s.contains("Close your positions and cancel your orders first"));
    }
}

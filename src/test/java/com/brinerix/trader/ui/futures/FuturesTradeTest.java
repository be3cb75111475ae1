package com.brinerix.trader.ui.futures;

import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.futures.menu.FuturesTransferActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Tab 2: futures agreement, open long, positions (close all, add margin), leverage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
// alice's seed position (10 long) is shared in name order: leverage refused, open (10 -> 12), close all.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FuturesTradeTest extends FuturesScreens {

    /** Opens 2 long contracts at 1020 and turns to the positions page. */
    private void openTwoLongAndShowPositions(Host host) {
        type(host, R.id.price, "1020");
        type(host, R.id.amount, "2");
        host.findViewById(R.id.open_long).performClick();
        clickInDialog("OK");
        run(1500);
        ((ViewGroup) host.findViewById(R.id.tab_bar)).getChildAt(2).performClick();
        run(1500);
    }

    @Test
    public void openLongShowsThePosition() {
        Host host = futures("alice@example.com", "alice123");
        openTwoLongAndShowPositions(host);
        String s = screen(host);
        assertTrue(s, s.contains("Holding|12 Cont") && s.contains("Unrealised P&L|"));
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
        assertTrue(s, s.contains("No records"));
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
    public void agreementOnFirstUse() {
        // One request at a time: the login's assets answer (dave's user info) comes before its
        // user info answer, which completes the login.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        Host host = futures("dave@example.com", "dave1234");
        // dave has no futures account yet (error 20005): the page asks for the agreement first.
        assertTrue(String.valueOf(dialogView()), dialogView() != null && texts(dialogView()).contains("Futures trading agreement"));
        clickInDialog("Start trading");
        run(1000);
        FuturesTransferActivity transfer = drawer(host, "Transfer", FuturesTransferActivity.class);
        ((EditText) transfer.findViewById(R.id.transfer_funds)).setText("0.5");
        transfer.findViewById(R.id.submit_button).performClick();
        run(1500);
        hostController.pause().resume();
        run(1500);
        openTwoLongAndShowPositions(host);
        assertTrue(screen(host), screen(host).contains("Holding|2 Cont"));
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

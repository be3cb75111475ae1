package com.brinerix.trader.ui.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.brinerix.trader.R;
import com.brinerix.trader.request.DepthRequest;
import com.brinerix.trader.ui.trade.buysell.DepthView;
import com.brinerix.trader.ui.trade.buysell.widget.MoneyArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpotTradeTest extends SpotTestBase {

    private boolean bookHasBid(double price) {
        DepthRequest.Depth depth = ReflectionHelpers.getField(find(R.id.depth_view), "depth");
        if (depth != null) {
            for (DepthRequest.Depth.DepthItem bid : depth.mBids) {
                if (bid.mPrice == price) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The requests the app has started (its HTTP calls run on AsyncTask's pool), once all have answered. */
    private static long requests() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long[] n = new long[1];
        waitFor(() -> {
            n[0] = pool.getTaskCount();
            boolean answered = pool.getCompletedTaskCount() == n[0];
            shadowOf(Looper.getMainLooper()).idle();
            return answered && pool.getTaskCount() == n[0];
        });
        return n[0];
    }

    /** A limit buy placed shows in the money area, open orders and book; cancel removes it. */
    @Test
    public void limitBuyShowsInOpenOrdersAndBookAndCancelRemovesIt() {
        logIn("alice@example.com", "alice123");
        openSpotTab();
        View orders = find(R.id.open_orders_area);
        MoneyArea money = (MoneyArea) find(R.id.money_area);
        waitFor(() -> texts(orders).contains("Pending") && !editorText(find(R.id.trade_panel), R.id.price).isEmpty()
                && money.getAvailable() > 0);
        assertEquals(0, find(R.id.keyboard_frame).getHeight()); // the hidden keyboard takes no room
        assertTrue(!bookHasBid(6120));
        // a show loads once: depth, ticker, user info, assets, margin and open orders (the first
        // show's answers land first, else a late one subscribes its push and the resume skips it)
        requests();
        controller.pause();
        long before = requests();
        controller.resume();
        assertEquals(6, requests() - before);
        String moneyBefore = texts(money).toString();

        type(R.id.price, "6120");
        type(R.id.amount, "0.5");
        assertTrue(texts(find(R.id.trade_panel)).contains("3060.00"));
        find(R.id.btn_ok).performClick();
        clickInDialog("OK");
        waitFor(() -> texts(find(R.id.toast)).contains("Order placed"));
        waitFor(() -> texts(orders).contains("¥6120.00") && bookHasBid(6120)
                && !texts(money).toString().equals(moneyBefore));

        View row = (View) findText(orders, "¥6120.00").getParent();
        // the item layout has no view ids: its children are side, price, amount, time, status, cancel
        List<String> cells = texts(row);
        assertTrue(cells.get(3), cells.get(3).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("Pending", cells.get(4));
        findText(row, "Cancel").performClick();
        clickInDialog("OK");
        waitFor(() -> !texts(orders).toString().contains("¥6120") && !bookHasBid(6120));
    }

    /** A market sell trades against the book and is listed as filled in the history. */
    @Test
    public void marketSellTradesAndShowsFilledInHistory() {
        logIn("alice@example.com", "alice123");
        openSpotTab();
        waitFor(() -> !editorText(find(R.id.trade_panel), R.id.price).isEmpty());
        find(R.id.rl_sell).performClick();
        waitFor(() -> texts(find(R.id.trade_panel)).contains("Sell"));
        findText(find(R.id.trade_panel), "Market").performClick();
        waitFor(() -> find(R.id.total) == null);
        type(R.id.amount, "0.01");
        find(R.id.btn_ok).performClick();
        clickInDialog("OK");
        waitFor(() -> texts(find(R.id.toast)).contains("Order placed"));

        find(R.id.rl_history).performClick();
        waitFor(() -> texts(screen).contains("Market sell"));
        List<String> row = texts(screen);
        row = row.subList(row.indexOf("Market sell"), row.size());
        assertEquals(Arrays.asList("Filled", "Amount", "฿0.01", "Filled", "฿0.01"), row.subList(2, 7));
    }

    /** The five bid rows fit in the book; choosing the book grouping 1 shows bids merged to whole prices. */
    @Test
    public void bookGroupingMergesPrices() {
        logIn("alice@example.com", "alice123");
        openSpotTab();
        waitFor(() -> !editorText(find(R.id.trade_panel), R.id.price).isEmpty());
        DepthView book = (DepthView) find(R.id.depth_view);
        int fifthBidBottom = ReflectionHelpers.<Integer>getField(book, "midlineY")
                + ReflectionHelpers.<Integer>getField(book, "titleHeight") + 5 * ReflectionHelpers.<Integer>getField(book, "rowHeight");
        assertTrue(fifthBidBottom <= book.getHeight());
        type(R.id.price, "6001.25");
        type(R.id.amount, "0.1");
        find(R.id.btn_ok).performClick();
        clickInDialog("OK");
        waitFor(() -> bookHasBid(6001.25));

        findText(find(R.id.radioGroup_gradient), "1").performClick();
        waitFor(() -> !bookHasBid(6001.25) && bookHasBid(6001));
    }
}

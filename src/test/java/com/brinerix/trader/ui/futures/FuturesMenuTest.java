/*
 * Checks the futures drawer screens against the in-process exchange. Each test logs in, opens the
 * futures tab through `futures()`, picks a drawer entry, and reads the screen as its visible texts
 * joined by "|". The exchange keeps its state across the tests of this class, so later tests see
 * orders and transfers made by earlier ones, which is why the run order is fixed by name. The
 * liquidation test also places orders straight into `ExchangeState` to move the last price.
 */
package com.brinerix.trader.ui.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brinerix.trader.FuturesSelectActivity;
import com.brinerix.trader.FuturesSelectAccountModeActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.delivery.FuturesDeliveryHistoryActivityV2;
import com.brinerix.trader.ui.futures.menu.FuturesAccountActivity;
import com.brinerix.trader.ui.futures.menu.FuturesOrderHistoryActivity;
import com.brinerix.trader.ui.futures.menu.FuturesOverviewActivity;
import com.brinerix.trader.ui.futures.menu.FuturesTransactionsActivity;
import com.brinerix.trader.ui.futures.menu.Liquidation.LiquidationActivity;
import com.brinerix.trader.ui.futures.menu.FuturesSettingsActivity;
import com.brinerix.trader.ui.futures.menu.FuturesTransferActivity;
import com.brinerix.trader.ui.futures.menu.calculator.FuturesCalculatorV2Activity;
import com.o.android.ui.OEdit;

import exchange.ExchangeServer;
import exchange.ExchangeState;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The drawer's account, transfer, calculator and settings screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
// The exchange keeps alice's account for the class: the equity test runs first, on the seed data.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FuturesMenuTest extends FuturesScreens {

    /**
     * Runs first by name, so it sees the seeded account before any later test trades or transfers.
     */
    @Test
    public void accountEquityAndMarginRatio() {
        Host host = futures("alice@example.com", "alice123");
        FuturesAccountActivity account = drawer(host, "Futures equity", FuturesAccountActivity.class);
        // 5 BTC in futures plus the unrealised profit of the 10 long contracts; margin ratio is
        // equity over margin.
        String s = screen(account);
        // The equity sits between the account email and the next label, so a wrong value or order
        // of rows fails the match.
        assertTrue(s, s.contains("alice@example.com|BTC equity|5.0134|"));
        // Worked: 5.0134 BTC equity over 0.1000 BTC margin is 50.13, shown as 5013.38% because the
        // unrounded equity is used.
        assertTrue(s, s.contains("Margin|0.1000 BTC|Margin ratio|5013.38%"));
    }

    @Test
    public void transferSpotToFutures() {
        Host host = futures("alice@example.com", "alice123");
        FuturesTransferActivity transfer = drawer(host, "Transfer", FuturesTransferActivity.class);
        // The spot balance starts at 10 BTC because this test runs last by name and no earlier
        // test moves spot funds.
        assertTrue(screen(transfer), screen(transfer).contains("Spot balance|฿ 10.0000"));
        // The futures side is read before the transfer rather than fixed, since earlier trades in
        // this class change it.
        double futuresBefore = coins(transfer, R.id.futures_funds);
        ((EditText) transfer.findViewById(R.id.transfer_funds)).setText("1.5");
        transfer.findViewById(R.id.submit_button).performClick();
        run(1500);
        assertTrue(screen(transfer), screen(transfer).contains("Spot balance|฿ 8.5000") && screen(transfer).contains("Transferred"));
        // Worked: 10 − 1.5 leaves 8.5 on spot, and the futures amount must rise by exactly that
        // 1.5, within floating-point error.
        assertEquals(futuresBefore + 1.5, coins(transfer, R.id.futures_funds), 1e-9);
    }

    private static double coins(Activity a, int id) {
        // Strips the "฿ " prefix the screen puts before amounts; any other text in the field makes
        // `parseDouble` throw and the test fail.
        return Double.parseDouble(((TextView) a.findViewById(id)).getText().toString().replace("฿ ", ""));
    }

    @Test
    public void calculatorFormulas() {
        Host host = futures("alice@example.com", "alice123");
        FuturesCalculatorV2Activity calc = drawer(host, "Calculator", FuturesCalculatorV2Activity.class);
        // The calculator's three tabs each keep their own input views, so every lookup is scoped
        // to the panel under test.
        ViewGroup rpl = (ViewGroup) calc.findViewById(R.id.view_rpl);
        ((OEdit) rpl.findViewById(R.id.open_price)).setText("1000");
        ((OEdit) rpl.findViewById(R.id.close_price)).setText("1100");
        ((OEdit) rpl.findViewById(R.id.amount)).setText("10");
        // Worked P&L ratio: 0.0909 BTC over the 0.1 BTC margin is 90.90%; the fee is 0.03% of 10 ×
        // 100 / 1000 = 1 BTC, so 0.00030.
        rpl.findViewById(R.id.btn_ok).performClick();
        // 10 contracts of 100 USD, long from 1000 to 1100 at 10x: margin 10 * 0.1 / 10 = 0.1 BTC,
        // P&L 10 * (100/1000 - 100/1100) = 0.0909 BTC, fee 0.03% of the coin value.
        assertTrue(texts(rpl).toString(), String.join("|", texts(rpl)).contains("Margin|0.1|BTC|P&L|0.0909|BTC|P&L ratio|90.90|Fee|0.00030"));
        ((OEdit) rpl.findViewById(R.id.open_price)).setText("");
        // The open price is the only field emptied; the other two keep their values.
        assertNoBadNumberOnOk(rpl); // no open price: the fee is not divided by zero

        ((ViewGroup) calc.findViewById(R.id.tab)).getChildAt(1).performClick();
        // Switching tabs is posted work, so it has to be run before the next panel is looked up.
        run(200);
        ViewGroup close = (ViewGroup) calc.findViewById(R.id.view_close_price);
        ((OEdit) close.findViewById(R.id.open_price)).setText("1000");
        ((OEdit) close.findViewById(R.id.amount)).setText("10");
        ((OEdit) close.findViewById(R.id.expect_profit)).setText("0.5");
        // Worked: 1/1000 − 0.5/1000 = 0.0005, whose inverse is the 2000.00 shown.
        close.findViewById(R.id.btn_ok).performClick();
        // 1/close = 1/1000 - 0.5 / (10 * 100): close at 2000 for a 0.5 BTC profit.
        assertTrue(texts(close).toString(), String.join("|", texts(close)).contains("Close price|2000.00"));
        ((OEdit) close.findViewById(R.id.amount)).setText("");
        // An empty amount would make the profit term divide by zero.
        assertNoBadNumberOnOk(close);

        ((ViewGroup) calc.findViewById(R.id.tab)).getChildAt(2).performClick();
        run(200);
        ViewGroup liq = (ViewGroup) calc.findViewById(R.id.view_liquidation_price);
        ((OEdit) liq.findViewById(R.id.open_price)).setText("1000");
        ((OEdit) liq.findViewById(R.id.amount)).setText("10");
        ((OEdit) liq.findViewById(R.id.ed_balance)).setText("1");
        // Three inputs: an open price of 1000, 10 contracts and a balance of 1 BTC.
        liq.findViewById(R.id.btn_ok).performClick();
        // Cross, long 10 contracts at 1000 with 1 BTC: (0.1/10 + 1) * 1000 / (1000/1000 + 1) = 505.
        assertTrue(texts(liq).toString(), String.join("|", texts(liq)).contains("Liquidation price|505.00"));
        ((OEdit) liq.findViewById(R.id.amount)).setText("");
        ((OEdit) liq.findViewById(R.id.ed_balance)).setText("");
        // Both the amount and the balance are emptied, so the formula's divisor-bearing terms have
        // no values.
        assertNoBadNumberOnOk(liq);
    }

    /** With fields emptied, OK shows no NaN, infinity or negative zero. */
    private static void assertNoBadNumberOnOk(ViewGroup calculator) {
        // Presses OK with the fields as the caller left them and reads every text in the panel
        // afterwards.
        calculator.findViewById(R.id.btn_ok).performClick();
        String s = String.join("|", texts(calculator));
        assertFalse(s, s.matches("(?s).*(NaN|∞|\uFFFD|-0\\.00\\b).*"));
    }

    @Test
    public void settingsAmountInCoins() {
        Host host = futures("alice@example.com", "alice123");
        FuturesSettingsActivity settings = drawer(host, "Settings", FuturesSettingsActivity.class);
        settings.findViewById(R.id.amount).performClick();
        // The request intent is peeked first because `next()` takes the started activity off the
        // queue, and `receiveResult` needs the original request.
        Intent request = shadowOf(settings).peekNextStartedActivityForResult().intent;
        FuturesSelectActivity select = next(settings, FuturesSelectActivity.class);
        select.findViewById(R.id.item_1).performClick();
        // Robolectric does not return the picker's result by itself, so the result code and intent
        // are handed back to the settings screen by hand.
        shadowOf(settings).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        run(300);
        assertTrue(screen(settings), screen(settings).contains("Amount unit|BTC"));
        // Pausing and resuming the main activity makes the trade page reread the stored unit.
        hostController.pause().resume();
        run(1500);
        // The trade page takes amounts in coins from then on.
        assertTrue(screen(host), screen(host).contains("Amount|BTC"));
    }

    @Test
    public void marginModeSwitchRefusedWithPositions() {
        Host host = futures("alice@example.com", "alice123");
        FuturesSettingsActivity settings = drawer(host, "Settings", FuturesSettingsActivity.class);
        // Relies on the seeded position still being open, since the mode switch is refused only
        // while positions or orders exist.
        settings.findViewById(R.id.margin_account_mode).performClick();
        FuturesSelectAccountModeActivity mode = next(settings, FuturesSelectAccountModeActivity.class);
        mode.findViewById(R.id.item_1).performClick();
        run(300);
        // The mode change asks for confirmation before it is sent to the exchange.
        clickInDialog("OK");
        run(1500);
        // Error 20027 from the exchange: alice holds a position.
        assertTrue(screen(mode), screen(mode).contains("Close your positions and cancel your orders first"));
    }

    @Test
    public void historyBillOverviewLiquidationsDelivery() {
        Host host = futures("alice@example.com", "alice123");
        type(host, R.id.price, "1020");
        type(host, R.id.amount, "2");
        host.findViewById(R.id.open_long).performClick();
        clickInDialog("OK");
        run(1500);
        FuturesOrderHistoryActivity history = drawer(host, "Order history", FuturesOrderHistoryActivity.class);
        history.findViewById(R.id.selector).findViewById(R.id.txt_select).performClick();
        run(300);
        android.view.View types = latestPopupView();
        // Picks the first entry of the type menu, which must list the order filled at 1020 for the
        // assertion below.
        clickText(types, texts(types).get(0));
        run(1500);
        assertTrue(screen(history), screen(history).contains("Open long|BTC0217 10x|Filled|Price|$1020.00|Amount|2/2"));
        FuturesTransactionsActivity bill = drawer(host, "Bill", FuturesTransactionsActivity.class);
        assertTrue(screen(bill), screen(bill).contains("Open long|BTC0217|") && screen(bill).contains("|2 Cont|BTC equity|"));
        FuturesOverviewActivity overview = drawer(host, "Contracts overview", FuturesOverviewActivity.class);
        // The last price is matched only as 1,0xx.xx, because the trades of earlier tests move it.
        assertTrue(screen(overview), screen(overview).matches(".*This week\\|Last price\\|1,0\\d\\d\\.\\d\\d\\|Open interest\\|\\d+ Cont.*"));
        LiquidationActivity liquidations = drawer(host, "Liquidations today", LiquidationActivity.class);
        // Nothing of this contract is liquidated yet: the empty list says so.
        assertTrue(screen(liquidations), screen(liquidations).contains("No records"));
        // The delivery history is started directly rather than from the drawer, and it needs its
        // own run to load.
        FuturesDeliveryHistoryActivityV2 delivery = Robolectric.buildActivity(FuturesDeliveryHistoryActivityV2.class).setup().get();
        run(1000);
        assertTrue(screen(delivery), screen(delivery).contains("BTC0210|") && screen(delivery).contains("Delivery price: 998.50"));
    }

    @Test
    public void liquidationClosesTheCrossedLong() {
        // The exchange state is driven directly here: the first argument of `futureOrder` picks
        // the account as the comments pair them, and 1 and 2 are the buy and sell sides.
        ExchangeState st = ExchangeServer.state();
        // erin (fixed margin) opens 5 long at 20x at the house ask 1021: liquidation price 1021 * 20 / 21 = 972.38.
        st.futureOrder(1005, st.contract(0, 2), 1, 1021, 5, 20, false);
        Host host = futures("erin@example.com", "erin1234");
        host.findViewById(R.id.txt_select).performClick();
        run(300);
        clickText(latestPopupView(), "BTC 0224 Next week");
        run(1500);
        ((ViewGroup) host.findViewById(R.id.tab_bar)).getChildAt(2).performClick();
        run(1500);
        // Worked margin: 5 × 100 / 1021 / 20 ≈ 0.0245 BTC.
        assertTrue(screen(host), screen(host).contains("|Margin|฿0.0245|Liquidation price|$972.38|"));
        // Doubling the margin lowers it to what the dialog estimates (floored there, rounded up in the row).
        clickText(host.findViewById(R.id.view_frame), "Add margin");
        run(300);
        ((EditText) dialogView().findViewById(R.id.add_margin)).setText("0.0245");
        // The dialog estimate updates as the amount is typed, before the commit button is pressed.
        assertTrue(texts(dialogView()).toString(), texts(dialogView()).contains("Liquidation price after adding: $928.15"));
        dialogView().findViewById(R.id.add_margin_commit).performClick();
        run(1500);
        // Worked: 0.0245 + 0.0245 gives the 0.049 shown, and the row rounds the new liquidation
        // price up to 928.16.
        assertTrue(screen(host), screen(host).contains("|Margin|฿0.049|Liquidation price|$928.16|"));
        // bob's sell at 970 meets the house bids at 1019 and 971: the last price crosses 972.38 but not 928.16.
        st.futureOrder(0, st.contract(0, 2), 1, 971, 5, 10, false);
        // The sell fills against the bid at 1019, then the bid at 971, so 971 becomes the last
        // price, below 972.38 but above 928.16.
        st.futureOrder(1002, st.contract(0, 2), 2, 970, 45, 20, false);
        ViewGroup tabBar = (ViewGroup) host.findViewById(R.id.tab_bar);
        // Switching tabs away and back forces the positions page to reload from the exchange.
        tabBar.getChildAt(1).performClick();
        run(1000);
        tabBar.getChildAt(2).performClick();
        run(1500);
        // Worked: 500 × (1/1021 − 1/971) ≈ −0.0252 BTC of unrealised loss at a last price of 971.
        assertTrue(screen(host), screen(host).contains("|Holding|5 Cont|") && screen(host).contains("|Unrealised P&L|฿-0.0252|"));
        // A trade at 928 crosses it.
        st.futureOrder(0, st.contract(0, 2), 1, 928, 1, 10, false);
        // A buy and a sell of 1 at 928 meet and set the last price below 928.16.
        st.futureOrder(0, st.contract(0, 2), 2, 928, 1, 10, false);
        tabBar.getChildAt(1).performClick();
        run(1000);
        tabBar.getChildAt(2).performClick();
        run(1500);
        // The position list is now empty, so the page ends with its empty-list text.
        assertTrue(screen(host), screen(host).endsWith("|No records"));
        // The forced sell of the whole holding rests at that price; alice's buy of 2 at 950 deals part of it.
        st.futureOrder(1001, st.contract(0, 2), 1, 950, 2, 10, false);
        LiquidationActivity liquidations = drawer(host, "Liquidations today", LiquidationActivity.class);
        // Still open: the 3 contracts left and their coin; the lost bond is 0.049 BTC.
        assertTrue(screen(liquidations), screen(liquidations).contains("|Still open|Filled|")
                && screen(liquidations).contains("|Close long|$928.16|3 Cont≈฿0.3232|0.049|"));
        // alice's buy of the rest deals it: the Filled tab lists the whole order.
        String row = "|Close long|$928.16|5 Cont≈฿0.5387|0.049|";
        // Buys the remaining 3; with these the whole forced sell is dealt, worth 500 / 928.16 ≈
        // 0.5387 BTC.
        st.futureOrder(1001, st.contract(0, 2), 1, 950, 3, 10, false);
        ViewGroup tabs = (ViewGroup) liquidations.findViewById(R.id.tab_bar);
        tabs.getChildAt(1).performClick();
        run(1000);
        assertTrue(screen(liquidations), screen(liquidations).contains(row));
        // `getCurrent()` reads the drawable for the tab's present state, so this checks that the
        // clicked tab shows its selected-state colour.
        assertEquals(0xFFD6E4F5, ((ColorDrawable) tabs.getChildAt(1).getBackground().getCurrent()).getColor());
    }
}

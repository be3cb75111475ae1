/*
 * Checks transfers from the Mine side: BTC moved from futures to spot, a transfer larger than the
 * futures balance refused with a message naming the futures balance, and LTC moved into futures.
 * The LTC move is then read back from the futures bill opened from the Mine tab. Only a login is
 * done here, with no futures tab, so the transfer screen is started on its own.
 */
package com.brinerix.trader.ui.futures;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.AccountCenterView;
import com.brinerix.trader.ui.account.transfer.TransferActivity;
import com.brinerix.trader.ui.futures.menu.FuturesTransactionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** From Mine: futures to spot; more than the futures balance is refused with the source named; LTC in, in the bill. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FuturesTransferFromMineTest extends FuturesScreens {

    @Test
    public void futuresToSpotAndTooMuch() {
        logInFutures("alice@example.com", "alice123");
        // The transfer screen is built straight from Robolectric after the login, so it loads its
        // balances itself during the run that follows.
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class).setup().get();
        run(1000);
        View btc = transfer.findViewById(R.id.btc_transfer);
        ((ViewGroup) btc.findViewById(R.id.tab)).getChildAt(1).performClick();
        run(100);
        ((EditText) btc.findViewById(R.id.transfer_funds)).setText("100");
        // 100 BTC is more than the futures side holds, so the exchange refuses it.
        btc.findViewById(R.id.submit_button).performClick();
        run(1500);
        assertTrue(screen(transfer), screen(transfer).contains("Not enough futures balance"));

        ((EditText) btc.findViewById(R.id.transfer_funds)).setText("2");
        btc.findViewById(R.id.submit_button).performClick();
        run(1500);
        // Worked: spot 10 + 2 = 12 and futures 4.9 − 2 = 2.9, and the refused transfer moved
        // nothing.
        assertTrue(screen(transfer), screen(transfer).contains("Spot balance|฿ 12.0000|Futures balance|฿ 2.9000"));

        // LTC into futures: Mine's futures bill, all coins, names the coin and the amount moved
        ((ViewGroup) transfer.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        run(1000);
        // Child 1 of the top tab bar shows the LTC panel, which has its own amount field and
        // submit button.
        View ltc = transfer.findViewById(R.id.ltc_transfer);
        ((EditText) ltc.findViewById(R.id.transfer_funds)).setText("3");
        ltc.findViewById(R.id.submit_button).performClick();
        run(1500);
        // The bill is reached from the Mine tab, and `next()` takes the screen it started from
        // that tab's activity.
        AccountCenterView mine = showMineTab();
        mine.findViewById(R.id.futures_transactions).performClick();
        FuturesTransactionsActivity bill = next((Activity) mine.getContext(), FuturesTransactionsActivity.class);
        run(1000);
        // The match requires the coin name, the direction, the LTC equity label and a signed
        // amount with eight decimals, with any time text between them.
        assertTrue(screen(bill), screen(bill).matches(".*\\|LTC transferred in from spot\\|[^|]+\\|LTC equity\\|\\+Ł3\\.00000000\\|.*"));
    }
}

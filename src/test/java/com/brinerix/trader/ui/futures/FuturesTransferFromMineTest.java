package com.brinerix.trader.ui.futures;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.transfer.TransferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J30 from Mine: futures to spot; more than the futures balance is refused with the source named. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FuturesTransferFromMineTest extends FuturesScreens {

    @Test
    public void futuresToSpotAndTooMuch() {
        logInFutures("alice@example.com", "alice123");
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class).setup().get();
        run(1000);
        View btc = transfer.findViewById(R.id.btc_transfer);
        ((ViewGroup) btc.findViewById(R.id.tab)).getChildAt(1).performClick();
        run(100);
        ((EditText) btc.findViewById(R.id.transfer_funds)).setText("100");
        btc.findViewById(R.id.submit_button).performClick();
        run(1500);
        assertTrue(screen(transfer), screen(transfer).contains("Not enough futures balance"));

        ((EditText) btc.findViewById(R.id.transfer_funds)).setText("2");
        btc.findViewById(R.id.submit_button).performClick();
        run(1500);
        assertTrue(screen(transfer), screen(transfer).contains("Spot balance|฿ 12.0000|Futures balance|฿ 2.9000"));
    }
}

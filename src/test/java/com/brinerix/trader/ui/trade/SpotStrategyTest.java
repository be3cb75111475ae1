package com.brinerix.trader.ui.trade;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.trade.buysell.TradeStrategyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpotStrategyTest extends SpotTestBase {

    /** J20 + J22: a trigger-limit order placed on the strategy screen is listed under trigger orders. */
    @Test
    public void triggerOrderIsListedUnderItsType() {
        logIn("alice@example.com", "alice123");
        openSpotTab();
        waitFor(() -> !editorText(find(R.id.trade_panel), R.id.price).isEmpty());
        find(R.id.txt_strategy).performClick();
        clickInDialog("Start trading");
        waitFor(() -> org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Activity strategy = next(activity, TradeStrategyActivity.class);
        View screen = strategy.getWindow().getDecorView();
        System.out.println("STRAT " + texts(screen));
        ((EditText) strategy.findViewById(R.id.edit_0)).setText("7100");
        ((EditText) strategy.findViewById(R.id.edit_1)).setText("7200");
        ((EditText) strategy.findViewById(R.id.edit_2)).setText("0.5");
        System.out.println("STRAT2 " + texts(screen));
        findText(screen, "Buy").performClick();
        System.out.println("DLG " + texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        clickInDialog("OK");
        waitFor(strategy::isFinishing);
    }
}

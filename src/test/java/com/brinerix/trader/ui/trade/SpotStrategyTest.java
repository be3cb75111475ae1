/*
 * Places a trigger-limit buy on the strategy screen, which opens from the Spot tab's strategy
 * control after a dialog. It then finds the order in the open orders list by switching the list's
 * filter to trigger orders, and cancels it there. Native graphics mode lets text be measured,
 * which the single-line label check depends on.
 */
package com.brinerix.trader.ui.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.trade.buysell.TradeStrategyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpotStrategyTest extends SpotTestBase {

    /** A trigger-limit order placed on the strategy screen is listed under trigger orders and can be cancelled there. */
    @Test
    public void triggerOrderIsListedUnderItsType() {
        logIn("alice@example.com", "alice123");
        openSpotTab();
        waitFor(() -> !editorText(find(R.id.trade_panel), R.id.price).isEmpty());
        find(R.id.txt_strategy).performClick();
        clickInDialog("Start trading");
        // Peeking leaves the started intent queued, so next can still take it and return the
        // strategy activity.
        waitFor(() -> org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Activity strategy = next(activity, TradeStrategyActivity.class);
        View strategyScreen = strategy.getWindow().getDecorView();
        // Each type's label reads on one line.
        assertEquals(1, ((TextView) strategy.findViewById(R.id.radio_trigger_market)).getLineCount());
        ((EditText) strategy.findViewById(R.id.edit_0)).setText("7100");
        ((EditText) strategy.findViewById(R.id.edit_1)).setText("7200");
        ((EditText) strategy.findViewById(R.id.edit_2)).setText("0.5");
        // edit_0 is the trigger, edit_1 the limit price and edit_2 the amount; the estimate uses
        // the limit price: 7200 × 0.5 = 3600.0000.
        assertTrue(texts(strategyScreen).contains("3600.0000"));
        findText(strategyScreen, "Place buy order").performClick();
        clickInDialog("OK");
        waitFor(() -> texts(strategyScreen).contains("Order placed"));
        // Finishing the strategy screen returns to the Spot tab for the list checks.
        strategy.finish();

        find(R.id.rl_open).performClick();
        waitFor(() -> texts(screen).contains("Limit orders"));
        findText(screen, "Limit orders").performClick();
        // The type filter is a popup window, so its content is read from the last popup shown.
        View menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((View) findText(menu, "Trigger orders").getParent()).performClick();
        waitFor(() -> texts(screen).contains("Trigger at"));
        List<String> list = texts(screen);
        // The window runs from two texts before Trigger at to three after it; the trigger price
        // shows one decimal, the limit price two.
        assertEquals(Arrays.asList("Amount", "฿0.5", "Trigger at", "¥7100.0", "Price", "¥7200.00"),
                list.subList(list.indexOf("Trigger at") - 2, list.indexOf("Trigger at") + 4));

        // cancel it from the list
        findText(screen, "Cancel").performClick();
        clickInDialog("OK");
        // The row disappearing confirms the cancel reached the server and the list reloaded.
        waitFor(() -> !texts(screen).contains("Trigger at"));
    }
}

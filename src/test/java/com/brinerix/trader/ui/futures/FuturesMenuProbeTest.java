package com.brinerix.trader.ui.futures;

import android.app.Activity;
import com.brinerix.trader.ui.futures.menu.*;
import com.brinerix.trader.ui.futures.menu.Liquidation.LiquidationActivity;
import com.brinerix.trader.ui.futures.menu.calculator.FuturesCalculatorV2Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FuturesMenuProbeTest extends FuturesScreens {
    void one(Host host, String entry, Class<? extends Activity> type) {
        try {
            Activity a = drawer(host, entry, type);
            System.out.println("PROBE " + entry + ": " + screen(a));
        } catch (Throwable t) {
            System.out.println("PROBE " + entry + " FAILED: " + t);
            for (StackTraceElement e : t.getStackTrace()) if (e.getClassName().startsWith("com.brinerix") || e.getClassName().startsWith("com.o.")) System.out.println("    at " + e);
            Throwable c = t.getCause(); if (c != null) { System.out.println("  cause " + c); for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("com.brinerix")) System.out.println("    at " + e); }
        }
    }
    @Test
    public void probe() {
        Host host = futures("alice@example.com", "alice123");
        one(host, "Account equity", FuturesAccountActivity.class);
        one(host, "Transfer", FuturesTransferActivity.class);
        one(host, "Positions", FuturesOpenPositionsActivity.class);
        one(host, "Order history", FuturesOrderHistoryActivity.class);
        one(host, "Bill", FuturesTransactionsActivity.class);
        one(host, "Liquidations today", LiquidationActivity.class);
        one(host, "Contracts overview", FuturesOverviewActivity.class);
        one(host, "Settings", FuturesSettingsActivity.class);
        one(host, "Calculator", FuturesCalculatorV2Activity.class);
    }
}

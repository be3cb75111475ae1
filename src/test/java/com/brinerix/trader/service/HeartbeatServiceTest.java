/*
 * Saves three price alerts, starts the main screen, and then runs the heartbeat service from the
 * intent that the main screen started. It waits until the service has stored a USD/CNY rate. It
 * then moves the main looper on past the one-minute alert check and reads the resulting
 * notifications and broadcasts. Two of the alerts have bounds that any price breaks, and the third
 * has bounds that hold. The test expects exactly two notifications, each opening MainActivity with
 * the quotes notify action, and a single quotes broadcast.
 */
package com.brinerix.trader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.MainActivity;
import com.brinerix.trader.util.GlobalSettings;

/** The heartbeat stores the exchange rate and fires a price alert the stand-in's price crosses. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HeartbeatServiceTest extends AppTestBase {

    /**
     * Builds an enabled alert: opened is true, and high and low are the bounds the heartbeat
     * compares the last price against.
     */
    private static GlobalSettings.QuoteAlert alert(String code, double high, double low) {
        GlobalSettings.QuoteAlert alert = new GlobalSettings.QuoteAlert();
        alert.code = code;
        alert.name = "saved";
        alert.symbol = "BTC";
        alert.unit = "CNY";
        alert.opened = true;
        alert.high = high;
        alert.low = low;
        return alert;
    }

    @Test
    public void alertAboveAndBelowBoundsNotifiesAndOpensQuotes() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalSettings.QuoteAlerts alerts = GlobalSettings.getQuoteAlerts(app);
        alerts.settings.put("0", alert("0", 1, 0));          // cn BTC: any price is above 1
        alerts.settings.put("3", alert("3", 0, 1000000));    // cn LTC: any price is below 1,000,000
        alerts.settings.put("30", alert("30", 1000000, 1));  // com BTC: inside its bounds, no alert
        GlobalSettings.saveQuoteAlerts(app, alerts);

        // The main screen starts the heartbeat.
        org.robolectric.android.controller.ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric only records the service start made by MainActivity, so the service is built
        // and started here from that same intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(HeartbeatService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(HeartbeatService.class, start).create().startCommand(0, 1);
        // Polls until the rate preference is positive, which shows the heartbeat has fetched and
        // stored it.
        waitFor(() -> com.o.android.codec.AppUtils.getDoublePref(app, "ExchangeRateSettings", "usd_cny_rate") > 0);

        // The alert check runs a minute after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        // Alert "30" is inside its bounds, so a third notification would show that a price within
        // bounds still alerted.
        waitFor(() -> notifications.size() == 2);

        // ShadowNotificationManager looks notifications up by id, and the ids used here are the
        // alert codes 0 and 3.
        Notification high = notifications.getNotification(0);
        assertTrue(high.extras.getString(Notification.EXTRA_TITLE).startsWith("Tradepoint "));
        assertTrue(high.extras.getCharSequence(Notification.EXTRA_TEXT).toString().matches("Last price ¥[0-9.]+ is above your alert price"));
        Intent open = shadowOf(high.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("com.brinerix.trader.quotes.notify", open.getAction());
        assertTrue(notifications.getNotification(3).extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("below your alert price"));

        // Counts only the quotes broadcast action, so other broadcasts sent during the run do not
        // change the count.
        long broadcasts = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.brinerix.trader.quotes.broadcast".equals(i.getAction())).count();
        assertEquals(1, broadcasts);
        main.pause().stop().destroy();
    }
}

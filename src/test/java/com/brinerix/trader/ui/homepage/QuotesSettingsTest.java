/*
 * Opens the quote settings screen the way the first tab's settings button does, by building
 * QuotesSettingsActivity from the intent MainActivity started. One test sets a price alert and
 * follows it into GlobalSettings, then into the server's stored alerts once the screen is
 * destroyed. The other switches the display currency to CNY. It then checks that the alert page,
 * and the quotes list after returning to the main screen, both price a USD market at the stored
 * USD/CNY rate. QuotesRulesTest also uses openSettings.
 */
package com.brinerix.trader.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.MainActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.homepage.setting.QuotesSettingsActivity;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.NumberFormats;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import exchange.ExchangeServer;

/** A price alert set in the quote settings is saved on the device and sent to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuotesSettingsTest extends AppTestBase {

    /** Tab 0's settings button, then the settings screen as Android starts it. */
    static ActivityController<QuotesSettingsActivity> openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QuotesViewNew quotes = findShownView(main.getWindow().getDecorView(), QuotesViewNew.class);
        quotes.findViewById(R.id.settings_button).performClick();
        // Robolectric records started activities instead of launching them, so the intent is read
        // back and checked to target the settings screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(QuotesSettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Building from that intent gives the screen whatever extras the button put in it.
        return Robolectric.buildActivity(QuotesSettingsActivity.class, intent).setup();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void alertSetIsSavedAndSent() {
        // The controller is kept so the screen's lifecycle can be driven through to destroy later.
        ActivityController<QuotesSettingsActivity> c = openSettings();
        QuotesSettingsActivity settings = c.get();
        // First row of the BTC page: the CN site's BTC/CNY market (code 0), with its last price.
        waitFor(() -> texts(settings.findViewById(R.id.quote_alerts)).contains("Trade CN"));
        ((EditText) settings.findViewById(R.id.alert_high_edit)).setText("8000");
        ((EditText) settings.findViewById(R.id.alert_low_edit)).setText("6000");
        settings.findViewById(R.id.alert_opened).performClick();
        // A selected toggle means the bounds passed the check and the alert is on.
        assertTrue(settings.findViewById(R.id.alert_opened).isSelected());
        waitFor(() -> {
            // Alerts are stored keyed by market code as a string; the wait ends once both bounds
            // and the open flag are saved.
            GlobalSettings.QuoteAlert a = GlobalSettings.getQuoteAlerts(settings).settings.get("0");
            return a != null && a.opened && a.high == 8000 && a.low == 6000;
        });

        // Leaving the screen sends the device's alert set.
        c.pause().stop().destroy();
        // Sending happens only when the screen is left, so the server's map gains an entry only
        // after destroy.
        waitFor(() -> !ExchangeServer.state().quoteAlerts.isEmpty());
        // Each stored entry carries its list of alert maps under alerts; the first one is the
        // alert just set.
        List<Map<String, Object>> sent = (List<Map<String, Object>>)
                ExchangeServer.state().quoteAlerts.values().iterator().next().get("alerts");
        Map<String, Object> alert = sent.get(0);
        assertEquals("0", alert.get("code"));
        assertEquals(true, alert.get("opened"));
        // Reading the value through Number lets any numeric type in the map compare exactly
        // against 8000.0.
        assertEquals(8000.0, ((Number) alert.get("high")).doubleValue(), 0);
        assertEquals(6000.0, ((Number) alert.get("low")).doubleValue(), 0);
    }

    @Test
    public void marketPagePricesQuotesInTheChosenCurrency() {
        Context app = RuntimeEnvironment.getApplication();
        // The controller is kept so main can be paused, stopped and restarted around the settings
        // screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        QuotesViewNew quotes = findShownView(main.get().getWindow().getDecorView(), QuotesViewNew.class);
        quotes.findViewById(R.id.settings_button).performClick();
        // Main is paused and stopped while settings is in front, then restarted and resumed, as
        // Android does when a started screen covers and later uncovers it.
        main.pause().stop();
        ActivityController<QuotesSettingsActivity> c = Robolectric.buildActivity(QuotesSettingsActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        QuotesRulesTest.pickTab(c.get(), R.id.tab, 1);
        waitFor(() -> c.get().findViewById(R.id.ll_refresh).isShown());
        // Own, CNY, USD: CNY, then back.
        QuotesRulesTest.pickTab(c.get(), R.id.currency_tab, 1);
        // A default of 2 means the wait passes only once 0, CNY, has been stored.
        waitFor(() -> GlobalSettings.getPrefInt(app, "quotesAutoUpdateCurrency", 2) == 0);
        // The alert page, chosen next, prices Bitstamp in CNY too.
        QuotesRulesTest.pickTab(c.get(), R.id.tab, 0);
        // The alert page prefixes the yuan sign to 1010 times the stored rate.
        waitForFrames(() -> texts(c.get().findViewById(R.id.quote_alerts)).contains(
                "\u00A5" + NumberFormats.formatGroupedTwoOrDash(1010 * ExchangeRateSettings.getUsdCnyRate(app))));
        // Settings is dismissed and torn down fully before main comes back, so its changes are
        // already stored.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        main.restart().resume();

        // Bitstamp's USD last 1010 shows at the stored USD/CNY rate, labelled CNY.
        waitFor(() -> {
            List<String> t = texts(quotes);
            // In texts order the exchange name is followed by the price at i+2 and the currency
            // label at i+3.
            int i = t.indexOf("Bitstamp");
            return i >= 0 && t.get(i + 3).equals("CNY") && t.get(i + 2).equals(
                    NumberFormats.formatGroupedTwoOrDash(1010 * ExchangeRateSettings.getUsdCnyRate(app)));
        });
    }
}

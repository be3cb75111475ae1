/*
 * Checks the rules behind the first tab's quotes and its settings screen. These cover how a
 * market's last price is converted and formatted for the chosen currency, and when a price alert
 * may be switched on. They also cover how often quotes are polled and which exchanges' rows show.
 * Expected prices come from ExchangeServer.state() and ExchangeRateSettings, so assertions follow
 * the server's current values rather than fixed numbers. Each test changes the settings before
 * QuotesTabTest.quotesTab builds the quotes view.
 */
package com.brinerix.trader.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.homepage.setting.QuotesSettingsActivity;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.QuotesShowingSettings;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import exchange.ExchangeServer;

/** The rules under tab 0 and its settings: price formats, alert bounds, refresh interval, rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuotesRulesTest extends AppTestBase {

    /**
     * Clicks the child at index in the tab strip with the given id; QuotesSettingsTest uses it
     * too.
     */
    static void pickTab(QuotesSettingsActivity settings, int tabId, int index) {
        ((ViewGroup) settings.findViewById(tabId)).getChildAt(index).performClick();
    }

    @Test
    public void pricesFollowTheCurrencySettingAndCoin() {
        Context app = RuntimeEnvironment.getApplication();
        // A value of 0 selects CNY display; the assertions below confirm this by finding CNY right
        // after the converted price.
        GlobalSettings.setPrefInt(app, "quotesAutoUpdateCurrency", 0);
        QuotesViewNew quotes = QuotesTabTest.quotesTab();
        // In CNY mode a USD market shows last times the USD/CNY rate, except the COM site row.
        double bitstamp = 1010;
        // The rate must be known (above 0) first, since until then the product is 0 and would
        // match the wrong text.
        waitFor(() -> ExchangeRateSettings.getUsdCnyRate(app) > 0 && texts(quotes).contains(
                NumberFormats.formatGroupedTwoOrDash(bitstamp * ExchangeRateSettings.getUsdCnyRate(app))));
        List<String> t = texts(quotes);
        // The currency label is the text that follows the price in the order texts collects them.
        assertEquals("CNY", t.get(t.indexOf(NumberFormats.formatGroupedTwoOrDash(bitstamp * ExchangeRateSettings.getUsdCnyRate(app))) + 1));
        // The row keyed com keeps USD, so its unconverted last price is followed by USD rather
        // than CNY.
        String com = NumberFormats.formatGroupedTwoOrDash(ExchangeServer.state().ticker("com", 0)[0]);
        assertEquals("USD", t.get(t.indexOf(com) + 1));

        // LTC futures show three decimals.
        ((ViewGroup) quotes.findViewById(R.id.tab_bar)).getChildAt(3).performClick();
        // Index 0 of a ticker is the last price, as on the spot rows; the contract comes from the
        // server's state.
        double quarter = ExchangeServer.state().ticker(ExchangeServer.state().contract(1, 4))[0];
        // The futures price is converted at the same rate but shown with three decimals.
        waitForFrames(() -> texts(quotes).contains(NumberFormats.formatThreeDecimalsOrDash(quarter * ExchangeRateSettings.getUsdCnyRate(app))));
    }

    @Test
    public void alertNeedsABoundAndLowBelowHigh() {
        QuotesSettingsActivity settings = QuotesSettingsTest.openSettings().get();
        // The alert rows load asynchronously; the first row's site name must be shown before
        // editing.
        waitFor(() -> texts(settings.findViewById(R.id.quote_alerts)).contains("Trade CN"));
        View toggle = settings.findViewById(R.id.alert_opened);
        TextView toast = settings.findViewById(R.id.toast);

        // With both bounds empty, the toggle is refused and the toast gives the reason.
        toggle.performClick();
        assertEquals("Enter a high or low price first", toast.getText().toString());
        ((EditText) settings.findViewById(R.id.alert_high_edit)).setText("100");
        ((EditText) settings.findViewById(R.id.alert_low_edit)).setText("200");
        // High 100 with low 200 is refused because 200 is not below 100, so the toggle stays
        // unselected.
        toggle.performClick();
        assertEquals("The low price must be below the high price", toast.getText().toString());
        assertFalse(toggle.isSelected());

        ((EditText) settings.findViewById(R.id.alert_low_edit)).setText("50");
        // Low 50 is now below high 100, so the toggle is accepted.
        toggle.performClick();
        assertTrue(toggle.isSelected());
        // Any edit switches the alert off until it is checked again.
        ((EditText) settings.findViewById(R.id.alert_high_edit)).setText("120");
        assertFalse(toggle.isSelected());
    }

    @Test
    public void quotesPollAtTheChosenInterval() {
        Context app = RuntimeEnvironment.getApplication();
        QuotesSettingsActivity settings = QuotesSettingsTest.openSettings().get();
        // Index 1 of the settings tabs is the refresh page.
        pickTab(settings, R.id.tab, 1);
        View refresh = settings.findViewById(R.id.ll_refresh);
        waitFor(refresh::isShown);
        // The page is the first commit's QuotesRefreshSettingsTab: 2, 5, 10, 30 s.
        ((ViewGroup) refresh.findViewById(R.id.tab_control)).getChildAt(2).performClick();
        // Reading with a default of 5 means the wait ends only once 10 has actually been stored.
        waitFor(() -> GlobalSettings.getPrefInt(app, "quotesAutoUpdateInterval", 5) == 10);

        QuotesViewNew quotes = QuotesTabTest.quotesTab();
        String before = NumberFormats.formatGroupedTwoOrDash(ExchangeServer.state().ticker("com", 0)[0]);
        waitFor(() -> texts(quotes).contains(before));
        // Index 2 is the ask. Buying 0.01 at the ask is expected to make it the new last price,
        // which shows after the next poll.
        double ask = ExchangeServer.state().ticker("com", 0)[2];
        ExchangeServer.state().placeSpot(0, "com", 0, "buy", ask, 0.01);
        String after = NumberFormats.formatGroupedTwoOrDash(ask);

        // Advancing the main looper 6 s passes a 5 s interval but not a 10 s one, so no poll
        // should have brought the new price yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Waits 1.5 s of real time so that any request started during those 6 s can finish before
        // the old price is checked.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(texts(quotes).contains(before));
        // Another 5 s brings the total to 11 s, past one 10 s interval, so the new last price must
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitForFrames(() -> texts(quotes).contains(after));
    }

    @Test
    public void hiddenExchangeLeavesTheQuotes() {
        Context app = RuntimeEnvironment.getApplication();
        QuotesSettingsActivity settings = QuotesSettingsTest.openSettings().get();
        // Index 2 of the settings tabs is the display page that lists exchanges with checkboxes.
        pickTab(settings, R.id.tab, 2);
        View display = settings.findViewById(R.id.ll_show_setting);
        waitFor(() -> display.isShown() && texts(display).contains("BTCChina"));
        display.findViewById(R.id.alert_opened).performClick();
        // Entry 0 of the stored show settings is the first exchange listed; its isChecked flag
        // must turn false.
        waitFor(() -> !QuotesShowingSettings.getShowSettings(app).settings.get(0).isChecked);

        QuotesViewNew quotes = QuotesTabTest.quotesTab();
        // Waiting for another exchange's name shows the rows have loaded, so the hidden exchange's
        // absence means something.
        waitForFrames(() -> texts(quotes).contains("Bitstamp"));
        assertFalse(texts(quotes).contains("BTCChina"));
    }
}

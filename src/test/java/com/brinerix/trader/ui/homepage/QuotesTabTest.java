package com.brinerix.trader.ui.homepage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.MainActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.util.NumberFormats;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import exchange.ExchangeServer;

/** Quotes on tab 0 and the mini K-line of the first quote row, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuotesTabTest extends AppTestBase {

    static QuotesViewNew quotesTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return findShownView(main.getWindow().getDecorView(), QuotesViewNew.class);
    }

    @Test
    public void quotesShowStandInSpotAndFuturesPrices() {
        QuotesViewNew quotes = quotesTab();
        String comLast = NumberFormats.formatGroupedTwoOrDash(ExchangeServer.state().ticker("com", 0)[0]);
        waitFor(() -> texts(quotes).contains(comLast) && texts(quotes).contains("Bitstamp"));

        // BTC futures: one row per contract, named by its type and delivery date, at its price.
        ((ViewGroup) quotes.findViewById(R.id.tab_bar)).getChildAt(2).performClick();
        String quarter = NumberFormats.formatGroupedTwoOrDash(ExchangeServer.state().ticker(ExchangeServer.state().contract(0, 4))[0]);
        waitForFrames(() -> texts(quotes).contains("Quarter 0331   ") && texts(quotes).contains(quarter));
        assertTrue(texts(quotes).contains("Next week 0224   "));
    }

    @Test
    public void miniChartGetsKLinesAndFollowsTrades() {
        QuotesViewNew quotes = quotesTab();
        waitFor(() -> findShownView(quotes, HomeChartView.class) != null
                && findShownView(quotes, HomeChartView.class).binding.chart.getLastDate() > 0);
        String cnLast = NumberFormats.formatGroupedTwoOrDash(ExchangeServer.state().ticker("cn", 0)[0]);
        waitFor(() -> texts(findShownView(quotes, HomeChartView.class)).contains(cnLast));

        // A trade on the CN book makes a new close; the chart reloads within 3 s and brings it to the row.
        double ask = ExchangeServer.state().ticker("cn", 0)[2];
        ExchangeServer.state().placeSpot(0, "cn", 0, "buy", ask, 0.01);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitForFrames(() -> texts(findShownView(quotes, HomeChartView.class)).contains(NumberFormats.formatGroupedTwoOrDash(ask)));
    }
}

package com.brinerix.trader.ui.homepage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.MainActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.util.NumberFormats;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import exchange.ExchangeServer;

/** J10 quotes on tab 0 and J11 the mini K-line of the first quote row, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuotesTabTest extends AppTestBase {

    static QuotesViewNew quotesTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return find(main.getWindow().getDecorView(), QuotesViewNew.class);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** waitFor, with the clock moving a frame per check, so lists changed meanwhile lay out again. */
    static void waitForFrames(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.getAsBoolean();
        });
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
        waitFor(() -> find(quotes, HomeChartView.class) != null
                && find(quotes, HomeChartView.class).binding.chart.getLastDate() > 0);
        String cnLast = NumberFormats.formatGroupedTwoOrDash(ExchangeServer.state().ticker("cn", 0)[0]);
        waitFor(() -> texts(find(quotes, HomeChartView.class)).contains(cnLast));

        // A trade on the CN book makes a new close; the chart reloads within 3 s and brings it to the row.
        double ask = ExchangeServer.state().ticker("cn", 0)[2];
        ExchangeServer.state().placeSpot(0, "cn", 0, "buy", ask, 0.01);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitForFrames(() -> texts(find(quotes, HomeChartView.class)).contains(NumberFormats.formatGroupedTwoOrDash(ask)));
    }
}

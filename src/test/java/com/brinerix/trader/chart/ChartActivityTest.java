package com.brinerix.trader.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.MainActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.chart.indicator.ParamStore;
import com.brinerix.trader.chart.ui.ChartActivity;
import com.brinerix.trader.socket.SocketManager;
import com.brinerix.trader.ui.futures.FuturesTickerHolder;
import com.o.android.ui.OFragmentFrame;
import com.brinerix.trader.util.GuideSettings;
import com.brinerix.trader.util.RequestSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import exchange.ExchangeServer;

/** The K-line screen on the stand-in's K-lines, its interval picker and parameter panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChartActivityTest extends AppTestBase {

    /**
     * The push sockets are process-wide too, and point at the stand-in of the class that made
     * them; each test gets its own, connected to this class's stand-in.
     */
    @Before
    @After
    public void dropSockets() {
        SocketManager old = SocketManager.instance;
        if (old != null) {
            old.cnSocket.close();
            old.comSocket.close();
            SocketManager.instance = null;
        }
    }

    @Before
    public void freshCharts() {
        // ChartManager is a process-wide singleton; each test starts like a fresh app.
        ChartManager m = ChartManager.getInstance();
        m.templates.clear();
        m.seriesByKey.clear();
        m.seriesByCode.clear();
        m.mainCharts.clear();
        m.charts.clear();
        m.viewports.clear();
        m.views.clear();
        m.indicators.clear();
        m.drawers.clear();
    }

    /** Opens the chart as a user does: main screen, quotes tab, tap the BTC row of the cn site. */
    private static ChartActivity openBtcChart() {
        GuideSettings.markShowed(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView quotes = (ListView) main.findViewById(R.id.list_view);
        int row = quotes.getHeaderViewsCount();
        waitFor(() -> quotes.getCount() > row && texts(quotes).contains("CN site   "));
        quotes.performItemClick(quotes.getAdapter().getView(row, null, quotes), row, 0);
        ChartActivity a = next(main, ChartActivity.class);
        ChartView chart = (ChartView) a.findViewById(R.id.chart);
        waitFor(() -> chart.getLastDate() > 0);
        return a;
    }

    private static KLineSeries shown(ChartActivity a) {
        return ChartManager.getInstance().seriesByKey.get(((ChartView) a.findViewById(R.id.chart)).getDataSourceName());
    }

    private static void assertBarsOf(KLineSeries series, long period) {
        assertTrue(series.candles.size() > 1);
        for (KLineSeries.Candle c : series.candles) {
            assertEquals(0, c.date % period);
        }
    }

    @Test
    public void opensOnStandInKLinesAndChangesInterval() {
        // Pushes off (HTTP only): a push of the old interval still in flight when the interval
        // changes would land in the new series.
        RequestSettings.setType(RuntimeEnvironment.getApplication(), 1);
        ChartActivity a = openBtcChart();
        TextView head = (TextView) a.findViewById(R.id.settings_head_time_interval);
        assertEquals("15m", head.getText().toString());
        assertBarsOf(shown(a), 15 * 60000L);
        View chart = a.findViewById(R.id.chart);
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        // The order book below the chart shows the stand-in's best bid and ask.
        waitFor(() -> texts(a.findViewById(R.id.depth_view)).contains("6955.00"));

        head.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.chart_time_interval_settings).getVisibility());
        a.findViewById(R.id.chart_hour_1).performClick();
        waitFor(() -> "0.3600000".equals(shown(a).getName()) && shown(a).candles.size() > 0);
        assertEquals("1h", head.getText().toString());
        assertBarsOf(shown(a), 3600000L);
        // The choice is stored for the next start.
        assertEquals(3600000L, TemplateSetting.create("ds0").timeInterval);
    }

    @Test
    public void paramSettingsAreStoredAndApplied() {
        ChartActivity a = openBtcChart();
        a.findViewById(R.id.settings_head_param).performClick();
        ViewGroup panel = (ViewGroup) ((ViewGroup) a.findViewById(R.id.view_setting_param)).getChildAt(0);
        ViewGroup mainRow = (ViewGroup) panel.getChildAt(0);
        ViewGroup buttons = (ViewGroup) panel.getChildAt(2);
        waitFor(() -> "7".equals(((TextView) mainRow.getChildAt(1)).getText().toString()));
        assertEquals("MA", ((TextView) mainRow.getChildAt(0)).getText().toString());

        mainRow.getChildAt(1).performClick();          // MA's first period
        buttons.getChildAt(0).performClick();          // +
        assertEquals("8", ((TextView) mainRow.getChildAt(1)).getText().toString());
        buttons.getChildAt(2).performClick();          // Apply

        assertEquals("MA(8,30,0,0)", ParamStore.readParam("ds0", "MA"));
        IndicatorChart ma = ((ValueRange2) ChartManager.getInstance().indicators.get("ds0.m.s")).lineGroup;
        assertEquals("MA8", ma.styleAt(0).getName());
        KLineSeries series = shown(a);
        int last = series.candles.size() - 1;
        double sum = 0;
        for (int i = last - 7; i <= last; i++) {
            sum += series.candles.get(i).close;
        }
        assertEquals(sum / 8, ma.styleAt(0).valueAt(last), 1e-6);
    }

    @Test
    public void periodBelowItsMinimumIsAppliedAtTheMinimum() {
        ChartActivity a = openBtcChart();
        a.findViewById(R.id.settings_head_param).performClick();
        ViewGroup panel = (ViewGroup) ((ViewGroup) a.findViewById(R.id.view_setting_param)).getChildAt(0);
        ViewGroup mainRow = (ViewGroup) panel.getChildAt(0);
        ViewGroup buttons = (ViewGroup) panel.getChildAt(2);
        waitFor(() -> "0".equals(((TextView) mainRow.getChildAt(3)).getText().toString()));

        mainRow.getChildAt(3).performClick();          // MA's third period, 0 (off), below min 2
        assertFalse(buttons.getChildAt(1).isEnabled()); // − stops at the bound
        assertTrue(buttons.getChildAt(0).isEnabled());
        buttons.getChildAt(0).performClick();          // + gives 1
        buttons.getChildAt(2).performClick();          // Apply
        assertEquals("MA(7,30,2,0)", ParamStore.readParam("ds0", "MA"));
    }

    @Test
    public void futuresChartButtonOpensTheContractChart() {
        MainActivity main = startMainActivityOnTab(2).get();
        waitFor(() -> FuturesTickerHolder.getInstance().getSelectedTicker() != null);
        View futures = ((OFragmentFrame) main.findViewById(R.id.tab_view_frame)).getCurrentView();
        futures.findViewById(R.id.chart).performClick();
        ChartActivity a = next(main, ChartActivity.class);

        assertEquals("This week BTC0217", ((TextView) a.findViewById(R.id.symbol)).getText().toString());
        waitFor(() -> ((ChartView) a.findViewById(R.id.chart)).getLastDate() > 0);
        assertEquals("41.900000", shown(a).getName());
        // The contract's order book (FutureDepthV1Request) fills the rows below.
        waitFor(() -> texts(a.findViewById(R.id.depth_view)).size() > 4);
    }

    @Test
    public void followsNewTradesLive() {
        ChartActivity a = openBtcChart();
        KLineSeries series = shown(a);
        // Bob buys at up to 6960; the best ask of the book, 6955, trades. The 3 s reload never
        // runs here (the test clock stands still), so the new close comes by the K-line push.
        ExchangeServer.state().placeSpot(1002, "cn", 0, "buy", 6960, 0.5);
        waitFor(() -> series.candles.get(series.candles.size() - 1).close == 6955);
    }

    @Test
    public void landscapeLayoutGoesBackToPortrait() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class);
        new ChartActivity.ChartExtra().putTo(intent);
        ActivityController<ChartActivity> controller = Robolectric.buildActivity(ChartActivity.class, intent);
        controller.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ChartActivity a = controller.setup().get();
        assertNull(a.findViewById(R.id.depth_view));
        ChartView chart = (ChartView) a.findViewById(R.id.chart);
        waitFor(() -> chart.getLastDate() > 0);
        a.findViewById(R.id.portrait).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }
}

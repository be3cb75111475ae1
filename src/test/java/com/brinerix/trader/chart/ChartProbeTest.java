package com.brinerix.trader.chart;

import android.content.Intent;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.chart.ui.ChartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChartProbeTest extends AppTestBase {
    @Test
    public void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class);
        ChartActivity.ChartExtra e = new ChartActivity.ChartExtra();
        e.marketCode = 0;
        e.symbol = 0;
        e.putTo(intent);
        ChartActivity a = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 4000;
        waitFor(() -> System.currentTimeMillis() > end);
        ChartView cv = (ChartView) a.findViewById(com.brinerix.trader.R.id.chart);
        System.out.println("LAST " + cv.getLastDate());
        ChartManager m = ChartManager.getInstance();
        System.out.println("SERIES " + m.seriesByKey + " codes " + m.seriesByCode.keySet());
        for (KLineSeries s : m.seriesByCode.values()) System.out.println("  " + s.candles.size());
        System.out.println("DIALOG " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.brinerix.trader.request.KLineDataRequest r = new com.brinerix.trader.request.KLineDataRequest();
        r.setMarket(0); r.setType(2); r.setLimit(1000);
        r.setContext(a);
        r.setDebug(true);
        final Object[] res = new Object[1];
        r.addListener(new com.o.android.net.AbstractNetTask() {
            @Override public void onComplete(com.o.android.net.NetTask t, Object o) { res[0] = r.getResponseConverted(); }
            @Override public void onException(com.o.android.queue.QueueItem i, Exception ex) { res[0] = ex; ex.printStackTrace(); }
        });
        r.start();
        waitFor(() -> res[0] != null);
        System.out.println("RES " + res[0]);
        System.out.println("TEXTS " + texts(a.getWindow().getDecorView()));
    }
}

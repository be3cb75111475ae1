package com.brinerix.trader.ui.homepage;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.MainActivity;
import com.brinerix.trader.ui.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuotesProbeTest extends AppTestBase {

    @Test
    public void direct() throws Exception {
        ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).create();
        QuotesViewNew view = new QuotesViewNew(c.get());
        c.get().setContentView(view);
        c.start().resume().visible();
        long end = System.currentTimeMillis() + 4000;
        waitFor(() -> System.currentTimeMillis() > end);
        System.out.println("TEXTS " + texts(view));
        dump(view, "");
    }

    static void dump(android.view.View v, String ind) {
        if (v instanceof HomeChartView) {
            HomeChartView h = (HomeChartView) v;
            System.out.println("CHART mc=" + h.marketCode + " started=" + h.isStarted() + " last=" + (h.binding == null ? "nobinding" : "" + h.binding.chart.getLastDate()));
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + " ");
        }
    }

    //@Test
    public void main() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 4000;
        waitFor(() -> System.currentTimeMillis() > end);
        System.out.println("MAIN " + texts(a.getWindow().getDecorView()));
    }
}

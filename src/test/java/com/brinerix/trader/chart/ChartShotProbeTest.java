package com.brinerix.trader.chart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.R;
import com.brinerix.trader.chart.ui.ChartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChartShotProbeTest extends AppTestBase {
    static void shot(View v, String f) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void shot() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class);
        new ChartActivity.ChartExtra().putTo(intent);
        ChartActivity a = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        ChartView cv = (ChartView) a.findViewById(R.id.chart);
        waitFor(() -> cv.getLastDate() > 0);
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        shot(a.getWindow().getDecorView(), "/tmp/chart1.png");
        a.findViewById(R.id.settings_head_param).performClick();
        long end2 = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end2);
        shot(a.getWindow().getDecorView(), "/tmp/chart2.png");
        a.findViewById(R.id.settings_head_param).performClick();
        a.findViewById(R.id.settings_head_macd).performClick();
        shot(a.getWindow().getDecorView(), "/tmp/chart3.png");
        a.findViewById(R.id.chart_kdj).performClick();
        shot(a.getWindow().getDecorView(), "/tmp/chart4.png");
    }
}

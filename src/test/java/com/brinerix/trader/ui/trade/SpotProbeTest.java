package com.brinerix.trader.ui.trade;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.R;
import com.o.android.ui.OActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpotProbeTest extends AppTestBase {
    public static class Host extends OActivity {
        @Override
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            setContentView(new TradingView(this));
        }
    }

    @Test
    public void probe() throws Exception {
        Activity a = Robolectric.buildActivity(Host.class).setup().get();
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        System.out.println("TEXTS " + texts(a.getWindow().getDecorView()));
    }
}

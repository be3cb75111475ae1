package com.brinerix.trader.ui.futures;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.util.SiteSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FuturesProbeTest extends AppTestBase {
    public static class Host extends BaseActivity {
        @Override protected void onCreate(Bundle b) { super.onCreate(b); setContentView(new FuturesView(this)); }
    }
    static void settle(long ms) throws Exception { long end = System.currentTimeMillis() + ms; while (System.currentTimeMillis() < end) { waitFor(() -> true); Thread.sleep(50); } }
    static void type(Host a, int editId, String s) {
        ((View) a.findViewById(editId).getParent()).performClick();
        for (char c : s.toCharArray()) a.findViewById(R.id.keyboard).findViewWithTag(String.valueOf(c)).performClick();
    }
    static void click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) { root.performClick(); return; }
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) click(((ViewGroup) root).getChildAt(i), text);
    }
    @Test
    public void probe() throws Exception {
        SiteSettings.setTradeSelected(RuntimeEnvironment.getApplication(), 1);
        logIn("alice@example.com", "alice123");
        Host a = Robolectric.buildActivity(Host.class).setup().get();
        settle(2000);
        System.out.println("TEXTS " + texts(a.getWindow().getDecorView()));
        type(a, R.id.price, "1020");
        type(a, R.id.amount, "2");
        System.out.println("ENABLED " + a.findViewById(R.id.open_long).isEnabled());
        a.findViewById(R.id.open_long).performClick();
        settle(300);
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + (d == null ? null : texts(d.getWindow().getDecorView())));
        click(d.getWindow().getDecorView(), "Ok");
        settle(1500);
        System.out.println("TEXTS2 " + texts(a.getWindow().getDecorView()));
        ((ViewGroup) a.findViewById(R.id.tab_bar)).getChildAt(2).performClick();
        settle(1500);
        System.out.println("TEXTS3 " + texts(a.getWindow().getDecorView()));
        ((ViewGroup) a.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        settle(1500);
        System.out.println("TEXTS4 " + texts(a.getWindow().getDecorView()));
    }
}

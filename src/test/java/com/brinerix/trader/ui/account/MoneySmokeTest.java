package com.brinerix.trader.ui.account;

import android.app.Activity;
import android.content.Intent;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.util.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MoneySmokeTest extends AppTestBase {
    static String[] NAMES = {
        "ui.account.recharge.RechargeActivity", "ui.account.recharge.RechargeAlipayActivity", "ui.account.recharge.RechargeCNYHisActivity",
        "ui.account.recharge.RechargeBTCLTCHisActivity", "ui.account.recharge.RechargeCNYHisDetailActivity", "ui.account.recharge.RechargeAlipayHisDetailActivity",
        "ui.account.withdrawal.WithdrawalActivity", "ui.account.withdrawal.CNYHisActivity", "ui.account.withdrawal.BtcLtcHisActivity",
        "ui.bankcard.CardManageActivity", "ui.bankcard.CardAddActivity", "ui.account.address.AddressManageActivity", "ui.account.address.AddressAddActivity",
        "ui.account.margin.MarginActivity", "ui.account.margin.MarginNotesActivity", "ui.account.margin.MarginBorrowDetailActivity",
        "ui.account.margin.MarginCounterActivity", "ui.account.approve.ApproveActivity"};

    @Test
    public void smoke() throws Exception {
        logIn("alice@example.com", "alice123");
        StringBuilder sb = new StringBuilder();
        for (String n : NAMES) {
            try {
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName("com.brinerix.trader." + n);
                Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
                i.putExtra("type", n.contains("Alipay") ? "cny" : null);
                if (!n.contains("RechargeAlipayActivity")) i.removeExtra("type");
                Activity a = Robolectric.buildActivity(c, i).setup().get();
                long t0 = System.currentTimeMillis(); waitFor(() -> System.currentTimeMillis() - t0 > 1500);
                sb.append("OK ").append(n).append(a.isFinishing() ? " FINISHING " : " ").append(org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity()).append(" ").append(texts(a.getWindow().getDecorView())).append("\n");
            } catch (Throwable t) {
                Throwable r = t; while (r.getCause() != null) r = r.getCause();
                sb.append("FAIL ").append(n).append(": ");
                for (Throwable x = t; x != null; x = x.getCause()) sb.append(x).append(" | ");
                sb.append("\n");
                for (StackTraceElement e : r.getStackTrace()) { if (e.getClassName().startsWith("com.")) sb.append("    at ").append(e).append("\n"); }
            }
        }
        System.out.println("SMOKE\n" + sb);
    }
}

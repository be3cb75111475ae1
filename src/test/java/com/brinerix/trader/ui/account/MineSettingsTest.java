package com.brinerix.trader.ui.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.R;
import com.brinerix.trader.socket.SocketManager;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.NumberFormats;
import java.util.List;
import com.caltezo.ok.update.UpdateChecker;
import com.dou361.update.util.InstallUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MineSettingsTest extends AppTestBase {

    /** The rate screen leads to the rate history the exchange keeps, one row a day. */
    @Test
    public void rateHistoryListsDays() {
        AccountCenterView mine = showMineTab();
        mine.findViewById(R.id.exchange_rate).performClick();
        ExchangeRateActivity rate = next((Activity) mine.getContext(), ExchangeRateActivity.class);
        rate.findViewById(R.id.tv_rate_his).performClick();
        ExchangeRateHisActivity his = next(rate, ExchangeRateHisActivity.class);
        ListView list = (ListView) his.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 14);
        // Newest day first: today's rate of the exchange, then the days before.
        List<String> shown = texts(list);
        int today = shown.indexOf(NumberFormats.formatDate(System.currentTimeMillis()));
        assertTrue(shown.toString(), today >= 0 && today < 3);
        assertEquals("6.8680", shown.get(today + 1));
        assertEquals("6.8652", shown.get(today + 2));
    }

    /** The data mode decides whether quotes come by push socket or by polling. */
    @Test
    public void dataModeSwitchesPushAndPolling() {
        AccountCenterView mine = showMineTab();
        mine.findViewById(R.id.request_set).performClick();
        SetRequestActivity set = next((Activity) mine.getContext(), SetRequestActivity.class);
        set.findViewById(R.id.set_request_pull).performClick();
        assertFalse(SocketManager.isConnectionAllowed(set));
        set.findViewById(R.id.set_request_socket).performClick();
        assertTrue(SocketManager.isConnectionAllowed(set));
    }

    /**
     * A manual update check asks the exchange (which offers version code 1, "1.0"): an
     * up-to-date app says it is the latest, an older one learns of the new version in a dialog.
     */
    @Test
    public void manualUpdateCheck() throws Exception {
        AccountCenterView mine = showMineTab();
        mine.findViewById(R.id.check_for_updates).performClick();
        String latest = mine.getContext().getString(R.string.new_version_not_found);
        assertTrue(InstallUtil.getApkVersion(mine.getContext()) >= 1);
        waitFor(() -> texts(mine).contains(latest));

        shadowOf(mine.getContext().getPackageManager())
                .getInternalMutablePackageInfo(mine.getContext().getPackageName()).versionCode = 0;
        mine.findViewById(R.id.check_for_updates).performClick();
        waitFor(() -> UpdateChecker.getHasNewVersion() && dialogView() != null);
        assertTrue(texts(dialogView()).toString(), texts(dialogView()).contains("New version 1.0"));
    }

    /** Logout asks first, then ends the session and shows the login row again. */
    @Test
    public void logoutClearsSession() {
        logIn("alice@example.com", "alice123");
        AccountCenterView mine = showMineTab();
        TextView total = (TextView) mine.findViewById(R.id.total_assets_cny);
        waitFor(() -> total.getText().length() > 0);
        mine.findViewById(R.id.logout_button).performClick();
        clickInDialog(mine.getContext().getString(R.string.ok));
        assertFalse(LoginManager.isLoggedIn(mine.getContext()));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_login).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.logout_button).getVisibility());
        assertEquals("", total.getText().toString());
    }

    /** About us shows only the logged-in user's own site; the feedback row opens without a crash. */
    @Test
    public void aboutUsShowsOwnSite() {
        logIn("alice@example.com", "alice123");
        AccountCenterView mine = showMineTab();
        mine.findViewById(R.id.feedback_online).performClick();
        mine.findViewById(R.id.about_us).performClick();
        AboutUsActivity about = next((Activity) mine.getContext(), AboutUsActivity.class);
        assertEquals(View.VISIBLE, about.findViewById(R.id.cn_box).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.com_box).getVisibility());
    }
}

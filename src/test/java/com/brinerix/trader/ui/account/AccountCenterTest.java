/*
 * Drives the Mine tab and the screens it opens, for a logged-in account on the CNY site, on the
 * USD site, and logged out. The checks are the shown balances, the statement list, the check-in
 * page, and the rows shown when logged out. Data that loads after the view appears is read inside
 * waitFor, and the tests take each screen a click starts from the calling activity. Logging in and
 * switching site happen before showMineTab, so the tab is built for that account and site.
 */
package com.brinerix.trader.ui.account;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.brinerix.trader.ui.common.WebAttendanceActivity;
import com.brinerix.trader.ui.common.WebPrizeActivity;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brinerix.trader.MyAssetsActivity;
import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.statement.AccountStatementActivity;
import com.brinerix.trader.util.SiteSettings;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The qualifiers fix a 360x640dp xhdpi screen, which is the size the statement window is measured
 * to before its rows are read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountCenterTest extends AppTestBase {

    /** The Mine tab sums up the exchange's balances of the logged-in account. */
    @Test
    public void summaryShowsBalances() {
        logIn("alice@example.com", "alice123");
        AccountCenterView view = showMineTab();
        // Waits until the brief assets block is visible, so that the balance texts read next have
        // already been filled in.
        waitFor(() -> view.findViewById(R.id.brief_assets).isShown());
        List<String> shown = texts(view);
        assertTrue(shown.toString(), shown.contains("alice@example.com"));
        assertTrue(shown.toString(), shown.contains("174,943.90"));
        assertTrue(shown.toString(), shown.contains("All accounts total (CNY)"));
        // This figure may come after the first texts, so it is polled rather than asserted
        // straight away.
        waitFor(() -> texts(view).contains("¥212508.80"));
    }

    /** The USD site shows transfer and the futures summary instead of bank cards and check-in. */
    @Test
    public void altSiteRows() {
        logIn("alice@example.com", "alice123");
        // Switched before the tab is built, so the rows shown are the ones for the USD site.
        SiteSettings.setAltSite(RuntimeEnvironment.getApplication());
        AccountCenterView view = showMineTab();
        waitFor(() -> view.findViewById(R.id.futures_assets).isShown()
                && ((TextView) view.findViewById(R.id.futures_total_assets_cny)).getText().length() > 0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.transfer).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.bankcard).getVisibility());
        assertEquals("$", ((TextView) view.findViewById(R.id.total_assets_cny_label)).getText().toString());
        // On this site the header icon has no click listener, unlike the CNY site, where
        // checkInFromHeader waits for one.
        assertFalse(view.findViewById(R.id.icon).hasOnClickListeners());
    }

    @Test
    public void spotAndLendingBalances() {
        logIn("alice@example.com", "alice123");
        AccountCenterView view = showMineTab();
        view.findViewById(R.id.layout_trading_account).performClick();
        MyAssetsActivity assets = next((Activity) view.getContext(), MyAssetsActivity.class);
        TextView cny = (TextView) assets.findViewById(R.id.trading_account_view).findViewById(R.id.cny_available);
        waitFor(() -> cny.getText().length() > 0);
        View trading = assets.findViewById(R.id.trading_account_view);
        assertEquals("97960.00", cny.getText().toString());
        assertEquals("2040.00", ((TextView) trading.findViewById(R.id.cny_frozen)).getText().toString());
        assertEquals("10.0000", ((TextView) trading.findViewById(R.id.btc_available)).getText().toString());
        assertEquals("0.00", ((TextView) assets.findViewById(R.id.lending_account_view).findViewById(R.id.total_assets)).getText().toString());
    }

    @Test
    public void statementListsRecords() {
        logIn("alice@example.com", "alice123");
        AccountCenterView view = showMineTab();
        view.findViewById(R.id.account_statement).performClick();
        // The statement activity is built from the started intent as a controller, rather than
        // taken through next, so that the test can pause and resume it later.
        ActivityController<AccountStatementActivity> screen = Robolectric.buildActivity(AccountStatementActivity.class,
                shadowOf((Activity) view.getContext()).getNextStartedActivity()).setup();
        AccountStatementActivity statement = screen.get();
        RecyclerView list = (RecyclerView) statement.findViewById(R.id.list_view);
        // Waits for at least three rows, one for each of the three deposit texts checked below.
        waitFor(() -> list.getAdapter().getItemCount() >= 3);
        int rows = list.getAdapter().getItemCount();
        // Measures the window at the configured screen size before reading the texts of the list's
        // rows.
        statement.getWindow().getDecorView().measure(360, 640);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("LTC deposit", "LTC+200.000000", "BTC deposit", "BTC+10.000000", "CNY deposit")));
        // returning to the screen loads the first page again: each row once
        screen.pause().resume();
        // Waits one second of wall-clock time so that a reload started by the resume has time to
        // answer before the rows are counted.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        // The count is the same as before the resume, so the reloaded first page replaced the rows
        // instead of being added to them.
        assertEquals(rows, list.getAdapter().getItemCount());
        // the filter lists LTC deposits only
        statement.findViewById(R.id.filter).performClick();
        clickText(latestPopupView(), "LTC deposit");
        // Waits until the list is shorter than the unfiltered count, which shows the filter has
        // been applied.
        waitFor(() -> list.getAdapter().getItemCount() < rows);
        statement.getWindow().getDecorView().measure(360, 640);
        assertTrue(texts(list).toString(), texts(list).contains("LTC deposit") && !texts(list).contains("BTC deposit")
                && !texts(list).contains("CNY deposit"));
    }

    /** On the CNY site the header icon invites to check in and opens the check-in page. */
    @Test
    public void checkInFromHeader() {
        logIn("alice@example.com", "alice123");
        AccountCenterView view = showMineTab();
        View icon = view.findViewById(R.id.icon);
        waitFor(icon::hasOnClickListeners);
        icon.performClick();
        WebAttendanceActivity page = next((Activity) view.getContext(), WebAttendanceActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/active/signInMobile.do"));
        page.findViewById(R.id.tv_prize_history).performClick();
        assertEquals(WebPrizeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logged out, only the login row and the general rows show. */
    @Test
    public void loggedOutShowsLoginRow() {
        AccountCenterView view = showMineTab();
        // Compares the whole list in order, so any extra, missing or moved row fails the test.
        assertEquals(Arrays.asList("Log in / Register", "USD/CNY rate", "Data mode", "Personal settings",
                "Check for updates", "Feedback", "About us"), texts(view));
    }
}

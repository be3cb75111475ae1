/*
 * Exercises the CNY margin screens: borrowing with a coupon, the records screen's three tabs with
 * cancel, detail and repay, the profit calculator, and the amount checks. shown reads a TextView's
 * text by id. cnyPage waits until the borrowable limit has loaded, and borrowed parses the
 * already-borrowed figure after removing thousands separators. Tests that borrow compare that
 * figure before and after the borrow. They wait for the field to clear and then a second more, so
 * the page has reloaded from the server before the new total is checked.
 */
package com.brinerix.trader.ui.account.margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.MoneyTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Borrowing with a coupon, the borrow records (cancel, detail, repay), the calculator. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MarginTest extends MoneyTestBase {

    private static String shown(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The CNY borrowing page once its limits have loaded. */
    private static MarginContent cnyPage(MarginActivity margin) {
        MarginContent page = margin.findViewById(R.id.cny_margin);
        // An empty borrowable figure means the limits have not arrived, and borrowing or checking
        // limits needs them first.
        waitFor(() -> !shown(page, R.id.tv_borrow_may).isEmpty());
        return page;
    }

    /** Borrows the amount with the page's borrow button and the confirmation dialog's OK. */
    private static void borrow(MarginContent page, String amount) {
        ((TextView) page.findViewById(R.id.et_margin_amount)).setText(amount);
        // Commit opens a confirmation dialog, whose OK is then clicked by its label text.
        page.findViewById(R.id.margin_cny_commit).performClick();
        clickInDialog(page.getContext().getString(R.string.ok));
    }

    private static double borrowed(MarginContent page) {
        // Commas are stripped because Double.parseDouble rejects grouping separators; "1,234.5"
        // becomes 1234.5.
        return Double.parseDouble(shown(page, R.id.tv_borrow_yet).replace(",", ""));
    }

    @Test
    public void borrowingWithCouponIsMade() {
        MarginActivity margin = fromMine(R.id.margin, MarginActivity.class);
        MarginContent page = cnyPage(margin);
        double before = borrowed(page);
        page.findViewById(R.id.ll_coupon).performClick();
        // The coupon picker is a fragment dialog found by its tag, so the wait covers the fragment
        // transaction being committed.
        waitFor(() -> margin.getSupportFragmentManager().findFragmentByTag("CouponsSelectDialog") != null);
        CouponsSelectDialog coupons = (CouponsSelectDialog) margin.getSupportFragmentManager().findFragmentByTag("CouponsSelectDialog");
        ListView couponList = coupons.getDialog().findViewById(R.id.lv_coupons);
        // populateItems lays out the ListView's rows so that getChildAt(0) returns the first
        // coupon row.
        shadowOf(couponList).populateItems();
        assertEquals("20%", ((TextView) couponList.getChildAt(0).findViewById(R.id.tv_coupon_amount)).getText().toString());
        shadowOf(couponList).performItemClick(0);
        // The coupon label is matched by its ending because text may precede the percentage; the
        // message argument prints the full label if it fails.
        assertTrue(shown(page, R.id.tv_coupon), shown(page, R.id.tv_coupon).endsWith("20%"));

        ((TextView) page.findViewById(R.id.et_margin_amount)).setText("1000");
        page.findViewById(R.id.margin_cny_commit).performClick();
        // The confirmation is the most recently shown dialog, read before OK closes it.
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("¥1000", ((TextView) confirm.findViewById(R.id.message_amount)).getText().toString());
        assertTrue(confirm.findViewById(R.id.ll_coupon).isShown());
        clickInDialog(margin.getString(R.string.ok));
        // An emptied amount field is the sign that the borrow was accepted.
        waitFor(() -> shown(page, R.id.et_margin_amount).isEmpty()); // borrowed; the page reloads a second later
        later(1000);
        // The wait ends only when the reloaded figure equals the earlier one plus exactly 1000;
        // for example 3000 before must read 4000.
        waitFor(() -> borrowed(page) == before + 1000);

        // the risk notice: assets far above the debt (a ratio of 180% or more) read as safe
        page.findViewById(R.id.ll_margin_danger).performClick();
        waitFor(() -> margin.getSupportFragmentManager().findFragmentByTag("MarginDangerFragment") != null);
        View notice = ((MarginDangerFragment) margin.getSupportFragmentManager().findFragmentByTag("MarginDangerFragment")).getView();
        // A visible ll_safe section marks the notice as showing the safe band for this account.
        assertTrue(notice.findViewById(R.id.ll_safe).isShown());
    }

    @Test
    public void recordsOfferCancelDetailAndRepay() {
        // The activity is built directly, since this test does not need the Mine tab.
        MarginActivity margin = Robolectric.buildActivity(MarginActivity.class).setup().get();
        MarginContent page = cnyPage(margin);
        double before = borrowed(page);
        // The 800 borrowing gives the records an open entry for the detail and repay steps below.
        borrow(page, "800");
        waitFor(() -> shown(page, R.id.et_margin_amount).isEmpty());
        later(1000);
        waitFor(() -> borrowed(page) == before + 800);
        margin.findViewById(R.id.iv_margin_history).performClick();
        MarginNotesActivity notes = next(margin, MarginNotesActivity.class);

        // the order still waiting for a lender (seeded, 5000) is cancelled
        ListView waiting = notes.findViewById(R.id.list_view_first);
        // listRowWithText yields null until a row containing the text exists, so the wait also
        // covers the list loading.
        waitFor(() -> listRowWithText(waiting, "5000.0") != null);
        assertTrue(texts(waiting).toString(), texts(waiting).containsAll(java.util.Arrays.asList("Daily rate", "0.12%"))); // the seeded rate
        listRowWithText(waiting, "5000.0").findViewById(R.id.tv_cancel).performClick();
        // The row leaving the first tab shows the cancel was accepted.
        waitFor(() -> listRowWithText(waiting, "5000.0") == null);
        // the third tab lists finished borrowings: the cancelled one, not the 800 still owed
        ViewGroup tabs = notes.findViewById(R.id.tab_bar);
        // Tab children are zero-based: index 2 is the third tab and index 1 the second.
        tabs.getChildAt(2).performClick();
        View all = notes.findViewById(R.id.list_view_third);
        // Joining the texts with "|" lets neighbouring cells be matched in order, here the amount
        // directly followed by its status.
        waitForFrames(() -> String.join("|", texts(all)).contains("5000.0000|Cancelled|"));
        assertFalse(texts(all).toString(), String.join("|", texts(all)).contains("800.0000"));

        // the borrowing made above: its detail, then repaying all of it
        tabs.getChildAt(1).performClick();
        ListView open = notes.findViewById(R.id.list_view_second);
        // 800 × 0.1% = 0.8, so the amount owed is 800.8 written to four decimals.
        String owed = "800.8000"; // with a day's interest at 0.1%
        waitFor(() -> listRowWithText(open, owed) != null);
        listRowWithText(open, owed).findViewById(R.id.tv_cancel).performClick();
        MarginBorrowDetailActivity detail = next(notes, MarginBorrowDetailActivity.class);
        ListView parts = detail.findViewById(R.id.list_view_first);
        // The detail lists two parts, one of which carries the 800.8 owed at the 0.1% rate.
        waitFor(() -> parts.getCount() == 2);
        assertTrue(texts(parts).toString(), texts(parts).containsAll(java.util.Arrays.asList(owed, "0.1%")));
        // a part repaid from the detail: the amount field shows
        listRowWithText(parts, owed).findViewById(R.id.tv_cancel).performClick();
        // The detail screen's repay dialog uses the tag "MarginNotesActivity", the same tag the
        // records screen uses below.
        waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("MarginNotesActivity") != null);
        MarginRepaymentDialog part = (MarginRepaymentDialog) detail.getSupportFragmentManager().findFragmentByTag("MarginNotesActivity");
        assertTrue(part.getDialog().findViewById(R.id.et_repay_amount).isShown());
        // Back on the records list, the row's status view opens the repayment dialog on the
        // records screen itself.
        listRowWithText(open, owed).findViewById(R.id.tv_status).performClick();
        waitFor(() -> notes.getSupportFragmentManager().findFragmentByTag("MarginNotesActivity") != null);
        MarginRepaymentDialog repay = (MarginRepaymentDialog) notes.getSupportFragmentManager().findFragmentByTag("MarginNotesActivity");
        // owed and due in their places, the available balance apart; the owed amount is repaid
        assertEquals("800.800000 CNY", ((TextView) repay.getDialog().findViewById(R.id.tv_borrow)).getText().toString());
        assertEquals("800.800000 CNY", ((TextView) repay.getDialog().findViewById(R.id.tv_repay_money)).getText().toString());
        repay.getDialog().findViewById(R.id.margin_cny_commit).performClick();
        // The row leaving the second tab shows the repayment went through.
        waitFor(() -> listRowWithText(open, owed) == null);

        // repaid, it joins the third tab with the interest paid
        tabs.getChildAt(2).performClick();
        // The finished row shows the 800 principal, then its status, then the 0.8 interest, in
        // that order.
        waitForFrames(() -> String.join("|", texts(all)).contains("|800.0000|Repaid|Interest（¥）|0.8000|"));
    }

    @Test
    public void calculatorGivesProfitAndReturn() {
        // Built directly, since the calculator loads nothing from the account.
        MarginCounterActivity counter = Robolectric.buildActivity(MarginCounterActivity.class).setup().get();
        type(counter, R.id.et_margin_amount, "1000");
        type(counter, R.id.et_price_buy, "200");
        type(counter, R.id.et_price_sell, "220");
        counter.findViewById(R.id.btn_counter).performClick();
        // 1000 CNY buys 5 coins at 200; sold at 220 that is 100 CNY, a 10% return
        assertEquals(counter.getString(R.string.margin_counter_profit, "100.00") + "CNY", text(counter, R.id.tv_profit));
        // The ratio is 100 / 1000 = 10%, formatted to two decimals.
        assertEquals(counter.getString(R.string.margin_counter_ratio, "10.00"), text(counter, R.id.tv_ratio));
    }

    @Test
    public void emptyOrTooLargeAmountIsRefused() {
        MarginActivity margin = Robolectric.buildActivity(MarginActivity.class).setup().get();
        MarginContent page = cnyPage(margin);
        TextView toast = page.findViewById(R.id.toast);
        page.findViewById(R.id.margin_cny_commit).performClick();
        // An empty amount gets the field's own hint back as the refusal message.
        assertEquals(margin.getString(R.string.margin_content_lend_amount_hint), toast.getText().toString());
        ((TextView) page.findViewById(R.id.et_margin_amount)).setText("99999999");
        page.findViewById(R.id.margin_cny_commit).performClick();
        // 99999999 is above the borrowable limit, which gives the 406 message.
        assertEquals(margin.getString(R.string.margin_commit_error_406), toast.getText().toString());
        // the field now holds the most that can be borrowed
        assertEquals(shown(page, R.id.tv_borrow_may).replace(",", ""), shown(page, R.id.et_margin_amount));
    }
}

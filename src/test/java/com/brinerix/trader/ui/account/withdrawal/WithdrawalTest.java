/*
 * Tests CNY and coin withdrawals: each submits an amount, checks the balance drop read from the
 * amount field's hint, then finds the new row in the matching history and cancels it.
 * cnyAmountRules covers the CNY field's local rules without submitting anything. openCnyPage opens
 * the CNY page from Mine and waits for the bound card's last digits, the point at which the page
 * has loaded.
 */
package com.brinerix.trader.ui.account.withdrawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.MoneyTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** CNY and coin withdrawals, their histories and cancelling. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WithdrawalTest extends MoneyTestBase {

    private static double available(EditText amount) {
        // Every character other than digits and dots is removed, so a hint such as "Available
        // 12,345.67" parses as 12345.67.
        return Double.parseDouble(amount.getHint().toString().replaceAll("[^0-9.]", ""));
    }

    private static WithdrawalActivity openCnyPage() {
        WithdrawalActivity w = fromMine(R.id.withdrawal, WithdrawalActivity.class);
        waitFor(() -> text(w, R.id.bank_tail_number).endsWith("3445"));
        return w;
    }

    @Test
    public void cnyWithdrawalLowersBalanceIsListedAndCanBeCancelled() {
        WithdrawalActivity w = openCnyPage();
        EditText amount = w.findViewById(R.id.withdrawal_amount);
        double before = available(amount);
        type(w, R.id.withdrawal_amount, "1000");
        // The send button turns disabled once the code request has gone out, which the wait below
        // relies on.
        w.findViewById(R.id.view_send_authcode).performClick();
        waitFor(() -> !w.findViewById(R.id.view_send_authcode).isEnabled());
        type(w, R.id.withdrawal_password, "888888");
        type(w, R.id.et_authcode, "123456");
        // Commit is enabled only when the amount, the password and the code are all present.
        assertTrue(w.findViewById(R.id.withdrawal_cny_commit).isEnabled());
        w.findViewById(R.id.withdrawal_cny_commit).performClick();
        // A cleared field together with a lower hint shows the withdrawal was accepted.
        waitFor(() -> amount.getText().length() == 0 && available(amount) < before);
        // 0.5% of 1000 is 5, so with 20000 available the hint must read 18995.
        assertEquals(before - 1005, available(amount), 0.001); // 1000 and the 0.5% fee

        CNYHisActivity his = Robolectric.buildActivity(CNYHisActivity.class).setup().get();
        ListView list = his.findViewById(R.id.list_view);
        // The count includes the refresh header, so a count of one means no record has loaded yet.
        waitFor(() -> list.getAdapter() != null && list.getCount() > 1);
        shadowOf(list).populateItems();
        View row = list.getChildAt(1); // row 0 is the pull-to-refresh header
        assertTrue(texts(row).toString(), texts(row).contains("¥1000.00"));
        row.findViewById(R.id.list_item_chy_his_cancel).performClick();
        // Rows are rebuilt when the list reloads, so they are laid out again on each pass; a
        // hidden cancel button marks the record as cancelled.
        waitFor(() -> {
            shadowOf(list).populateItems();
            return !list.getChildAt(1).findViewById(R.id.list_item_chy_his_cancel).isShown();
        });
        WithdrawalActivity again = openCnyPage();
        // The reopened page must show the full earlier balance, fee included, once the cancel has
        // been processed.
        waitFor(() -> available(again.findViewById(R.id.withdrawal_amount)) == before);
    }

    @Test
    public void coinWithdrawalToConfirmedAddressIsListedAndCanBeCancelled() {
        WithdrawalActivity w = fromMine(R.id.withdrawal, WithdrawalActivity.class);
        ((android.view.ViewGroup) w.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        WithdrawalContent btc = w.findViewById(R.id.withdrawal_btc);
        // The wait covers both the tab switch and the saved address loading.
        waitFor(() -> btc.isShown() && text(w, R.id.withdrawal_address).length() > 0);
        assertEquals("1BoatSLRHtKNngkdXEeobR76b53LETtpyT", ((TextView) btc.findViewById(R.id.withdrawal_address)).getText().toString());
        EditText count = btc.findViewById(R.id.withdrawal_count);
        double before = available(count);
        // Entering 0.5 withdraws half a coin.
        count.setText("0.5");
        btc.findViewById(R.id.withdrawal_commit).performClick();
        // As on the CNY page, a cleared field and a lower hint mark acceptance.
        waitFor(() -> count.getText().length() == 0 && available(count) < before);
        // the fee row is hidden for this address, so no network fee is taken with the 0.5
        assertEquals(before - 0.5, available(count), 1e-9);

        w.findViewById(R.id.tv_withdrawal_history).performClick();
        BtcLtcHisActivity his = next(w, BtcLtcHisActivity.class);
        ListView list = his.findViewById(R.id.list_view);
        waitFor(() -> list.getCount() > 1);
        shadowOf(list).populateItems();
        View row = list.getChildAt(1);
        // The coin history writes the amount after the ฿ sign and a space.
        assertTrue(texts(row).toString(), texts(row).contains("฿ 0.5"));
        row.findViewById(R.id.cancel).performClick();
        // The same reload handling as the CNY history applies: rows are laid out again until the
        // cancel button hides.
        waitFor(() -> {
            shadowOf(list).populateItems();
            return !list.getChildAt(1).findViewById(R.id.cancel).isShown();
        });
    }

    @Test
    public void cnyAmountRules() {
        WithdrawalActivity w = openCnyPage();
        EditText amount = w.findViewById(R.id.withdrawal_amount);
        // The toast is reached from the root view of the window that holds the amount field.
        TextView toast = w.findViewById(R.id.withdrawal_amount).getRootView().findViewById(R.id.toast);
        // no code is sent before an amount is given
        w.findViewById(R.id.view_send_authcode).performClick();
        // Without an amount the code request is refused and the button stays enabled.
        assertTrue(w.findViewById(R.id.view_send_authcode).isEnabled());
        assertEquals(w.getString(R.string.withdrawal_not_amount), toast.getText().toString());
        // at most two decimals are kept
        amount.setText("150.456");
        // The third decimal is dropped rather than rounded: 150.456 becomes 150.45.
        assertEquals("150.45", amount.getText().toString());
        // below the 100 minimum the amount is raised to 100 when the field is left
        amount.requestFocus();
        amount.setText("50");
        // Clearing focus is what applies the minimum, so 50 is raised to 100.
        amount.clearFocus();
        assertEquals("100", amount.getText().toString());
        // commit needs the password and a code
        assertFalse(w.findViewById(R.id.withdrawal_cny_commit).isEnabled());
    }
}

/*
 * Tests the bank-card list and its add form. cardList waits until the list holds an expected
 * number of rows (the cards plus an "add" footer) and lays them out. addForm clicks that footer
 * and keeps the started Intent in addIntent. It fills the holder only if empty and picks a bank by
 * row in the picker dialog. The first test later hands addIntent back with RESULT_OK, so addForm
 * must run first in that test.
 */
package com.brinerix.trader.ui.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.MoneyTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Bank cards listed, added with the bank picker, deleted; the add form's rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BankCardTest extends MoneyTestBase {

    private static ListView cardList(CardManageActivity manage, int rows) {
        ListView list = manage.findViewById(R.id.lv_bank_cards);
        waitFor(() -> list.getCount() == rows);
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * addIntent carries the add screen's launch Intent from addForm to the later receiveResult
     * call.
     */
    private static android.content.Intent addIntent;

    /** Opens the add form from the list footer and picks the given bank in the picker. */
    private static CardAddActivity addForm(CardManageActivity manage, int rows, int bankRow) {
        // The footer is the last row, index rows - 1.
        shadowOf(cardList(manage, rows)).performItemClick(rows - 1);
        // peekNextStartedActivity reads the Intent without removing it from the queue.
        addIntent = shadowOf(manage).peekNextStartedActivity();
        CardAddActivity add = next(manage, CardAddActivity.class);
        if (text(add, R.id.holder).isEmpty()) { // filled in from the cached user info when the Mine tab loaded it
            type(add, R.id.holder, "Li Aili");
        }
        add.findViewById(R.id.bank_select).performClick();
        waitFor(() -> add.getSupportFragmentManager().findFragmentByTag("BankSelectDialog") != null);
        BankSelectDialog shown = (BankSelectDialog) add.getSupportFragmentManager().findFragmentByTag("BankSelectDialog");
        ListView banks = shown.getDialog().findViewById(R.id.lv_banks);
        shadowOf(banks).populateItems();
        // The picker's rows are laid out before the chosen bank row is clicked.
        shadowOf(banks).performItemClick(bankRow);
        return add;
    }

    @Test
    public void cardIsAddedWithPickedBankAndDeleted() {
        CardManageActivity manage = fromMine(R.id.bankcard, CardManageActivity.class);
        CardAddActivity add = addForm(manage, 2, 3); // one card and the "add" footer; bank row 3
        assertEquals("China Construction Bank", text(add, R.id.bank_select));
        type(add, R.id.bank_id, "6217000010001234567");
        type(add, R.id.bank_id_confirm, "6217000010001234567");
        add.findViewById(R.id.commit).performClick();
        waitFor(add::isFinishing);
        // Robolectric does not deliver the result by itself, so the list screen is handed
        // RESULT_OK for the add Intent; it then reloads to three rows.
        shadowOf(manage).receiveResult(addIntent, Activity.RESULT_OK, null);
        ListView list = cardList(manage, 3);
        // The card number appears masked down to its last four digits.
        assertTrue(texts(list).toString(), texts(list).contains("**** **** **** 4567"));

        // Tapping the first card opens a sheet dialog, whose delete button removes it and brings
        // the list back to two rows.
        shadowOf(list).performItemClick(0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.delete).performClick();
        cardList(manage, 2);
        assertFalse(texts(manage.findViewById(R.id.lv_bank_cards)).contains("**** **** **** 3445"));
    }

    @Test
    public void addFormGroupsNumberAndRefusesMismatchOrShortNumber() {
        CardManageActivity manage = Robolectric.buildActivity(CardManageActivity.class).setup().get();
        // Bank row 0 is enough here, since only the number rules are tested.
        CardAddActivity add = addForm(manage, 2, 0);
        EditText number = add.findViewById(R.id.bank_id);
        number.setText("62220202001122");
        // Digits are grouped in fours as they are typed: 14 digits become 4, 4, 4 and 2.
        assertEquals("6222 0202 0011 22", number.getText().toString());
        type(add, R.id.bank_id_confirm, "62220202001123");
        add.findViewById(R.id.commit).performClick();
        // The confirmation ends in 23 against 22, so the mismatch message shows and the form stays
        // open.
        assertEquals(add.getString(R.string.confirm_bank_id_err), text(add, R.id.toast));
        assertFalse(add.isFinishing());
        number.setText("6222020");
        // A seven-digit number keeps commit disabled.
        assertFalse(add.findViewById(R.id.commit).isEnabled());
    }
}

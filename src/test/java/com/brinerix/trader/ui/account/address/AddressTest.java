/*
 * Tests the withdrawal address screens with the user logged in by MoneyTestBase.
 * AddressManageActivity lists addresses and opens AddressAddActivity. The add form commits only
 * when the account type, label, address and a six-digit code are all filled, and the type comes
 * from a picker wheel that the test drags with touch events. After a commit, the list reloads when
 * the manage screen is paused and resumed. The tests poll for rows by text because the list fills
 * asynchronously.
 */
package com.brinerix.trader.ui.account.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.MoneyTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Withdrawal addresses listed, added, deleted, confirmation e-mail resent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddressTest extends MoneyTestBase {

    /**
     * Typed in as the new address; the add test finds its row by this text and then deletes it.
     */
    private static final String NEW_ADDRESS = "1HB5XMLmzFVj8ALj6mfBsbifRoD4miY36v";

    /** Picks "BTC address" as the account type: the picker wheel is dragged down one row. */
    private static void pickCoinAddressType(AddressAddActivity add) {
        add.findViewById(R.id.tv_account_type).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        View wheel = picker.findViewById(R.id.year_pv);
        // Drag distance: for a wheel 700 px high, 700 / 7 / 2.2 * 2.8 gives about 127 px, and the
        // move below is three quarters of that, about 95 px. Before layout, when the height is 0,
        // 112 px is used, a move of 84 px.
        float gap = wheel.getHeight() > 0 ? wheel.getHeight() / 7f / 2.2f * 2.8f : 112;
        long t = SystemClock.uptimeMillis();
        // A down at y 100, a move down by that distance at 50 ms, then an up at the same point at
        // 60 ms.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100 + gap * 0.75f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 100 + gap * 0.75f, 0));
        // waitFor polls until 300 ms of wall-clock time have passed.
        long until = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > until); // the wheel settles
        picker.findViewById(R.id.tv_select).performClick();
        // tv_select takes the settled row, and the field must then read the BTC address label.
        assertEquals(add.getString(R.string.withdraw_btc_address), text(add, R.id.tv_account_type));
    }

    @Test
    public void addressIsAddedAndDeleted() {
        // The controller is kept so the list screen can be paused and resumed after adding.
        ActivityController<AddressManageActivity> c = Robolectric.buildActivity(AddressManageActivity.class).setup();
        AddressManageActivity manage = c.get();
        ListView list = manage.findViewById(R.id.list_view);
        // The existing cold wallet row shows that the first load has finished.
        waitFor(() -> listRowWithText(list, "cold wallet") != null);
        manage.findViewById(R.id.rl_add_address).performClick();
        AddressAddActivity add = next(manage, AddressAddActivity.class);
        pickCoinAddressType(add);
        type(add, R.id.et_label, "exchange wallet");
        type(add, R.id.et_address, NEW_ADDRESS);
        type(add, R.id.et_authcode, "123456");
        assertTrue(add.findViewById(R.id.btn_commit).isEnabled());
        add.findViewById(R.id.btn_commit).performClick();
        waitFor(add::isFinishing);

        c.pause().resume(); // back on the list, which reloads
        waitFor(() -> listRowWithText(list, NEW_ADDRESS) != null);
        // Tapping the new row's holder removes it, and the cold wallet row must remain.
        listRowWithText(list, NEW_ADDRESS).findViewById(R.id.holder).performClick();
        waitFor(() -> listRowWithText(list, NEW_ADDRESS) == null);
        assertNotNull(listRowWithText(list, "cold wallet"));
    }

    @Test
    public void waitingAddressOffersResendingTheEmail() {
        AddressManageActivity manage = fromMine(R.id.address_manager, AddressManageActivity.class);
        ((ViewGroup) manage.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        ListView list = manage.findViewById(R.id.list_view);
        waitFor(() -> listRowWithText(list, "new ltc wallet") != null);
        // Only the address still waiting for confirmation shows a retry button.
        assertFalse(listRowWithText(list, "ltc wallet").findViewById(R.id.btn_retry).isShown());
        listRowWithText(list, "new ltc wallet").findViewById(R.id.btn_retry).performClick();
        // Retry opens the fragment tagged EmailVerifyDialog.
        waitFor(() -> manage.getSupportFragmentManager().findFragmentByTag("EmailVerifyDialog") != null);
    }

    @Test
    public void addFormNeedsLabelAddressAndFullCode() {
        AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class).setup().get();
        type(add, R.id.et_label, "exchange wallet");
        type(add, R.id.et_address, NEW_ADDRESS);
        type(add, R.id.et_authcode, "123456");
        // All text fields are filled, yet the button stays off until a type is picked.
        assertFalse(add.findViewById(R.id.btn_commit).isEnabled()); // no account type picked yet
        pickCoinAddressType(add);
        assertTrue(add.findViewById(R.id.btn_commit).isEnabled()); // the pick completes the form
        // Clearing the label disables the button even with the code typed in again.
        type(add, R.id.et_label, "");
        type(add, R.id.et_authcode, "123456");
        assertFalse(add.findViewById(R.id.btn_commit).isEnabled());
        type(add, R.id.et_label, "exchange wallet");
        // A five-digit code also keeps the button disabled; six digits enable it again.
        type(add, R.id.et_authcode, "12345");
        assertFalse(add.findViewById(R.id.btn_commit).isEnabled());
        type(add, R.id.et_authcode, "123456");
        assertTrue(add.findViewById(R.id.btn_commit).isEnabled());
    }
}

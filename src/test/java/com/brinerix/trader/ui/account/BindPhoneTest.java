/*
 * Walks one logged-in account from the Mine tab through binding a phone and then setting a trade
 * password. Each step is followed by a check that a freshly built security centre shows the new
 * state. Binding first checks the input rules: OK is enabled only for an 11-digit number and a
 * 6-digit code, and a wrong code is refused by the exchange. Only after a code has been sent does
 * the right code bind the phone. The trade password is set only after the phone is bound, because
 * the bind test calls it last.
 */
package com.brinerix.trader.ui.account;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.security.SecurityCenterActivity;
import com.brinerix.trader.ui.account.security.SetBindPhoneActivity;
import com.brinerix.trader.ui.account.security.SetAdminPwdActivity;
import android.view.View;
import com.o.android.ui.OEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BindPhoneTest extends AppTestBase {

    /**
     * Expects "Not bound" before clicking, so the account must start without a phone.
     */
    private static SetBindPhoneActivity openBindPhone() {
        logIn("dave@example.com", "dave1234");
        AccountCenterView mine = showMineTab();
        mine.findViewById(R.id.security_center).performClick();
        SecurityCenterActivity security = next((Activity) mine.getContext(), SecurityCenterActivity.class);
        TextView phone = (TextView) security.findViewById(R.id.txt_SetBindPhone);
        assertEquals("Not bound", phone.getText().toString());
        phone.performClick();
        return next(security, SetBindPhoneActivity.class);
    }

    /**
     * A phone is bound with the code sent to it; the security centre then shows it bound.
     * Input checks first: OK stays off until an 11-digit number and a 6-digit code, a 12th digit
     * is cut off, and a wrong code is refused by the exchange.
     */
    @Test
    public void bindPhoneThenSetTradePassword() {
        SetBindPhoneActivity bind = openBindPhone();
        OEdit phone = (OEdit) bind.findViewById(R.id.edit_phone);
        EditText code = (EditText) bind.findViewById(R.id.edit_authcode);
        // Ten digits with a full six-digit code still leaves OK disabled, so the number's length
        // is what keeps it off.
        phone.setText("1390000000");
        code.setText("123456");
        assertFalse(bind.findViewById(R.id.btn_ok).isEnabled());
        // Twelve digits are typed, and the field keeps the first eleven.
        phone.setText("139000000045");
        assertEquals("13900000004", phone.getText());
        // Now the number is valid and the code has five digits, so the code alone keeps OK
        // disabled.
        code.setText("12345");
        assertFalse(bind.findViewById(R.id.btn_ok).isEnabled());
        // A six-digit code that was never sent enables OK, and the wait below looks for the
        // exchange's refusal message in the window.
        code.setText("000000");
        bind.findViewById(R.id.btn_ok).performClick();
        String wrong = bind.getString(R.string.bind_phone_error_174);
        waitFor(() -> texts(bind.getWindow().getDecorView()).contains(wrong));

        // Sends a code, then waits for the success message before entering the code that is
        // accepted.
        bind.findViewById(R.id.view_send_authcode).performClick();
        waitFor(() -> texts(bind.getWindow().getDecorView()).contains(bind.getString(R.string.Register_send_message_success)));
        code.setText("123456");
        assertTrue(bind.findViewById(R.id.btn_ok).isEnabled());
        bind.findViewById(R.id.btn_ok).performClick();
        waitFor(bind::isFinishing);

        // A new security centre is built instead of reusing the old one, so the row is read from a
        // fresh load.
        SecurityCenterActivity again = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        assertEquals("Bound", ((TextView) again.findViewById(R.id.txt_SetBindPhone)).getText().toString());
        setTradePassword(again);
    }

    /**
     * With a phone bound the trade password can be set, with a code sent to the phone;
     * differing entries are refused on the spot.
     */
    private static void setTradePassword(SecurityCenterActivity security) {
        TextView row = (TextView) security.findViewById(R.id.txt_SetAdminPwd);
        assertEquals("Not set", row.getText().toString());
        row.performClick();
        SetAdminPwdActivity set = next(security, SetAdminPwdActivity.class);
        // The layout_toptcode block is hidden on this screen for this account.
        assertEquals(View.GONE, set.findViewById(R.id.layout_toptcode).getVisibility());
        ((OEdit) set.findViewById(R.id.edit_pwd)).setText("777777");
        ((OEdit) set.findViewById(R.id.edit_pwd_confirm)).setText("777778");
        // Waits until the send button turns disabled, which shows the code request was made before
        // the passwords are submitted.
        set.findViewById(R.id.view_send_authcode).performClick();
        waitFor(() -> !set.findViewById(R.id.view_send_authcode).isEnabled());
        ((EditText) set.findViewById(R.id.edit_authcode)).setText("123456");
        set.findViewById(R.id.btn_ok).performClick();
        // The toast is read right after the click with no wait, so the mismatch has to be shown
        // before any request is answered.
        assertEquals(set.getString(R.string.Register_password_must_match), ((TextView) set.findViewById(R.id.toast)).getText().toString());
        ((OEdit) set.findViewById(R.id.edit_pwd_confirm)).setText("777777");
        set.findViewById(R.id.btn_ok).performClick();
        waitFor(set::isFinishing);

        // A fresh security centre shows "Set" for the trade password row after the set screen
        // finishes.
        SecurityCenterActivity after = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        assertEquals("Set", ((TextView) after.findViewById(R.id.txt_SetAdminPwd)).getText().toString());
    }
}

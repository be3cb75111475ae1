package com.brinerix.trader.ui.account;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.security.SecurityCenterActivity;
import com.brinerix.trader.ui.account.security.SetBindPhoneActivity;
import com.o.android.ui.OEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BindPhoneTest extends MineTestBase {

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

    /** J55: a phone is bound with the code sent to it; the security centre then shows it bound. */
    @Test
    public void bindPhoneWithCode() {
        SetBindPhoneActivity bind = openBindPhone();
        ((OEdit) bind.findViewById(R.id.edit_phone)).setText("13900000004");
        bind.findViewById(R.id.view_send_authcode).performClick();
        waitFor(() -> !bind.findViewById(R.id.view_send_authcode).isEnabled()
                && texts(bind.getWindow().getDecorView()).contains(bind.getString(R.string.Register_send_message_success)));
        ((EditText) bind.findViewById(R.id.edit_authcode)).setText("123456");
        assertTrue(bind.findViewById(R.id.btn_ok).isEnabled());
        bind.findViewById(R.id.btn_ok).performClick();
        waitFor(bind::isFinishing);

        SecurityCenterActivity again = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        assertEquals("Bound", ((TextView) again.findViewById(R.id.txt_SetBindPhone)).getText().toString());
    }

    /** Input checks: OK stays off until an 11-digit number and a 6-digit code; a wrong code is refused. */
    @Test
    public void inputChecksAndWrongCode() {
        SetBindPhoneActivity bind = openBindPhone();
        OEdit phone = (OEdit) bind.findViewById(R.id.edit_phone);
        phone.setText("1390000000");
        ((EditText) bind.findViewById(R.id.edit_authcode)).setText("123456");
        assertFalse(bind.findViewById(R.id.btn_ok).isEnabled());
        phone.setText("139000000045");
        assertEquals("13900000004", phone.getText());
        ((EditText) bind.findViewById(R.id.edit_authcode)).setText("12345");
        assertFalse(bind.findViewById(R.id.btn_ok).isEnabled());
        ((EditText) bind.findViewById(R.id.edit_authcode)).setText("000000");
        bind.findViewById(R.id.btn_ok).performClick();
        String wrong = bind.getString(R.string.bind_phone_error_174);
        waitFor(() -> texts(bind.getWindow().getDecorView()).contains(wrong));
        assertFalse(bind.isFinishing());
    }
}

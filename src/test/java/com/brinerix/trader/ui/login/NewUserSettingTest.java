/*
 * Registers a fresh phone number, skips gesture setup, and steps through the pages of
 * NewUserSettingActivity held in a MultiStateViewFrame. The pages run from an intro through
 * identity details and a trade password with an SMS code, ending at a deposit link. Each page's
 * fields are found under the frame's current view, so lookups after a page change reach the new
 * page's views. Server-backed steps are awaited, while checks made on the device are asserted at
 * once. Each test registers its own number so the two accounts stay apart.
 */
package com.brinerix.trader.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.RegisterActivity;
import com.brinerix.trader.SetupGesturePasswordActivity;
import com.brinerix.trader.ui.account.recharge.RechargeActivity;
import com.brinerix.trader.ui.register.NewUserSettingActivity;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.o.android.ui.OEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** After registering, the new-user pages verify identity, set the trade password, lead to deposit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewUserSettingTest extends LoginTestBase {

    private static NewUserSettingActivity registerAndSkipGesture(String phone) {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((OEdit) r.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) r.findViewById(R.id.edit_authcode)).setText("123456");
        ((OEdit) r.findViewById(R.id.edit_pwd)).setText("secret99");
        r.findViewById(R.id.btn_ok).performClick();
        // Registration finishes the screen once the server accepts it; only then has gesture setup
        // been started.
        waitFor(r::isFinishing);
        SetupGesturePasswordActivity g = next(r, SetupGesturePasswordActivity.class);
        // Choosing set later, then confirming the cancel, leads on to the new-user pages.
        g.findViewById(R.id.set_later).performClick();
        g.findViewById(R.id.finish_canceling_button).performClick();
        return next(g, NewUserSettingActivity.class);
    }

    /**
     * Ids such as btn_submit repeat across pages, so lookups go through the page being shown.
     */
    private static View page(NewUserSettingActivity a) {
        return ((MultiStateViewFrame) a.findViewById(R.id.view_flipper)).getCurrentView();
    }

    private static String info(NewUserSettingActivity a) {
        return ((TextView) page(a).findViewById(R.id.info)).getText().toString();
    }

    @Test
    public void newUserPagesAfterRegister() {
        NewUserSettingActivity a = registerAndSkipGesture("13900000021");
        MultiStateViewFrame frame = a.findViewById(R.id.view_flipper);
        // Submitting page 0 needs no server call and moves straight to page 1.
        page(a).findViewById(R.id.btn_submit).performClick();
        assertEquals(1, frame.getSelectedIndex());

        ((EditText) page(a).findViewById(R.id.et_realName)).setText("Zhang San");
        ((EditText) page(a).findViewById(R.id.et_card_id)).setText("11010519491231002X");
        page(a).findViewById(R.id.btn_submit).performClick();
        // Accepted identity details move the frame to page 2 and set the stored user-detail flag.
        waitFor(() -> frame.getSelectedIndex() == 2);
        assertTrue(UserInfoManager.getUserInfo(a).isUserDetail);

        page(a).findViewById(R.id.view_send_authcode).performClick();
        waitFor(() -> info(a).equals("Code sent"));
        ((EditText) page(a).findViewById(R.id.edit_pwd)).setText("135790");
        ((EditText) page(a).findViewById(R.id.edit_pwd_confirm)).setText("135791");
        // Mismatched passwords are caught on the device, so the message is asserted without a
        // wait.
        page(a).findViewById(R.id.btn_submit).performClick();
        assertEquals("The two passwords do not match", info(a));
        ((EditText) page(a).findViewById(R.id.edit_pwd_confirm)).setText("135790");
        ((EditText) page(a).findViewById(R.id.edit_authcode)).setText("123456");
        page(a).findViewById(R.id.btn_submit).performClick();
        // A matching password with a valid code moves to page 3 and marks the trade password as
        // set.
        waitFor(() -> frame.getSelectedIndex() == 3);
        assertTrue(UserInfoManager.getUserInfo(a).isSetTradePwd);

        // Two next clicks pass pages 3 and 4 to reach page 5, which holds the deposit button.
        page(a).findViewById(R.id.btn_next).performClick();
        page(a).findViewById(R.id.btn_next).performClick();
        assertEquals(5, frame.getSelectedIndex());
        page(a).findViewById(R.id.btn_go_recharge).performClick();
        // The deposit button starts the recharge screen and finishes the new-user pages.
        assertEquals(RechargeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void identityPageChecksItsFields() {
        NewUserSettingActivity a = registerAndSkipGesture("13900000022");
        // The first click leaves the intro page; the second submits the identity page with both
        // fields empty.
        page(a).findViewById(R.id.btn_submit).performClick();
        page(a).findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter your real name", info(a));
        ((EditText) page(a).findViewById(R.id.et_realName)).setText("Zhang San");
        ((EditText) page(a).findViewById(R.id.et_card_id)).setText("12345");
        page(a).findViewById(R.id.btn_submit).performClick();
        // A five-digit ID number is refused on the device, so the user-detail flag stays false.
        assertEquals("The ID number is not valid", info(a));
        assertFalse(UserInfoManager.getUserInfo(a).isUserDetail);
    }
}

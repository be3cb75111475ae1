/*
 * Drives the account screens of the Mine tab through Robolectric: the agreements, the up/down
 * colour setting and e-mail binding. Each test logs in through AppTestBase. It then opens a screen
 * directly or by tapping a Mine row, and follows each activity that screen starts with next.
 * Server answers arrive asynchronously, so steps that depend on them poll with waitFor before
 * asserting. The e-mail test's second half relies on the bind made in its first half to find the
 * account waiting for confirmation.
 */
package com.brinerix.trader.ui.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinerix.trader.AgreementActivity;
import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.individuation.DisplaySettingActivity;
import com.o.android.codec.AppUtils;
import com.brinerix.trader.ui.account.security.SecurityCenterActivity;
import com.brinerix.trader.ui.account.security.SetBindEmailActivity;
import com.o.android.ui.OEdit;
import android.widget.EditText;
import com.brinerix.trader.util.UserInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Every test runs on a 360 by 640 dp xhdpi screen, so layouts measure the same way on each run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MineExtrasTest extends AppTestBase {

    /** The futures agreement is accepted on the exchange; the other agreements only show their page. */
    @Test
    public void futuresAgreementAccepted() {
        logIn("dave@example.com", "dave1234");
        // A bare activity is only the starting point from which AgreementActivity.start launches
        // each agreement.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AgreementActivity.start(host, 1);
        AgreementActivity agreement = next(host, AgreementActivity.class);
        // Type 1 is the only type tested here whose start button is visible; tapping it finishes
        // the screen and sets isFuture on the stored user info.
        assertEquals(View.VISIBLE, agreement.findViewById(R.id.start_button).getVisibility());
        agreement.findViewById(R.id.start_button).performClick();
        waitFor(agreement::isFinishing);
        assertTrue(UserInfoManager.getUserInfo(agreement).isFuture);

        // Types 0, 2 and 3 hide the start button and only load a page.
        for (int type : new int[] {0, 2, 3}) {
            AgreementActivity.start(host, type);
            AgreementActivity other = next(host, AgreementActivity.class);
            assertEquals(View.GONE, other.findViewById(R.id.start_button).getVisibility());
            String page = shadowOf((WebView) other.findViewById(R.id.webView)).getLastLoadedUrl();
            // The URL is passed as the failure message, so a miss shows which page was loaded; it
            // must be an asset file named agreement_ followed by something and .html.
            assertTrue(page, page.startsWith("file:///android_asset/agreement_") && page.endsWith(".html"));
        }
    }

    /** The chosen colour scheme is saved and marked. */
    @Test
    public void colourSchemeSaved() {
        logIn("alice@example.com", "alice123");
        DisplaySettingActivity display = Robolectric.buildActivity(DisplaySettingActivity.class).setup().get();
        // Tapping tv_set_china stores up_is_green as false, and tapping tv_set_default sets it
        // back to true.
        display.findViewById(R.id.tv_set_china).performClick();
        assertFalse(AppUtils.getBooleanPref(display, "UpAndDownColorsSettings", "up_is_green"));
        // Index 2 of getCompoundDrawables is the right-hand drawable, so the chosen row carries
        // the mark and the other row has none.
        assertNotNull(((TextView) display.findViewById(R.id.tv_set_china)).getCompoundDrawables()[2]);
        assertNull(((TextView) display.findViewById(R.id.tv_set_default)).getCompoundDrawables()[2]);
        display.findViewById(R.id.tv_set_default).performClick();
        assertTrue(AppUtils.getBooleanPref(display, "UpAndDownColorsSettings", "up_is_green"));
    }

    /**
     * An account without e-mail binds one (with its phone code and trade password); while it
     * is unconfirmed the security centre offers to send the confirmation mail again.
     */
    @Test
    public void bindEmailThenResend() {
        logIn("13800000010", "frank123");
        AccountCenterView mine = showMineTab();
        mine.findViewById(R.id.security_center).performClick();
        SecurityCenterActivity security = next((Activity) mine.getContext(), SecurityCenterActivity.class);
        TextView row = (TextView) security.findViewById(R.id.txt_SetBindEmail);
        // The binding state loads after the screen opens, so the row is tapped only once it reads
        // Not bound.
        waitFor(() -> "Not bound".equals(row.getText().toString()));
        row.performClick();
        SetBindEmailActivity bind = next(security, SetBindEmailActivity.class);
        ((OEdit) bind.findViewById(R.id.edit_email)).setText("frank@example.com");
        bind.findViewById(R.id.view_send_authcode).performClick();
        // The test takes the send-code button turning disabled as the sign that the code request
        // went out.
        waitFor(() -> !bind.findViewById(R.id.view_send_authcode).isEnabled());
        ((EditText) bind.findViewById(R.id.edit_authcode)).setText("123456");
        ((OEdit) bind.findViewById(R.id.edit_admin_pwd)).setText("101010");
        bind.findViewById(R.id.btn_ok).performClick();
        View remind = bind.findViewById(R.id.fragment_remind);
        waitFor(remind::isShown);
        // The reminder that replaces the form quotes the address just entered.
        assertEquals(bind.getString(R.string.bind_email_remind_1, "frank@example.com"),
                ((TextView) remind.findViewById(R.id.tv_remind_1)).getText().toString());
        remind.findViewById(R.id.btn_ok).performClick();
        assertTrue(bind.isFinishing());

        // The account now has an unconfirmed address, so a freshly built security centre shows the
        // waiting-for-verification label.
        SecurityCenterActivity again = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        TextView emailRow = (TextView) again.findViewById(R.id.txt_SetBindEmail);
        waitFor(() -> again.getString(R.string.SetBindEmail_wait_verify).equals(emailRow.getText().toString()));
        emailRow.performClick();
        SetBindEmailActivity resend = next(again, SetBindEmailActivity.class);
        // Opened in this state, the bind screen shows the reminder at once, and its button offers
        // to send again; after the tap its label changes to bind_email_ok.
        TextView button = (TextView) resend.findViewById(R.id.fragment_remind).findViewById(R.id.btn_ok);
        assertEquals(resend.getString(R.string.bind_email_send_again), button.getText().toString());
        button.performClick();
        waitFor(() -> resend.getString(R.string.bind_email_ok).equals(button.getText().toString()));
    }
}

/*
 * Drives the Chinese identity-verification form as an unverified account reaches it, then checks
 * one accepted submission and the form's local and server refusals. account() supplies the email
 * and password pair that the base class asks for. chineseForm walks from the Mine tab through
 * recharge and the verification prompt to ApproveActivity. It returns the visible form with the
 * agreement ticked, so each test starts with an enabled submit button. type writes text straight
 * into a field by id.
 */
package com.brinerix.trader.ui.account.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.AccountCenterView;
import com.brinerix.trader.ui.account.MoneyTestBase;
import com.brinerix.trader.util.UserInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On the default site: Chinese ID verification and the form's checks (dave is unverified). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ApproveTest extends MoneyTestBase {

    @Override
    protected String[] account() {
        return new String[] {"dave@example.com", "dave1234"};
    }

    /**
     * The Chinese form, reached as an unverified user reaches it: Mine, recharge, the prompt's OK.
     * The page also holds the hidden other-states form, with the same ids.
     */
    private static View chineseForm() {
        AccountCenterView mine = showMineTab();
        // The tab may not show the recharge button at once, so the click waits until the button is
        // visible.
        waitFor(() -> mine.findViewById(R.id.recharge).isShown());
        mine.findViewById(R.id.recharge).performClick();
        waitFor(() -> dialogView() != null);
        clickInDialog(mine.getContext().getString(R.string.approve_ok));
        ApproveActivity approve = nextWhenAsked((Activity) mine.getContext(), ApproveActivity.class);
        // Lookups go through fl_chn_fragment rather than the activity because the hidden form
        // reuses the same ids, and an activity-wide lookup could reach that form instead.
        View form = approve.findViewById(R.id.fl_chn_fragment);
        assertTrue(form.isShown());
        // Submit starts disabled; only the agreement checkbox below turns it on.
        assertFalse(form.findViewById(R.id.btn_submit).isEnabled());
        form.findViewById(R.id.cb_selective).performClick(); // the agreement enables submitting
        assertTrue(form.findViewById(R.id.btn_submit).isEnabled());
        return form;
    }

    private static void type(View form, int id, String value) {
        ((TextView) form.findViewById(id)).setText(value);
    }

    @Test
    public void chineseIdVerificationIsSubmitted() {
        View form = chineseForm();
        // The form's context is its hosting activity, used here to watch it finish and to read
        // user info.
        ApproveActivity approve = (ApproveActivity) form.getContext();
        type(form, R.id.et_realName, "Zhang San");
        type(form, R.id.et_card_id, "11010519491231002X");
        form.findViewById(R.id.btn_submit).performClick();
        // The activity finishing signals an accepted submission. refreshUserInfo then reloads the
        // cached profile so getRealName sees the submitted name.
        waitFor(approve::isFinishing);
        refreshUserInfo();
        assertEquals("Zhang San", UserInfoManager.getRealName(approve));
    }

    @Test
    public void emptyNameShortIdAndBadIdAreRefused() {
        View form = chineseForm();
        ApproveActivity approve = (ApproveActivity) form.getContext();
        // The info view acts as the form's toast, and each refusal is read from its text.
        TextView toast = form.findViewById(R.id.info);
        // A valid number is entered first so that only the empty-name rule can trip.
        type(form, R.id.et_card_id, "11010519491231002X");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(approve.getString(R.string.name_not_empty), toast.getText().toString());
        type(form, R.id.et_realName, "Zhang San");
        type(form, R.id.et_card_id, "12345");
        form.findViewById(R.id.btn_submit).performClick();
        // With a name present, the five-digit number is refused by the local length check.
        assertEquals(approve.getString(R.string.id_num_error), toast.getText().toString());
        // the exchange checks the number itself
        type(form, R.id.et_card_id, "1234567890");
        form.findViewById(R.id.btn_submit).performClick();
        // Ten digits pass the local check, so the info text only moves off the local error once
        // the server replies. The activity staying open shows that reply was a refusal.
        waitFor(() -> !toast.getText().toString().equals(approve.getString(R.string.id_num_error)));
        assertFalse(approve.isFinishing());
    }
}

/*
 * Runs the identity verification form as a user of the other site, COM. The account and login are
 * overridden, so MoneyTestBase's setup logs in through the login screen's second tab. The test
 * then fills the passport form, picks a state twice and submits. It reloads the user info to read
 * back the real name.
 */
package com.brinerix.trader.ui.account.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.brinerix.trader.LoginActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.MoneyTestBase;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.util.UserInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On the other (COM) site: verification with a passport for other states. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ApproveOtherStatesTest extends MoneyTestBase {

    @Override
    protected String[] account() {
        // dave is an account on the other site.
        return new String[] {"dave@example.com", "dave1234"};
    }

    /** Logs in on the login screen's second tab, the other site. */
    @Override
    protected void logInAs(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> login.findViewById(R.id.email).isShown());
        ((ViewGroup) login.findViewById(R.id.tab_control)).getChildAt(1).performClick();
        // The tab switch takes effect asynchronously, so typing waits until SiteSettings reports
        // the alternate site.
        waitFor(() -> SiteSettings.isAltSite(login));
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> LoginManager.isLoggedIn(login));
    }

    @Test
    public void passportVerificationIsSubmitted() {
        ApproveActivity approve = Robolectric.buildActivity(ApproveActivity.class).setup().get();
        // On this site the form shows the international fragment.
        assertTrue(approve.findViewById(R.id.fl_internation_fragment).isShown());
        type(approve, R.id.et_last_name, "Doe");
        type(approve, R.id.et_first_name, "Dave");
        type(approve, R.id.et_passport_num, "X1234567");
        approve.findViewById(R.id.cb_selective).performClick();
        // Hong Kong asks for the USA check; Japan, picked after it, does not.
        for (String country : new String[] {"Hong Kong", "Japan"}) {
            // Each pass opens the states list fragment and waits for it, since it is added
            // asynchronously.
            approve.findViewById(R.id.et_state).performClick();
            waitFor(() -> approve.getSupportFragmentManager().findFragmentByTag("SupportStatesFragment") != null);
            ListView list = approve.getSupportFragmentManager().findFragmentByTag("SupportStatesFragment").getView().findViewById(R.id.lv_states_list);
            int row = 0;
            // Rows are matched by the string form of their adapter item; the loop stops only once
            // it reaches a row containing the country.
            while (!String.valueOf(list.getAdapter().getItem(row)).contains(country)) {
                row++;
            }
            // performItemClick with a null view picks the row by its position and id.
            list.performItemClick(null, row, row);
        }
        assertTrue(approve.findViewById(R.id.submit_button).isEnabled());
        approve.findViewById(R.id.submit_button).performClick();
        waitFor(approve::isFinishing);
        // Reloads the user info so the submitted name appears in UserInfoManager as Dave Doe,
        // first name first.
        refreshUserInfo();
        assertEquals("Dave Doe", UserInfoManager.getRealName(approve));
    }
}

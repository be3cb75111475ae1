package com.brinerix.trader.ui.account;

import static org.junit.Assert.*;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountCenterTest extends MineTestBase {

    @Test
    public void summaryShowsBalances() {
        logIn("alice@example.com", "alice123");
        AccountCenterView view = showMineTab();
        waitFor(() -> view.findViewById(R.id.brief_assets).isShown());
        System.out.println("TEXTS " + texts(view));
    }

    @Test
    public void loggedOutShowsLoginRow() {
        AccountCenterView view = showMineTab();
        waitFor(() -> true);
        System.out.println("TEXTS " + texts(view));
    }
}

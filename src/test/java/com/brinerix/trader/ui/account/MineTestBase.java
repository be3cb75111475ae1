package com.brinerix.trader.ui.account;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.ui.base.BaseActivity;
import com.o.android.nnet.DownloaderHolder;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Mine-tab tests. Robolectric creates the application again for each test in the same class
 * loader, while OKApplication may set up Picasso once per process: the process-wide state is
 * dropped after each test.
 */
public abstract class MineTestBase extends AppTestBase {

    @After
    public void dropProcessState() throws Exception {
        DownloaderHolder.downloader = null;
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Shows the Mine tab in an activity of its own, as the main screen's tab frame does. */
    static AccountCenterView showMineTab() {
        ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).create();
        AccountCenterView view = new AccountCenterView(c.get());
        c.get().setContentView(view);
        c.start().resume().visible();
        return view;
    }
}

package com.brinerix.trader.ui.login;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.util.LoginManager;
import com.o.android.nnet.DownloaderHolder;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import org.junit.After;

/**
 * Tests of the log-in area (J3-J9). Robolectric makes a new application for each test in the
 * same class loader, while OKApplication sets up Picasso once per process and the login panel
 * keeps its step in memory: that process-wide state is dropped after each test.
 */
public abstract class LoginTestBase extends AppTestBase {

    @After
    public void dropProcessState() throws Exception {
        DownloaderHolder.downloader = null;
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        LoginManager.setCurrentMode(LoginManager.LoginMode.MODE_ONE);
    }
}

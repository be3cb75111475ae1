package com.brinerix.trader.ui.login;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.util.LoginManager;

import org.junit.After;

/**
 * Tests of the log-in area. The login panel keeps its step in memory for the process,
 * while Robolectric runs each test in a fresh application: that step is reset after each test.
 */
public abstract class LoginTestBase extends AppTestBase {

    @After
    public void resetLoginMode() {
        LoginManager.setCurrentMode(LoginManager.LoginMode.MODE_ONE);
    }
}

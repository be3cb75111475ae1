/*
 * Keeps process-wide login state in static fields, with loginState caching -1 for unknown, 1 for
 * logged in and 0 for logged out.
 */
package com.brinerix.trader.util;

import android.content.Context;

public class GlobalProperties {

    public enum LoginStep {
        STEP_ONE, STEP_TWO, STEP_THREE
    };

    private static LoginStep loginStep = LoginStep.STEP_ONE;
    /**
     * Volatile so that the unlocked -1 check in isLoggedIn sees writes made under lock.
     */
    private static volatile int loginState = -1;

    private static Object lock = new Object();

    public static LoginStep getLoginStep() {
        return loginStep;
    }

    public static void saveCredentials(Context _context, String _secretKey) {
        GlobalSettings.setSecretKey(_context, _secretKey);
        synchronized (lock) {
            loginState = 1;
        }
    }

    public static void setLoginStep(LoginStep step) {
        loginStep = step;
    }

    /**
     * The first check derives the state from the stored secret key: exactly 32 characters means
     * logged in. Later calls return the cache until saveCredentials or logout changes it.
     */
    public static boolean isLoggedIn(Context _context) {
        if (loginState == -1) {
            synchronized (lock) {
                if (GlobalSettings.getSecretKey(_context).length() == 32) {
                    loginState = 1;
                } else {
                    loginState = 0;
                }
            }
        }
        return loginState == 1;
    }

    public static void logout(Context _context) {
        GlobalSettings.setApiKey(_context, "");
        GlobalSettings.setSecretKey(_context, "");
        FuturesSettings.resetSettings();
        synchronized (lock) {
            loginState = 0;
        }
    }
}

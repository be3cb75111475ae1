/*
 * Hosts React Native content under the JavaScript root component whose name is returned below.
 */
package com.brinerix.trader.rn;

import com.facebook.react.ReactActivity;

import javax.annotation.Nullable;

public class RnActivity extends ReactActivity {

    @Nullable
    @Override
    protected final String getMainComponentName() {
        return "OKCoinApp";
    }
}

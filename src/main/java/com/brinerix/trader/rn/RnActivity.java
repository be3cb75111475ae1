package com.brinerix.trader.rn;

import com.facebook.react.f;

import javax.annotation.Nullable;

public class RnActivity extends f {

    /**
     * Final here, so subclasses cannot return a different name.
     */
    @Nullable
    @Override
    protected final String a() {
        return "OKCoinApp";
    }
}

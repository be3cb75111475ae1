/*
 * Runs the Umeng WeChat callback screen and closes it if the parent's onCreate throws any
 * exception.
 */
package com.brinerix.trader.wxapi;

import android.os.Bundle;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
        } catch (Exception e) {
            finish();
        }
    }
}

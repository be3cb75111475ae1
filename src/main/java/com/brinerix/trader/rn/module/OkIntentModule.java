/*
 * Bridge module, registered in JavaScript as "OkIntent", with three uses: reading a string extra
 * from the current activity's launch intent, triggering that activity's back handling, and opening
 * WebActivity with a URL and share details. Each method acts on the current activity and does
 * nothing when there is none.
 */
package com.brinerix.trader.rn.module;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.brinerix.trader.ui.common.WebActivity;
import com.brinerix.trader.util.StringUtil;

public class OkIntentModule extends ReactContextBaseJavaModule {

    /**
     * Launchers put the string for getDataFromIntent under this key.
     */
    public static String EXTRA_DATA = "rn_data";

    public OkIntentModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "OkIntent";
    }

    @ReactMethod
    public void getDataFromIntent(Callback callback) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            String data = activity.getIntent().getStringExtra(EXTRA_DATA);
            // The callback fires only when StringUtil.isEmpty rejects the value. When it accepts
            // it, JavaScript gets no reply at all, so script code must not wait on one.
            if (!StringUtil.isEmpty(data)) {
                callback.invoke(data);
            }
        }
    }

    @ReactMethod
    public void onBackPressed() {
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            // Bridge methods run off the main thread, so the back press is posted to the UI
            // thread.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onBackPressed();
                }
            });
        }
    }

    @ReactMethod
    public void jumpToWebActivity(ReadableMap params) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // The four share fields and the URL are read by key from the JavaScript map.
            WebActivity.Share share = new WebActivity.Share();
            share.title = params.getString("shareTitle");
            share.text = params.getString("shareText");
            share.image = params.getString("shareImagePath");
            share.target = params.getString("shareUrl");
            WebActivity.launch(activity, params.getString("url"), share);
        }
    }
}

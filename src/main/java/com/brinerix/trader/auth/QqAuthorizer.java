// Stand-in for QQ sign-in (the QQ SDK is not available here): authorize asks for the QQ sign-in
// screen (action ACTION_LOGIN) for result with request code 11101; where nothing answers that
// action it reports a cancelled sign-in at once. The result comes back through
// BaseActivity.onActivityResult (see QqAuthorizerProvider) to the callback set last.
package com.brinerix.trader.auth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class QqAuthorizer {

    public static final String ACTION_LOGIN = "com.tencent.qq.action.LOGIN";

    private QqAuthCallback callback;

    public void setCallback(QqAuthCallback callback) {
        this.callback = callback;
    }

    public void authorize(Activity activity) {
        try {
            activity.startActivityForResult(new Intent(ACTION_LOGIN), 11101);
        } catch (ActivityNotFoundException e) {
            deliver(false, null, null, 0);
        }
    }

    void deliver(boolean isSuccess, String openId, String accessToken, long expiresIn) {
        if (callback != null) {
            callback.onResult(isSuccess, openId, accessToken, expiresIn);
        }
    }
}

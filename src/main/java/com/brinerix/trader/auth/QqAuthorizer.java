// Stand-in for QQ sign-in (the QQ app and its SDK are not available here): authorize cannot open
// QQ, so it reports a cancelled sign-in to the callback at once. A sign-in result handed in
// later through BaseActivity.onActivityResult (request code 11101, see QqAuthorizerProvider)
// still reaches the callback set last.
package com.brinerix.trader.auth;

import android.app.Activity;

public class QqAuthorizer {

    private QqAuthCallback callback;

    public void setCallback(QqAuthCallback callback) {
        this.callback = callback;
    }

    public void authorize(Activity activity) {
        deliver(false, null, null, 0);
    }

    void deliver(boolean isSuccess, String openId, String accessToken, long expiresIn) {
        if (callback != null) {
            callback.onResult(isSuccess, openId, accessToken, expiresIn);
        }
    }
}

// Stand-in for QQ sign-in (the QQ app and its SDK are not available here): holds the one
// QqAuthorizer, and reads a sign-in result handed to BaseActivity.onActivityResult (request code
// 11101, RESULT_OK) from the extras "openid", "access_token" and "expires_in" (seconds, long).
package com.brinerix.trader.auth;

import android.content.Intent;
import android.text.TextUtils;

public class QqAuthorizerProvider {

    private static final QqAuthorizerProvider instance = new QqAuthorizerProvider();

    public final QqClient tencent = new QqClient();
    public final LoginListener loginListener = new LoginListener();
    private final QqAuthorizer authorizer = new QqAuthorizer();

    public static QqAuthorizerProvider getInstance() {
        return instance;
    }

    public static QqAuthorizer get() {
        return instance.authorizer;
    }

    /**
     * Passes a read sign-in result on to the authorizer's callback.
     */
    public final class LoginListener {
        public void onComplete(String openId, String accessToken, long expiresIn) {
            authorizer.deliver(true, openId, accessToken, expiresIn);
        }

        public void onError() {
            authorizer.deliver(false, null, null, 0);
        }
    }

    public static final class QqClient {
        /**
         * A result without open id or access token counts as a failed sign-in.
         */
        public void handleLoginData(Intent data, LoginListener listener) {
            String openId = data == null ? null : data.getStringExtra("openid");
            String accessToken = data == null ? null : data.getStringExtra("access_token");
            if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
                listener.onError();
            } else {
                listener.onComplete(openId, accessToken, data.getLongExtra("expires_in", 0));
            }
        }
    }
}

package com.brinerix.trader.auth;

/**
 * Outcome of a QQ sign-in: on success the QQ open id, the access token and its lifetime in
 * seconds; on failure or cancel isSuccess is false and the rest is empty.
 */
public interface QqAuthCallback {
    void onResult(boolean isSuccess, String openId, String accessToken, long expiresIn);
}

/*
 * Runs the app's own request classes against the exchange server, checking login, session and
 * error handling. One test drives every step through run(), which attaches a listener, starts the
 * request and waits until either callback has filled the result slot. The steps share the app's
 * cookie cache and must run in order. An asset request made before login fails with
 * ApiMaintenanceException. A wrong password comes back as a normal response with a non-success
 * code. A right password stores a session cookie, after which the same asset request succeeds.
 */
package com.o.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.request.GetAssetsRequest;
import com.brinerix.trader.request.LoginRequest;

/**
 * The rules every request rests on, through the app's own request classes and the exchange
 * stand-in: the session cookie is kept after login, replies are decoded onto nested response
 * classes, and an error code reaches the listener as its typed exception.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest extends AppTestBase {

    /** Runs a request as the app's queue does and waits for its listener. */
    private static <Q, R> Object[] run(HttpRequester<Q, R> request) {
        // A one-element array lets both anonymous callbacks hand back a value. Whichever callback
        // fires first ends the wait, but a null response leaves the slot null and the wait goes
        // on.
        final Object[] outcome = new Object[1];
        request.addListener(new AbstractNetTask<Q, R>() {
            @Override
            public void onComplete(NetTask<Q, R> item, R response) {
                outcome[0] = response;
            }

            @Override
            public void onException(NetTask<Q, R> item, Exception e) {
                outcome[0] = e;
            }
        });
        request.start();
        waitFor(() -> outcome[0] != null);
        return outcome;
    }

    private static GetAssetsRequest assets(Context context) {
        GetAssetsRequest request = new GetAssetsRequest();
        request.setContext(context);
        request.setRequest(new GetAssetsRequest.GetAssetsReq());
        return request;
    }

    @Test
    public void loggedOutCallFailsWithTypedErrorAndLoginSessionIsKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Object refused = run(assets(context))[0];
        // The outcome's string is the failure message, so an unexpected response or exception
        // shows what actually came back.
        assertTrue(String.valueOf(refused), refused instanceof HttpRequester.ApiMaintenanceException);

        LoginRequest wrong = new LoginRequest();
        wrong.setContext(context);
        LoginRequest.LoginReq req = new LoginRequest.LoginReq();
        req.loginName = "alice@example.com";
        req.password = "wrong";
        wrong.setRequest(req);
        // A wrong password arrives through onComplete; had it arrived as an exception, this cast
        // would throw ClassCastException.
        LoginRequest.LoginRes failed = (LoginRequest.LoginRes) run(wrong)[0];
        assertTrue(failed.resultCode != LoginRequest.LoginRes.RC_SUCCESS);

        LoginRequest login = new LoginRequest();
        login.setContext(context);
        req = new LoginRequest.LoginReq();
        req.loginName = "alice@example.com";
        req.password = "alice123";
        login.setRequest(req);
        LoginRequest.LoginRes ok = (LoginRequest.LoginRes) run(login)[0];
        assertEquals(LoginRequest.LoginRes.RC_SUCCESS, ok.resultCode);
        // The cookie is looked up by the login URL, the host the session was set for.
        String cookie = CookieCache.getCookie(context, new URL(login.getUrl()));
        assertTrue(cookie, cookie.contains(HttpRequester.SESSION_ID));

        GetAssetsRequest.GetAssetsRes res = (GetAssetsRequest.GetAssetsRes) run(assets(context))[0];
        assertNotNull(res.assets.trading_account.available);
        // BTC available plus frozen must total 10 within 1e-9, so the check holds however the
        // balance is split between the two.
        assertEquals(10.0, res.assets.trading_account.available.btc + res.assets.trading_account.frozen.btc, 1e-9);
    }
}

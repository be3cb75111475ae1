/*
 * Passes every host name to the platform's default verifier except the cn-site host, which gets a
 * second check. If the default verifier rejects the cn host, the result becomes whether the
 * certificate matches the com-site host. The first such fallback in the process is logged as an
 * analytics event.
 */
package com.brinerix.trader.request;

import com.brinerix.trader.OKApplication;
import com.umeng.analytics.MobclickAgent;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class OHostnameVerifier implements HostnameVerifier {

    public static final String UMENG_HTTPS_VERIFY = "HTTPS_VERIFY";

    public static final String UMENG_OKCOIN_CN = "cn";
    public static final String UMENG_OKCOIN_COM = "com";

    protected static boolean sUmenged = false;
    protected static Object sSync = new Object();
    /**
     * This is captured once when the class loads, so a later change to the platform default does
     * not reach this class.
     */
    protected static HostnameVerifier sDefaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostName, SSLSession sslSession) {
        boolean ret = true;

        if (hostName.equals("www.exchange-cn.example")) {
            // accept the cn host if the certificate is valid for the com host, and report it once
            if (!sDefaultVerifier.verify("www.exchange-cn.example", sslSession)) {
                ret = sDefaultVerifier.verify("www.exchange-com.example", sslSession);

                // The check and the set of sUmenged happen under one lock, so concurrent
                // handshakes send at most one event. Its value is "com_" plus the fallback result,
                // for example "com_true".
                synchronized (sSync) {
                    if (!sUmenged) {
                        MobclickAgent.onEvent(OKApplication.getInstance(), UMENG_HTTPS_VERIFY, "com_" + ret);
                        sUmenged = true;
                    }
                }
            }
        } else {
            ret = sDefaultVerifier.verify(hostName, sslSession);
        }

        return ret;
    }
}

package com.brinerix.trader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.o.android.net.CookieCache;
import com.o.android.net.HttpRequester;
import com.o.android.net.UserAgent;
import com.brinerix.trader.util.SiteSettings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Shows the picture captcha the server draws for this session. refreshCaptcha fetches a new one
 * with the stored session cookie, so the code typed next is checked by the server against the
 * same session the following request sends.
 */
public class CaptchaView extends ImageView {

    /**
     * Address of the captcha picture; when null, the current site's /user/captcha.do is used.
     */
    public String captchaUrl;

    private final Handler handler = new Handler(Looper.getMainLooper());
    // counts refreshes, so only the latest picture is shown
    private int generation;

    public CaptchaView(Context context) {
        super(context);
    }

    public CaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshCaptcha() {
        String base = captchaUrl;
        if (base == null) {
            base = (SiteSettings.isDefaultSite(getContext()) ? HttpRequester.URL_OKCOIN : HttpRequester.URL_OKCOIN_COM) + "/user/captcha.do";
        }
        // the time parameter keeps caches from handing back an old picture
        final String address = base + (base.indexOf('?') >= 0 ? "&" : "?") + "t=" + System.currentTimeMillis();
        final int current = ++generation;
        final Context context = getContext().getApplicationContext() != null ? getContext().getApplicationContext() : getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(context, address);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current == generation && bitmap != null) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }, "captcha").start();
    }

    private static Bitmap load(Context context, String address) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(address);
            connection = (HttpURLConnection) new URL(HttpRequester.serverUrl(address)).openConnection();
            connection.setRequestProperty("Cookie", CookieCache.getCookie(context, url));
            connection.setRequestProperty("User-Agent", UserAgent.getUserAgent());
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setUseCaches(false);
            List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
            if (cookies != null) {
                for (String cookie : cookies) {
                    if (cookie.contains(HttpRequester.SESSION_ID + "=")) {
                        CookieCache.saveCookie(context, url, cookie);
                        break;
                    }
                }
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

/*
 * Shows a web page in an in-app WebView and copies the app's cached login cookie for the URL into
 * the WebView before each load. Links the page follows go to UrlRouter first. When UrlRouter opens
 * a native screen, the page client sets pendingReload and onStart reloads the page with fresh
 * cookies on return. Page titles fill the navigation bar, a loading indicator appears for slow
 * loads, and a Share passed at launch drives the share button.
 */
package com.brinerix.trader.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.o.android.io.INoProguard;
import com.o.android.net.CookieCache;
import com.o.android.net.UserAgent;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.ui.common.router.LinkContext;
import com.brinerix.trader.ui.common.router.UrlRouter;
import com.brinerix.trader.ui.common.helper.ShareHelper;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.StringUtil;
import com.umeng.socialize.media.UMImage;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

public class WebActivity extends BaseActivity {

    WebView webView;

    TextView titleView;

    /**
     * Set when a followed link was handed to a native screen; cleared in onStart after the reload.
     */
    boolean pendingReload;

    /**
     * The Share travels as a Serializable extra; pass null to hide the share button.
     */
    public static void launch(Context context, String url, Share share) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_share", share);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        titleView = (TextView) findViewById(R.id.navigation_title);

        webView = (WebView) findViewById(R.id.webView);
        initWebSettings();

        String url = getIntent().getStringExtra("extra_url");
        if (!StringUtil.isEmpty(url)) {
            syncCookies(url);
            webView.loadUrl(url);
        }

        View shareBtn = findViewById(R.id.share_button);
        final Share share = (Share) getIntent().getSerializableExtra("extra_share");
        if (share == null) {
            // INVISIBLE rather than GONE keeps the button's space in the navigation bar; the
            // listener below still checks for null.
            shareBtn.setVisibility(View.INVISIBLE);
        }
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (share == null) {
                    return;
                }
                UMImage image = new UMImage(WebActivity.this, share.image);
                ShareHelper shareHelper = ShareHelper.getInstance();
                shareHelper.share(WebActivity.this, share.title, share.text, image, share.target);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads after returning from a routed screen, such as login, so the page sees any
        // cookies that screen changed.
        if (pendingReload) {
            pendingReload = false;
            String url = webView.getUrl();
            syncCookies(url);
            webView.loadUrl(url);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the link source that UrlRouter records when it opens a native screen.
        LinkContext.getInstance().source = 0;
    }

    @Override
    public final boolean handleBackPress() {
        // Back steps through the page history before leaving the screen.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.handleBackPress();
    }

    final void initWebSettings() {
        WebSettings settings = webView.getSettings();
        // Below KitKat, images stay off until onPageFinished turns them on, so they load only
        // after the page has finished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets secure pages load some insecure content, in the WebView's compatibility mode.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(UserAgent.getUserAgent());

        webView.setWebViewClient(new PageViewClient());
        webView.setWebChromeClient(new TitleChromeClient());
    }

    /**
     * When logged in, the cached cookie for the URL replaces all WebView cookies; a malformed URL
     * leaves the cookie empty, and an empty cookie leaves the WebView's cookies untouched. When
     * logged out, all cookies are removed and an empty cookie is set for the URL, so the page
     * loads without the app's session.
     */
    final void syncCookies(String url) {
        String cookie = "";
        if (LoginManager.isLoggedIn(this)) {
            try {
                cookie = CookieCache.getCookie(this, new URL(url));
            } catch (MalformedURLException e) {
            }

            if (TextUtils.isEmpty(cookie)) {
                // 已登录但未获取到cookie时不同步
                return;
            }
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.setCookie(url, cookie);
        CookieSyncManager.createInstance(this).sync();
    }

    final class TitleChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (title == null) {
                return;
            }

            // Titles of 12 characters or more are ignored, and the previous title stays.
            if (title.length() < 12) {
                titleView.setText(title);
            }
        }
    }

    class PageViewClient extends WebViewClient {

        boolean pageLoading;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (UrlRouter.openUrl(view.getContext(), url)) {
                pendingReload = true;
                return true;
            }

            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The indicator appears only if the page is still loading 2000 ms later, so fast pages
            // never show it.
            pageLoading = true;

            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pageLoading) {
                        showLoading(true);
                    }
                }
            }, 2000);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;

            showLoading(false);

            // Turns on the images that initWebSettings held back below KitKat.
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }
        }
    }

    /**
     * Fields read by the share button: image becomes the UMImage, text the body and target the
     * link.
     */
    public static class Share implements INoProguard, Serializable {
        public String image;
        public String title;
        public String text;
        public String target;
    }
}

/*
 * Runs the attendance web page. On top of WebActivity, it lets page JavaScript call appAgent.share
 * through ShareJsBridge, and it shows a prize-history link only on the attendance page. The page
 * client is swapped for AttendancePageClient, which keeps the parent's loading and routing
 * behavior.
 */
package com.brinerix.trader.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.o.android.io.INoProguard;
import com.o.android.net.HttpRequester;
import com.brinerix.trader.R;
import com.brinerix.trader.util.StringUtil;

import java.io.Serializable;

public class WebAttendanceActivity extends WebActivity {
    private TextView prizeHistoryView;

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, WebAttendanceActivity.class);
        intent.putExtra("extra_url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This replaces the layout set by super.onCreate, so the views are looked up again and the
        // new WebView is set up and loaded from scratch.
        setContentView(R.layout.activity_web_attendance);

        titleView = (TextView) findViewById(R.id.navigation_title);

        webView = (WebView) findViewById(R.id.webView);
        initWebSettings();
        // Registered before the load so that the page's script can find appAgent.
        webView.addJavascriptInterface(new ShareJsBridge(this, webView), "appAgent");
        webView.setWebViewClient(new AttendancePageClient());

        String url = getIntent().getStringExtra("extra_url");
        if (!StringUtil.isEmpty(url)) {
            syncCookies(url);
            webView.loadUrl(url);
        }

        prizeHistoryView = (TextView) findViewById(R.id.tv_prize_history);
        prizeHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPrizeActivity.launch(WebAttendanceActivity.this, HttpRequester.URL_OKCOIN + "/active/signInAwardPage.do");
            }
        });

    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Field names must match the JSON keys the page sends to appAgent.share, since fastjson maps
     * keys onto these fields.
     */
    public static class ShareBean implements INoProguard, Serializable {
        public String imgUrl;
        public String title;
        public String desc;
        public String link;
    }

    final class AttendancePageClient extends PageViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The link is shown only when the page title contains the fixed attendance phrase; any
            // other title, or none, hides it.
            if (view.getTitle() != null && view.getTitle().contains("签到活动")) {
                prizeHistoryView.setVisibility(View.VISIBLE);
            } else {
                prizeHistoryView.setVisibility(View.GONE);
            }
        }
    }

}

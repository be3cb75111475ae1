/*
 * Receives share requests from page JavaScript: a JSON string is parsed into a ShareBean whose
 * fields feed the app's share board. WebAttendanceActivity registers it under the name appAgent.
 */
package com.brinerix.trader.ui.common;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.brinerix.trader.ui.common.helper.ShareHelper;
import com.umeng.socialize.media.UMImage;

public final class ShareJsBridge {

    Activity activity;
    private WebView webView;

    public ShareJsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public final void share(String json) {
        try {
            // This runs on a WebView background thread, not the UI thread, so the share board is
            // opened through runOnUiThread. Malformed JSON, or a null parse result, throws inside
            // the try and is only printed.
            final WebAttendanceActivity.ShareBean bean = JSON.parseObject(json, WebAttendanceActivity.ShareBean.class);
            final UMImage image = new UMImage(activity, bean.imgUrl);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareHelper.getInstance().share(activity, bean.title, bean.desc, image, bean.link);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.brinerix.trader.ui.common;

import android.content.Context;
import android.content.Intent;

/**
 * Web page of the check-in prizes won, opened from the attendance page. It is a plain WebActivity
 * page with no share target, so the share button stays hidden.
 */
public class WebPrizeActivity extends WebActivity {

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, WebPrizeActivity.class);
        intent.putExtra("extra_url", url);
        context.startActivity(intent);
    }
}

/*
 * Decides whether a web link opens a native screen. The host must end with one of two suffixes,
 * the path must have the form /mobile/<name>.do, and the name must be in ActivityRouter. On
 * success it records the source and query in LinkContext and starts the activity; any failed check
 * returns false.
 */
package com.brinerix.trader.ui.common.router;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.net.URI;

public final class UrlRouter {

    public static boolean openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        URI uri;
        try {
            uri = URI.create(url);
        } catch (Exception e) {
            return false;
        }

        String host = uri.getHost();
        String path = uri.getPath();
        String query = uri.getQuery();
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        int source;
        if (host.endsWith("okcoin.cn")) {
            source = 1;
        } else if (host.endsWith("brinerix.com")) {
            source = 2;
        } else {
            return false;
        }

        if (!path.startsWith("/mobile/") || !path.endsWith(".do")) {
            return false;
        }

        // For /mobile/recharge.do the name is recharge; /mobile/.do yields an empty name, which
        // has no route.
        String name = path.substring("/mobile/".length(), path.length() - ".do".length());
        Class activity = ActivityRouter.routes.get(name);
        if (activity == null) {
            return false;
        }

        LinkContext.getInstance().source = source;
        LinkContext.getInstance().query = query;

        context.startActivity(new Intent(context, activity));

        return true;
    }
}

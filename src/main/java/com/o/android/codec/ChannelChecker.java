/*
 * Reports whether the analytics channel configured for the app is anything other than exactly
 * google.
 */
package com.o.android.codec;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;

public final class ChannelChecker {

    public static boolean isNonGoogleChannel(Context context) {
        switch (AnalyticsConfig.getChannel(context)) {
            case "google":
                return false;
        }
        return true;
    }
}

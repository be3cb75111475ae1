// Stand-in for the Umeng analytics SDK's MobclickAgent (event and page reporting).
// No analytics service is reachable here: reports are accepted and dropped.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    public static void setCheckDevice(boolean enabled) {
    }

    public static void openActivityDurationTrack(boolean enabled) {
    }
}

// Stand-in for the Bugtags bug-reporting SDK. No reporting service is reachable here: start,
// lifecycle and touch reports are accepted and dropped.
package com.bugtags.library;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

public class Bugtags {

    /** No user gesture opens the reporting screen. */
    public static final int BTGInvocationEventNone = 0;

    public static void start(String appKey, Context context, int invocationEvent, BugtagsOptions options) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}

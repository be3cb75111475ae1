// Stand-in for the Alibaba feedback SDK. No feedback service is reachable here, so the feedback
// screen does not open.
package com.alibaba.sdk.android.feedback.impl;

import android.content.Context;

import java.util.Map;

public class FeedbackAPI {

    public static void initAnnoy(Context context, String appKey) {
    }

    public static void setUICustomInfo(Map<String, String> info) {
    }

    public static void openFeedbackActivity(Context context) {
    }
}

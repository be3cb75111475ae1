// Stand-in for the Umeng online-config SDK. No config service is reachable here, so no
// parameter has an online value.
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent instance = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return instance;
    }

    /** Would fetch the online parameters; there is no service, so nothing changes. */
    public void updateOnlineConfig(Context context) {
    }

    /** The online value of a parameter; "" when none is set. */
    public String getConfigParams(Context context, String key) {
        return "";
    }
}

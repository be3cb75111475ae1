// Stand-in for the Taobao hot-fix SDK. No patch service is reachable here: nothing is patched.
package com.taobao.hotfix;

import android.content.Context;

public class HotFixManager {

    private static final HotFixManager instance = new HotFixManager();

    public static HotFixManager getInstance() {
        return instance;
    }

    public void initialize(Context context, String appVersion, String appId, boolean debug,
                           PatchLoadStatusListener listener) {
    }

    // Called by util/HotFixUpdater: with no patch service there is never a new patch.
    public void queryNewHotPatch() {
    }
}

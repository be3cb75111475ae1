// Stand-in for the Umeng share SDK's UMShareAPI. No platform SDK (WeChat, QQ) is present here,
// so no platform has a handler and there are no platform results to take.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /** The handler of a platform's SDK; null, as none is installed. */
    public Object getHandler(SHARE_MEDIA platform) {
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

package com.brinerix.trader.ui.common.helper;

import android.app.Activity;

import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public final class ShareHelper {

    protected static ShareHelper instance;

    public static ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
            Config.isloadUrl = true;
        }

        return instance;
    }

    private ShareHelper() {
    }

    public SHARE_MEDIA shareMedia;

    public static void share(Activity activity, String title, String content, UMImage umImage, String link) {

        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };
        new ShareAction(activity)
                .setDisplayList(displaylist)
                .withTitle(title)
                .withText(content)
                .withMedia(umImage)
                .withTargetUrl(link)
                .open();
    }
}

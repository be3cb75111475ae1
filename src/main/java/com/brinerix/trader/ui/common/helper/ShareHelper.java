/*
 * Opens the Umeng share board for WeChat, WeChat Moments, QQ and QZone, either with a given title,
 * text, image and link, or with a picture of a view. getInstance creates the single instance on
 * its first call and registers the platform keys at that time.
 */
package com.brinerix.trader.ui.common.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brinerix.trader.R;
import com.o.android.ui.OToast;

import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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

    /**
     * This method is static; calling it through getInstance also makes sure the platform keys have
     * been registered.
     */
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

    /**
     * Shares a picture of the view: it is drawn into a PNG in the app's cache and offered on the
     * share board under the app's name. When the picture can't be written the toast says so.
     */
    public static void shareScreenshot(View view, OToast toast) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The file name is fixed, so each screenshot overwrites the last.
        File file = new File(view.getContext().getCacheDir(), "screenshot.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            toast.showResource(R.string.share_screenshot_fail);
            return;
        }
        // The view's context must be an Activity, or this cast fails.
        Activity activity = (Activity) view.getContext();
        share(activity, activity.getString(R.string.app_name), "", new UMImage(activity, file.getAbsolutePath()), null);
    }
}

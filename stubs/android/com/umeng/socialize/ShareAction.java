// Stand-in for the Umeng share SDK's ShareAction. No share board or platform is present here:
// open() records the share as the last one opened, so what the page handed over can be seen.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    /** The share last opened, or null. */
    public static ShareAction lastShare;

    public final Activity activity;
    /** The platforms offered for this share. */
    public SHARE_MEDIA[] platforms;
    public String title;
    public String text;
    public UMImage media;
    public String targetUrl;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public void open() {
        lastShare = this;
    }
}

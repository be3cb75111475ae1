// Stand-in for the Umeng share SDK's UMImage: the image attached to a share, by its address.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}

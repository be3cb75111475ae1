/*
 * Fetches the advertisement list by GET, for banners or guide pages chosen by type. Each Banner
 * carries an image, a link and share texts. The URL and referer are fixed in setContext from the
 * request's type and the site setting.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;
import com.o.android.net.HttpRequester;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;

public class GetAdvertisementListRequest extends HttpRequester<GetAdvertisementListRequest.Req, GetAdvertisementListRequest.Res> {

    public static class Req extends ORequest {
        public static final int TYPE_BANNER = 0;
        public static final int TYPE_GUIDE = 9;

        public int type;

        public Req() {
            // 0 is TYPE_BANNER.
            type = 0;
        }
    }

    public static class Res extends OResponse {
        public ArrayList<Banner> advertisementList = new ArrayList<>();
        public boolean result;
    }

    public static class Banner implements INoProguard {
        public long createdDate;
        public int id;
        public String imagePath;
        public String url;
        public String shareUrl;
        public String shareText;
        public String shareTitle;
        public String shareImagePath;
        public String title;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // The URL is fixed here from the type at this moment, so the request's type must be set
        // before setContext. TYPE_GUIDE always uses the default API base, while other types follow
        // the site setting. The referer on the next lines ignores type.
        mUrl = (getRequest().type == Req.TYPE_GUIDE ? URL_OKCOIN_API : SiteSettings.isDefaultSite(mContext) ? URL_OKCOIN_API : URL_OKCOIN_API_COM)
                + "/getAdvertisementList.do";
        mRequestMethod = "GET";
        mReferer = SiteSettings.isDefaultSite(mContext) ? "www.trade-cn.example" : "www.trade-global.example";
    }

}

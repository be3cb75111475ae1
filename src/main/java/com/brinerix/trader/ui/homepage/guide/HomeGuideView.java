/*
 * Home screen banner strip that shows ads two per page in a swipeable ConvenientBanner, plus a
 * button that opens a web page. loadAdvertisements fetches the ad list, groups it into pairs
 * inside the banners list that initViews handed to setPages, and tells the banner to refresh. Each
 * page's BannerHolder shows two images and opens the tapped ad in WebActivity with its share
 * details.
 */
package com.brinerix.trader.ui.homepage.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.brinerix.trader.util.DensityUtil;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.HttpRequester;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.request.GetAdvertisementListRequest;
import com.brinerix.trader.ui.common.WebActivity;
import com.brinerix.trader.widget.MultiStateView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HomeGuideView extends MultiStateView {

    ConvenientBanner<GetAdvertisementListRequest.Banner[]> banner;

    /**
     * Each element is one page of two ads, and a null slot shows a placeholder image. This same
     * list instance backs the banner, so it is cleared and refilled in place, never replaced.
     */
    List<GetAdvertisementListRequest.Banner[]> banners = new ArrayList<>();

    View moreButton;

    public HomeGuideView(Context context) {
        super(context);
    }

    public HomeGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initViews() {
        super.initViews();
        this.setContentView(R.layout.view_home_guide);
        moreButton = this.findView(R.id.more);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed page under the app's base URL, with no share details.
                WebActivity.launch(v.getContext(), HttpRequester.URL_OKCOIN + "/tcat-1107.html", null);
            }
        });

        banner = (ConvenientBanner) this.findView(R.id.banner);
        // Pages are read from the banners list itself, so loadAdvertisements only has to change
        // that list and call notifyDataSetChanged. createHolder returns a new holder on each call.
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public BannerHolder createHolder() {
                return new BannerHolder();
            }
        }, banners);
    }

    @Override
    public final void loadAdvertisements() {
        super.loadAdvertisements();
        GetAdvertisementListRequest.Req req = new GetAdvertisementListRequest.Req();
        req.type = 9;
        GetAdvertisementListRequest advertisementList = new GetAdvertisementListRequest();
        advertisementList.setRequest(req);
        advertisementList.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask task, Object response) {
                GetAdvertisementListRequest.Res res = (GetAdvertisementListRequest.Res) response;
                // An empty response still yields one page of two nulls, so the strip shows two
                // placeholder images rather than nothing.
                banners.clear();
                if (res.advertisementList.size() == 0) {
                    banners.add(new GetAdvertisementListRequest.Banner[2]);
                }
                // Ads are paired in order and at most four are used, giving at most two pages.
                // Three ads give [a0, a1] and [a2, null], and six ads give [a0, a1] and [a2, a3].
                for (int i = 0; i < res.advertisementList.size() && i < 4; i += 2) {
                    GetAdvertisementListRequest.Banner[] pair = new GetAdvertisementListRequest.Banner[2];
                    for (int j = 0; j < 2; j++) {
                        if (i + j < res.advertisementList.size()) {
                            pair[j] = res.advertisementList.get(i + j);
                        }
                    }
                    banners.add(pair);
                }
                banner.notifyDataSetChanged();
                // Looping is turned on only when there are two or more pages.
                banner.setCanLoop(banners.size() > 1);
            }

            @Override
            public void onException(QueueItem item, Exception error) {

            }
        });
        sendRequest(advertisementList);
    }

    /**
     * Holds the two image slots of one page. createView must run before UpdateUI, which fills the
     * slots createView made.
     */
    public static final class BannerHolder implements Holder<GetAdvertisementListRequest.Banner[]> {

        private ImageView[] images = new ImageView[2];

        @Override
        public void UpdateUI(Context context, int position, GetAdvertisementListRequest.Banner[] data) {
            for (int i = 0; i < 2; i++) {
                if (data[i] == null) {
                    Picasso.with(context).load(R.drawable.img_default).into(images[i]);
                } else {
                    Picasso.with(context).load(data[i].imagePath).into(images[i]);
                }
                // The ad, or null for a placeholder, is stored as the image's tag so the click
                // listener knows what was tapped.
                images[i].setTag(data[i]);
            }
        }

        @Override
        public View createView(Context context) {
            LinearLayout view = new LinearLayout(context);
            // Two equal-weight slots side by side, since LinearLayout is horizontal by default,
            // with a 12 dp gap before the second slot.
            for (int i = 0; i < 2; i++) {
                images[i] = new ImageView(context);
                images[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                if (i > 0) {
                    layoutParams.leftMargin = DensityUtil.dpToPx(context, 12);
                }
                view.addView(images[i], layoutParams);
                images[i].setOnClickListener(clickListener);
            }
            return view;
        }

        /**
         * Tapping a placeholder does nothing. Tapping an ad opens its url in WebActivity, passing
         * the ad's share title, text, image and target link.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetAdvertisementListRequest.Banner banner = (GetAdvertisementListRequest.Banner) v.getTag();
                if (banner != null) {
                    WebActivity.Share share = new WebActivity.Share();
                    share.title = banner.shareTitle;
                    share.text = banner.shareText;
                    share.image = banner.shareImagePath;
                    share.target = banner.shareUrl;
                    WebActivity.launch(v.getContext(), banner.url, share);
                }
            }
        };
    }

}

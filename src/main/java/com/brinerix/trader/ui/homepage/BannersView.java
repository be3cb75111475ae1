/*
 * Shows a strip of advertisement banners on the home page that pages through them and opens the
 * tapped one in WebActivity. onCreate builds the carousel over the shared banners list and hides
 * the view. onStart fetches the advertisement list, refills that same list in place, and shows the
 * view only when something came back. onResume and onPause start and stop the automatic paging, so
 * onCreate has to run before either of them: both use the banner field it sets.
 */
package com.brinerix.trader.ui.homepage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.brinerix.trader.util.DensityUtil;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.request.GetAdvertisementListRequest;
import com.brinerix.trader.ui.common.WebActivity;
import com.brinerix.trader.widget.MultiStateView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BannersView extends MultiStateView {
    ConvenientBanner<GetAdvertisementListRequest.Banner> banner;
    /**
     * The same list object is handed to setPages, so the reply handler refills it with clear and
     * addAll rather than replacing it. The carousel and both click handlers read positions from
     * it.
     */
    List<GetAdvertisementListRequest.Banner> banners = new ArrayList<>();

    public BannersView(Context context) {
        super(context);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        banner = new ConvenientBanner<>(getContext());
        // The carousel fills the width and has a fixed height of 80 dp, converted to pixels for
        // the current screen density.
        this.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(getContext(), 80.0F)));

        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new BannerImageHolder();
            }
        }, banners).setPageIndicator(new int[]{R.drawable.page_indicator, R.drawable.page_indicator_focused}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                GetAdvertisementListRequest.Banner banner = banners.get(position);
                openBanner(banner);
            }
        });

        // A plain click opens a banner only when exactly one is loaded. With zero or several
        // banners it does nothing, and picking a banner goes through onItemClick instead.
        banner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(banners.size() == 1) {
                    GetAdvertisementListRequest.Banner banner = banners.get(0);
                    openBanner(banner);
                }
            }
        });

        // The view stays hidden until onStart's reply brings at least one banner.
        setVisibility(GONE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Automatic turning runs only while the view is resumed, every 3000 ms; onPause stops it
        // again.
        banner.startTurning(3000);
    }

    @Override
    public final void onPause() {
        super.onPause();
        banner.stopTurning();
    }

    @Override
    public final void onStart() {
        super.onStart();

        GetAdvertisementListRequest.Req req = new GetAdvertisementListRequest.Req();

        GetAdvertisementListRequest advertisementRequest = new GetAdvertisementListRequest();
        advertisementRequest.setRequest(req);

        advertisementRequest.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask task, Object result) {
                GetAdvertisementListRequest.Res res = (GetAdvertisementListRequest.Res)result;
                banners.clear();
                banners.addAll(res.advertisementList);
                banner.notifyDataSetChanged();

                // Paging dots, looping and manual swiping are on only for two or more banners, so
                // a single banner stays still. Example: one banner gives false, three give true.
                boolean b = banners.size()>1;
                banner.setPointViewVisible(b);
                banner.setCanLoop(b);
                banner.setManualPageable(b);
                setVisibility(banners.size()>0? VISIBLE : GONE);
            }

            @Override
            public void onException(QueueItem task, Exception e) {

            }
        });
        sendRequest(advertisementRequest);
    }

    /**
     * Copies the banner's four share fields into a WebActivity.Share and passes them to
     * WebActivity.launch together with banner.url.
     */
    void openBanner(GetAdvertisementListRequest.Banner banner) {
        WebActivity.Share share = new WebActivity.Share();
        share.title = banner.shareTitle;
        share.text = banner.shareText;
        share.image = banner.shareImagePath;
        share.target = banner.shareUrl;
        WebActivity.launch(getContext(), banner.url, share);
    }

    /**
     * Builds one page. createView makes a center-cropped ImageView and keeps it in imageView, and
     * UpdateUI later loads the banner's imagePath into that view with Picasso, so createView must
     * run first.
     */
    public static final class BannerImageHolder implements Holder<GetAdvertisementListRequest.Banner> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, GetAdvertisementListRequest.Banner banner) {
            Picasso.with(context).load(banner.imagePath).into(imageView);
        }
    }
}

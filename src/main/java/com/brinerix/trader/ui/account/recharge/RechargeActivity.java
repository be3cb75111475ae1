/*
 * Hosts the recharge screen: a swipeable pager of recharge pages kept in step with a tab bar, plus
 * a history button. On the default site the pager holds a CNY page followed by BTC and LTC pages.
 * On other sites the CNY page and its tab are removed, so every later index shifts down by one.
 * Each resume on the default site prefetches CNY recharge info, and the reply decides whether the
 * CNY page shows its Alipay selection view or its normal content. The history button reads the tab
 * bar's index and maps it to the matching history screen.
 */
package com.brinerix.trader.ui.account.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OFragmentFrame;
import com.o.android.ui.OTab;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.RechargeCNYPre;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.TabLLayout;

public class RechargeActivity extends LoginRequiredActivity {

    protected MultiStateViewFrame pager;
    protected TabLLayout tabBar;

    private TextView hisButton;

    /**
     * The CNY page, which only the default site's prefetch reply updates.
     */
    RechargeCNYDefaultView cnyDefaultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        pager = (MultiStateViewFrame) findViewById(R.id.vPager);
        tabBar = (TabLLayout) findViewById(R.id.tab_bar);
        hisButton = (TextView) findViewById(R.id.tv_recharge_his);
        hisButton.setOnClickListener(hisClickListener);
        pager.setGestureDetectorEnabled(true);
        ((RechargeContent) findViewById(R.id.btc_recharge)).setSymbol(0);
        ((RechargeContent) findViewById(R.id.ltc_recharge)).setSymbol(1);
        cnyDefaultView = (RechargeCNYDefaultView) findViewById(R.id.cny_default);
        // Other sites have no CNY page, so drop the first page and tab
        if (!SiteSettings.isDefaultSite(this)) {
            pager.removeViewAt(0);
            pager.refreshViews();
            tabBar.removeViewAt(0);
        }
        // Both indexes start at 0 before the listeners are attached, so this initial selection is
        // not passed from one to the other.
        tabBar.setSelectedIndex(0);
        pager.setSelectedIndex(0);
        // From here on, a tab tap moves the pager and a swipe moves the tab bar, keeping both on
        // the same index.
        tabBar.setmOnSelectedIndexChangedListener(tabListener);
        pager.setOnSelectedIndexChangedListener(pagerListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The prefetch runs only on the default site, where the CNY page exists. It runs on every
        // resume, so the page's state is refreshed whenever the screen comes back.
        if (SiteSettings.isDefaultSite(this)) {
            RechargeCNYPre prefetchTask = new RechargeCNYPre();
            prefetchTask.addListener(new AbstractNetTask() {

                @Override
                public final void onComplete(NetTask task, Object result) {
                    RechargeCNYPre.Resp resp = (RechargeCNYPre.Resp) result;
                    // An Alipay reply hides the content and shows the selection view instead. It
                    // hands that view the reply's random value and the bound Alipay account, or
                    // null when the reply has no address.
                    if (resp.isAlipay) {
                        cnyDefaultView.selectView.setVisibility(View.VISIBLE);
                        cnyDefaultView.contentView.setVisibility(View.GONE);
                        RechargeCNYSelectView selectView = cnyDefaultView.selectView;
                        selectView.rechargeAccount = resp.random;
                        selectView.rechargeName = resp.alipayAddress == null ? null : resp.alipayAddress.getAccount();
                    } else {
                        cnyDefaultView.showContent();
                    }
                }

                @Override
                public final void onException(QueueItem item, Exception e) {
                    ExceptionHandler.handle(e, RechargeActivity.this);
                    // After the handler reports the error, the page falls back to the same content
                    // view that a non-Alipay reply shows.
                    cnyDefaultView.showContent();
                }

            });
            RechargeCNYPre.Req req = new RechargeCNYPre.Req();
            req.type = 114;
            req.version = 1;
            prefetchTask.setRequest(req);
            prefetchTask.setRunInBackground(true);
            prefetchTask.setBlockUI(true);
            sendRequest(prefetchTask);
        }
    }

    private OFragmentFrame.OnIndexChangedListener pagerListener = new OFragmentFrame.OnIndexChangedListener() {

        @Override
        public final void onIndexChanged(int selectedIndex) {
            tabBar.setSelectedIndex(selectedIndex);
        }
    };

    private TabLLayout.OnTabSelectedListener tabListener = new TabLLayout.OnTabSelectedListener() {

        @Override
        public final void onIndexChanged(int selectedIndex) {
            pager.setSelectedIndex(selectedIndex);
        }
    };

    private OTab.SelectedIndexListener pagerTabListener = new OTab.SelectedIndexListener() {

        @Override
        public final void onIndexChanged(int selectedIndex) {
            pager.setSelectedIndex(selectedIndex);
        }
    };

    View.OnClickListener hisClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            // Tab indexes depend on the site. With the CNY tab present, 0 opens CNY history, and 1
            // and 2 open BTC history (symbol 0) and LTC history (symbol 1). Without the CNY tab, 0
            // and 1 map straight to BTC and LTC. Any other index does nothing.
            if (SiteSettings.isDefaultSite(RechargeActivity.this)) {
                switch (tabBar.getSelectedIndex()) {
                    case 0:
                        startActivity(new Intent(RechargeActivity.this, RechargeCNYHisActivity.class));
                        break;
                    case 1:
                        RechargeBTCLTCHisActivity.start(RechargeActivity.this, 0);
                        break;
                    case 2:
                        RechargeBTCLTCHisActivity.start(RechargeActivity.this, 1);
                        break;
                }
            } else {
                switch (tabBar.getSelectedIndex()) {
                    case 0:
                        RechargeBTCLTCHisActivity.start(RechargeActivity.this, 0);
                        break;
                    case 1:
                        RechargeBTCLTCHisActivity.start(RechargeActivity.this, 1);
                        break;
                }
            }
        }
    };
}

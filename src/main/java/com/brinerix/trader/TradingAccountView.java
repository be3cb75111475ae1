/*
 * Trading-account tab that keeps the MyAssetsView setup, then loads its own layout and labels
 * three amount captions with a currency code.
 */
package com.brinerix.trader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brinerix.trader.ui.MyAssetsView;
import com.brinerix.trader.util.SiteSettings;

public class TradingAccountView extends MyAssetsView {

    public TradingAccountView(final Context context) {
        super(context);
    }

    public TradingAccountView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initViews() {
        super.initViews();

        setContentView(R.layout.i_tab_view_trading_account);

        // The default site shows CNY and every other site USD; the same text goes on all three
        // labels.
        final String cny = SiteSettings.isDefaultSite(getContext()) ? "CNY" : "USD";
        ((TextView) findView(R.id.total_assets_cny_label)).setText(cny);
        ((TextView) findView(R.id.net_assets_cny_label)).setText(cny);
        ((TextView) findView(R.id.cny_label)).setText(cny);
    }

}

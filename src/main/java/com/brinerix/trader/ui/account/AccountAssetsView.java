/*
 * Account header showing total and net assets, inflated from its own layout into this
 * LinearLayout. updateAssets picks the currency from the current site: CNY with a yen sign on the
 * default site, and USD with a dollar sign elsewhere. It rewrites both titles and both values on
 * every call, so a site change shows up on the next update.
 */
package com.brinerix.trader.ui.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;

public class AccountAssetsView extends LinearLayout {

    private TextView totalAssetsTitle;
    private TextView totalAssetsValue;
    private TextView netAssetsTitle;
    private TextView netAssetsValue;

    public AccountAssetsView(Context context) {
        // The shorter constructors chain down to the three-argument one, so inflation and view
        // lookup happen exactly once whichever constructor is used.
        this(context, null);
    }

    public AccountAssetsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountAssetsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(getContext(), R.layout.layout_account_assets, this);
        totalAssetsTitle = (TextView) findViewById(R.id.total_assets_title);
        totalAssetsValue = (TextView) findViewById(R.id.total_assets);
        netAssetsTitle = (TextView) findViewById(R.id.net_assets_title);
        netAssetsValue = (TextView) findViewById(R.id.net_assets);
    }

    public void updateAssets(double totalAssets, double netAssets) {
        String formatPrice;
        String format;
        if (SiteSettings.isDefaultSite(getContext())) {
            format = "(CNY)";
            formatPrice = "\u00A5";
        } else {
            format = "(USD)";
            formatPrice = "$";
        }
        // Example on the default site: the title becomes the total_assets string plus " (CNY)",
        // and the value is the yen sign followed by formatTwoDigits of the amount.
        totalAssetsTitle.setText(getResources().getString(R.string.total_assets) + " " + format);
        netAssetsTitle.setText(getResources().getString(R.string.net_assets) + " " + format);

        totalAssetsValue.setText(formatPrice + NumberFormats.formatTwoDigits(totalAssets));
        netAssetsValue.setText(formatPrice + NumberFormats.formatTwoDigits(netAssets));
    }
}

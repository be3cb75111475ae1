/*
 * Holds the views of one account statement row, plus the site-dependent prefixes that
 * RecordAdapter places before the fiat turnover and balance text.
 */
package com.brinerix.trader.ui.account.statement;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.util.SiteSettings;

final class RecordViewHolder extends RecyclerView.ViewHolder {

    Context context;
    String currencyLabel, cnyBalanceLabel;

    TextView typeView, dateView;
    TextView btcChangeView, ltcChangeView, btcBalanceView, ltcBalanceView;
    TextView cnyChangeView, cnyBalanceView;

    /**
     * Inflates with the parent for layout parameters but without attaching, since RecyclerView
     * adds the view itself.
     */
    public static RecyclerView.ViewHolder create(Context context, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_account_statement_v2, parent, false);
        return new RecordViewHolder(context, itemView);
    }

    private RecordViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        // Both labels are resolved once per holder: the default site uses the cny strings, and any
        // other site uses the usd ones.
        this.currencyLabel = SiteSettings.isDefaultSite(this.context) ? this.context.getResources().getString(R.string.cny) : this.context.getResources().getString(R.string.usd);
        this.cnyBalanceLabel = SiteSettings.isDefaultSite(this.context) ? this.context.getResources().getString(R.string.account_statement_cny_balance) : this.context.getResources().getString(R.string.account_statement_cny_balance_usd);
        typeView = (TextView) itemView.findViewById(R.id.type);
        dateView = (TextView) itemView.findViewById(R.id.date);
        btcBalanceView = (TextView) itemView.findViewById(R.id.btc_balance);
        ltcBalanceView = (TextView) itemView.findViewById(R.id.ltc_balance);
        cnyBalanceView = (TextView) itemView.findViewById(R.id.cny_balance);
        btcChangeView = (TextView) itemView.findViewById(R.id.btc_change);
        ltcChangeView = (TextView) itemView.findViewById(R.id.ltc_change);
        cnyChangeView = (TextView) itemView.findViewById(R.id.cny_change);
    }
}

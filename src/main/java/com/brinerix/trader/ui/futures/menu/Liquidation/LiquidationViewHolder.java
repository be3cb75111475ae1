/*
 * Holds the five text views of one liquidation row, plus the context used for strings and colors.
 * create inflates list_item_liquidation against the parent without attaching it, because
 * RecyclerView adds the item view itself. The private constructor looks up each view once, so
 * later bindings reuse those lookups.
 */
package com.brinerix.trader.ui.futures.menu.Liquidation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinerix.trader.R;

final class LiquidationViewHolder extends RecyclerView.ViewHolder {
    Context context;
    TextView timeView;
    TextView typeView;
    TextView priceView;
    TextView amountView;
    TextView lossView;

    public static RecyclerView.ViewHolder create(Context context, ViewGroup parent) {
        return new LiquidationViewHolder(context, LayoutInflater.from(context).inflate(R.layout.list_item_liquidation, parent, false));
    }

    private LiquidationViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        typeView = (TextView) itemView.findViewById(R.id.tv_type);
        priceView = (TextView) itemView.findViewById(R.id.tv_price);
        amountView = (TextView) itemView.findViewById(R.id.tv_amount);
        lossView = (TextView) itemView.findViewById(R.id.tv_margin_call_loss);
    }
}

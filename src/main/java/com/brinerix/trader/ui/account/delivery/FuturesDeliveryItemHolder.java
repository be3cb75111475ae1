/*
 * Caches the views of one delivery history row so that FuturesDeliveryAdapter can fill them
 * without looking them up on every bind. create inflates the row layout and hands it to the
 * private constructor, which resolves each child view once. The context stored here is the
 * adapter's, and binding uses it for string and resource lookups.
 */
package com.brinerix.trader.ui.account.delivery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerix.trader.R;

final class FuturesDeliveryItemHolder extends RecyclerView.ViewHolder {
    Context context;
    TextView contract;
    TextView date;
    TextView deliveryPrice;
    TextView marginCallLoss;
    TextView type;
    TextView deliveryPriceCny;
    TextView deliveryCallLose;
    final TextView readyCallLose;
    LinearLayout head;
    LinearLayout footer;

    public static RecyclerView.ViewHolder create(Context context, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params are resolved.
        return new FuturesDeliveryItemHolder(
                context,
                LayoutInflater.from(context).inflate(R.layout.list_item_futures_delivery_history_v2, parent,
                        false));
    }

    private FuturesDeliveryItemHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        contract = (TextView) itemView.findViewById(R.id.contract);
        date = (TextView) itemView.findViewById(R.id.date);
        deliveryPrice = (TextView) itemView.findViewById(R.id.delivery_average_price);
        marginCallLoss = (TextView) itemView.findViewById(R.id.margin_call_loss);
        type = (TextView) itemView.findViewById(R.id.type);
        deliveryPriceCny = (TextView) itemView.findViewById(R.id.delivery_average_price_cny);
        deliveryCallLose = (TextView) itemView.findViewById(R.id.delivery_call_lose);
        readyCallLose = (TextView) itemView.findViewById(R.id.ready_call_lose);
        // head and footer are the day header and day footer blocks that the adapter shows or hides
        // for each row.
        head = (LinearLayout) itemView.findViewById(R.id.ll_item_head);
        footer = (LinearLayout) itemView.findViewById(R.id.ll_item_footer);
    }

}

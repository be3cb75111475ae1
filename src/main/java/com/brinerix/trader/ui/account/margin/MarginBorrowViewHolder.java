/*
 * Holds the views of one margin borrow row, inflated from list_item_margin_have_not, together with
 * the context and a date formatter. MarginBorrowAdapter reads all of them directly through
 * package-private fields.
 */
package com.brinerix.trader.ui.account.margin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinerix.trader.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class MarginBorrowViewHolder extends RecyclerView.ViewHolder {

    Context context;
    SimpleDateFormat dateFormat;
    TextView typeText1;
    TextView amountText1;
    TextView typeText2;
    TextView amountText2;
    TextView typeText3;
    TextView amountText3;
    TextView timeText;
    TextView cancelButton;
    TextView statusText;
    /**
     * Inflates against parent so the item gets its layout params, but with attachToRoot false,
     * since RecyclerView attaches item views itself.
     */
    public static RecyclerView.ViewHolder create(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_margin_have_not,
                parent, false);
        return new MarginBorrowViewHolder(context, view);
    }

    private MarginBorrowViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        // One formatter per holder, built once and reused on every bind of that row.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        typeText1 = (TextView) view.findViewById(R.id.type_1);
        amountText1 = (TextView) view.findViewById(R.id.amount_1);
        typeText2 = (TextView) view.findViewById(R.id.type_2);
        amountText2 = (TextView) view.findViewById(R.id.amount_2);
        typeText3 = (TextView) view.findViewById(R.id.type_3);
        amountText3 = (TextView) view.findViewById(R.id.amount_3);
        // The third amount's color is set once here rather than in binding, so every row shows it
        // in txt_margin_amount.
        amountText3.setTextColor(this.context.getResources()
                .getColor(R.color.txt_margin_amount));

        timeText = (TextView) view.findViewById(R.id.tv_time);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        statusText =  (TextView) view.findViewById(R.id.tv_status);
    }
}

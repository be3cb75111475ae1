/*
 * Builds an order confirmation dialog whose rows come from the parallel labels, values and units
 * lists, which must be set before the dialog is prepared. The positive button saves the checkbox
 * state through FuturesSettings and then calls the OnConfirmListener, which either
 * setListener(OnConfirmListener) or setOnConfirmListener may set.
 */
package com.brinerix.trader.ui.futures.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.R;
import com.brinerix.trader.util.FuturesSettings;

import java.util.List;

public final class TradingConfirmDialog extends DialogBuilder {

    public interface OnConfirmListener {
        void onConfirm();
    }

    protected OnConfirmListener confirmListener;

    public void setListener(OnConfirmListener listener) {
        confirmListener = listener;
    }

    public TradingConfirmDialog(final Context context) {
        super(context);

        setContentView(R.layout.dialog_trading_confirm);
        setNegativeText(R.string.cancel);
        setPositiveText(R.string.ok);
    }

    public List<String> labels;
    public List<String> values;
    public List<String> units;

    protected TextView checkbox;

    @Override
    protected void onPrepare() {
        super.onPrepare();
        checkbox = (TextView) findViewById(R.id.checkbox);
        checkbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // The checkbox's selected state is the only place the choice is kept.
                checkbox.setSelected(!checkbox.isSelected());
            }
        });

        // This is the DialogBuilder listener overload, not the OnConfirmListener setter declared
        // above.
        setListener(new DialogListener() {
            @Override
            public boolean onPositive(final DialogBuilder dialog) {
                // A checked box stores 0 and an unchecked one stores 1; the setting is saved
                // before confirmListener runs.
                FuturesSettings.setConfirm(context, checkbox.isSelected() ? 0 : 1);
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                return false;
            }

            @Override
            public boolean onNegative() {
                return false;
            }
        });

        // A null list throws here; with sizes that differ no rows are added, yet the buttons keep
        // working because their listeners were installed above.
        if (labels.size() != values.size() || labels.size() != units.size()) {
            return;
        }

        LinearLayout layoutContent = (LinearLayout) findViewById(R.id.layout_content);
        // Each index gives one row with its label and its value and unit joined without a space,
        // so "1.5" and "%" show as "1.5%".
        for (int i = 0; i < labels.size(); i++) {
            View itemView = View.inflate(context, R.layout.item_dialog_trading_confirm, null);
            ((TextView) itemView.findViewById(R.id.txt_label)).setText(labels.get(i));
            ((TextView) itemView.findViewById(R.id.txt_value)).setText(values.get(i) + units.get(i));
            layoutContent.addView(itemView);
        }
    }

    public void setOnConfirmListener(final OnConfirmListener listener) {
        this.confirmListener = listener;
    }
}

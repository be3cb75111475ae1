/*
 * Builds and shows the confirmation dialog for a trade order. The constructor sets the layout and
 * the cancel and OK captions. The caller fills labels, values, symbol, orderType and side before
 * onPrepare runs. onPrepare then turns the checkbox into a toggle, registers a positive handler
 * that saves the confirm setting and calls the ConfirmListener, and picks a title and a list of
 * unit suffixes from orderType and side. Finally it adds one row per label, value and unit, but
 * only when all three lists have the same length.
 */
package com.brinerix.trader.ui.trade.buysell.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.R;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.SiteSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易 - 确认交易对话框
 */
public final class TradeConfirmDialog extends DialogBuilder {

    public int symbol = 0; // 币种: 0, BTC; 其他, LTC
    public int orderType; // 交易类型: 1,限价单; 2,市价单; 3,触发限价单; 4, 触发市价单; 5,浮动止损单; 6,OCO单; 7,冰山单; 8,TWAP单
    public int side = 0; // 0, 买; 1, 卖
    /**
     * Row captions, one per row; must be set before onPrepare, and its size has to equal both
     * values and the unit list built for orderType, or no rows appear.
     */
    public List<String> labels;
    /**
     * Row values in the same order as labels; each is shown with the unit at the same index
     * appended.
     */
    public List<String> values;
    /**
     * Filled only by the switch in onPrepare, one suffix per row, in row order.
     */
    private List<String> units = new ArrayList<String>();
    /**
     * A TextView used as a checkbox: its selected state is the checked state and is read when OK
     * is pressed.
     */
    TextView checkBox;
    public TradeConfirmDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_trading_confirm);
        setNegativeText(R.string.cancel);
        setPositiveText(R.string.ok);
    }

    @Override
    protected final void onPrepare() {
        super.onPrepare();
        checkBox = (TextView) this.findViewById(R.id.checkbox);
        checkBox.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Each click flips the selected state, so an even number of clicks leaves it
                // unchecked.
                checkBox.setSelected(!checkBox.isSelected());
            }
        });
        // This calls the DialogBuilder overload that takes a DialogListener, not this class's
        // setListener(ConfirmListener), which only stores listener2.
        setListener(new DialogListener() {
            @Override
            public final boolean onPositive(DialogBuilder dialog) {
                // A checked box saves 0 and an unchecked one saves 1; the setting is written
                // before the caller's onConfirm runs.
                FuturesSettings.setConfirm(context, checkBox.isSelected() ? 0 : 1);
                if (listener2 != null) listener2.onConfirm();
                return false;
            }

			@Override
			public final boolean onNegative() {
				return false;
			}
        });

        // The leading space separates the unit from the value, so "100" shows as "100 CNY" on the
        // default site and "100 USD" elsewhere.
        String moneyUnit= SiteSettings.isDefaultSite(context) ? " CNY": " USD";
        // Only symbol 0 gives BTC; every other value gives LTC.
        String coinUnit = (symbol == 0 ? " BTC" : " LTC");

        // Each case appends its units in row order, and the count fixes how many labels and values
        // the caller must supply: limit 3, market 1, trigger limit 4, trigger market 2, trail 3,
        // OCO 5, iceberg 4, TWAP 7. An unknown orderType sets no title and adds no units, so rows
        // show only if labels and values are empty too.
        switch (orderType) {
            case 1: //限价单
                if (side == 0) { //买
                    setTitle(context.getString(R.string.buy_limit));
                } else {
                    setTitle(context.getString(R.string.sell_limit));
                }
                //CNY; BTC; CNY
                units.add(moneyUnit);
                units.add(coinUnit);
                units.add(moneyUnit);
                break;

            case 2: //市价单
                // A market buy's one row is in money and a market sell's one row is in coin.
                if (side == 0) { //买
                    setTitle(context.getString(R.string.buy_market));
                    //CNY
                    units.add(moneyUnit);
                } else {
                    setTitle(context.getString(R.string.sell_market));
                    //BTC
                    units.add(coinUnit);
                }
                break;

            case 3: //触发限价单
                setTitle(context.getString(R.string.trading_trigger_limit));
                //CNY; CNY; BTC; CNY
                units.add(moneyUnit);
                units.add(moneyUnit);
                units.add(coinUnit);
                units.add(moneyUnit);
                break;

            case 4: //触发市价单
                setTitle(context.getString(R.string.trading_trigger_market));
                // The first row is always money; the second depends on side.
                units.add(moneyUnit);
                if (side == 0) { //买
                    units.add(moneyUnit);
                } else {
                    units.add(coinUnit);
                }
                break;

            case 5: //浮动止损单
                setTitle(context.getString(R.string.trading_trail));
                if (side == 0) { //买
                    units.add(moneyUnit);
                } else {
                    units.add(coinUnit);
                }
                units.add(" %");
                units.add(moneyUnit);
                break;

            case 6: //OCO单
                setTitle(context.getString(R.string.trading_oco));
                if (side == 0) { //买
                    units.add(moneyUnit);
                } else {
                    units.add(coinUnit);
                }
                units.add(moneyUnit);
                units.add(moneyUnit);
                units.add(moneyUnit);
                units.add(moneyUnit);
                break;

            case 7: //冰山单
                setTitle(context.getString(R.string.trading_iceberg));
                if (side == 0) { //买
                    units.add(moneyUnit);
                    units.add(moneyUnit);
                } else {
                    units.add(coinUnit);
                    units.add(coinUnit);
                }
                units.add(" %");
                units.add(moneyUnit);
                break;

            // A TWAP buy yields CNY/USD, %, %, money, money, money, s, while a sell puts the coin
            // unit in the first and fourth slots.
            case 8: //TWAP单
                setTitle(context.getString(R.string.trading_twap));
                if (side == 0) { //买
                    units.add(moneyUnit);
                } else {
                    units.add(coinUnit);
                }
                units.add(" %");
                units.add(" %");
                if (side == 0) { //买
                    units.add(moneyUnit);
                } else {
                    units.add(coinUnit);
                }
                units.add(moneyUnit);
                units.add(" s");
                break;

            default:
                break;
        }

        // If the sizes differ, for example a limit order with 3 units but 2 labels, the dialog
        // keeps its title and buttons but shows no rows and raises no error.
        if (labels.size() == values.size() && labels.size() == units.size() ) {
            LinearLayout layout = (LinearLayout)findViewById(R.id.layout_content);
            for (int i = 0; i < labels.size(); i++) {
                // A fresh row view is inflated per index and attached directly to layout_content.
                View view = View.inflate(context, R.layout.item_dialog_trading_confirm, null);
                final TextView txt_label = (TextView)view.findViewById(R.id.txt_label);
                final TextView txt_value = (TextView)view.findViewById(R.id.txt_value);
                txt_label.setText(labels.get(i));
                txt_value.setText(values.get(i) + units.get(i));
                layout.addView(view);
            }
        }
    }

    /**
     * Called from the positive handler only when non-null; without it, OK only saves the confirm
     * setting.
     */
    protected ConfirmListener listener2;
    public final void setListener(ConfirmListener listener) {
        listener2 = listener;
    }

    /**
     * Callback that runs after OK is pressed and the confirm setting has been saved.
     */
    public static interface ConfirmListener {
        /**
         * 确定
         */
        public void onConfirm();
    }
}

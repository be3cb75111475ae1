/*
 * Shows a confirmation dialog for one trade request. initViews picks a layout by request type and
 * fills in the price, amount, total and fee texts, adding a CNY or USD suffix. On confirm,
 * onPositiveClick copies the text field into the same request as its trade password, so a caller
 * holding the request through getRequest sees that value. setRequest and setInputVisible both need
 * to be called before initViews runs, because initViews calls request.getType() with no null check
 * and reads inputVisible only there.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.request.TradeRequest;
import com.brinerix.trader.util.FuturesModeUtil;
import com.brinerix.trader.util.GlobalSettings;

public class ConfirmOrderDialog extends TopDialog {
    private TradeRequest request;
    private EditText amountInput;
    /**
     * Read only in initViews; changing it after the views are built does not hide or show them.
     */
    private boolean inputVisible = true;

    public ConfirmOrderDialog(Context context) {
        super(context);
    }

    public void setRequest(TradeRequest request) {
        this.request = request;
    }

    public void setInputVisible(boolean visible) {
        inputVisible = visible;
    }

    public TradeRequest getRequest() {
        return request;
    }

    @Override
    protected void initViews() {
        String unit;
        // The unit carries a leading space so it can be appended straight to a number, for example
        // a price of 100.5 becomes "100.5 CNY".
        if(FuturesModeUtil.isCnyMode(getContext())) {
            unit = " CNY";
        } else {
            unit = " USD";
        }
        StringBuilder builder = new StringBuilder();
        // Every case calls setContentLayout before its findView calls, so the ids resolve against
        // the layout just chosen; only the label goes into the title.
        switch(request.getType()) {
            case BUY:
                builder.append(getContext().getString(R.string.label_buy));
                setContentLayout(R.layout.dialog_order_buy);
                ((TextView)findView(R.id.price_view)).setText(request.getPrice() + unit);
                // Coin 0 gets a BTC suffix and 1 gets LTC; any other value leaves the amount view
                // with whatever text its layout holds.
                switch(request.getCoin()) {
                    case 0:
                        ((TextView)findView(R.id.amount_view)).setText(request.getAmount() +  " BTC");
                        break;
                    case 1:
                        ((TextView)findView(R.id.amount_view)).setText(request.getAmount() +  " LTC");
                        break;
                }
                ((TextView)findView(R.id.total_view)).setText(request.getRemark() + unit);
                break;

            case BUY_MARKET:
                builder.append(getContext().getString(R.string.label_buy_market));
                setContentLayout(R.layout.dialog_order_buy_market);
                ((TextView)findView(R.id.total_view)).setText(request.getPrice() + unit);
                break;

            case SELL:
                builder.append(getContext().getString(R.string.label_sell));
                setContentLayout(R.layout.dialog_order_sell);
                ((TextView)findView(R.id.price_view)).setText(request.getPrice() + unit);
                switch(request.getCoin()) {
                    case 0:
                        ((TextView)findView(R.id.amount_view)).setText(request.getAmount() + " BTC");
                        break;
                    case 1:
                        ((TextView)findView(R.id.amount_view)).setText(request.getAmount() + " LTC");
                        break;
                }
                ((TextView)findView(R.id.total_view)).setText(request.getRemark() + unit);
                break;

            case SELL_MARKET:
                builder.append(getContext().getString(R.string.label_sell_market));
                setContentLayout(R.layout.dialog_order_sell_market);
                ((TextView)findView(R.id.amount_view)).setText(request.getAmount());
                break;
        }
        ((TextView)findView(R.id.title)).setText(builder.toString());
        // These lookups run after the switch whatever the layout, and methods are called on the
        // results with no null check, so each layout needs title, edit_amount, amount_label and
        // fee_view.
        amountInput = (EditText) findView(R.id.edit_amount);
        // Hiding the field also decides what happens on confirm: onPositiveClick checks its
        // visibility, so a hidden field leaves the request's password untouched.
        if(!inputVisible) {
            findView(R.id.amount_label).setVisibility(View.GONE);
            findView(R.id.edit_amount).setVisibility(View.GONE);
        }
        ((TextView) findView(R.id.fee_view)).setText(GlobalSettings.getFeeText(getContext()));
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onPositiveClick() {
        // Only a visible field is copied; an empty visible field still sets an empty password.
        if(amountInput.getVisibility() == View.VISIBLE) {
            request.setTradePassword(amountInput.getText().toString());
        }
    }
    @Override
    protected void onNegativeClick() {}
}

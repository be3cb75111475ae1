/*
 * Shows a confirmation summary for one TradeRequest and records whether the user ticked the agree
 * toggle. setTradeRequest must come before loadContent, which reads the request to choose the
 * title and to fill or hide the price, amount and total rows by order type. On confirm the
 * positive button saves a trade-confirm mode from the toggle and then calls the optional
 * ConfirmListener.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.o.android.ui.BaseDialog;
import com.o.android.ui.DialogButtonListener;
import com.brinerix.trader.request.TradeRequest;
import com.brinerix.trader.util.FuturesModeUtil;
import com.brinerix.trader.util.FuturesSettings;

public class TradingConfirmDialog extends BaseDialog {
    
    protected TradeRequest tradeRequest;
    
    protected TextView agreeView;
    
    /**
     * Optional; onConfirm is called only when it is set.
     */
    protected ConfirmListener confirmListener;

    public TradingConfirmDialog(Context context) {
        super(context);
        
        setContentLayout(2130903088);
        
        setNegativeText(2131230855);
        setPositiveText(2131231250);
    }

    /**
     * 设置交易请求
     */
    public void setTradeRequest(TradeRequest tradeRequest) {
        this.tradeRequest = tradeRequest;
    }
    
    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }
    
    @Override
    protected void loadContent() {
        super.loadContent();

        TextView priceText = (TextView) findDialogView(2131362005);
        TextView amountText = (TextView) findDialogView(2131361898);
        TextView remarkText = (TextView) findDialogView(2131362034);
        
        final View layoutTotal = findDialogView(2131362031);
        final View layoutAmount = findDialogView(2131362032);
        final View layoutPrice = findDialogView(2131362033);

        // Suffixes are appended to raw values: in USD mode a price of 2500 shows as "2500 USD";
        // coin 0 gives BTC and any other coin gives LTC.
        String currencyString = FuturesModeUtil.isCnyMode(getDialogContext()) ? " CNY" : " USD";
        String coinString = tradeRequest.getCoin() == 0 ? " BTC" : " LTC";
        
        // Limit orders, BUY and SELL, fill all three rows; any other type leaves the title and
        // rows as laid out.
        switch (tradeRequest.getType()) {
        case BUY:
            setTitleText(getDialogContext().getString(2131230853));
        
            priceText.setText(tradeRequest.getPrice() + currencyString);
            amountText.setText(tradeRequest.getAmount() + coinString);
            remarkText.setText(tradeRequest.getRemark() + currencyString);
            
            break;

        case SELL:
            setTitleText(getDialogContext().getString(2131231363));
            
            priceText.setText(tradeRequest.getPrice() + currencyString);
            amountText.setText(tradeRequest.getAmount() + coinString);
            remarkText.setText(tradeRequest.getRemark() + currencyString);
            
            break;
                
        // Market buy shows its price value in the remark row and hides the total and amount rows.
        case BUY_MARKET:
            setTitleText(getDialogContext().getString(2131230854));
            
            remarkText.setText(tradeRequest.getPrice() + currencyString);
            
            layoutTotal.setVisibility(View.GONE);
            layoutAmount.setVisibility(View.GONE);

            break;
            
        // Market sell shows only the amount and hides the total and price rows.
        case SELL_MARKET:
            setTitleText(getDialogContext().getString(2131231364));
            
            amountText.setText(tradeRequest.getAmount() + coinString);
            
            layoutTotal.setVisibility(View.GONE);
            layoutPrice.setVisibility(View.GONE);
            
            break;

        default:
            break;
        }
        


        agreeView = (TextView) findDialogView(2131362026);
        // Each tap flips the selected state; that state is the only thing read when confirming.
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeView.setSelected(!agreeView.isSelected());
            }
        });
        
        setButtonListener(new DialogButtonListener() {

            @Override
            public boolean onPositiveButton(BaseDialog dialog) {
                // Selected stores mode 0 and unselected stores 1, written before the listener
                // runs.
                FuturesSettings.setTradeConfirmMode(mContext, agreeView.isSelected() ? 0 : 1);
                
                if (confirmListener != null) {
                    confirmListener.onConfirm(TradingConfirmDialog.this);
                }
                
                return false;
            }

            @Override
            public boolean onNegativeButton(BaseDialog dialog) {
                return false;
            }
        });
    }
    
    public interface ConfirmListener {
        public void onConfirm(TradingConfirmDialog dialog);
    }
}

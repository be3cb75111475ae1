/*
 * Offers two ways to close an open futures position: a limit close at an editable price and
 * amount, or closing everything at market. onPrepare fills the price from a preset or the
 * position's cost price, and fills the amount with the available contracts, either as a contract
 * count or as a coin amount. One watcher parses both fields back into closePrice in USD and
 * closeAmount in whole contracts, and enables the limit button only when both are positive. The
 * limit button passes those values to the ClosePositionListener. The market button opens a
 * CloseAllDialog whose OK fires the CloseAllListener. Both buttons dismiss this dialog.
 */
package com.brinerix.trader.ui.futures.menu;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.o.android.codec.AppUtils;
import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.R;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.FuturesSettings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public final class ClosePositionDialog extends DialogBuilder {
    public interface ClosePositionListener {
        public void onClose(double price, int amount);
    }
    
    protected FuturesOpenPositionsView.PositionItem position;
    
    /**
     * Always held in USD, whatever currency the price field shows.
     */
    protected double closePrice;
    /**
     * Counted in whole contracts, even when the field shows a coin amount.
     */
    protected int closeAmount;
    /**
     * Coin amount per contract, used to convert between contract counts and coin amounts; must be
     * set before showing.
     */
    protected double contractUnitValue;
    /**
     * Zero or less means no preset, and the position's cost price is used instead.
     */
    protected double presetPrice;
    
    protected int coinType = 0;
    protected int unitMode = 1;
    
    protected EditText priceEdit;
    protected EditText amountEdit;
    protected TextView priceUnitLabel;
    protected TextView amountUnitLabel;
    protected String availableLabel;
    
    protected TextView closeLimitButton;
    protected TextView closeMarketButton;
    
    protected CloseAllListener closeAllListener;
    protected ClosePositionListener closeListener;
    
    public static interface CloseAllListener {
        public void onCloseAll();
    }
    
    public ClosePositionDialog(Context context) {
        super(context);
        
        availableLabel = this.context.getResources().getString(R.string.futures_available_cont);
        
        setTitleBarLayout();
        setTitleId();
        setTitle(R.string.futures_close_position_title);
        setCloseId();
        
        disableCancelable();
        hideButtons();
        setLightBackground();
        
        setContentView(R.layout.dialog_futures_close_position);
    }
    
    public void setCoinType(int coinType) {
        this.coinType = coinType;
    }
    
    public void setPresetPrice(double price) {
        this.presetPrice = price;
    }
    
    public void setContractUnitValue(double value) {
        this.contractUnitValue = value;
    }
    
    /**
     * Ignored once the dialog exists, so it must be called before showing; onPrepare dereferences
     * the position.
     */
    public void setPosition(FuturesOpenPositionsView.PositionItem item) {
        if (dialog == null) {
            this.position = item;
        }
    }
    
    @Override
    protected void onPrepare() {
        super.onPrepare();
        
        closeLimitButton = (TextView)this.getView(R.id.close_limit);
        closeLimitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
        closeMarketButton = (TextView)this.getView(R.id.close_all_at_market);
        closeMarketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is handed over before show, because CloseAllDialog ignores
                // setPosition once built.
                CloseAllDialog dialog = new CloseAllDialog(context);
                dialog.setPosition(position);
                dialog.setListener(new DialogListener() {
                    @Override
                    public boolean onPositive(DialogBuilder builder) {
                        if (closeAllListener != null) {
                            closeAllListener.onCloseAll();
                        }
                        return false;
                    }
                    
                    @Override
                    public boolean onNegative() {
                        return false;
                    }
                });
                dialog.show();
                ClosePositionDialog.this.dismiss();
            }
        });
        // A long position gets the open-short styling on both buttons and a short one gets
        // open-long.
        if (position.side == 1) {
            closeMarketButton.setBackgroundResource(R.drawable.futures_trade_open_short);
            closeLimitButton.setBackgroundResource(R.drawable.futures_trade_open_short);
        } else {
            closeMarketButton.setBackgroundResource(R.drawable.futures_trade_open_long);
            closeLimitButton.setBackgroundResource(R.drawable.futures_trade_open_long);
        }
        
        priceEdit = (EditText)getView(R.id.price_edit);
        priceUnitLabel = (TextView)getView(R.id.price_unit);
        amountEdit = (EditText)getView(R.id.amount_edit);
        amountUnitLabel = (TextView)getView(R.id.amount_unit);
        
        final Context context = ClosePositionDialog.this.context;
        
        // A positive preset price wins; otherwise the long or short cost price is used.
        if (this.presetPrice > 0) {
            closePrice = presetPrice;
        } else {
            closePrice = position.side == 1 ? position.holding.buy_price_cost : position.holding.sell_price_cost;
        }
        NumberFormat format = FuturesSettings.getNumberFormat(
                ClosePositionDialog.this.context, coinType);
        // Setting 1 shows the USD price converted to CNY, so a closePrice of 400 at a rate of 6.5
        // fills the field with 2600 in the coin's number format.
        if (FuturesSettings.getPrices(context) == 1) {
            priceUnitLabel.setText("CNY");
            priceEdit.setText(format.format(closePrice * ExchangeRateSettings.getUsdCnyRate(context)));
        } else {
            priceUnitLabel.setText("USD");
            priceEdit.setText(format.format(closePrice));
        }
        
        // The cast drops any fraction of the available amount.
        closeAmount = (int)(position.side == 1 ? position.holding.buy_available_amount : position.holding.sell_available_amount);
        if (FuturesSettings.getAmount(context) == 0) {
            amountEdit.setText(String.valueOf(closeAmount));
            amountUnitLabel.setText(availableLabel);
        } else {
            // Coin mode rounds up with US grouping, using two decimals for BTC and one for LTC.
            // For example, 7 contracts × 0.0333 = 0.2331 shows as 0.24 BTC; grouping commas are
            // why the watcher strips commas.
            NumberFormat amountFormat = NumberFormat.getNumberInstance(Locale.US);
            amountFormat.setRoundingMode(RoundingMode.UP);
            
            String coinName = null;
            if (coinType == 0) {
                coinName = ClosePositionDialog.this.context.getResources().getString(R.string.btc);
                amountFormat.setMaximumFractionDigits(2);
            } else {
                coinName = ClosePositionDialog.this.context.getResources().getString(R.string.ltc);
                amountFormat.setMaximumFractionDigits(1);
            }
            
            amountEdit.setText(amountFormat.format((double)closeAmount * contractUnitValue));
            amountUnitLabel.setText(coinName);
            
            AppUtils.limitDecimals(amountEdit, 4);
        }
        
        // Sets the initial state of the limit button from the prefilled values, before any edit.
        closeLimitButton.setEnabled(closePrice > 0 && closeAmount > 0);
        
        priceEdit.setSelection(priceEdit.getText().length());
        amountEdit.setSelection(amountEdit.getText().length());
        // Caps typed price decimals at the same count the price format produces.
        AppUtils.limitDecimals(priceEdit, format.getMaximumFractionDigits());
        
        // Both fields share one watcher, so editing either one reparses both.
        priceEdit.addTextChangedListener(amountWatcher);
        amountEdit.addTextChangedListener(amountWatcher);
        
        closeLimitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String priceString = priceEdit.getText().toString();
                
                if (closeListener != null) {
                    try {
                        // Sends the USD price and contract count from the last parse. An exception
                        // thrown by the listener is swallowed, and the dialog still dismisses.
                        closeListener.onClose(closePrice, closeAmount);
                    } catch (Exception ex) {
                    	
                    }
                }
                
                ClosePositionDialog.this.dismiss();
            }
        });
    }
    
    protected TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence text, int start, int before,
                int count) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count,
                int after) {
        }
        
        @Override
        public void afterTextChanged(Editable editable) {
            String priceString = priceEdit.getText().toString();
            String amountString = amountEdit.getText().toString();
            
            try {
                // Price setting 0 means the field is already USD; any other value divides the
                // typed CNY figure by the rate.
                if (FuturesSettings.getPrices(context) == 0) {
                    closePrice = Double.parseDouble(priceString.replace(",", ""));
                } else {
                    closePrice = Double.parseDouble(priceString.replace(",", "")) / ExchangeRateSettings.getUsdCnyRate(context);
                }
                
                if (FuturesSettings.getAmount(context) == 0) {
                    closeAmount = Integer.parseInt(amountString.replace(",", ""));
                } else {
                    // Coin amounts are divided by the unit value and truncated to whole contracts:
                    // 0.24 / 0.0333 gives 7. A zero unit value throws ArithmeticException, which
                    // the catch handles.
                    closeAmount = new BigDecimal(amountString.replace(",", "")).divide(BigDecimal.valueOf(contractUnitValue), 0, RoundingMode.DOWN).intValue();
                }
            } catch (Exception ex) {
                // Empty or unparsable text in either field zeroes both values, which disables the
                // limit button.
                closePrice = 0;
                closeAmount = 0;
            }
            
            closeLimitButton.setEnabled(closePrice > 0 && closeAmount > 0);
        }
    };
    
    public void setListener(ClosePositionListener listener) {
        this.closeListener = listener;
    }
    
    public void setCloseAllListener(CloseAllListener listener) {
        this.closeAllListener = listener;
    }
}

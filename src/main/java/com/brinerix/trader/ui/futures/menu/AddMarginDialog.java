/*
 * Lets the user type extra margin for an open futures position, shows how much can be added and a
 * live estimate of the liquidation price, and hands the typed amount to an AddMarginListener when
 * OK is pressed. Callers set the coin type, account info and position before the dialog is built.
 * onPrepare then works out the available margin from the account info, wires the input field and
 * its watcher, and fills the message views. Every edit of the input reruns updateFlatPrice with
 * the parsed amount, and OK is turned on only for a positive value.
 */
package com.brinerix.trader.ui.futures.menu;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.o.android.codec.AppUtils;
import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.R;
import com.brinerix.trader.request.FutureHoldingCache;
import com.brinerix.trader.request.FutureUserInfoRequest;
import com.brinerix.trader.util.ContractIds;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.HalfUpDecimalFormat;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public final class AddMarginDialog extends DialogBuilder {
    /**
     * Receives the typed margin as a double, in the coin selected by coinType.
     */
    public interface AddMarginListener {
        public void onMarginAdded(double margin);
    }
    
    protected FuturesOpenPositionsView.PositionItem position;
    protected FutureUserInfoRequest.Info accountInfo;
    /**
     * 0 selects BTC figures throughout; any other value selects LTC.
     */
    protected int coinType = 0;
    
    protected TextView contractMessage;
    protected TextView availableMessage;
    protected EditText marginInput;
    protected TextView flatPriceMessage;
    /**
     * The initializer sets FLOOR rounding, so these formats truncate positive values: 12.3456789
     * becomes 12.34 here and 12.3456 with four decimals.
     */
    protected DecimalFormat twoDecimalFormat = new HalfUpDecimalFormat("0.00") {
        {
            setRoundingMode(RoundingMode.FLOOR);
        }
    };
    protected DecimalFormat threeDecimalFormat = new HalfUpDecimalFormat("0.000") {
        {
            setRoundingMode(RoundingMode.FLOOR);
        }
    };
    protected DecimalFormat fourDecimalFormat = new HalfUpDecimalFormat("0.0000") {
        {
            setRoundingMode(RoundingMode.FLOOR);
        }
    };
    protected String usdSymbol = "$";
    protected String cnySymbol = "￥";
    
    protected AddMarginListener marginListener;
    
    public AddMarginDialog(Context context) {
        super(context);
        
        setNegativeText(R.string.cancel);
        setPositiveText(R.string.ok);
        setTitle(R.string.futures_add_margin_title);
        
        disableCancelable();
        
        setContentView(R.layout.dialog_futures_add_margin);
        
        // OK stays disabled until the input watcher parses a positive amount.
        setPositiveEnabled(false);
    }
    
    public void setCoinType(int coinType) {
        this.coinType = coinType;
    }
    
    /**
     * Ignored once the dialog has been created, so it must be called before showing; onPrepare
     * dereferences the stored info without a check.
     */
    public void setAccountInfo(FutureUserInfoRequest.Info info) {
        if (dialog == null) {
            this.accountInfo = info;
        }
    }
    
    public void setPosition(FuturesOpenPositionsView.PositionItem item) {
        if (dialog == null) {
            this.position = item;
        }
    }
    
    @Override
    protected void onPrepare() {
        super.onPrepare();
        
        double availableMargin = 0;
        
        // Cross margin uses the account-wide open balance. Otherwise the first contract entry
        // whose id matches the position's contract supplies the available amount, and the
        // account-wide balance is the fallback when none matches.
        if (accountInfo.bondType == FutureUserInfoRequest.Info.BOND_TYPE_CROSS_MARGIN) {
            if (this.coinType == 0) {
                availableMargin = accountInfo.availableOpenBtc;
            } else {
                availableMargin = accountInfo.availableOpenLtc;
            }
        } else {
            boolean notFound = true;
            
            List<FutureUserInfoRequest.AccountContractInfo> contracts = this.coinType == 0 ?
                    accountInfo.btc.contracts : accountInfo.ltc.contracts;
            for (FutureUserInfoRequest.AccountContractInfo contractInfo : contracts) {
                if (contractInfo.contractid == position.holding.contractId) {
                    notFound = false;
                    availableMargin = contractInfo.available;
                    break;
                }
            }
            
            if (notFound) {
                if (this.coinType == 0) {
                    availableMargin = accountInfo.availableOpenBtc;
                } else {
                    availableMargin = accountInfo.availableOpenLtc;
                }
            }
        }
        
        // A negative balance is shown and passed on as zero.
        if (availableMargin < 0) {
        	availableMargin = 0;
        }
        
        contractMessage = (TextView)getView(R.id.contract_message);
        availableMessage = (TextView)getView(R.id.available_message);
        flatPriceMessage = (TextView)getView(R.id.flat_price_message);
        marginInput = (EditText)getView(R.id.add_margin);
        // The value handed to limitRange is the same floored four-decimal text that the available
        // message shows.
        AppUtils.limitRange(marginInput, availableMargin, fourDecimalFormat.format(availableMargin));
        marginInput.addTextChangedListener(inputWatcher);
        
        // The text is parsed again on OK. If it does not parse, the exception is swallowed and the
        // listener is not called.
        setListener(new DialogListener() {
			@Override
			public boolean onPositive(DialogBuilder builder) {
				if (marginListener != null) {
					try {
						marginListener.onMarginAdded(Double.parseDouble(marginInput.getText().toString()));
					} catch (Exception ex) {
					}
				}
				return false;
			}
			
			@Override
			public boolean onNegative() {
				return false;
			}
		});
        
        Resources res = context.getResources();
        // Side 1 is long; every other value is treated as short.
        String sideString = position.side == 1 ?
        		res.getString(R.string.futures_open_position_side_long) :
        		res.getString(R.string.futures_open_position_side_short);
        String contract = ContractIds.getContractType(position.holding.contractId);
        contractMessage.setText(res.getString(R.string.futures_add_margin_contrat_message, contract, sideString));
        availableMessage.setText(res.getString(R.string.futures_add_margin_available_message, fourDecimalFormat.format(availableMargin) + (this.coinType == 0 ? "BTC" : "LTC")));
        
        // Shows the estimate for the current bond before anything is typed.
        updateFlatPrice(0);
    }
    
    /**
     * Adds the extra margin to the side's fixed bond and evaluates 1 / (bond / (sign × units ×
     * side amount) + 1 / average price − X(leverage) / (sign × cost price × leverage)), with sign
     * +1 for long and −1 for short, then formats the result in the chosen currency.
     */
    protected void updateFlatPrice(double addition) {
        // Estimated liquidation price once the given margin has been added
        double currentBond = position.side == 1 ? position.holding.fixed_buy_bond : position.holding.fixed_sell_bond;
        currentBond += addition;
        
        double contractMultiplier = position.side == 1 ? 1 : -1;
        double contractNumber = position.holding.unit_amount;
        double openPrice = position.side == 1 ? position.holding.buy_price_cost : position.holding.sell_price_cost;
        double contractValue = position.side == 1 ? position.holding.buy_amount : position.holding.sell_amount;
        double avgPrice = position.side == 1 ? position.holding.buy_price_avg : position.holding.sell_price_avg;
        int leverage = position.holding.lever_rate;
        
        double flatPrice = 1 / (
                (currentBond / (contractMultiplier * contractNumber * contractValue)) +
                        (1.0 / avgPrice) -
                        (FutureHoldingCache.getXValue(String.valueOf(leverage)) / (contractMultiplier * openPrice * (double)leverage))
                );
        
        // The negated comparison maps NaN to 0 as well as zero and negative results.
        if (!(flatPrice > 0)) {
            flatPrice = 0;
        }
        
        String flatPriceString = null;
        // Price setting 1 converts the USD estimate to CNY with the stored rate. BTC shows two
        // decimals and LTC three, so a BTC estimate of 412.3489 USD reads $412.34.
        if (FuturesSettings.getPrices(context) == 1) {
            double cnyEquity = flatPrice * ExchangeRateSettings.getUsdCnyRate(context);
            flatPriceString = cnySymbol + (this.coinType == 0 ?
                    twoDecimalFormat.format(cnyEquity) : threeDecimalFormat.format(cnyEquity));
        } else {
            flatPriceString = usdSymbol + (this.coinType == 0 ?
                    twoDecimalFormat.format(flatPrice) : threeDecimalFormat.format(flatPrice));
        }
        
        Resources res = context.getResources();
        flatPriceMessage.setText(res.getString(R.string.futures_add_margin_flat_price_message, flatPriceString));
    }
    
    public void setMarginListener(AddMarginListener listener) {
    	this.marginListener = listener;
    }
    
    protected TextWatcher inputWatcher = new TextWatcher() {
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
            String marginString = marginInput.getText().toString();
            // Empty or unparsable text disables OK and shows the estimate with no extra margin.
            // Text such as 0 parses, so the estimate updates but OK stays off.
            if (marginString.isEmpty()) {
                setPositiveEnabled(false);
                updateFlatPrice(0);
            } else {
                try {
                    double margin = Double.parseDouble(marginString);
                    setPositiveEnabled(margin > 0);
                    updateFlatPrice(margin);
                } catch (Exception ex) {
                	setPositiveEnabled(false);
                    updateFlatPrice(0);
                }
            }
        }
    };
}

/*
 * Dialog for adding margin to an open futures position: it shows the available balance and, as the
 * user types, recomputes and displays an estimated limit for the position with the extra margin
 * included. setPosition and setUserInfo store their values only while the dialog is not yet built,
 * and onCreate reads both, so both must be set before the dialog is shown. coinType chooses
 * between btc and ltc account data and between two and three display decimals. Pressing OK parses
 * the typed value and passes it to the OnAddMarginListener.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.o.android.ui.BaseDialog;
import com.o.android.ui.DialogListener;
import com.o.android.util.InputUtils;
import com.brinerix.trader.PositionItem;
import com.brinerix.trader.R;
import com.brinerix.trader.request.FutureUserInfoRequest;
import com.brinerix.trader.request.FutureUserInfoRequest.AccountContractInfo;
import com.brinerix.trader.request.LeverRates;
import com.brinerix.trader.util.ContractUtils;
import com.brinerix.trader.util.ExchangeRates;
import com.brinerix.trader.util.FuturesSettings;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class FuturesAddMarginDialog extends BaseDialog {
  
  public FuturesAddMarginDialog(Context context) {
    super(context);
    setPositiveButton(R.string.ok);
    setNegativeButton(R.string.cancel);
    setTitle(R.string.futures_add_margin_title);
    setCancelable(false);
    setContentLayout(R.layout.futures_add_margin);
    // OK stays disabled until the input watcher sees a positive number.
    setPositiveEnabled(false);
  }
  
  
  protected FutureUserInfoRequest.Info userInfo;
  protected PositionItem position;
  protected OnAddMarginListener addMarginListener;
  protected TextView titleView;
  protected TextView balanceView;
  protected TextView resultView;
  protected EditText marginInput;
  protected int coinType = 0;
  public void setCoinType(int coinType){
    this.coinType = coinType;
  }

  public double calcMarginLimit(int position, double unitAmount,
      double priceCost, double fixedMargin, double dealAmount, double priceAvg,
      int leverRate) {
    // Position 1 gives +1 and any other value -1, which flips the sign of the margin and lever
    // terms.
    int direct = position == 1 ? 1 : -1;
    // The result is 1 / (1/priceAvg + fixedMargin/(d·unitAmount·dealAmount) − lever
    // value/(d·priceCost·leverRate)). With d = 1, priceAvg 400, margin 1, unit 100, amount 10, a
    // lever value of 0.5 at rate 10 and cost 400, this is 1 / (0.0025 + 0.001 − 0.000125), about
    // 296.3.
    double r = 1 / (1 / priceAvg + fixedMargin / (direct * unitAmount * dealAmount) - 
        LeverRates.get(String.valueOf(leverRate)) / (direct * priceCost * leverRate));
    // Zero or negative results are reported as 0.
    if (r > 0) {
      return r;
    } else {
      return 0;
    }
  }

  /**
   * FLOOR rounding keeps displayed figures from exceeding the computed value, so 1.239 shows as
   * 1.23.
   */
  protected DecimalFormat twoDecimalFormat = new DecimalFormat("0.00") {
    {
      setRoundingMode(RoundingMode.FLOOR);
    }
  };
  protected DecimalFormat threeDecimalFormat = new DecimalFormat("0.000") {
    {
      setRoundingMode(RoundingMode.FLOOR);
    }
  };
  protected DecimalFormat fourDecimalFormat = new DecimalFormat("0.0000") {
    {
      setRoundingMode(RoundingMode.FLOOR);
    }
  };

  protected void updateAmountText(double addedMargin) {
    // Side 1 uses the buy-side holding fields and any other side uses the sell side; the typed
    // margin is added to the fixed margin already held.
    double existedMargin = position.side == 1 ? position.holding.fixed_buy_bond
        : position.holding.fixed_sell_bond;
    double marginLimit = calcMarginLimit(position.side, position.holding.unit_amount,
        position.side == 1 ? position.holding.buy_price_cost
            : position.holding.sell_price_cost, existedMargin + addedMargin,
        position.side == 1 ? position.holding.buy_amount : position.holding.sell_amount,
        position.side == 1 ? position.holding.buy_price_avg : position.holding.sell_price_avg,
        position.holding.lever_rate);
    String displayStr = null;
    Context context = getContext();
    // Currency setting 1 converts by the exchange rate and shows the yuan sign; any other setting
    // shows dollars.
    if (FuturesSettings.getCurrency(context) == 1) {
      double targetAmount = marginLimit * ExchangeRates.getRate(context);
      displayStr = cnySymbol
          + (coinType == 0 ? twoDecimalFormat.format(targetAmount) : threeDecimalFormat.format(targetAmount));
    } else {
      displayStr = usdSymbol
          + (coinType == 0 ? twoDecimalFormat.format(marginLimit) : threeDecimalFormat.format(marginLimit));
    }
    Resources res = getResources();
    resultView.setText(res.getString(R.string.futures_can_open_limit, displayStr));
  }
  
  protected String usdSymbol = "$";
  protected String cnySymbol = "\uFFE5";
 
  public void setPosition(PositionItem position) {
    // Ignored once the dialog has been built.
    if(dialog == null)
      this.position = position;
  }

  public void setUserInfo(FutureUserInfoRequest.Info userInfo) {
    if(dialog == null)
      this.userInfo = userInfo;
  }
  
  
  public void setAddMarginListener(OnAddMarginListener addMarginListener) {
    this.addMarginListener = addMarginListener;
  }

  @Override
  protected void onCreate() {
    super.onCreate();
    double balance=0;
    // Unless bondType is 1, the balance is the available amount of the coin's contract entry
    // matching this position's contract, falling back to the coin's open availability when there
    // is no match.
    if(userInfo.bondType != 1) {
      boolean has = false;
      for(AccountContractInfo item : (coinType==0 ? userInfo.btc.contracts:userInfo.ltc.contracts)) {
        if(item.contractid==position.holding.contractId) {
          has = true;
          balance = item.available;
          break;
        }
      }
      if(!has) {
        balance = coinType==0 ? userInfo.availableOpenBtc:userInfo.availableOpenLtc;
      }
    }
    else{
      balance = coinType==0 ? userInfo.availableOpenBtc:userInfo.availableOpenLtc;
    }
    // Negative balances are clamped to 0 before they are shown or used to configure the input.
    if(balance<0) {
      balance = 0;
    }
    
    titleView = (TextView)findView(R.id.futures_add_margin_title);
    balanceView = (TextView)findView(R.id.futures_add_margin_balance);
    resultView = (TextView)findView(R.id.futures_add_margin_result);
    marginInput = (EditText)findView(R.id.futures_add_margin_input);
    // The input setup receives the clamped balance together with its four-decimal floor text.
    InputUtils.setDecimalInput(marginInput, 4, 0, balance, fourDecimalFormat.format(balance));
    marginInput.addTextChangedListener(inputWatcher);
    setDialogListener(new DialogListener() {

      @Override
      public boolean onPositive(BaseDialog dialog) {
        if(addMarginListener!=null){
          // Text that fails to parse is ignored silently, and the listener is not called.
          try{
            addMarginListener.onAddMargin(Double.parseDouble(marginInput.getText().toString()));
          }
          catch (Exception e) {
          }
        }
        return false;
      }
      
      @Override
      public boolean onNegative(BaseDialog dialog) {
        return false;
      }
    });
    Resources res = getResources();
    String sideText = position.side == 1 ? 
        res.getString(R.string.futures_side_long) : res.getString(R.string.futures_side_short);
    String title = ContractUtils.getContractName(position.holding.contractId);
    titleView.setText(res.getString(R.string.futures_add_margin_dialog_title, title, sideText));
    balanceView.setText(res.getString(R.string.futures_add_margin_balance, fourDecimalFormat.format(balance)+(coinType==0?"BTC":"LTC")));
    updateAmountText(0);
  }
  
  protected TextWatcher inputWatcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
        int count) {
      
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {
      
    }

    @Override
    public void afterTextChanged(Editable s) {
      String str = marginInput.getText().toString();
      if(str.isEmpty()) {
        setPositiveEnabled(false);
        updateAmountText(0);
      }
      else{
        try{
          double val = Double.parseDouble(str);
          setPositiveEnabled(val>0);
          updateAmountText(val);
        }
        catch (Exception e) {
          setPositiveEnabled(false);
          updateAmountText(0);
        }
      }
    };
  };
  
  
  
  public interface OnAddMarginListener {
    public void onAddMargin(double marginValue);
  }

}

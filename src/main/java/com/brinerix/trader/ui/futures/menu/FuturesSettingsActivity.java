/*
 * Lets the user choose the price unit (USD or CNY) and the amount unit (contracts or coin) for the
 * cached futures symbol, and saves each choice in FuturesSettings, where the overview screen reads
 * it. Logged-in users on the alt site also see an auto-margin switch and the margin account mode.
 * The current state of these two items is fetched from the server in onResume, along with a ticker
 * that fills the amount-unit hint. Every choice is made on a separate picker screen, launched with
 * startActivityForResult using request code 0 (price), 1 (amount) or 10 (account mode).
 * onActivityResult routes each result back by that code. The auto-margin switch flips only after
 * the server confirms the change.
 */
package com.brinerix.trader.ui.futures.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.FuturesSelectAccountModeActivity;
import com.brinerix.trader.FuturesSelectActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.FutureAutoConvertRequest;
import com.brinerix.trader.request.FutureTickerRequest;
import com.brinerix.trader.request.FutureUserInfoRequest;
import com.brinerix.trader.ui.futures.FuturesTickerHolder;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.widget.OToast;

import java.util.List;

public class FuturesSettingsActivity extends com.brinerix.trader.ui.base.BaseActivity {

    protected Button autoMarginSwitch;
    protected TextView pricesText;
    protected TextView amountText;
    protected TextView amountTipsText;
    protected TextView marginAccountModeText;
    /**
     * 0 means USD and 1 means CNY. It is normalized to these two values in onActivityResult.
     */
    protected int priceUnit;
    /**
     * 0 means contracts and 1 means coin amount, normalized the same way as priceUnit.
     */
    protected int amountUnit;
    /**
     * -1 means unknown: nothing has been fetched yet, or the fetch failed. Only
     * BOND_TYPE_FIXED_MARGIN is tested for, and every other value is treated as cross margin.
     */
    protected int currentBondType = -1;
    protected int symbolIndex;

    private RelativeLayout accountModeLayout;
    private TextView accountModeDetailText;
    private RelativeLayout autoMarginLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_futures_settings);

        symbolIndex = FuturesTickerHolder.getInstance().getCachedIndex();

        toast = (OToast) findViewById(R.id.toast);
        autoMarginLayout = (RelativeLayout) findViewById(R.id.auto_margin);
        accountModeLayout = (RelativeLayout) findViewById(R.id.account_mode);
        accountModeDetailText = (TextView) findViewById(R.id.account_mode_detail);

        autoMarginSwitch = (Button) findViewById(R.id.auto_margin_switch);
        autoMarginSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogBuilder dialog = new DialogBuilder(FuturesSettingsActivity.this);
                // Selected means auto-margin is currently on, so the dialog asks to turn it off.
                // The message then depends on the bond type, and an unknown type (-1) gets the
                // cross-margin text.
                if (autoMarginSwitch.isSelected()) {
                    dialog.setTitle(R.string.futures_switch_auto_margin_dialog_title_close);
                    if (currentBondType == FutureUserInfoRequest.Info.BOND_TYPE_FIXED_MARGIN) {
                        dialog.setMessage(R.string.futures_switch_auto_margin_dialog_msg_fixed_close);
                    } else {
                        dialog.setMessage(R.string.futures_switch_auto_margin_dialog_msg_cross_close);
                    }
                } else {
                    dialog.setTitle(R.string.futures_switch_auto_margin_dialog_title_open);
                    if (currentBondType == FutureUserInfoRequest.Info.BOND_TYPE_FIXED_MARGIN) {
                        dialog.setMessage(R.string.futures_switch_auto_margin_dialog_msg_fixed_open);
                    } else {
                        dialog.setMessage(R.string.futures_switch_auto_margin_dialog_msg_cross_open);
                    }
                }
                dialog.setPositiveText(R.string.ok);
                dialog.setNegativeText(R.string.cancel);

                dialog.setListener(new DialogBuilder.DialogListener() {

                    @Override
                    public boolean onPositive(DialogBuilder dialog) {
                        // The switch is not flipped here. toggleAutoConvert flips it only once the
                        // request succeeds.
                        toggleAutoConvert();

                        return false;
                    }

                    @Override
                    public boolean onNegative() {
                        return false;
                    }
                });

                dialog.show();
            }
        });

        pricesText = (TextView) findViewById(R.id.prices);
        pricesText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FuturesSelectActivity.SelectIntentExtra extra = new FuturesSelectActivity.SelectIntentExtra();
                // Type 0 asks the picker for the price-unit choice. The current unit is passed so
                // the picker can show it as selected, and the result comes back under request code
                // 0.
                extra.symbol = symbolIndex;
                extra.type = 0;
                extra.tips = getString(R.string.futures_switch_prices_tips);
                extra.selected = priceUnit;

                Intent it = new Intent(FuturesSettingsActivity.this, FuturesSelectActivity.class);
                extra.putTo(it);
                it.setClass(FuturesSettingsActivity.this, FuturesSelectActivity.class);
                startActivityForResult(it, 0);
            }
        });

        amountText = (TextView) findViewById(R.id.amount);
        amountText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FuturesSelectActivity.SelectIntentExtra extra = new FuturesSelectActivity.SelectIntentExtra();
                extra.symbol = symbolIndex;
                extra.type = 1;
                // The hint is copied from amountTipsText, which the ticker response fills in
                // onResume. Before that response arrives, it holds whatever the layout set. The
                // view is assigned after this listener is created but before any click can happen.
                extra.tips = amountTipsText.getText().toString();
                extra.selected = amountUnit;

                Intent it = new Intent(FuturesSettingsActivity.this, FuturesSelectActivity.class);
                extra.putTo(it);
                it.setClass(FuturesSettingsActivity.this, FuturesSelectActivity.class);
                startActivityForResult(it, 1);
            }
        });

        amountTipsText = (TextView) findViewById(R.id.amount_tips);
        marginAccountModeText = (TextView) findViewById(R.id.margin_account_mode);
        marginAccountModeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FuturesSelectAccountModeActivity.SelectModeIntentExtra en = new FuturesSelectAccountModeActivity.SelectModeIntentExtra();
                // The current bond type, possibly -1, goes to the picker. The chosen type comes
                // back as the "bondtype" extra under request code 10.
                en.bondType = currentBondType;
                Intent intent = new Intent(FuturesSettingsActivity.this, FuturesSelectAccountModeActivity.class);
                en.putTo(intent);
                FuturesSettingsActivity.this.startActivityForResult(intent, 10);
            }
        });

        // The labels are drawn from the stored units. amountText needs symbolIndex, which is
        // already set at this point.
        priceUnit = FuturesSettings.getPrices(this);
        updatePriceText();
        amountUnit = FuturesSettings.getAmount(this);
        updateAmountText();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged-out users and non-alt sites hide the account-specific rows. The early return also
        // skips the ticker request, so the amount hint is left unfilled for them.
        if (!LoginManager.isLoggedIn(this) || !SiteSettings.isAltSite(this)) {
            autoMarginLayout.setVisibility(View.GONE);
            accountModeLayout.setVisibility(View.GONE);
            accountModeDetailText.setVisibility(View.GONE);

            return;
        }

        autoMarginLayout.setVisibility(View.VISIBLE);
        accountModeLayout.setVisibility(View.VISIBLE);
        accountModeDetailText.setVisibility(View.VISIBLE);

        // Runs on every resume, so the switch and the account-mode label are refreshed after
        // returning from a picker or a login.
        FutureUserInfoRequest request = new FutureUserInfoRequest();
        request.addListener(new AbstractNetTask() {

            @Override
            public void onComplete(NetTask task, Object result) {
                FutureUserInfoRequest.FutureUserInfoRes res = (FutureUserInfoRequest.FutureUserInfoRes) result;
                // The server reports auto-convert as an int, and only 1 counts as on.
                boolean autoOpen = res.info.isAutoConvert == 1;
                autoMarginSwitch.setSelected(autoOpen);
                autoMarginSwitch.setVisibility(View.VISIBLE);
                currentBondType = res.info.bondType;
                setAccountModeText(currentBondType);
            }

            @Override
            public void onException(QueueItem queueItem, Exception ex) {
                // INVISIBLE keeps the switch's layout space. Passing -1 clears and hides the mode
                // label, and currentBondType keeps its previous value.
                autoMarginSwitch.setVisibility(View.INVISIBLE);
                setAccountModeText(-1);
                ExceptionHandler.handle(ex, FuturesSettingsActivity.this);
            }
        });
        sendRequest(request);

        // The second request runs independently of the user-info request, and only the first
        // ticker in the response is used.
        FutureTickerRequest.FutureTickerReq req = new FutureTickerRequest.FutureTickerReq();
        req.symbol = symbolIndex;
        FutureTickerRequest request2 = new FutureTickerRequest();
        request2.setRequest(req);
        request2.addListener(new AbstractNetTask() {

            @Override
            public void onComplete(NetTask task, Object result) {
                FutureTickerRequest.FutureTickerRes res = (FutureTickerRequest.FutureTickerRes) result;
                List<FutureTickerRequest.Ticker> list = res.ticker;
                if (list != null && list.size() > 0) {
                    double price = list.get(0).last;
                    // A zero last price skips the hint entirely, which avoids dividing by zero.
                    // For example, a unitAmount of 100 with a last price of 400 gives 0.25 coin
                    // per contract, formatted to four digits.
                    if (price != 0) {
                        double unit = list.get(0).unitAmount;
                        String amount = NumberFormats.formatFourDigits(unit / price);
                        String currency = "";

                        // Symbol 0 uses the BTC label and 1 uses LTC. Any other index leaves the
                        // currency label empty.
                        switch (symbolIndex) {
                            case 0:
                                currency = getResources().getString(R.string.futures_switch_amount_btc);
                                break;
                            case 1:
                                currency = getResources().getString(R.string.futures_switch_amount_ltc);
                                break;
                            default:
                                break;
                        }

                        amountTipsText.setText(getString(R.string.futures_switch_amount_tips, NumberFormats.formatNumber(unit), amount, currency));
                    }
                }
            }

            @Override
            public void onException(QueueItem queueItem, Exception ex) {
                ExceptionHandler.handle(ex, FuturesSettingsActivity.this);
            }
        });
        sendRequest(request2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A missing "selected" extra defaults to 0. Any nonzero choice is stored as 1, so a
            // selection of 2 becomes 1.
            int selected = data.getIntExtra("selected", 0);
            if (requestCode == 0) {
                priceUnit = selected != 0 ? 1 : 0;
                FuturesSettings.setPrices(this, priceUnit);
                updatePriceText();

            } else if (requestCode == 1) {
                amountUnit = selected != 0 ? 1 : 0;
                FuturesSettings.setAmount(this, amountUnit);
                updateAmountText();

            } else if (requestCode == 10) {
                // Only the label is updated here. currentBondType is refreshed by the user-info
                // fetch in onResume, which runs after this callback when the activity returns to
                // the foreground.
                int bondType = data.getIntExtra("bondtype", -1);

                setAccountModeText(bondType);
            }
        }
        // super is called for every result, including cancellations and request codes that are
        // handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Values other than 0 or 1 leave the previous text unchanged.
     */
    private void updatePriceText() {
        if (priceUnit == 0) {
            pricesText.setText(R.string.futures_switch_prices_usd);
        } else if (priceUnit == 1) {
            pricesText.setText(R.string.futures_switch_prices_cny);
        }
    }

    /**
     * In coin mode, a symbol index other than 0 or 1 leaves the previous text unchanged.
     */
    private void updateAmountText() {
        if (amountUnit == 0) {
            amountText.setText(R.string.futures_switch_amount_contract);

        } else if (amountUnit == 1) {
            if (symbolIndex == 0) {
                amountText.setText(R.string.futures_switch_amount_btc);
            } else if (symbolIndex == 1) {
                amountText.setText(R.string.futures_switch_amount_ltc);
            }
        }
    }

    protected final void setAccountModeText(int bondType) {
        // -1 both clears and hides the label. Every other value shows a label, with any non-fixed
        // type labelled as cross margin.
        if (bondType == -1) {
            marginAccountModeText.setText("");
            marginAccountModeText.setVisibility(View.INVISIBLE);
        } else {
            if (bondType == FutureUserInfoRequest.Info.BOND_TYPE_FIXED_MARGIN) {
                marginAccountModeText.setText(R.string.futures_switch_account_mode_fixed);
            } else {
                marginAccountModeText.setText(R.string.futures_switch_account_mode_cross);
            }
            marginAccountModeText.setVisibility(View.VISIBLE);
        }
    }

    protected final void toggleAutoConvert() {
        FutureAutoConvertRequest.FutureAutoConvertReq req = new FutureAutoConvertRequest.FutureAutoConvertReq();
        // The flag requests the opposite of the switch's current state: 0 turns auto-convert off
        // and 1 turns it on.
        if (autoMarginSwitch.isSelected()) {
            req.flag = 0;
        } else {
            req.flag = 1;
        }

        FutureAutoConvertRequest request = new FutureAutoConvertRequest();
        request.setRequest(req);
        request.addListener(new AbstractNetTask() {

            @Override
            public void onComplete(NetTask task, Object result) {
                // The switch is flipped locally on success instead of re-reading the server state.
                // On failure it keeps its old state and only the error is reported.
                autoMarginSwitch.setSelected(!autoMarginSwitch.isSelected());
            }

            @Override
            public void onException(QueueItem queueItem, Exception ex) {
                ExceptionHandler.handle(ex, FuturesSettingsActivity.this);
            }
        });
        // Unlike the other requests in this class, this one is set to run in the foreground and
        // block the UI. Both flags are set before the request is queued.
        request.setRunInBackground(false);
        request.setBlockUI(true);
        sendRequest(request);
    }
}

/*
 * Bottom-anchored dialog for repaying margin borrowing, either in full or in part. setData must be
 * called before the dialog is shown, because onCreateView builds everything from the repay type,
 * coin type, amounts and context it stores. The result goes back through the public listener. In
 * full mode the amount field is hidden and the whole borrowed amount is shown as the sum to repay.
 * In partial mode the field is focused, the keyboard opens after a short delay, and a watcher cuts
 * input to six decimals and enables the button only for a non-zero value.
 */
package com.brinerix.trader.ui.account.margin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.util.StringUtil;
import com.brinerix.trader.widget.ODialogFragment;

/**
 * 杠杆帐户 还款
 */
public class MarginRepaymentDialog extends ODialogFragment {
    /**
     * Called with the entered amount, or with 0 when the field is empty, as it is in full
     * repayment. The dialog is dismissed only when a listener is set.
     */
    public RepayCallback listener; // 点击按钮后回调的监听
    /**
     * This context comes from setData and is used for the site check on coin type 3.
     */
    private Context context;

    /**
     * 还款类型
     * 0--全部还款
     * 1--部分还款
     */
    private int repayType; //判断是全部还款还是部分还款
    private double usableAmount; // 可用余额
    private double borrowAmount; // 借款金额
    private int coinType; // 币种
    private Button commitButton;

    // 根据币种不同进行不同的数据
    private TextView usableView;
    private TextView borrowView;
    private TextView repayMoneyView;
    EditText repayAmountEdit;
    private LinearLayout repayAmountLayout;

    /**
     * 设置数据
     *
     * @param context      -- 上下文
     * @param repayType    -- 还款方式
     * @param usableAmount -- 可用余额
     * @param borrowAmount -- 借款金额
     * @param coinType     -- 币种
     *                     ---1 btc
     *                     ---2 ltc
     *                     ---3 cny
     */
    public final void setData(Context context, int repayType, double usableAmount, double borrowAmount, int coinType) {
        // This only stores values. Views are filled in onCreateView, so a call made after the
        // dialog is shown has no visible effect.
        this.repayType = repayType;
        this.usableAmount = usableAmount;
        this.borrowAmount = borrowAmount;
        this.coinType = coinType;
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width and content height, pinned to the bottom of the screen.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        View view = inflater.inflate(R.layout.dialog_margin_repayment, container);
        repayAmountEdit = (EditText) view.findViewById(R.id.et_repay_amount);
        repayAmountEdit.addTextChangedListener(amountWatcher);
        repayAmountLayout = (LinearLayout) view.findViewById(R.id.ll_repay_amount);
        view.findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        usableView = (TextView) view.findViewById(R.id.tv_money_usable);
        borrowView = (TextView) view.findViewById(R.id.tv_borrow);
        repayMoneyView = (TextView) view.findViewById(R.id.tv_repay_money);
        commitButton = (Button) view.findViewById(R.id.margin_cny_commit);
        // Partial repayment starts disabled until amountWatcher sees a non-zero amount. Full
        // repayment can be confirmed at once.
        if (repayType == 1) {
            commitButton.setEnabled(false);
        } else {
            commitButton.setEnabled(true);
        }
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (StringUtil.isEmpty(repayAmountEdit.getText().toString())) {
                        listener.onRepay(0);
                    } else {
                        // This parses the text the watcher left behind, which is already cut to at
                        // most six decimals.
                        listener.onRepay(Double.valueOf(repayAmountEdit.getText().toString()));
                    }
                    getDialog().dismiss();
                }
            }
        });

        switch (repayType) {
            case 0: //全部还款
                repayAmountEdit.setVisibility(View.GONE);
                repayAmountLayout.setVisibility(View.VISIBLE);
                break;
            case 1: // 部分还款
                repayAmountEdit.setVisibility(View.VISIBLE);
                repayAmountLayout.setVisibility(View.GONE);
                repayAmountEdit.setFocusable(true);
                repayAmountEdit.setFocusableInTouchMode(true);
                repayAmountEdit.requestFocus();
                // showSoftInput is posted to run 100 ms after requestFocus instead of being called
                // straight away.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) repayAmountEdit.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(repayAmountEdit, 0);
                    }
                }, 100);

                break;
            default:
                break;

        }

        // All three lines use six decimals, and the repay line shows the full borrowed amount in
        // either mode. Coin type 3 shows CNY or USD depending on the site. Any other coin type
        // leaves the texts as inflated.
        switch (coinType) {
            case 1:
                usableView.setText(NumberFormats.formatSixDecimals(usableAmount) + " BTC");
                borrowView.setText(NumberFormats.formatSixDecimals(borrowAmount) + " BTC");
                repayMoneyView.setText(NumberFormats.formatSixDecimals(borrowAmount) + " BTC");
                break;
            case 2:
                usableView.setText(NumberFormats.formatSixDecimals(usableAmount) + " LTC");
                borrowView.setText(NumberFormats.formatSixDecimals(borrowAmount) + " LTC");
                repayMoneyView.setText(NumberFormats.formatSixDecimals(borrowAmount) + " LTC");
                break;
            case 3:
                if (SiteSettings.isDefaultSite(context)) {
                    usableView.setText(NumberFormats.formatSixDecimals(usableAmount) + " CNY");
                    borrowView.setText(NumberFormats.formatSixDecimals(borrowAmount) + " CNY");
                    repayMoneyView.setText(NumberFormats.formatSixDecimals(borrowAmount) + " CNY");
                } else {
                    usableView.setText(NumberFormats.formatSixDecimals(usableAmount) + " USD");
                    borrowView.setText(NumberFormats.formatSixDecimals(borrowAmount) + " USD");
                    repayMoneyView.setText(NumberFormats.formatSixDecimals(borrowAmount) + " USD");
                }
                break;
        }
        return view;
    }

    TextWatcher amountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A lone "." is cleared rather than turned into "0.".
            if (".".equals(s.toString())) {
                repayAmountEdit.setText("");
                return;
            }
            if (s.toString().contains(".")) {
                // Keeps at most six digits after the point. "1.23456789" has eight decimals, so it
                // is cut to indexOf(".") + 7 characters, giving "1.234567", and the cursor moves
                // to the end.
                if (s.length() - 1 - s.toString().indexOf(".") > 6) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 7);
                    repayAmountEdit.setText(s);
                    repayAmountEdit.setSelection(s.length());
                }
            }

            // This is reached by text that trims to ".", such as " ". It is prefixed with "0" and
            // the cursor is placed after the point.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                repayAmountEdit.setText(s);
                repayAmountEdit.setSelection(2);
            }

            // A leading zero not followed by a point is cut back to "0", so typing "05" leaves
            // "0". The re-entered watcher then sees "0" and disables the button.
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    repayAmountEdit.setText(s.subSequence(0, 1));
                    repayAmountEdit.setSelection(1);
                    return;
                }
            }

            // This reads the field itself rather than s, because s may be a shortened copy. An
            // empty or zero value disables the button; for example, "0.000" parses to 0.
            if (StringUtil.isEmpty(repayAmountEdit.getText().toString().trim())
                    || Double.valueOf(repayAmountEdit.getText().toString().trim()).doubleValue() == 0) {
                commitButton.setEnabled(false);
            } else {
                commitButton.setEnabled(true);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 还款回调
     */
    public interface RepayCallback {
        /**
         * Receives the amount to repay, where 0 means no amount was entered.
         */
        void onRepay(double amount);
    }
}

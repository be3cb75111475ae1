/*
 * Simpler account center panel following the same create-then-refresh pattern. createViews
 * inflates the older layout, caches views and wires listeners. refreshViews then toggles between a
 * login prompt and the account summary by login state. When logged in, it shows the stored balance
 * and sends only an assets request with a callback holding this view. The currencyType field
 * persists across refreshes, so the currency labels change only when the mode's currency type
 * changes.
 */
package com.brinerix.trader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o.android.ui.OFragment;
import com.brinerix.trader.request.GetAssetsRequest;
import com.brinerix.trader.ui.BaseActivity;
import com.brinerix.trader.util.FuturesModeUtil;
import com.brinerix.trader.util.GlobalProperties;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.widget.OToast;

public class AccountCenterViewOld extends OFragment {
    private RelativeLayout accountSummaryLayout;

    private TextView currencyLabelOne, currencyLabelTwo;
    TextView balanceText, cnyLabelOne, cnyLabelTwo;
    TextView titleText;
    private TextView hintView;
    private int currencyType = 0;
    private Button actionButton;

    public AccountCenterViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountCenterViewOld(Context context) {
        super(context);

    }

    @Override
    public void createViews() {
        super.createViews();

        setContentView(R.layout.fragment_account_center_old);

        // The prompt and the summary are opposites in refreshViews: exactly one of them is visible
        // at a time.
        hintView = (TextView) findView(R.id.login_prompt);
        accountSummaryLayout = (RelativeLayout) findView(R.id.account_summary);
        balanceText = (TextView) findView(R.id.cny_available_amount_text);
        cnyLabelOne = (TextView) findView(R.id.cny_label_one);
        cnyLabelTwo = (TextView) findView(R.id.cny_label_two);

        currencyLabelOne = (TextView) findView(R.id.currency_label_one);
        currencyLabelTwo = (TextView) findView(R.id.currency_label_two);

        // The summary and the login prompt share onFirstClick, so whichever of the two is visible
        // leads to the same action.
        findView(R.id.account_summary).setOnClickListener(onFirstClick);
        findView(R.id.login_prompt).setOnClickListener(onFirstClick);
        findView(R.id.btn_order_detail).setOnClickListener(onSecondClick);
        findView(R.id.btn_assets_detail).setOnClickListener(onThirdClick);
        findView(R.id.btn_transaction_detail).setOnClickListener(onFourthClick);

        titleText = (TextView) findView(R.id.title_text);
        titleText.setOnClickListener(onFifthClick);
        findView(R.id.btn_add_user).setOnClickListener(onSixthClick);
        findView(R.id.btn_feedback).setOnClickListener(onSeventhClick);

        actionButton = (Button) findView(R.id.btn_action);
        actionButton.setOnClickListener(onEighthClick);

        // toast is inherited; assigning it here binds inherited messaging to this layout's toast
        // view.
        toast = (OToast) findView(R.id.toast_view);
    }

    @Override
    public void refreshViews() {
        super.refreshViews();

        // The cast assumes the hosting context is a BaseActivity; with a drawer, the title gets a
        // menu icon and an arrow.
        if (((BaseActivity) getContext()).hasMenuDrawer()) {
            titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu, 0, R.drawable.switch_panel_arrow, 0);
        }

        // Every visibility change here is mirrored in the else branch, so repeated refreshes after
        // login or logout always leave a consistent state.
        if(GlobalProperties.isLoggedIn(getContext())) {
            actionButton.setVisibility(VISIBLE);
            accountSummaryLayout.setVisibility(VISIBLE);
            hintView.setVisibility(GONE);

            // The stored amount is shown before the assets request sent by loadAssets is answered.
            balanceText.setText(GlobalSettings.getAvailableAmount(getContext()));

            loadAssets();
        } else {
            actionButton.setVisibility(GONE);
            accountSummaryLayout.setVisibility(GONE);
            hintView.setVisibility(VISIBLE);
        }

        // Runs for both login states, so labels track the currency mode even while logged out.
        updateCurrencyLabels();
    }

    public void updateCurrencyLabels() {
        Context context = getContext();
        // Example: the stored value is 0 and the mode returns 1, so the labels are set to "CNY" or
        // "USD" by isCny and 1 is stored. If the first reading is already 0, the layout's own
        // label text stays.
        if(currencyType != FuturesModeUtil.getCurrencyType(context)){
            currencyType = FuturesModeUtil.getCurrencyType(context);
            if(FuturesModeUtil.isCny(context)){
                currencyLabelOne.setText("CNY");
                currencyLabelTwo.setText("CNY");
            }else{
                currencyLabelOne.setText("USD");
                currencyLabelTwo.setText("USD");
            }
        }
    }

    /**
     * The listeners are created with the instance and each holds this view.
     */
    private View.OnClickListener onFirstClick = new AccountCenterOldSummaryClickListener(this);

    private View.OnClickListener onSecondClick = new AccountCenterOldOrderDetailClickListener(this);

    private View.OnClickListener onThirdClick = new AccountCenterOldAssetsDetailClickListener(this);
    private View.OnClickListener onFourthClick = new AccountCenterOldTransactionDetailClickListener(this);
    private View.OnClickListener onFifthClick = new AccountCenterOldTitleClickListener(this);
    private View.OnClickListener onSixthClick = new AccountCenterOldAddUserClickListener(this);
    private View.OnClickListener onSeventhClick = new AccountCenterOldFeedbackClickListener(this);
    private View.OnClickListener onEighthClick = new AccountCenterOldActionClickListener(this);

    /**
     * A new request is built on every call. refreshViews calls this on each logged-in refresh.
     */
    protected void loadAssets() {
        GetAssetsRequest request = new GetAssetsRequest();
        request.setCallback(new AccountCenterOldAssetsCallback(this));
        sendRequest(request);
    }
}

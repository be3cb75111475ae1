/*
 * Account center panel whose content depends on login state. createViews inflates the layout,
 * caches the views in fields and attaches the listeners, so it must run before refreshViews
 * touches those fields. Each refreshViews then rereads login and futures mode. When logged in, it
 * shows the stored balance and sends an assets request plus either a futures user-info or a plain
 * user-info request, each with a callback holding this view. When logged out, it hides the account
 * sections. The currencyType field persists across refreshes, so the currency labels are rewritten
 * only when the mode's currency type changes.
 */
package com.brinerix.trader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o.android.ui.OFragment;
import com.brinerix.trader.request.FutureUserInfoRequest;
import com.brinerix.trader.request.GetAssetsRequest;
import com.brinerix.trader.request.UserInfoRequest;
import com.brinerix.trader.ui.BaseActivity;
import com.brinerix.trader.util.FuturesModeUtil;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.GlobalProperties;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.widget.OToast;

public class AccountCenterView extends OFragment {
    private LinearLayout accountContainer;
    RelativeLayout accountSummaryLayout, futuresLayout;

    TextView cnyLabelOne, cnyLabelTwo;
    private TextView currencyLabelOne, currencyLabelTwo;
    TextView balanceText, positionLabelOne, positionLabelTwo;
    TextView assetsLabel;
    View hintView;
    TextView titleText;
    private View futuresTitleView, futuresDivider;
    private TextView futuresFooterView;
    /**
     * Starts at 0. If the mode reports type 0 on the first refresh, the labels keep the layout's
     * text until the type becomes something else.
     */
    private int currencyType = 0;
    Button switchButton;
    private Button actionButton;

    public AccountCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountCenterView(Context context) {
        super(context);

    }

    @Override
    public void createViews() {
        super.createViews();

        setContentView(R.layout.fragment_account_center);

        accountContainer = (LinearLayout) findView(R.id.account_container);
        balanceText = (TextView) findView(R.id.cny_available_amount_text);
        accountSummaryLayout = (RelativeLayout) findView(R.id.account_summary);

        cnyLabelOne = (TextView) findView(R.id.cny_label_one);
        cnyLabelTwo = (TextView) findView(R.id.cny_label_two);
        currencyLabelOne = (TextView) findView(R.id.currency_label_one);
        currencyLabelTwo = (TextView) findView(R.id.currency_label_two);

        futuresLayout = (RelativeLayout) findView(R.id.futures_info);
        positionLabelOne = (TextView) findView(R.id.position_transaction);
        positionLabelTwo = (TextView) findView(R.id.position_loss_profit);

        // These two use listeners built once with the instance, while the next three get new
        // listener objects each time createViews runs.
        findView(R.id.btn_futures_contract).setOnClickListener(onFirstClick);
        findView(R.id.btn_order_detail).setOnClickListener(onSecondClick);
        findView(R.id.btn_stop_plan).setOnClickListener(new AccountCenterStopPlanClickListener(this));
        findView(R.id.btn_plan_history).setOnClickListener(new AccountCenterPlanHistoryClickListener(this));
        findView(R.id.btn_about_us).setOnClickListener(new AccountCenterAboutUsClickListener(this));

        hintView = findView(R.id.login_hint);
        assetsLabel = (TextView) findView(R.id.btn_assets_detail);
        assetsLabel.setOnClickListener(onThirdClick);
        findView(R.id.btn_transaction_detail).setOnClickListener(onFourthClick);

        titleText = (TextView) findView(R.id.title_text);
        titleText.setOnClickListener(onFifthClick);
        findView(R.id.btn_add_user).setOnClickListener(onSixthClick);
        findView(R.id.btn_feedback).setOnClickListener(onSeventhClick);

        actionButton = (Button) findView(R.id.btn_action);
        actionButton.setOnClickListener(onEighthClick);

        switchButton = (Button) findView(R.id.btn_switch_market);
        switchButton.setOnClickListener(new AccountCenterSwitchMarketClickListener(AccountCenterView.this));

        futuresTitleView = findView(R.id.futures_section_title);
        futuresDivider = findView(R.id.futures_divider);
        futuresFooterView = (TextView) findView(R.id.futures_section_footer);

        // toast is not declared here, so it belongs to a superclass; assigning it lets inherited
        // code show messages in this layout.
        toast = (OToast) findView(R.id.toast_view);
    }

    @Override
    public void refreshViews() {
        super.refreshViews();

        // The cast requires the hosting context to be a BaseActivity; any other context throws
        // ClassCastException. The title gets a menu icon on the left and an arrow on the right.
        if (((BaseActivity) getContext()).hasMenuDrawer()) {
            titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu, 0, R.drawable.switch_panel_arrow, 0);
        }

        if(GlobalProperties.isLoggedIn(getContext())) {
            accountContainer.setVisibility(VISIBLE);

            // The balance comes from stored settings right away, before the loadAssets request on
            // the next lines is answered.
            balanceText.setText(GlobalSettings.getAvailableAmount(getContext()));

            actionButton.setVisibility(VISIBLE);
            loadAssets();
            // With futures enabled, only futures user info is requested, and this branch does not
            // itself make futuresLayout visible. Otherwise the futures block is hidden and the
            // plain user info is requested.
            if(FuturesModeUtil.isFuturesEnabled(getContext())) {
                loadFutureUserInfo();
            } else {
                futuresLayout.setVisibility(GONE);
                loadUserInfo();
            }
        } else {
            // This branch hides the hint, the assets label and the summary. The logged-in branch
            // above does not set their visibility back, so they stay as last set by other code.
            accountContainer.setVisibility(GONE);
            assetsLabel.setVisibility(GONE);
            hintView.setVisibility(GONE);
            actionButton.setVisibility(GONE);
            accountSummaryLayout.setVisibility(GONE);
            futuresLayout.setVisibility(GONE);
        }

        // Both run for either login state; updateButtonStates also hides the futures section when
        // logged out.
        updateCurrencyLabels();
        updateButtonStates();
    }

    public void updateCurrencyLabels() {
        Context context = getContext();
        // The currency type is read twice, once to compare and once to store. Example: the stored
        // value is 0 and the mode returns 1, so the labels are set from isCny and 1 is stored. The
        // next refresh with 1 skips the rewrite.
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
     * Each listener receives this view at construction and is shared by whatever button it is
     * attached to in createViews.
     */
    private View.OnClickListener onFirstClick = new AccountCenterFuturesContractClickListener(this);

    private View.OnClickListener onSecondClick = new AccountCenterOrderDetailClickListener(this);

    private View.OnClickListener onThirdClick = new AccountCenterAssetsDetailClickListener(this);
    private View.OnClickListener onFourthClick = new AccountCenterTransactionDetailClickListener(this);
    private View.OnClickListener onFifthClick = new AccountCenterTitleClickListener(this);
    private View.OnClickListener onSixthClick = new AccountCenterAddUserClickListener(this);
    private View.OnClickListener onSeventhClick = new AccountCenterFeedbackClickListener(this);
    private View.OnClickListener onEighthClick = new AccountCenterActionClickListener(this);

    /**
     * The switch button is selected only when the stored market switch state is exactly 1; any
     * other value leaves it unselected. The futures title, divider and footer are visible only
     * while logged in.
     */
    protected void updateButtonStates() {
        if (GlobalProperties.isLoggedIn(getContext())) {
            switchButton.setSelected(FuturesSettings.getMarketSwitchState(getContext()) == 1);

            futuresTitleView.setVisibility(VISIBLE);
            futuresDivider.setVisibility(VISIBLE);
            futuresFooterView.setVisibility(VISIBLE);
        } else {
            futuresTitleView.setVisibility(GONE);
            futuresDivider.setVisibility(GONE);
            futuresFooterView.setVisibility(GONE);
        }
    }

    /**
     * Each load builds a new request and sends it through the inherited sendRequest. Because
     * refreshViews calls these on every logged-in refresh, each refresh issues fresh requests.
     */
    protected void loadAssets() {
        GetAssetsRequest request = new GetAssetsRequest();
        request.setCallback(new AccountCenterAssetsCallback(this));
        sendRequest(request);
    }

    protected void loadFutureUserInfo() {
        FutureUserInfoRequest request = new FutureUserInfoRequest();
        request.setCallback(new AccountCenterFutureUserInfoCallback(this));
        sendRequest(request);
    }

    protected void loadUserInfo() {
        UserInfoRequest request = new UserInfoRequest();
        request.setCallback(new AccountCenterUserInfoCallback(this));
        sendRequest(request);
    }
}

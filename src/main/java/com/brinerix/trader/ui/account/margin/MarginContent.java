/*
 * A margin-borrowing panel that loads the user's borrowing figures for one currency, shows them
 * with a risk level and coupon choices, and submits borrow requests. Loading starts in
 * loadContent, which calls requestMarginInfo. Its response is stored in marginResponse and fills
 * the texts, while the same pass resets any chosen coupon. One click listener routes every
 * tappable view: the commit path checks the typed amount, shows a confirmation dialog and sends a
 * MarginBorrowSubmitRequest. A success result reloads the info after a one-second delay. Both
 * requests are stopped in releaseContent and both dialogs are dismissed in pauseContent.
 */
package com.brinerix.trader.ui.account.margin;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.HttpRequester;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.AgreementActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.MarginBorrowSubmitRequest;
import com.brinerix.trader.request.MarginRequest;
import com.brinerix.trader.util.DisplayUtil;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.util.StringUtil;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;

/**
 * Lifecycle work runs through the MultiStateView hooks initContent, loadContent, pauseContent and
 * releaseContent, which this class overrides as final. Views are only bound in initContent, so the
 * other methods rely on it having run first.
 */
public class MarginContent extends MultiStateView {

    private LinearLayout dangerLayout;
    private TextView dangerLevelText;
    private TextView dangerMoreText;
    EditText amountEdit;
    private TextView handlingChargeText;
    private TextView agreementText;
    private Button commitButton;
    private TextView borrowYetText;
    private TextView borrowApplyForText;
    private TextView borrowMayText;
    private TextView currencyText;
    private TextView repayText;
    private ImageView counterImage;
    /**
     * Dereferenced without a null check each time margin info arrives, so it must be set through
     * setOnBorrowNotes before the first response comes back.
     */
    public BorrowNotesListener borrowNotesListener;

    /**
     * Latest loaded margin info. It stays null until the first response, and the commit and danger
     * branches do nothing while it is null.
     */
    MarginRequest.Resp marginResponse;
    private MarginRequest marginRequest;
    MarginBorrowSubmitRequest borrowSubmitRequest;
    /**
     * Currency code sent with both requests and used to pick texts. 1 shows BTC, 2 shows LTC, and
     * 3 shows CNY on the default site or USD otherwise. It defaults to 3.
     */
    protected int symbol = 3;
    private LinearLayout repayLayout;

    public MarginContent(Context context) {
        super(context);
    }

    public MarginContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only affects requests built after this call, because the value is read when each request is
     * created.
     */
    public void setSymbol(int symbol){
        this.symbol=symbol;
    }

    @Override
    public final void initContent() {
        super.initContent();
        setContentView(R.layout.margin_cny_content);
        // The toast is looked up through findView rather than findViewById, unlike the other
        // views. It is used for every user-facing message in this class.
        toast = (OToast) findView(R.id.toast);
        dangerLayout = (LinearLayout) this.findViewById(R.id.ll_margin_danger);
        dangerLevelText = (TextView) this.findViewById(R.id.tv_danger_level);
        dangerMoreText = (TextView) this.findViewById(R.id.tv_danger_more);
        amountEdit = (EditText) this.findViewById(R.id.et_margin_amount);
        handlingChargeText = (TextView) this.findViewById(R.id.tv_margin_handling_charge);
        agreementText = (TextView) this.findViewById(R.id.tv_margin_agreement);
        borrowYetText = (TextView) this.findViewById(R.id.tv_borrow_yet);
        borrowApplyForText = (TextView) this.findViewById(R.id.tv_borrow_apply_for);
        borrowMayText = (TextView) this.findViewById(R.id.tv_borrow_may);
        currencyText = (TextView) this.findViewById(R.id.tv_cny_or_usd);
        commitButton = (Button) this.findViewById(R.id.margin_cny_commit);
        repayLayout = (LinearLayout) this.findViewById(R.id.ll_repay);
        repayText = (TextView) this.findViewById(R.id.tv_repay);
        counterImage = (ImageView) this.findViewById(R.id.tv_counter);
        couponText = (TextView) this.findViewById(R.id.tv_coupon);
        couponNumberNullText = (TextView) this.findViewById(R.id.tv_coupon_number_null);
        couponNumberText = (TextView) this.findViewById(R.id.tv_coupon_number);
        couponLayout = (LinearLayout) findViewById(R.id.ll_coupon);
        couponLine = findViewById(R.id.line_coupon);

        // One shared listener serves all tappable views and branches on the view id, so a new
        // clickable view needs both a registration here and a case in clickListener.
        dangerLayout.setOnClickListener(clickListener);
        commitButton.setOnClickListener(clickListener);
        agreementText.setOnClickListener(clickListener);
        couponLayout.setOnClickListener(clickListener);
        repayLayout.setOnClickListener(clickListener);
        counterImage.setOnClickListener(clickListener);
        amountEdit.addTextChangedListener(amountWatcher);
    }

    @Override
    public final void loadContent() {
        super.loadContent();
        // Each load replaces any request still running, because requestMarginInfo stops the
        // previous one first.
        requestMarginInfo();
    }

    /**
     * Keeps the amount field in a money format of at most two decimals with no redundant leading
     * zero. Each correction calls setText, which runs these callbacks again on the corrected text.
     * The rules still hold on that second pass, so nothing changes further.
     */
    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text that is only a dot is cleared at once, so the later checks never see a lone dot
            // from direct typing.
            if (".".equals(s.toString())) {
                amountEdit.setText("");
                return;
            }
            //判断小数点后只能输入两位
            if (s.toString().contains(".")) {
                // Counts the digits after the dot. For "1.234" the length is 5 and the dot index
                // is 1, so 5 - 1 - 1 = 3 > 2. The text is cut to indexOf + 3 = 4 characters,
                // giving "1.23", and the cursor is moved to its end.
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
                    amountEdit.setText(s);
                    amountEdit.setSelection(s.length());
                }
            }
            //保证第一个输入的是小数点的时候那么数字补成0.XX的格式
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                amountEdit.setText(s);
                // Index 2 puts the cursor just after "0.", which is the end of the new text.
                amountEdit.setSelection(2);
            }
            //不能输入00.XX的数字,只能输入0.XX
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                // A zero followed by anything but a dot is cut back to the single zero. For
                // example "05" becomes "0", while "0.5" is left alone.
                if (!s.toString().substring(1, 2).equals(".")) {
                    amountEdit.setText(s.subSequence(0, 1));
                    amountEdit.setSelection(1);
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private LinearLayout couponLayout;
    private View couponLine;

    @Override
    public final void releaseContent() {
        super.releaseContent();
        // Stopping and then nulling each request means later callbacks cannot come from a released
        // view, and a later load or submit starts fresh.
        if (marginRequest != null) {
            marginRequest.stop();
            marginRequest = null;
        }
        if (borrowSubmitRequest != null) {
            borrowSubmitRequest.stop();
            borrowSubmitRequest = null;
        }
    }

    TextView couponText;
    TextView couponNumberNullText;
    TextView couponNumberText;
    private CouponsSelectDialog couponDialog;
    /**
     * Kept alongside couponId. On deselection only couponId is reset, so code that needs a coupon
     * checks both.
     */
    MarginRequest.Coupons selectedCoupon;
    /**
     * Unit word appended after fixed coupon amounts. It is set per currency in requestMarginInfo.
     */
    String unitName;

    /**
     * Host callback that receives the unrepaid total each time margin info loads.
     */
    public interface BorrowNotesListener {
        void onRepayAmountChanged(int unRepayTotal);
    }

    /**
     * Turns a discount factor into the percentage taken off, in whole percent. For 0.85, (1 -
     * 0.85) * 10000 rounds to 1500, and integer division by 100 gives "15%". For 0.855 the result
     * is 1450 / 100 = 14, so any fractional percent is dropped.
     */
    static String discountToPercent(double discount) {
        return (int) Math.round((1 - discount) * 10000) / 100 + "%";
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.margin_cny_commit:
                    // The keyboard is hidden before any toast or dialog so they are not covered.
                    DisplayUtil.hideKeyboard(getContext(), commitButton);
                    if (marginResponse != null) {
                        final String amount = amountEdit.getText().toString();
                        // Empty input and any value equal to zero, such as "0" or "0.00", both get
                        // the amount hint instead of a submission.
                        if (StringUtil.isEmpty(amount) || Double.valueOf(amount) == 0) {
                            toast.showResource(R.string.margin_content_lend_amount_hint, 3000);
                        } else {
                            // An amount above the borrowable limit is not submitted. The field is
                            // reset to the limit, formatted two decimals down, and the cursor is
                            // moved to its end so the user can confirm or edit it.
                            if (Double.valueOf(amount) > marginResponse.borrowsInfo.canBorrow) {
                                toast.showResource(R.string.margin_commit_error_406, 3000);
                                String can = NumberFormats.formatTwoDecimalsDown(marginResponse.borrowsInfo.canBorrow);
                                amountEdit.setText(can);
                                amountEdit.setSelection(can.length());
                            } else {
                                amountDialog = new DialogBuilder(getContext());
                                amountDialog.setPositiveText(R.string.ok);
                                amountDialog.setNegativeText(R.string.cancel);
                                amountDialog.setTitle(R.string.margin_dialog_title);
                                // The dialog shows the amount prefixed with the currency symbol
                                // and the current minimum rate as a percent. Both values are the
                                // ones from the last loaded info.
                                View view = inflate(getContext(), R.layout.dialog_margin_message, null);
                                ((TextView) view.findViewById(R.id.message_amount)).setText(unitSymbol + amount);
                                ((TextView) view.findViewById(R.id.message_interest)).setText(String.valueOf(marginResponse.minRate) + "%");
                                LinearLayout couponView = (LinearLayout) view.findViewById(R.id.ll_coupon);
                                TextView couponAmountView = (TextView) view.findViewById(R.id.message_coupon);
                                // Both checks are needed because deselecting a coupon resets
                                // couponId but leaves selectedCoupon set. A discount of exactly 1
                                // marks a fixed amount off, shown with the unit name. Any other
                                // discount is shown as a percent through discountToPercent.
                                if (couponId != -1 && selectedCoupon != null) {
                                    couponView.setVisibility(View.VISIBLE);
                                    if (selectedCoupon.discount == 1) {
                                        couponAmountView.setText(NumberFormats.threeDigitsFloor.format(selectedCoupon.amount) + " " + unitName);
                                    } else {
                                        couponAmountView.setText(discountToPercent(selectedCoupon.discount));
                                    }
                                } else {
                                    couponView.setVisibility(View.GONE);
                                }
                                amountDialog.setContentView(view);
                                amountDialog.setListener(new DialogBuilder.DialogListener() {
                                    @Override
                                    public boolean onPositive(DialogBuilder builder) {
                                        // Any submission still in flight is stopped before a new
                                        // one replaces the field, so only the latest confirm can
                                        // report a result.
                                        if (borrowSubmitRequest != null) {
                                            borrowSubmitRequest.stop();
                                        }
                                        if (marginResponse != null) {
                                            borrowSubmitRequest = new MarginBorrowSubmitRequest();
                                            borrowSubmitRequest.addListener(new AbstractNetTask() {
                                                @Override
                                                public void onComplete(NetTask task, Object result) {
                                                    MarginBorrowSubmitRequest.Resp resp = (MarginBorrowSubmitRequest.Resp) result;
                                                    // The coupon id and text are reset only on success,
                                                    // so a failed borrow keeps the chosen coupon.
                                                    switch (resp.resultCode) {
                                                        case 0:
                                                            couponId = -1;
                                                            toast.showResource(R.string.margin_commit_success, 3000);
                                                            amountEdit.setText("");
                                                            couponText.setText("");
                                                            // This Handler binds to the looper of the thread
                                                            // running onComplete. The reload a second later also
                                                            // resets the coupon and refreshes the balances and
                                                            // limit.
                                                            Handler handler = new Handler();
                                                            handler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    requestMarginInfo();
                                                                }
                                                            }, 1000);
                                                            break;
                                                        case 100:
                                                            toast.showResource(R.string.request_fail, 3000);
                                                            break;
                                                        case 10008:
                                                            toast.showResource(R.string.referer_error, 3000);
                                                            break;
                                                        case 10216:
                                                            toast.showResource(R.string.request_error, 3000);
                                                            break;
                                                        case 161:
                                                            toast.showResource(R.string.margin_commit_error_161, 3000);
                                                            break;
                                                        case 181:
                                                            toast.showResource(R.string.margin_commit_error_181, 3000);
                                                            break;
                                                        case 401:
                                                            toast.showResource(R.string.margin_commit_error_401, 3000);
                                                            break;
                                                        case 402:
                                                            toast.showResource(R.string.margin_commit_error_402, 3000);
                                                            break;
                                                        // The 403 message depends on currency and site.
                                                        // Symbol 3 on the default site gets the CNY text, 1
                                                        // gets BTC and 2 gets LTC. Anything else, including
                                                        // symbol 3 on another site, gets the USD text.
                                                        case 403:
                                                            if (symbol == 3 && SiteSettings.isDefaultSite(getContext())) {
                                                                toast.showResource(R.string.margin_commit_error_cny_403, 3000);
                                                            } else if (symbol == 1) {
                                                                toast.showResource(R.string.margin_commit_error_btc_403, 3000);
                                                            } else if (symbol == 2) {
                                                                toast.showResource(R.string.margin_commit_error_ltc_403, 3000);
                                                            } else {
                                                                toast.showResource(R.string.margin_commit_error_usd_403, 3000);
                                                            }
                                                            break;
                                                        case 404:
                                                            toast.showResource(R.string.margin_commit_error_404, 3000);
                                                            break;
                                                        case 405:
                                                            toast.showResource(R.string.margin_commit_error_405, 3000);
                                                            break;
                                                        case 406:
                                                            toast.showResource(R.string.margin_commit_error_406, 3000);
                                                            break;
                                                        case 407:
                                                            toast.showResource(R.string.margin_commit_error_407, 3000);
                                                            break;
                                                        case 408:
                                                            toast.showResource(R.string.margin_commit_error_408, 3000);
                                                            break;
                                                        // Result codes not listed here show no message.
                                                        default:
                                                            break;
                                                    }
                                                }

                                                @Override
                                                public void onException(QueueItem item, Exception e) {
                                                    ExceptionHandler.handle(e, MarginContent.this);
                                                }
                                            });
                                            // The amount is read from the field again at confirm
                                            // time, and the rate is the minimum rate from the last
                                            // load. couponId is -1 when no coupon is chosen.
                                            MarginBorrowSubmitRequest.Req req = new MarginBorrowSubmitRequest.Req(symbol,
                                                    amountEdit.getText().toString(), marginResponse.minRate, couponId);
                                            borrowSubmitRequest.setRequest(req);
                                            sendRequest(borrowSubmitRequest);
                                        }
                                        return false;
                                    }

                                    @Override
                                    public boolean onNegative() {
                                        return false;
                                    }
                                });
                                amountDialog.show();
                            }
                        }
                    }
                    break;
                case R.id.ll_margin_danger:
                    if (marginResponse != null) {
                        // The risk detail sheet gets the lend scale and the BTC and LTC estimates
                        // from the last load. It is shown only when info has loaded.
                        MarginDangerFragment dangerFragment = MarginDangerFragment.newInstance(marginResponse.lendScale,
                                marginResponse.floatRatio.estimatedBtc, marginResponse.floatRatio.estimatedLtc);
                        if (!dangerFragment.isAdded()) {
                            dangerFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "MarginDangerFragment");
                        }
                    }
                    break;
                case R.id.tv_margin_agreement:
                    AgreementActivity.start(getContext(), 2);
                    break;
                case R.id.ll_coupon:
                    // The picker gets the usable and expired coupon lists and the current
                    // couponId, so it can mark the active choice. The listener is attached after
                    // the dialog is created and before it is shown.
                    couponDialog = CouponsSelectDialog.newInstance(marginResponse.enabledCoupons, marginResponse.overdueCoupons, couponId);
                    couponDialog.mListener = new CouponsSelectDialog.CouponSelectListener() {
                        @Override
                        public void onCouponSelected(MarginRequest.Coupons selectedCoupon1) {
                            // Both count labels are hidden while a coupon is chosen, because the
                            // row then shows the coupon's value instead.
                            couponNumberText.setVisibility(GONE);
                            couponNumberNullText.setVisibility(GONE);
                            couponId = selectedCoupon1.id;
                            selectedCoupon = selectedCoupon1;
                            if (selectedCoupon1.discount == 1) {
                                couponText.setText(getContext().getString(R.string.margin_coupons_interest_cut,
                                        NumberFormats.threeDigitsFloor.format(selectedCoupon1.amount) + " " + unitName));
                            } else {
                                couponText.setText(getContext().getString(R.string.margin_coupons_interest_percent) + " " + discountToPercent(selectedCoupon1.discount));
                            }
                        }

                        @Override
                        public void onCouponDeselected() {
                            couponText.setText("");
                            couponId = -1;
                            // Restores the coupon-count or no-coupon label that selection had
                            // hidden.
                            refreshCouponViews();
                        }
                    };
                    couponDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "CouponsSelectDialog");
                    break;
                case R.id.ll_repay:
                    // The repay text is only VISIBLE when the loaded borrowed balance is above
                    // zero, so with nothing borrowed a tap does nothing.
                    if (repayText.getVisibility() == VISIBLE) {
                        MarginNotesActivity.launchWithType(getContext(), 0, 1, symbol);
                    }
                    break;
                case R.id.tv_counter:
                    MarginCounterActivity.start(getContext(), symbol);
                    break;
            }
        }
    };
    private DialogBuilder amountDialog;
    /**
     * -1 means no coupon chosen. The submit request, the coupon picker and both resets rely on
     * that value.
     */
    int couponId = -1;

    /**
     * Currency sign put before the amount in the confirmation dialog. It is set per currency in
     * requestMarginInfo.
     */
    private String unitSymbol;

    /**
     * Loads margin info for the current symbol and refreshes the whole panel from the result. It
     * runs on every load and again after each successful borrow.
     */
    final void requestMarginInfo() {
        if (marginRequest != null) {
            marginRequest.stop();
        }
        marginRequest = new MarginRequest();
        marginRequest.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask task, Object result) {
                final MarginRequest.Resp resp = (MarginRequest.Resp) result;
                marginResponse = resp;

                //重置优惠券
                couponId = -1;
                couponText.setText("");

                handlingChargeText.setText(String.valueOf(resp.minRate) + "%");

                borrowNotesListener.onRepayAmountChanged(resp.unRepayTotal);

                // The risk panel is chosen by lend scale. 0 hides it, 180 and above is safe, 150
                // to below 180 is a warning and 110 to below 150 is danger. For example, 165 shows
                // the warning text in the danger colour. Other nonzero values below 110 match no
                // branch and leave the panel as it was.
                if (resp.lendScale == 0) {
                    dangerLayout.setVisibility(View.GONE);
                } else if (resp.lendScale >= 180) {
                    dangerLayout.setVisibility(View.VISIBLE);
                    dangerLevelText.setText(getResources().getString(R.string.margin_content_safe));
                    dangerLevelText.setTextColor(getResources().getColor(R.color.txt_level_safe));
                } else if (resp.lendScale < 180 && resp.lendScale >= 150) {
                    dangerLayout.setVisibility(View.VISIBLE);
                    dangerLevelText.setText(getResources().getString(R.string.margin_content_warn));
                    dangerLevelText.setTextColor(getResources().getColor(R.color.txt_level_danger));
                } else if (resp.lendScale < 150 && resp.lendScale >= 110) {
                    dangerLayout.setVisibility(View.VISIBLE);
                    dangerLevelText.setText(getResources().getString(R.string.margin_content_danger));
                    dangerLevelText.setTextColor(getResources().getColor(R.color.txt_level_danger));
                }

                if (resp.prN == 1) {
                    //借款功能已被禁用
                    toast.showResource(R.string.margin_otoast_prn, 3000);
                    // Nothing in this class re-enables the button, so it stays disabled for the
                    // life of the view once prN is 1.
                    commitButton.setEnabled(false);
                }

                // Runs after marginResponse is assigned, because it reads the enabled coupon list
                // from it.
                refreshCouponViews();

                // Each currency fills the borrowed, applied-for and still-borrowable texts, and
                // sets the repay link and the units. All amounts are rounded down to two decimals
                // before the last two digits get the smaller style.
                switch (symbol) {
                    case 1:
                        String unit_btc = getResources().getString(R.string.btc_symbol);
                        setBorrowAmountText(borrowYetText, NumberFormats.formatTwoDecimalsDown(resp.userBalance.borrowBtcBalance));
                        setBorrowAmountText(borrowApplyForText, NumberFormats.formatTwoDecimalsDown(resp.borrowsInfo.alreadyBorrowBtc));
                        setBorrowAmountText(borrowMayText, NumberFormats.formatTwoDecimalsDown(resp.borrowsInfo.canBorrow));
                        updateRepayVisibility(resp.userBalance.borrowBtcBalance);
                        currencyText.setText("BTC");
                        unitSymbol = unit_btc;
                        unitName = "BTC";
                        break;
                    case 2:
                        String unit_ltc = getResources().getString(R.string.ltc_symbol);
                        setBorrowAmountText(borrowYetText, NumberFormats.formatTwoDecimalsDown(resp.userBalance.borrowLtcBalance));
                        setBorrowAmountText(borrowApplyForText, NumberFormats.formatTwoDecimalsDown(resp.borrowsInfo.alreadyBorrowLtc));
                        setBorrowAmountText(borrowMayText, NumberFormats.formatTwoDecimalsDown(resp.borrowsInfo.canBorrow));
                        updateRepayVisibility(resp.userBalance.borrowLtcBalance);
                        currencyText.setText("LTC");
                        unitSymbol = unit_ltc;
                        unitName = "LTC";
                        break;
                    case 3:
                        // The default site labels symbol 3 as CNY, and other sites label it as
                        // USD. Both read the same CNY balance fields. Only the CNY branch sets
                        // unitName.
                        if (SiteSettings.isDefaultSite(getContext())) {
                            setBorrowAmountText(borrowYetText, NumberFormats.formatTwoDecimalsDown(resp.userBalance.borrowCnyBalance));
                            setBorrowAmountText(borrowApplyForText, NumberFormats.formatTwoDecimalsDown(resp.borrowsInfo.alreadyBorrowCny));
                            setBorrowAmountText(borrowMayText, NumberFormats.formatTwoDecimalsDown(resp.borrowsInfo.canBorrow));
                            updateRepayVisibility(resp.userBalance.borrowCnyBalance);
                            currencyText.setText("CNY");
                            unitSymbol = "¥";
                            unitName = getContext().getString(R.string.margin_coupons_cny_unit);
                        } else {
                            setBorrowAmountText(borrowYetText, NumberFormats.formatTwoDecimalsDown(resp.userBalance.borrowCnyBalance));
                            setBorrowAmountText(borrowApplyForText, NumberFormats.formatTwoDecimalsDown(resp.borrowsInfo.alreadyBorrowCny));
                            setBorrowAmountText(borrowMayText, NumberFormats.formatTwoDecimalsDown(resp.borrowsInfo.canBorrow));
                            updateRepayVisibility(resp.userBalance.borrowCnyBalance);
                            currencyText.setText("USD");
                            unitSymbol = "$";
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onException(QueueItem item, Exception e) {
                // Known API error codes get a specific toast first. Every exception, including
                // those, is then passed on to ExceptionHandler.
                if (e instanceof HttpRequester.ApiUnknownErrorException) {
                    int errorCode = ((HttpRequester.ApiUnknownErrorException) e).errorCode;
                    switch (errorCode) {
                        case 100:
                            toast.showResource(R.string.request_fail, 3000);
                            break;
                        case 10008:
                            toast.showResource(R.string.referer_error, 3000);
                            break;
                        case 10216:
                            toast.showResource(R.string.request_error, 3000);
                            break;
                    }
                }
                ExceptionHandler.handle(e, MarginContent.this);
            }
        });
        MarginRequest.Req req = new MarginRequest.Req(symbol);
        marginRequest.setRequest(req);
        marginRequest.setRunInBackground(false);
        sendRequest(marginRequest);
    }

    /**
     * On the alternate site the coupon row and its divider are hidden. Otherwise the row shows the
     * count of usable coupons, or the no-coupon label when the list is empty. marginResponse must
     * already be loaded.
     */
    final void refreshCouponViews() {
        if (SiteSettings.isAltSite(getContext())) {
            couponLayout.setVisibility(GONE);
            couponLine.setVisibility(GONE);
        } else {
            couponLayout.setVisibility(VISIBLE);
            couponLine.setVisibility(VISIBLE);
            if (marginResponse.enabledCoupons.size() > 0) {
                couponNumberNullText.setVisibility(GONE);
                couponNumberText.setVisibility(VISIBLE);
                couponNumberText.setText(String.valueOf(marginResponse.enabledCoupons.size()));
            } else {
                couponNumberNullText.setVisibility(VISIBLE);
                couponNumberText.setVisibility(GONE);
            }
        }
    }

    private void updateRepayVisibility(double repayment) {
        if (repayment > 0) {
            repayText.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the link's space in the layout. It also serves as the flag the repay
            // click branch checks.
            repayText.setVisibility(INVISIBLE);
        }
    }

    @Override
    public final void pauseContent() {
        super.pauseContent();
        // Dialogs are dismissed on pause so they do not stay open over a view that has stopped.
        if (couponDialog != null) {
            couponDialog.dismiss();
        }
        if (amountDialog != null) {
            amountDialog.dismiss();
        }
    }

    /**
     * Shows an amount with its last two characters in a smaller style, when the text has a dot.
     * For "12.34" the span runs from 3 to 5 and covers "34". Text without a dot, such as "12", is
     * shown unstyled.
     */
    private void setBorrowAmountText(TextView text, String amount) {
        SpannableString spn = new SpannableString(amount);
        if (!amount.contains(".")) {
            text.setText(spn, TextView.BufferType.SPANNABLE);
            return;
        }
        spn.setSpan(new TextAppearanceSpan(getContext(), R.style.MarginBorrowTextSmall),
                amount.length() - 2, amount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(spn, TextView.BufferType.SPANNABLE);
    }

    /**
     * Must be called before margin info loads, since each response calls the listener directly.
     */
    void setOnBorrowNotes(BorrowNotesListener listener) {
        this.borrowNotesListener = listener;
    }
}

/*
 * A MultiStateView holding the CNY recharge form, which covers a phone number, an amount, a
 * server-supplied amount tail and a chosen bank card. Every onShow and every pull-to-refresh calls
 * loadPreInfo. That fetches RechargeCNYPre data to fill the tail and phone, store the card list
 * and preselect the last used card. cardClickListener then lets the user add a card or pick one
 * through CardSelectDialog. The commit button validates phone and amount, then sends a RechargeCNY
 * request; its RechargeRequestListener and RechargeFailListener work through this view's fields,
 * handler and toast. One rule enables commit: a selected card plus non-empty phone and amount. It
 * is applied after loading, after card selection and after every text change.
 */
package com.brinerix.trader.ui.account.recharge;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o.android.codec.AppUtils;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OPullRefreshScroll;
import com.o.android.ui.pullrefresh.OPullRefreshScrollView;
import com.brinerix.trader.R;
import com.brinerix.trader.request.RechargeCNY;
import com.brinerix.trader.request.RechargeCNYBanks;
import com.brinerix.trader.request.RechargeCNYPre;
import com.brinerix.trader.ui.bankcard.BankCard;
import com.brinerix.trader.ui.bankcard.CardAddActivity;
import com.brinerix.trader.ui.bankcard.CardSelectDialog;
import com.brinerix.trader.util.BankResources;
import com.brinerix.trader.util.DisplayUtil;
import com.brinerix.trader.util.StringUtil;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;

import java.util.ArrayList;

public class RechargeCNYContent extends MultiStateView {

    protected OPullRefreshScroll pullRefreshView;
    protected LinearLayout promptLayout;
    protected EditText phoneEdit;
    protected EditText amountEdit;
    protected TextView amountTailView;
    protected RelativeLayout bankLayout;
    protected ImageView bankIconView;
    protected TextView bankNameView;
    protected TextView tailNumberView;
    protected TextView bankPromptView;
    /**
     * Stays null until the pre-request or the card dialog supplies a card. The commit handler
     * calls selectedCard.getId() and relies on the button being disabled while this is null.
     */
    protected BankCard selectedCard;
    /**
     * Taken from the pre-request response. When it is null, the card row shows the add-card prompt
     * and a tap opens CardAddActivity instead of the selection dialog.
     */
    protected ArrayList<BankCard> cardList;
    protected TextView promptTopView;
    protected TextView promptBottomView;
    protected Button commitButton;
    /**
     * Each request kind has at most one live instance here. It is stopped before being replaced,
     * and all three are stopped in onRelease.
     */
    protected RechargeCNYPre preRequest;
    protected RechargeCNYBanks banksRequest;
    protected RechargeCNY rechargeRequest;
    protected int initialState = 2;
    /**
     * RechargeRequestListener sets this after a successful recharge, and the next onShow consumes
     * it.
     */
    protected boolean needReset = false;

    public RechargeCNYContent(Context context) {
        super(context);
    }

    public RechargeCNYContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        super.initView();

        setContentView(R.layout.recharge_cny_content);
        toast = (OToast) findView(R.id.toast);

        pullRefreshView = (OPullRefreshScroll) findView(R.id.pull_refresh_view);
        pullRefreshView.setOnRefreshListener(refreshListener);
        pullRefreshView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls
                // and handles pull-to-refresh.
                handleTouch(v, event);
                return false;
            }
        });
        promptLayout = (LinearLayout) findView(R.id.cny_recharge_prompt_layout);
        // This runs on every layout pass of the scroll view and is used to detect the soft
        // keyboard.
        pullRefreshView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        phoneEdit = (EditText) findView(R.id.recharge_phone);
        amountEdit = (EditText) findView(R.id.recharge_amount);
        amountTailView = (TextView) findView(R.id.recharge_amount_tail);

        bankLayout = (RelativeLayout) findView(R.id.lv_bank);

        bankIconView = (ImageView) findView(R.id.bank_icon);
        bankNameView = (TextView) findView(R.id.bank_name);
        tailNumberView = (TextView) findView(R.id.tail_number);
        bankPromptView = (TextView) findView(R.id.bank_prompt);

        promptTopView = (TextView) findView(R.id.cny_recharge_prompt);
        promptTopView.setText(Html.fromHtml(getResources().getString(R.string.recharge_prompt_top1)));
        promptBottomView = (TextView) findView(R.id.recharge_prompt_bottom);
        // Until the pre-request answers, the prompt is formatted with an empty tail; loadPreInfo
        // later fills in the real value.
        promptBottomView.setText(Html.fromHtml(getResources().getString(R.string.recharge_prompt_bottom1, "")));
        commitButton = (Button) findView(R.id.recharge_cny_commit);
        commitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A recharge still in flight is stopped even when this tap then fails validation.
                if (rechargeRequest != null) {
                    rechargeRequest.stop();
                }
                if (!DisplayUtil.isPhoneNumber(phoneEdit.getText().toString())) {
                    toast.showResource(R.string.recharge_phone_error, 3000);
                    return;
                }
                // amounts above 5,000,000 are rejected
                try {
                    // Integer.valueOf throws for empty text, decimals or values beyond int range,
                    // and each of these gets the same toast as an over-limit amount. For example,
                    // "5000000" passes, while "5000001" and "12.5" are both rejected.
                    if (Integer.valueOf(amountEdit.getText().toString()) >= 5000001) {
                        toast.showResource(R.string.recharge_alipay_error_705, 3000);
                        return;
                    }
                } catch (NumberFormatException e) {
                    toast.showResource(R.string.recharge_alipay_error_705, 3000);
                    return;
                }
                rechargeRequest = new RechargeCNY();
                rechargeRequest.addListener(new RechargeRequestListener(RechargeCNYContent.this));
                rechargeRequest.setFailListener(new RechargeFailListener(RechargeCNYContent.this));
                // The tail sent here is whatever amountTailView shows, which loadPreInfo set from
                // resp.random.
                RechargeCNY.Req req = new RechargeCNY.Req(phoneEdit.getText().toString(),
                        amountEdit.getText().toString(), amountTailView.getText().toString(),
                        selectedCard.getId());
                rechargeRequest.setRequest(req);
                // Unlike the pre-request, this request is not marked to run in background.
                rechargeRequest.setRunInBackground(false);
                rechargeRequest.setBlockUI(true);
                sendRequest(rechargeRequest);
            }
        });

        // Both fields share one watcher, so editing either one re-checks the commit button.
        phoneEdit.addTextChangedListener(textWatcher);
        amountEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onShow() {
        super.onShow();

        // After a successful recharge the amount and card are cleared and the phone is kept.
        // loadPreInfo may preselect a card again right after.
        if (needReset) {
            amountEdit.setText("");
            selectedCard = null;
            needReset = false;
        }
        pullRefreshView.onRefreshComplete();
        // Commit stays disabled until the pre-request response re-applies the enable rule.
        commitButton.setEnabled(false);
        loadPreInfo();
    }

    @Override
    public void onRelease() {
        if (preRequest != null) {
            preRequest.stop();
            preRequest = null;
        }
        if (banksRequest != null) {
            banksRequest.stop();
            banksRequest = null;
        }
        if (rechargeRequest != null) {
            rechargeRequest.stop();
            rechargeRequest = null;
        }
        super.onRelease();
    }

    public View.OnClickListener cardClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cardList == null) {
                // With no card list, a tap opens CardAddActivity with bank type 0. Both branches
                // cast the context to FragmentActivity.
                CardAddActivity.startWithBankType((FragmentActivity) getContext(), 0);
            } else {
                CardSelectDialog selectDialog = CardSelectDialog.newInstance(cardList);
                selectDialog.listener = new CardSelectDialog.OnCardSelectListener() {
                    @Override
                    public void onCardSelected(BankCard bankCard) {
                        // Name and tail show only when a list and a card both exist. The icon
                        // hides only when a list exists but no card was chosen. The prompt shows
                        // in every other case. For example, with a list and a null card, the name,
                        // tail and icon are gone and the prompt reads "select".
                        int visibility = cardList != null && bankCard != null ? View.VISIBLE : View.GONE;
                        bankNameView.setVisibility(visibility);
                        tailNumberView.setVisibility(visibility);
                        bankIconView.setVisibility(cardList != null && bankCard == null ? View.GONE : View.VISIBLE);
                        bankPromptView.setVisibility(cardList == null || bankCard == null ? View.VISIBLE : View.GONE);
                        bankLayout.setVisibility(View.VISIBLE);
                        bankLayout.setOnClickListener(cardClickListener);
                        if (cardList == null) {
                            bankPromptView.setText(getResources().getString(R.string.bankcard_add));
                            bankIconView.setImageDrawable(getResources().getDrawable(R.drawable.add_card_icon));
                        } else if (bankCard == null) {
                            selectedCard = null;
                            bankPromptView.setText(getResources().getString(R.string.bankcard_select));
                        } else {
                            selectedCard = bankCard;
                            BankResources bankResources = new BankResources();
                            bankNameView.setText(bankResources.getBankName(getContext(), selectedCard.getBankId()));
                            bankIconView.setImageDrawable(bankResources.getBankIcon(getContext(), selectedCard.getBankId()));
                            String cardNumber = bankCard.getAccount();
                            // An account ending in 1234 displays as "**** **** **** 1234".
                            int len = cardNumber.length();
                            // only the last four digits of the card are shown
                            tailNumberView.setText("**** **** **** " + cardNumber.substring(len - 4));
                        }
                        // The same enable rule runs after loading and on every text change.
                        if (selectedCard == null || phoneEdit.getText() == null || phoneEdit.getText().toString().isEmpty() ||
                                amountEdit.getText() == null || amountEdit.getText().toString().isEmpty()) {
                            commitButton.setEnabled(false);
                        } else {
                            commitButton.setEnabled(true);
                        }
                    }
                };
                // The dialog is shown through the activity's support fragment manager under the
                // tag "CardSelectDialog".
                selectDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "CardSelectDialog");
            }
        }
    };

    protected void loadPreInfo() {
        // A pull-to-refresh that arrives while onShow's load is running stops the earlier
        // pre-request before replacing it.
        if (preRequest != null) {
            preRequest.stop();
        }
        preRequest = new RechargeCNYPre();
        preRequest.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask task, Object result) {
                RechargeCNYPre.Resp resp = (RechargeCNYPre.Resp) result;
                // Ends the refresh indicator whether this load came from a pull or from onShow.
                pullRefreshView.onRefreshComplete();

                // The first character of resp.random is dropped, so "A12" gives the tail "12". An
                // empty value leaves the tail and prompt as they were.
                if (!StringUtil.isEmpty(resp.random)) {
                    amountTailView.setText(resp.random.substring(1));
                    promptBottomView.setText(Html.fromHtml(getResources().getString(R.string.recharge_prompt_bottom1, resp.random.substring(1))));
                }
                // The server phone wins. Otherwise the phone cached by RechargeRequestListener
                // under "RechargePhoneCache"/"recharge_phone" is used, and otherwise the field is
                // left empty.
                phoneEdit.setText(StringUtil.isEmpty(resp.userPhone)
                        ? AppUtils.getStringPref(getContext(), "RechargePhoneCache", "recharge_phone", "")
                        : resp.userPhone);

                cardList = resp.finCnyAddressList;
                // The last used card is preselected with the same visibility rules as the card
                // dialog. For example, a null cardList hides name and tail and shows the add-card
                // icon and prompt.
                BankCard lastBankCard = resp.lastAddress;

                int visibility = cardList != null && lastBankCard != null ? View.VISIBLE : View.GONE;
                bankNameView.setVisibility(visibility);
                tailNumberView.setVisibility(visibility);
                bankIconView.setVisibility(cardList != null && lastBankCard == null ? View.GONE : View.VISIBLE);
                bankPromptView.setVisibility(cardList == null || lastBankCard == null ? View.VISIBLE : View.GONE);
                bankLayout.setVisibility(View.VISIBLE);
                bankLayout.setOnClickListener(cardClickListener);
                if (cardList == null) {
                    bankPromptView.setText(getResources().getString(R.string.bankcard_add));
                    bankIconView.setImageDrawable(getResources().getDrawable(R.drawable.add_card_icon));
                } else if (lastBankCard == null) {
                    selectedCard = null;
                    bankPromptView.setText(getResources().getString(R.string.bankcard_select));
                } else {
                    selectedCard = lastBankCard;
                    BankResources bankResources = new BankResources();
                    bankNameView.setText(bankResources.getBankName(getContext(), selectedCard.getBankId()));
                    bankIconView.setImageDrawable(bankResources.getBankIcon(getContext(), selectedCard.getBankId()));
                    String cardNumber = lastBankCard.getAccount();
                    int len = cardNumber.length();
                    tailNumberView.setText("**** **** **** " + cardNumber.substring(len - 4));
                }

                if (selectedCard == null || phoneEdit.getText() == null || phoneEdit.getText().toString().isEmpty() ||
                        amountEdit.getText() == null || amountEdit.getText().toString().isEmpty()) {
                    commitButton.setEnabled(false);
                } else {
                    commitButton.setEnabled(true);
                }
            }

            @Override
            public void onException(QueueItem item, Exception e) {
                e.printStackTrace();
                pullRefreshView.onRefreshComplete();
            }
        });
        RechargeCNYPre.Req req = new RechargeCNYPre.Req();
        preRequest.setRequest(req);
        // The pre-request is marked to run in background, unlike the commit request.
        preRequest.setRunInBackground(true);
        preRequest.setBlockUI(true);
        sendRequest(preRequest);
    }

    /**
     * Bound to the looper of the thread that constructs this view. RechargeFailListener posts its
     * toast through it.
     */
    Handler handler = new Handler();

    private OPullRefreshScrollView.OnRefreshListener refreshListener = new OPullRefreshScrollView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadPreInfo();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The third copy of the enable rule, run after every edit of phone or amount.
            if (selectedCard == null || phoneEdit.getText() == null || phoneEdit.getText().toString().isEmpty() ||
                    amountEdit.getText() == null || amountEdit.getText().toString().isEmpty()) {
                commitButton.setEnabled(false);
            } else {
                commitButton.setEnabled(true);
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            pullRefreshView.getWindowVisibleDisplayFrame(r);
            int screenHeight = pullRefreshView.getRootView().getHeight();
            // The root height minus the bottom of the visible frame estimates the keyboard height.
            // For example, 1920 - 1100 = 820, which passes the check.
            int heightDifference = screenHeight - r.bottom;

            if (heightDifference > 100) { // if more than 100 pixels, its probably a keyboard...
                Handler rechargePrompt = new Handler();
                // After 100 ms the form scrolls down by the prompt layout's height, which moves
                // the prompt off the top so the input fields stay visible above the keyboard.
                rechargePrompt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int promptHeight = promptLayout.getHeight();
                        pullRefreshView.scrollTo(0, promptHeight);
                    }
                }, 100);
            }
        }
    };
}

/*
 * A screen for adding a bank card: the user picks a bank and enters a holder name, a card number
 * and the same number again, then submits. onCreate wires the views and starts a background
 * bank-list load. showBankSelector opens BankSelectDialog with the cached list, or reloads the
 * list with a blocking request that opens the dialog when it finishes. The text watcher and the
 * bank-select listener apply the same rule to enable commitButton. submit checks that both numbers
 * match and sends BankCardAddRequest; result code 0 finishes with RESULT_OK, and any other code
 * shows an error toast through handleAddResult. Each request is stopped before it is replaced and
 * again in onDestroy.
 */
package com.brinerix.trader.ui.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.request.BankCardAddRequest;
import com.brinerix.trader.request.BankListRequest;
import com.brinerix.trader.request.RechargeCNYBanks;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.util.BankResources;
import com.brinerix.trader.util.StringUtil;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.OToast;

import java.util.ArrayList;
import java.util.List;

public class CardAddActivity extends BaseActivity {

    /**
     * Both starters use request code 128. The caller receives RESULT_OK only after a card was
     * added with result code 0.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CardAddActivity.class);
        activity.startActivityForResult(intent, 128);
    }

    /**
     * The bank type is read in onCreate. A value of 0, which is also the default when start() is
     * used, adds an extra "other" entry to the bank list.
     */
    public static void startWithBankType(Activity activity, int bankType) {
        Intent intent = new Intent(activity, CardAddActivity.class);
        intent.putExtra("bank_type", bankType);
        activity.startActivityForResult(intent, 128);
    }

    protected int bankType;
    protected BankListRequest bankListRequest;
    protected ArrayList<Bank> bankList;
    protected BankCardAddRequest addCardRequest;
    protected TextView bankSelectView;
    protected ImageView bankHeadView;
    protected EditText holderInput;
    protected EditText accountInput;
    protected EditText accountConfirmInput;
    protected Button commitButton;
    protected long bankId;
    /**
     * bankId stays 0 until a bank is chosen, so this flag, not the id, is what the enable rule
     * checks.
     */
    protected boolean bankSelected;
    protected RechargeCNYBanks rechargeBanks;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bank_select:
                    showBankSelector();
                    break;
                case R.id.commit:
                    submit();
                    break;
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Enable rule: the holder is non-empty, the account has at least 9 characters, the
            // confirmation is non-empty and a bank is chosen. For example, an 8-character account
            // keeps the button disabled. Whether the two numbers match is checked only in submit.
            if (!StringUtil.isEmpty(holderInput.getText().toString()) && !StringUtil.isEmpty(accountInput.getText().toString())
                    && accountInput.getText().toString().length() >= 9 && !StringUtil.isEmpty(accountConfirmInput.getText().toString())
                    && bankSelected) {
                commitButton.setEnabled(true);
            } else {
                commitButton.setEnabled(false);
            }
        }
    };

    /**
     * Choosing a bank does not change any text, so the watcher would not fire. The same enable
     * rule is therefore repeated here once bankSelected is true.
     */
    BankSelectDialog.BankSelectListener bankSelectListener = new BankSelectDialog.BankSelectListener() {
        @Override
        public void onBankSelected(Bank bank) {
            BankResources resources = new BankResources();
            bankSelectView.setText(resources.getBankName(CardAddActivity.this, bank.getId()));
            bankHeadView.setImageDrawable(resources.getBankIcon(CardAddActivity.this, bank.getId()));
            bankHeadView.setVisibility(View.VISIBLE);
            bankId = bank.getId();
            bankSelected = true;
            if (!StringUtil.isEmpty(holderInput.getText().toString()) && !StringUtil.isEmpty(accountInput.getText().toString())
                    && accountInput.getText().toString().length() >= 9 && !StringUtil.isEmpty(accountConfirmInput.getText().toString())
                    && bankSelected) {
                commitButton.setEnabled(true);
            } else {
                commitButton.setEnabled(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankcard_add);
        bankType = getIntent().getIntExtra("bank_type", 0);
        bankList = new ArrayList<>();
        View back = findViewById(R.id.nav_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bankSelectView = (TextView) findViewById(R.id.bank_select);
        bankHeadView = (ImageView) findViewById(R.id.bank_head);
        holderInput = (EditText) findViewById(R.id.holder);
        accountInput = (EditText) findViewById(R.id.bank_id);
        accountConfirmInput = (EditText) findViewById(R.id.bank_id_confirm);
        commitButton = (Button) findViewById(R.id.commit);
        toast = (OToast) findViewById(R.id.toast);
        bankSelectView.setOnClickListener(clickListener);
        holderInput.addTextChangedListener(textWatcher);
        accountInput.addTextChangedListener(textWatcher);
        accountConfirmInput.addTextChangedListener(textWatcher);
        accountInput.addTextChangedListener(new CardNumberWatcher(accountInput));
        accountConfirmInput.addTextChangedListener(new CardNumberWatcher(accountConfirmInput));
        commitButton.setOnClickListener(clickListener);
        // Starts disabled because no field has been filled in yet.
        commitButton.setEnabled(false);
        // When a real name is on record, the holder field is filled in and locked. setText also
        // runs textWatcher.
        final String name = UserInfoManager.getRealName(this);
        if (!StringUtil.isEmpty(name)) {
            holderInput.setText(name);
            holderInput.setEnabled(false);
        }
        // Preloads in the background without showing a dialog, so the first tap on the bank
        // selector can open the list right away.
        loadBanks(false);
    }

    private void loadBanks(final boolean showDialog) {
        // Stops any earlier list request before replacing it, so only the newest load updates
        // bankList.
        if (bankListRequest != null) {
            bankListRequest.stop();
        }
        bankListRequest = new BankListRequest();
        bankListRequest.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask netTask, Object result) {
                BankListRequest.Resp response = (BankListRequest.Resp) result;
                if (response != null && response.bankList != null && !response.bankList.isEmpty()) {
                    List<BankListRequest.Bank> banks = response.bankList;
                    // The list is cleared before it is refilled, so repeated loads do not
                    // duplicate entries. A null or empty response leaves the old list in place and
                    // shows request_fail.
                    bankList.clear();
                    for (BankListRequest.Bank bank : banks) {
                        bankList.add(new Bank(bank));
                    }
                    // When bankType is 0, an entry built only from the bank_other string is
                    // appended after the server's banks.
                    if (bankType == 0) {
                        bankList.add(new Bank(getString(R.string.bank_other)));
                    }
                    // The dialog opens only for loads started by a tap on the selector. The
                    // onCreate preload just fills the cache.
                    if (showDialog) {
                        BankSelectDialog dialog = BankSelectDialog.newInstance(bankList);
                        dialog.setSelectListener(bankSelectListener);
                        dialog.show(getSupportFragmentManager(), "BankSelectDialog");
                    }
                } else {
                    toast.showResource(R.string.request_fail, 3000);
                }
            }

            @Override
            public void onException(QueueItem queueItem, Exception e) {
                // On an exception only the stack trace is printed. bankList keeps its old
                // contents, so if it is still empty the next tap tries again.
                e.printStackTrace();
            }
        });
        BankListRequest.Req req = new BankListRequest.Req();
        bankListRequest.setRequest(req);
        // A load the user starts blocks the UI and runs in the foreground; the onCreate preload
        // does not.
        if (showDialog) {
            bankListRequest.setRunInBackground(false);
            bankListRequest.setBlockUI(true);
        }
        sendRequest(bankListRequest);
    }

    protected final void showBankSelector() {
        // An empty list means the preload has failed or has not finished. Either way,
        // loadBanks(true) stops it and starts a blocking load that opens the dialog.
        if (bankList.isEmpty()) {
            loadBanks(true);
        } else {
            BankSelectDialog dialog = BankSelectDialog.newInstance(bankList);
            dialog.setSelectListener(bankSelectListener);
            dialog.show(getSupportFragmentManager(), "BankSelectDialog");
        }
    }

    protected final void submit() {
        // Compares the raw text of the two fields exactly.
        if (!accountInput.getText().toString().equals(accountConfirmInput.getText().toString())) {
            toast.show(getString(R.string.confirm_bank_id_err), 3000);
        } else {
            if (addCardRequest != null) {
                addCardRequest.stop();
            }
            addCardRequest = new BankCardAddRequest();
            addCardRequest.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(NetTask netTask, Object result) {
                    BankCardAddRequest.Resp response = (BankCardAddRequest.Resp) result;
                    // handleAddResult returns false only for result code 0, so only that code sets
                    // RESULT_OK and closes the screen.
                    if (!handleAddResult(response.resultCode)) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onException(QueueItem queueItem, Exception e) {
                    e.printStackTrace();
                    // Any exception is mapped to -1, which falls to the default case and shows the
                    // common error.
                    handleAddResult(-1);
                }
            });
            BankCardAddRequest.Req req = new BankCardAddRequest.Req();
            // The account is sent as the raw text of the first field, and the bank id as set by
            // the last selection.
            req.account = accountInput.getText().toString();
            req.bankId = bankId;
            addCardRequest.setRequest(req);
            addCardRequest.setRunInBackground(false);
            addCardRequest.setBlockUI(true);
            sendRequest(addCardRequest);
        }
    }

    /**
     * Returns true when an error toast was shown and false only for code 0. For example, 245 shows
     * bankcard_add_err_245 and returns true, while an unlisted code such as 999 shows
     * bankcard_err_common.
     */
    public final boolean handleAddResult(int resultCode) {
        switch (resultCode) {
            case 100:
                toast.show(getString(R.string.bankcard_add_err_100), 3000);
                break;
            case 200:
                toast.show(getString(R.string.bankcard_add_err_200), 3000);
                break;
            case 241:
                toast.show(getString(R.string.bankcard_add_err_241), 3000);
                break;
            case 242:
                toast.show(getString(R.string.bankcard_add_err_242), 3000);
                break;
            case 244:
                toast.show(getString(R.string.bankcard_add_err_244), 3000);
                break;
            case 245:
                toast.show(getString(R.string.bankcard_add_err_245), 3000);
                break;
            case 246:
                toast.show(getString(R.string.bankcard_add_err_246), 3000);
                break;
            case 247:
                toast.show(getString(R.string.bankcard_add_err_247), 3000);
                break;
            case 248:
                toast.show(getString(R.string.bankcard_add_err_248), 3000);
                break;
            case 0:
                return false;
            default:
                toast.showResource(R.string.bankcard_err_common);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Stops each outstanding request and clears its reference before handing off to
        // super.onDestroy.
        if (rechargeBanks != null) {
            rechargeBanks.stop();
            rechargeBanks = null;
        }
        if (addCardRequest != null) {
            addCardRequest.stop();
            addCardRequest = null;
        }
        if (bankListRequest != null) {
            bankListRequest.stop();
            bankListRequest = null;
        }
        super.onDestroy();
    }
}

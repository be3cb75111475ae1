/*
 * Collects a real name, a nationality and either an ID number or a passport number with a birth
 * date, checks them, and sends them as an approval request. initView finds the widgets and
 * attaches the listeners. The first tap on nationality loads the country list once, caches it in
 * countries, and opens a picker. The picker's choice replaces selectedCountry and switches which
 * input rows are visible. When the result code is zero, the stored user info is marked as
 * detailed, the recharge screen opens if ApproveActivity.returnToRecharge is set, and the hosting
 * activity finishes.
 */
package com.brinerix.trader.ui.account.approve;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OFragment;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ApproveCHNInfoRequest;
import com.brinerix.trader.request.CountryInfoRequest;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.ui.account.recharge.RechargeActivity;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.util.DisplayUtil;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.BirthdayPicker;
import com.brinerix.trader.widget.OToast;

import java.util.ArrayList;

public class ApproveCHNFragment extends OFragment {
    TextView nationalityView;
    private TextView cardIdLabel;
    private EditText cardIdEdit;
    private EditText realNameEdit;
    private TextView birthdayView;
    CheckBox agreementBox;
    Button submitButton;
    private LinearLayout birthdayLayout ;
    /**
     * Country list cached after the first successful load and null before it, so later taps open
     * the picker without a new request.
     */
    ArrayList<CountryInfoRequest.Country> countries;
    /**
     * Chooses which validation branch submit follows and is handed to the picker as the current
     * selection; it is set in initView and is not null after that.
     */
    private CountryInfoRequest.Country selectedCountry;
    protected OToast infoToast;
    private EditText passportEdit;
    private RelativeLayout cardIdLayout;
    /**
     * The three constructors match the standard view constructors so the form can be inflated from
     * XML; ApproveActivity finds it with findViewById.
     */
    public  ApproveCHNFragment(Context context){
        super(context);
    }

    public  ApproveCHNFragment(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ApproveCHNFragment(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
    /**
     * Each field is assigned before any listener is attached, and the listeners read those fields,
     * so this order must be kept; final stops subclasses from replacing the wiring.
     */
    @Override
    public final void initView() {
        super.initView();

        setContentView(R.layout.fragment_chn_approve);

        realNameEdit = (EditText) findView(R.id.et_realName);
        nationalityView = (TextView) findView(R.id.tv_nationality);
        cardIdLabel = (TextView) findView(R.id.tv_card_id);
        cardIdEdit = (EditText) findView(R.id.et_card_id);
        agreementBox = (CheckBox) findView(R.id.cb_selective);
        submitButton = (Button) findView(R.id.btn_submit);
        birthdayView = (TextView) findView(R.id.tv_birthday);
        birthdayLayout = (LinearLayout) findView(R.id.ll_birthday);
        infoToast = (OToast) findView(R.id.info);
        cardIdLayout = (RelativeLayout) findView(R.id.rl_card_id);
        passportEdit = (EditText) findView(R.id.et_passport_num);

        // country 40 asks for an ID card number instead of passport and birthday
        selectedCountry = new CountryInfoRequest.Country();
        // Only id is set, and id is all that the submit checks and the picker read from
        // selectedCountry, so until a country is picked the ID-number branch applies.
        selectedCountry.id = 40;

        // Submit is enabled exactly when the agreement box is checked, and each tap also hides the
        // soft keyboard.
        agreementBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(agreementBox.isChecked()){
                    submitButton.setEnabled(true);
                }else{
                    submitButton.setEnabled(false);
                }
                DisplayUtil.hideKeyboard(activity, agreementBox);
            }
        });

        nationalityView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turned off on tap so repeated taps can't start a second load or picker;
                // showCountryPicker and the error path both turn it back on.
                nationalityView.setClickable(false);
                // A cached non-empty list skips the network, while an empty list is treated like
                // null and loads again.
                if (countries != null && countries.size() > 0) {
                    showCountryPicker(countries);
                } else {
                    CountryInfoRequest.CountryInfoReq req = new CountryInfoRequest.CountryInfoReq();

                    CountryInfoRequest request = new CountryInfoRequest();
                    request.setRequest(req);

                    request.addListener(new AbstractNetTask() {
                        @Override
                        public void onComplete(NetTask request, Object obj) {
                            CountryInfoRequest.CountryInfoRes res = (CountryInfoRequest.CountryInfoRes) obj;
                            // The response list is cached even when it is empty, in which case the
                            // picker opens with nothing in it and the next tap requests again.
                            countries = res.countriesList;
                            showCountryPicker(countries);
                        }

                        @Override
                        public void onException(QueueItem request, Exception e) {
                            ExceptionHandler.handle(e, ApproveCHNFragment.this, 2000);
                            // Turned back on after the error is handled so the user can tap to
                            // retry the load.
                            nationalityView.setClickable(true);
                        }
                    });
                    request.setRunInBackground(false);
                    request.setBlockUI(true);
                    sendRequest(request);
                }
            }
        });

        submitButton.setOnClickListener(submitListener);

        birthdayView.setOnClickListener(birthdayListener);

        // Puts a drop-down arrow at the right end of the nationality text; a 0 in the other three
        // positions means no drawable on that side.
        nationalityView.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.drop_down_blue_icon,
                0
        );
    }


    /**
     * Stores the picked country and shows its name for the device locale: chineseName for CN,
     * traditionalName for TW, otherwise commonName.
     */
    SupportStatesFragment.SelectListener countryListener = new SupportStatesFragment.SelectListener() {
        @Override
        public void onStateSelected(CountryInfoRequest.Country country) {
            selectedCountry = country;

            if(DisplayUtil.isLocale(getContext(),"CN")){
                nationalityView.setText(country.chineseName);
            }else if(DisplayUtil.isLocale(getContext(), "TW")){
                nationalityView.setText(country.traditionalName);
            }else { nationalityView.setText(country.commonName);
            }

            // For example, picking id 40 shows the card ID row and hides the birthday row, and any
            // other id does the opposite.
            if (country.id == 40) {
                cardIdLayout.setVisibility(View.VISIBLE);
                birthdayLayout.setVisibility(View.GONE);
            } else {
                cardIdLayout.setVisibility(View.GONE);
                birthdayLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Opens a year-month-day picker limited to 1950-01-01 through 2015-12-31; the chosen string is
     * written straight into birthdayView and later sent unchanged as req.birthDate.
     */
    OnClickListener birthdayListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            BirthdayPicker mBirth = new BirthdayPicker(activity,
                    new BirthdayPicker.DateSelectListener() {

                        @Override
                        public void onDateSelected(String dateStr) {
                            birthdayView.setText(dateStr);
                        }
                    }, "1950-01-01", "2015-12-31");
            mBirth.setDatePattern(BirthdayPicker.DatePattern.YMD);

            mBirth.show();

            if (agreementBox.isChecked()) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    };

    /**
     * Checks stop at the first failure, and each failure shows a toast with no request sent. The
     * trimmed name must be 1 to 100 characters; for id 40 the ID number must then pass, and for
     * other ids the passport must pass.
     */
    OnClickListener submitListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (realNameEdit.getText().toString().trim().length() > 100) {

                infoToast.showResource(R.string.name_over_long, 3000);

            } else if (realNameEdit.getText().toString().trim().length() == 0) {

                infoToast.showResource(R.string.name_not_empty, 3000);

            } else if (selectedCountry.id == 40) {
                //身份证
                if (cardIdEdit.getText().toString().trim().length() == 0) {

                    infoToast.showResource(R.string.id_num_not_empty, 3000);

                } else if (cardIdEdit.getText().toString().trim().length() < 6 || cardIdEdit.getText().toString().trim().length() > 19) {

                    infoToast.showResource(R.string.id_num_error, 3000);

                } else {
                    // Length checks use trimmed text, but the values sent here are the raw field
                    // texts, and the name fills both realName and realNameConfirm.
                    ApproveCHNInfoRequest.ApproveCHNInfoReq req = new ApproveCHNInfoRequest.ApproveCHNInfoReq();
                    req.realName = realNameEdit.getText().toString();
                    req.realNameConfirm = realNameEdit.getText().toString();
                    req.country = selectedCountry.id;
                    // Here selectedCountry.id is 40, so only idNumber is filled and passport and
                    // birthDate are left unset.
                    if (selectedCountry.id == 40) {
                        req.idNumber = cardIdEdit.getText().toString();
                    } else {
                        req.passport = passportEdit.getText().toString();
                        req.birthDate = birthdayView.getText().toString();
                    }

                    ApproveCHNInfoRequest request = new ApproveCHNInfoRequest();
                    request.setRequest(req);
                    request.addListener(new AbstractNetTask() {
                        @Override
                        public void onComplete(NetTask request, Object obj) {
                            ApproveCHNInfoRequest.ApproveCHNInfoRes res = (ApproveCHNInfoRequest.ApproveCHNInfoRes) obj;
                            // A result code of 0 means success: the stored user info is read,
                            // isUserDetail is set and the info is saved back, and any other code
                            // is turned into a message by getMsgByCode.
                            if (res.resultCode == 0) {
                                infoToast.showResource(R.string.referer_successr, 3000);
                                UserInfoManager.UserInfo userInfo = UserInfoManager.getUserInfo(getContext());
                                userInfo.isUserDetail = true;
                                UserInfoManager.setUserInfo(getContext(), userInfo);
                                // The recharge screen is started before this activity finishes, so
                                // the flow goes on there.
                                if (ApproveActivity.returnToRecharge) {
                                    BaseActivity.start(getContext(), RechargeActivity.class);
                                }
                                activity.finish();
                            } else {
                                infoToast.show(ApproveCHNInfoRequest.getMsgByCode(res.resultCode), 3000);
                            }
                        }

                        @Override
                        public void onException(QueueItem request, Exception e) {
                            // A network failure only shows the handler's message; the form keeps
                            // its input so the user can submit again.
                            ExceptionHandler.handle(e, ApproveCHNFragment.this);
                        }
                    });
                    request.setRunInBackground(false);
                    request.setBlockUI(true);
                    sendRequest(request);
                }
            } else if (selectedCountry.id != 40) {
                // Passport branch: the trimmed passport must be non-empty and then 6 to 29
                // characters long, so 5 or 30 characters shows passport_error.
                if (passportEdit.getText().toString().trim().length() == 0) {
                    infoToast.showResource(R.string.passport_not_empty);
                } else if (passportEdit.getText().toString().trim().length() < 6 || passportEdit.getText().toString().trim().length() > 29) {

                    infoToast.showResource(R.string.passport_error, 3000);

                } else {

                    ApproveCHNInfoRequest.ApproveCHNInfoReq req = new ApproveCHNInfoRequest.ApproveCHNInfoReq();
                    req.realName = realNameEdit.getText().toString();
                    req.realNameConfirm = realNameEdit.getText().toString();
                    req.country = selectedCountry.id;
                    if (selectedCountry.id == 40) {
                        req.idNumber = cardIdEdit.getText().toString();
                    } else {
                        // For ids other than 40 the passport and birth date text are sent, and
                        // idNumber is left unset.
                        req.passport = passportEdit.getText().toString();
                        req.birthDate = birthdayView.getText().toString();
                    }

                    ApproveCHNInfoRequest request = new ApproveCHNInfoRequest();
                    request.setRequest(req);
                    request.addListener(new AbstractNetTask() {
                        @Override
                        public void onComplete(NetTask request, Object obj) {
                            ApproveCHNInfoRequest.ApproveCHNInfoRes res = (ApproveCHNInfoRequest.ApproveCHNInfoRes) obj;
                            if (res.resultCode == 0) {
                                infoToast.showResource(R.string.referer_successr, 3000);
                                UserInfoManager.UserInfo userInfo = UserInfoManager.getUserInfo(getContext());
                                userInfo.isUserDetail = true;
                                UserInfoManager.setUserInfo(getContext(), userInfo);
                                if (ApproveActivity.returnToRecharge) {
                                    BaseActivity.start(getContext(), RechargeActivity.class);
                                }
                                activity.finish();
                            } else {
                                infoToast.show(ApproveCHNInfoRequest.getMsgByCode(res.resultCode), 3000);
                            }
                        }

                        @Override
                        public void onException(QueueItem request, Exception e) {
                            ExceptionHandler.handle(e, ApproveCHNFragment.this);
                        }
                    });
                    request.setRunInBackground(false);
                    request.setBlockUI(true);
                    sendRequest(request);
                }
            } else {

                ApproveCHNInfoRequest.ApproveCHNInfoReq req = new ApproveCHNInfoRequest.ApproveCHNInfoReq();
                req.realName = realNameEdit.getText().toString();
                req.realNameConfirm = realNameEdit.getText().toString();
                req.country = selectedCountry.id;
                if (selectedCountry.id == 40) {
                    req.idNumber = cardIdEdit.getText().toString();
                } else {
                    req.passport = passportEdit.getText().toString();
                    req.birthDate = birthdayView.getText().toString();
                }

                ApproveCHNInfoRequest request = new ApproveCHNInfoRequest();
                request.setRequest(req);
                request.addListener(new AbstractNetTask() {
                    @Override
                    public void onComplete(NetTask request, Object obj) {
                        ApproveCHNInfoRequest.ApproveCHNInfoRes res = (ApproveCHNInfoRequest.ApproveCHNInfoRes) obj;
                        if (res.resultCode == 0) {
                            infoToast.showResource(R.string.referer_successr, 3000);
                            UserInfoManager.UserInfo userInfo = UserInfoManager.getUserInfo(getContext());
                            userInfo.isUserDetail = true;
                            UserInfoManager.setUserInfo(getContext(), userInfo);
                            if (ApproveActivity.returnToRecharge) {
                                BaseActivity.start(getContext(), RechargeActivity.class);
                            }
                            activity.finish();
                        } else {
                            infoToast.show(ApproveCHNInfoRequest.getMsgByCode(res.resultCode), 3000);
                        }
                    }

                    @Override
                    public void onException(QueueItem request, Exception e) {
                        ExceptionHandler.handle(e, ApproveCHNFragment.this);
                    }
                });
                request.setRunInBackground(false);
                request.setBlockUI(true);
                sendRequest(request);
            }
        }
    };

    /**
     * Opens a new picker dialog each time, loaded with the list, the current selection id and
     * countryListener to receive the choice. nationalityView is turned back on afterwards in every
     * case.
     */
    private void showCountryPicker(ArrayList<CountryInfoRequest.Country> countries) {
        SupportStatesFragment fragment = new SupportStatesFragment();

        if (!fragment.isAdded()) {
            fragment.setCountries(countries);
            fragment.selectedCountryId = selectedCountry.id;
            fragment.listener = countryListener;
            fragment.show(activity.getSupportFragmentManager(), "SupportStatesFragment");
        }
        nationalityView.setClickable(true);
    }
}

/*
 * Collects a real name plus either an ID number or a passport number and birthday, checks their
 * lengths, and submits them through ApproveCHNInfoRequest. The chosen country steers the form:
 * selectedCountry starts at id 40 and is replaced when the country selector reports a pick, which
 * also swaps the visibility of the ID field and the birthday row, and submit branches on that same
 * id. The country list is fetched on the first tap of the nationality field and cached in
 * countries, so later taps open the selector straight from the cache. A result code of 0 marks the
 * stored user info as detailed and then notifies the registered OnPageTwoListener, if one is set.
 */
package com.brinerix.trader.ui.register;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ApproveCHNInfoRequest;
import com.brinerix.trader.request.CountryInfoRequest;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.ui.account.approve.SupportStatesFragment;
import com.brinerix.trader.util.DisplayUtil;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.BirthdayPicker;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;

import java.util.ArrayList;

/**
 * The view fields stay null until initViews runs; the click listeners and countrySelectedListener
 * all read them, and they are only wired to views from initViews onward.
 */
public class NewUserSettingPageTwo extends MultiStateView {
    /**
     * Inline message widget from the layout; it shows each validation error and the message for
     * each non-zero result code.
     */
    protected OToast toast;
    private EditText realNameEdit;
    private EditText cardIdEdit;
    private EditText passportEdit;
    TextView nationalityView;
    private TextView birthdayView;
    private LinearLayout birthdayLayout;
    private Button submitButton;
    /**
     * May stay null; success handling checks it before calling, so registering a listener is
     * optional.
     */
    OnPageTwoListener pageTwoListener;

    public interface OnPageTwoListener {
        /**
         * Called only after the server answers with result code 0 and the stored user info has
         * been updated.
         */
        void onSuccess();
    }

    /**
     * Its id picks the validation branch and which identity fields go into the request; initViews
     * seeds it and countrySelectedListener replaces it.
     */
    private CountryInfoRequest.Country selectedCountry;
    /**
     * Null until the first successful country fetch; a null or empty list makes the next tap fetch
     * again.
     */
    ArrayList<CountryInfoRequest.Country> countries;

    public NewUserSettingPageTwo(Context context) {
        super(context);
    }

    public NewUserSettingPageTwo(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void initViews() {
        super.initViews();
        setContentView(R.layout.new_user_setting_page_two);

        realNameEdit = (EditText) findView(R.id.et_realName);
        nationalityView = (TextView) findView(R.id.tv_nationality);
        cardIdEdit = (EditText) findView(R.id.et_card_id);
        submitButton = (Button) findView(R.id.btn_submit);
        birthdayView = (TextView) findView(R.id.tv_birthday);
        birthdayLayout = (LinearLayout) findView(R.id.ll_birthday);
        toast = (OToast) findView(R.id.info);
        passportEdit = (EditText) findView(R.id.et_passport_num);
        // 默认国家 id 40：以身份证号认证，其他国家以护照号和生日认证
        selectedCountry = new CountryInfoRequest.Country();
        // Only the id is set on this seed, so nationalityView keeps its layout text until the user
        // picks a country.
        selectedCountry.id = 40;
        nationalityView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are blocked until showCountryDialog() runs or the fetch fails, which turns
                // clicking back on.
                // This stops repeated taps from firing several fetches or dialogs.
                nationalityView.setClickable(false);
                // A cached non-empty list skips the network: after one successful fetch of, say,
                // 50 countries, each later tap opens the selector directly with those 50.
                if (countries != null && countries.size() > 0) {
                    showCountryDialog(countries);
                } else {
                    CountryInfoRequest request = new CountryInfoRequest();
                    request.setRequest(new CountryInfoRequest.CountryInfoReq());
                    request.addListener(new AbstractNetTask() {
                        @Override
                        public void onComplete(NetTask task, Object obj) {
                            CountryInfoRequest.CountryInfoRes res = (CountryInfoRequest.CountryInfoRes) obj;
                            // The result is cached before the selector opens; showCountryDialog
                            // also turns clicking back on.
                            countries = res.countriesList;
                            showCountryDialog(countries);
                        }

                        @Override
                        public void onException(QueueItem task, Exception e) {
                            // The error shows through ExceptionHandler with 2000; clicking is
                            // re-enabled here because showCountryDialog, which would otherwise do
                            // it, never runs on this path.
                            ExceptionHandler.handle(e, NewUserSettingPageTwo.this, 2000);
                            nationalityView.setClickable(true);
                        }
                    });
                    request.setRunInBackground(false);
                    request.setBlockUI(true);
                    sendRequest(request);
                }
            }
        });
        submitButton.setOnClickListener(submitClickListener);
        birthdayView.setOnClickListener(birthdayClickListener);
    }

    /**
     * Each tap builds a new picker limited to the two literal bounds and set to the YMD pattern;
     * the chosen string goes straight into birthdayView, whose text is later sent as birthDate
     * when the country id is not 40.
     */
    View.OnClickListener birthdayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            BirthdayPicker birthdayPicker = new BirthdayPicker(getContext(), new BirthdayPicker.DateSelectListener() {
                @Override
                public void onDateSelected(String date) {
                    birthdayView.setText(date);
                }
            }, "1950-01-01", "2015-12-31");
            birthdayPicker.setDatePattern(BirthdayPicker.DatePattern.YMD);
            birthdayPicker.show();
        }
    };

    /**
     * Checks run in a fixed order and the first failure shows its message and returns without
     * sending anything: name over 100, then empty name, then the country-specific number. Lengths
     * are taken after trim, so a name of three spaces passes the first check (0 is not over 100)
     * and fails the second.
     */
    View.OnClickListener submitClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (realNameEdit.getText().toString().trim().length() > 100) {
                toast.showResource(R.string.name_over_long, 3000);
                return;
            }
            if (realNameEdit.getText().toString().trim().length() == 0) {
                toast.showResource(R.string.name_not_empty, 3000);
                return;
            }

            // Country 40 needs an ID number of 6 to 19 trimmed characters; for example 5
            // characters shows id_num_error, while 18 goes on to build the request.
            if (selectedCountry.id == 40) {
                if (cardIdEdit.getText().toString().trim().length() == 0) {
                    toast.showResource(R.string.id_num_not_empty, 3000);
                    return;
                }
                if (cardIdEdit.getText().toString().trim().length() < 6 || cardIdEdit.getText().toString().trim().length() > 19) {
                    toast.showResource(R.string.id_num_error, 3000);
                    return;
                } else {
                    ApproveCHNInfoRequest.ApproveCHNInfoReq infoReq = new ApproveCHNInfoRequest.ApproveCHNInfoReq();
                    // Trim is used only for the checks; the name and number are sent as typed, and
                    // realNameConfirm simply repeats the name.
                    infoReq.realName = realNameEdit.getText().toString();
                    infoReq.realNameConfirm = realNameEdit.getText().toString();
                    infoReq.country = selectedCountry.id;
                    if (selectedCountry.id == 40) {
                        infoReq.idNumber = cardIdEdit.getText().toString();
                    } else {
                        infoReq.passport = passportEdit.getText().toString();
                        infoReq.birthDate = birthdayView.getText().toString();
                    }
                    ApproveCHNInfoRequest request = new ApproveCHNInfoRequest();
                    request.setRequest(infoReq);
                    request.addListener(new AbstractNetTask() {
                        @Override
                        public void onComplete(NetTask task, Object obj) {
                            ApproveCHNInfoRequest.ApproveCHNInfoRes res = (ApproveCHNInfoRequest.ApproveCHNInfoRes) obj;
                            // Result code 0 persists isUserDetail = true through UserInfoManager
                            // before calling the listener, so a listener that reads the stored
                            // user info already sees the flag; any other code shows the text
                            // getMsgByCode maps it to.
                            if (res.resultCode == 0) {
                                toast.showResource(R.string.referer_successr, 3000);
                                UserInfoManager.UserInfo userInfo = UserInfoManager.getUserInfo(getContext());
                                userInfo.isUserDetail = true;
                                UserInfoManager.setUserInfo(getContext(), userInfo);
                                if (null != pageTwoListener) {
                                    pageTwoListener.onSuccess();
                                }
                            } else {
                                toast.show(ApproveCHNInfoRequest.getMsgByCode(res.resultCode), 3000);
                            }
                        }

                        @Override
                        public void onException(QueueItem task, Exception e) {
                            // Failures go to ExceptionHandler; neither the form nor the stored
                            // user info changes.
                            ExceptionHandler.handle(e, NewUserSettingPageTwo.this);
                        }
                    });
                    request.setRunInBackground(false);
                    request.setBlockUI(true);
                    sendRequest(request);
                }
            } else if (selectedCountry.id != 40) {
                if (passportEdit.getText().toString().trim().length() == 0) {
                    toast.showResource(R.string.passport_not_empty);
                    return;
                } else {
                    if (passportEdit.getText().toString().trim().length() < 6 || passportEdit.getText().toString().trim().length() > 29) {
                        toast.showResource(R.string.passport_error, 3000);
                        return;
                    } else {
                        ApproveCHNInfoRequest.ApproveCHNInfoReq infoReq = new ApproveCHNInfoRequest.ApproveCHNInfoReq();
                        infoReq.realName = realNameEdit.getText().toString();
                        infoReq.realNameConfirm = realNameEdit.getText().toString();
                        infoReq.country = selectedCountry.id;
                        if (selectedCountry.id == 40) {
                            infoReq.idNumber = cardIdEdit.getText().toString();
                        } else {
                            // On this path idNumber is left unset, and the passport text and
                            // birthday text are sent as they stand.
                            infoReq.passport = passportEdit.getText().toString();
                            infoReq.birthDate = birthdayView.getText().toString();
                        }
                        ApproveCHNInfoRequest request = new ApproveCHNInfoRequest();
                        request.setRequest(infoReq);
                        request.addListener(new AbstractNetTask() {
                            @Override
                            public void onComplete(NetTask task, Object obj) {
                                ApproveCHNInfoRequest.ApproveCHNInfoRes res = (ApproveCHNInfoRequest.ApproveCHNInfoRes) obj;
                                if (res.resultCode == 0) {
                                    toast.showResource(R.string.referer_successr, 3000);
                                    UserInfoManager.UserInfo userInfo = UserInfoManager.getUserInfo(getContext());
                                    userInfo.isUserDetail = true;
                                    UserInfoManager.setUserInfo(getContext(), userInfo);
                                    if (null != pageTwoListener) {
                                        pageTwoListener.onSuccess();
                                    }
                                } else {
                                    toast.show(ApproveCHNInfoRequest.getMsgByCode(res.resultCode), 3000);
                                }
                            }

                            @Override
                            public void onException(QueueItem task, Exception e) {
                                ExceptionHandler.handle(e, NewUserSettingPageTwo.this);
                            }
                        });
                        request.setRunInBackground(false);
                        request.setBlockUI(true);
                        sendRequest(request);
                    }
                }
            } else {
                ApproveCHNInfoRequest.ApproveCHNInfoReq infoReq = new ApproveCHNInfoRequest.ApproveCHNInfoReq();
                infoReq.realName = realNameEdit.getText().toString();
                infoReq.realNameConfirm = realNameEdit.getText().toString();
                infoReq.country = selectedCountry.id;
                if (selectedCountry.id == 40) {
                    infoReq.idNumber = cardIdEdit.getText().toString();
                } else {
                    infoReq.passport = passportEdit.getText().toString();
                    infoReq.birthDate = birthdayView.getText().toString();
                }
                ApproveCHNInfoRequest request = new ApproveCHNInfoRequest();
                request.setRequest(infoReq);
                request.addListener(new AbstractNetTask() {
                    @Override
                    public void onComplete(NetTask task, Object obj) {
                        ApproveCHNInfoRequest.ApproveCHNInfoRes res = (ApproveCHNInfoRequest.ApproveCHNInfoRes) obj;
                        if (res.resultCode == 0) {
                            toast.showResource(R.string.referer_successr, 3000);
                            UserInfoManager.UserInfo userInfo = UserInfoManager.getUserInfo(getContext());
                            userInfo.isUserDetail = true;
                            UserInfoManager.setUserInfo(getContext(), userInfo);
                            if (null != pageTwoListener) {
                                pageTwoListener.onSuccess();
                            }
                        } else {
                            toast.show(ApproveCHNInfoRequest.getMsgByCode(res.resultCode), 3000);
                        }
                    }

                    @Override
                    public void onException(QueueItem task, Exception e) {
                        ExceptionHandler.handle(e, NewUserSettingPageTwo.this);
                    }
                });
                request.setRunInBackground(false);
                request.setBlockUI(true);
                sendRequest(request);
            }
        }
    };

    /**
     * Replaces any earlier listener; passing null turns notification off, since success handling
     * checks for null.
     */
    public void setOnPageTwoListener(OnPageTwoListener listener) {
        pageTwoListener = listener;
    }

    /**
     * Stores the pick first, so the next submit branches on its id. The label follows the device
     * locale: CN gives chineseName, TW gives traditionalName, anything else commonName. Id 40
     * shows the ID field and hides the birthday row; any other id does the reverse.
     */
    SupportStatesFragment.SelectListener countrySelectedListener = new SupportStatesFragment.SelectListener() {
        @Override
        public void onStateSelected(CountryInfoRequest.Country state) {
            selectedCountry = state;
            if (DisplayUtil.isLocale(getContext(), "CN"))
                nationalityView.setText(state.chineseName);
            else if (DisplayUtil.isLocale(getContext(), "TW"))
                nationalityView.setText(state.traditionalName);
            else
                nationalityView.setText(state.commonName);
            if (state.id == 40) {
                cardIdEdit.setVisibility(View.VISIBLE);
                birthdayLayout.setVisibility(View.GONE);
            } else {
                cardIdEdit.setVisibility(View.GONE);
                birthdayLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * A fresh selector fragment is built on each call and given the list, the current country id
     * for its selection, and countrySelectedListener, so a pick flows back through that listener.
     */
    private void showCountryDialog(ArrayList<CountryInfoRequest.Country> array) {
        SupportStatesFragment countryFragment = new SupportStatesFragment();
        if (!countryFragment.isAdded()) {
            countryFragment.setCountries(array);
            countryFragment.selectedCountryId = selectedCountry.id;
            countryFragment.listener = countrySelectedListener;
            // The context must be a FragmentActivity, or this cast throws ClassCastException.
            countryFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "SupportStatesFragment");
        }
        // Clicking is re-enabled here for both the cached path and the freshly fetched path.
        nationalityView.setClickable(true);
    }
}

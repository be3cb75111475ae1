/*
 * Runs an identity-verification form for users of other countries: surname, given name and
 * passport number plus a selected country, gated by one or two checkboxes. Tapping the country
 * field fetches the country list once, caches it in countries and opens SupportStatesFragment. The
 * chosen country comes back through stateSelectListener, which stores it, shows or hides the extra
 * USA confirmation row and relabels the field. Submit validates the three text fields locally,
 * then sends ApproveOtherStatesRequest and maps the result code to a toast. On success it marks
 * the stored user info as detailed and closes the activity. initView binds every view and seeds
 * selectedCountry, so it must run before any handler fires.
 */
package com.brinerix.trader.ui.account.approve;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OFragment;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ApproveOtherStatesRequest;
import com.brinerix.trader.request.CountryInfoRequest;
import com.brinerix.trader.request.CountryNonSpportRequest;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.ui.account.recharge.RechargeActivity;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.util.DisplayUtil;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.OToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles clicks for the state field, the submit button and both checkboxes itself in onClick; the
 * explanatory text and the surname field get their own anonymous listeners.
 */
public class ApproveOthersStateFragment extends OFragment implements View.OnClickListener {

    // Country ids for which the extra USA confirmation is hidden
    public static List<Integer> usaCheckCountryIds = Arrays.asList(4, 11, 12, 14, 25, 28, 39, 40, 50, 51, 55, 60, 62, 81,
            82, 83, 89, 91, 92, 93, 95,
            96, 99, 105, 111, 117, 118, 126, 129, 130, 135, 140, 142, 144, 161, 162, 164, 178, 190, 192, 197, 201);

    /**
     * Cached result of the unsupported-country request; it is fetched again while null or empty,
     * otherwise reused on every tap of the explanatory text.
     */
    ArrayList<CountryInfoRequest.Country> unsupportedCountries;
    /**
     * Cached list for the country picker, filled by the first successful CountryInfoRequest and
     * reused afterwards.
     */
    ArrayList<CountryInfoRequest.Country> countries;
    /**
     * Country id sent with the submit request; initView seeds it with only an id and no names, so
     * a submit without any pick sends that seeded id.
     */
    private CountryInfoRequest.Country selectedCountry;
    /**
     * True when the selected country is outside usaCheckCountryIds, in which case the USA box must
     * also be ticked. It starts false, so before any pick only the selective box gates submit,
     * whatever the seeded id.
     */
    private boolean usaCheckNeeded = false;

    public ApproveOthersStateFragment(Context context) {
        super(context);
    }

    public ApproveOthersStateFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApproveOthersStateFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private EditText lastNameInput;
    private EditText firstNameInput;
    private TextView stateText;
    private EditText passportInput;
    private CheckBox selectiveCheckBox;
    private Button submitButton;
    private LinearLayout usaCheckLayout;
    private CheckBox usaCheckBox;

    @Override
    public final void initView() {
        super.initView();
        setContentView(R.layout.fragment_others_state_approve);

        scrollView = (ScrollView) findView(R.id.scrollview);
        approveOthersText = (TextView) findView(R.id.tv_approve_others);
        lastNameInput = (EditText) findView(R.id.et_last_name);
        firstNameInput = (EditText) findView(R.id.et_first_name);
        stateText = (TextView) findView(R.id.et_state);
        passportInput = (EditText) findView(R.id.et_passport_num);
        selectiveCheckBox = (CheckBox) findView(R.id.cb_selective);
        submitButton = (Button) findView(R.id.submit_button);
        toast = (OToast) findView(R.id.info);
        usaCheckLayout = (LinearLayout) findView(R.id.ll_check_USA);
        usaCheckBox = (CheckBox) findView(R.id.cb_check_USA);

        // Default until the picker returns a country; the picker also receives this id and marks
        // the matching entry.
        selectedCountry = new CountryInfoRequest.Country();
        selectedCountry.id = 78;

        stateText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        selectiveCheckBox.setOnClickListener(this);
        usaCheckBox.setOnClickListener(this);
        // Touching the surname field schedules scrollRunnable 100 ms later, which scrolls the form
        // down by the height of the explanatory text.
        lastNameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The worker thread only posts; handler delivers scrollRunnable on the looper
                    // of the thread that created this fragment, so the scroll itself runs there.
                    new Thread() {
                        public void run() {
                            handler.postDelayed(scrollRunnable, 100);
                        }
                    }.start();
                }
                // Returning false leaves the event unconsumed, so the EditText still takes focus
                // and places the cursor.
                return false ;
            }
        });

        // The string resource is parsed as HTML, so any markup in it renders as styled text.
        approveOthersText.setText(Html.fromHtml(getResources().getString(R.string.approve_others_state_string)));
        approveOthersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches only when the cache is missing or empty; a non-empty cache is shown
                // directly without a request.
                if (unsupportedCountries == null || unsupportedCountries.size() <= 0) {
                    CountryNonSpportRequest request = new CountryNonSpportRequest();
                    request.setRequest(new CountryNonSpportRequest.CountryNonSpportReq());
                    request.addListener(new AbstractNetTask() {
                        @Override
                        public void onComplete(NetTask task, Object result) {
                            CountryNonSpportRequest.CountryNonSpportRes res = (CountryNonSpportRequest.CountryNonSpportRes) result;
                            unsupportedCountries = res.limitedCountries;
                            // This list opens without a listener, so it is display-only.
                            showCountryList(unsupportedCountries);
                        }

                        @Override
                        public void onException(QueueItem item, Exception e) {
                            ExceptionHandler.handle(e, ApproveOthersStateFragment.this, 2000);
                        }
                    });
                    request.setRunInBackground(false);
                    request.setBlockUI(true);
                    sendRequest(request);
                } else {
                    showCountryList(unsupportedCountries);
                }
            }
        });
        // Puts the drop-down icon on the right edge of the country field.
        stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_blue_icon, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Checks run in order and stop at the first failure, each on trimmed text: both names
            // need 1 to 101 characters and the passport 6 to 31. For example, a passport typed as
            // "  AB123  " trims to 5 characters and gets passport_too_short.
            case R.id.submit_button:
                if (isEmpty(lastNameInput)) {
                    toast.showResource(R.string.surname_not_error, 3000);
                } else if (textLength(lastNameInput) > 101) {
                    toast.showResource(R.string.surname_over_long, 3000);
                } else if (isEmpty(firstNameInput)) {
                    toast.showResource(R.string.given_name_not_empty, 3000);
                } else if (textLength(firstNameInput) > 101) {
                    toast.showResource(R.string.given_name_over_long, 3000);
                } else if (isEmpty(passportInput)) {
                    toast.showResource(R.string.passport_not_empty, 3000);
                } else if (textLength(passportInput) < 6) {
                    toast.showResource(R.string.passport_too_short, 3000);
                } else if (textLength(passportInput) > 31) {
                    toast.showResource(R.string.passport_over_long, 3000);
                } else {
                    // The request carries the text as typed, not trimmed, together with the
                    // current selectedCountry id.
                    ApproveOtherStatesRequest.ApproveOtherStatesReq req = new ApproveOtherStatesRequest.ApproveOtherStatesReq();
                    req.firstName = firstNameInput.getText().toString();
                    req.lastName = lastNameInput.getText().toString();
                    req.passport = passportInput.getText().toString();
                    req.country = selectedCountry.id;
                    ApproveOtherStatesRequest request = new ApproveOtherStatesRequest();
                    request.setRequest(req);
                    request.addListener(new AbstractNetTask() {
                        @Override
                        public void onComplete(NetTask task, Object result) {
                            ApproveOtherStatesRequest.ApproveOtherStatesRes res = (ApproveOtherStatesRequest.ApproveOtherStatesRes) result;
                            // Only 0 counts as success; each listed code shows its own message,
                            // and any other code falls to default, which shows the same
                            // commit_error message as 100.
                            switch (res.resultCode) {
                                case 0:
                                    toast.showResource(R.string.referer_successr, 3000);
                                    // Success persists isUserDetail = true in the stored user info
                                    // before leaving, so the flag outlives this screen.
                                    UserInfoManager.UserInfo userInfo = UserInfoManager.getUserInfo(getContext());
                                    userInfo.isUserDetail = true;
                                    UserInfoManager.setUserInfo(getContext(), userInfo);

                                    // 验证成功, 跳转到充值页面
                                    if (ApproveActivity.returnToRecharge) {
                                        BaseActivity.start(getContext(), RechargeActivity.class);
                                    }
                                    // The activity finishes in both cases; when returnToRecharge
                                    // is set the recharge screen is started just before.
                                    activity.finish();

                                    break;
                                case 10008:
                                    toast.showResource(R.string.referer_error, 3000);
                                    break;
                                case 100:
                                    toast.showResource(R.string.commit_error, 3000);
                                    break;
                                case 133:
                                    toast.showResource(R.string.birthday_rule_error, 3000);
                                    break;
                                case 134:
                                    toast.showResource(R.string.possport_rule_error, 3000);
                                    break;
                                case 137:
                                    toast.showResource(R.string.error_137, 3000);
                                    break;
                                case 138:
                                    toast.showResource(R.string.name_error, 3000);
                                    break;
                                case 141:
                                    toast.showResource(R.string.given_name_error, 3000);
                                    break;
                                case 144:
                                    toast.showResource(R.string.city_error, 3000);
                                    break;
                                case 150:
                                    toast.showResource(R.string.postcode_must_write, 3000);
                                    break;
                                case 145:
                                    toast.showResource(R.string.street_error, 3000);
                                    break;
                                case 146:
                                    toast.showResource(R.string.bulid_error, 3000);
                                    break;
                                case 147:
                                    toast.showResource(R.string.unit_number_error, 3000);
                                    break;
                                case 149:
                                    toast.showResource(R.string.age_less_than_eighteen, 3000);
                                    break;
                                case 140:
                                    toast.showResource(R.string.surname_error, 3000);
                                    break;
                                case 142:
                                    toast.showResource(R.string.postcode_rule_error, 3000);
                                    break;
                                case 143:
                                    toast.showResource(R.string.province_error, 3000);
                                    break;
                                case 10216:
                                    toast.showResource(R.string.request_error, 3000);
                                    break;
                                case 148:
                                    toast.showResource(R.string.limit_country_user, 3000);
                                    break;
                                default:
                                    toast.showResource(R.string.commit_error, 3000);
                                    break;
                            }
                        }

                        @Override
                        public void onException(QueueItem item, Exception e) {
                            ExceptionHandler.handle(e, ApproveOthersStateFragment.this);
                        }
                    });
                    request.setRunInBackground(false);
                    request.setBlockUI(true);
                    sendRequest(request);
                }

                break;
            // Ticking or unticking the selective box re-evaluates submit and hides any keyboard a
            // text field opened.
            case R.id.cb_selective:
                updateSubmitButton();
                DisplayUtil.hideKeyboard(activity, selectiveCheckBox);
                break;
            case R.id.et_state:
                // Blocks further taps while the list is fetched. showStates or a failed fetch
                // makes it clickable again.
                stateText.setClickable(false);
                // Reuses the cached list when it is non-empty; otherwise it fetches the list and
                // opens the picker from onComplete.
                if (countries != null && countries.size() > 0) {
                    showStates(countries);
                } else {
                    CountryInfoRequest request = new CountryInfoRequest();
                    request.setRequest(new CountryInfoRequest.CountryInfoReq());
                    request.addListener(new AbstractNetTask() {
                        @Override
                        public void onComplete(NetTask task, Object result) {
                            CountryInfoRequest.CountryInfoRes res = (CountryInfoRequest.CountryInfoRes) result;
                            countries = res.countriesList;
                            showStates(countries);
                        }

                        @Override
                        public void onException(QueueItem item, Exception e) {
                            // Only the failure path restores clickability here; on success
                            // showStates does it.
                            stateText.setClickable(true);
                            ExceptionHandler.handle(e, ApproveOthersStateFragment.this, 2000);
                        }
                    });
                    request.setRunInBackground(false);
                    request.setBlockUI(true);
                    sendRequest(request);
                }
                break;
            // The USA box only matters while usaCheckNeeded is true; updateSubmitButton ignores it
            // otherwise.
            case R.id.cb_check_USA:
                updateSubmitButton();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the picker's choice. An id found in usaCheckCountryIds hides the USA row and clears
     * usaCheckNeeded; any other id shows the row and requires that box. For example, id 4 hides
     * the row while id 78 shows it.
     */
    SupportStatesFragment.SelectListener stateSelectListener = new SupportStatesFragment.SelectListener() {
        @Override
        public void onStateSelected(CountryInfoRequest.Country state) {
            selectedCountry = state;
            if (usaCheckCountryIds.indexOf(selectedCountry.id) >= 0) {
                usaCheckNeeded = false;
                usaCheckLayout.setVisibility(View.GONE);
                updateSubmitButton();
            } else {
                usaCheckNeeded = true;
                usaCheckLayout.setVisibility(View.VISIBLE);
                updateSubmitButton();
            }
            // Label choice follows the same locale rule as SupportStatesFragment.populateNames, so
            // the field text equals the name the picker marks.
            if (DisplayUtil.isLocale(activity, "CN")) {
                stateText.setText(state.chineseName);
            } else if (DisplayUtil.isLocale(activity, "TW")) {
                stateText.setText(state.traditionalName);
            } else {
                stateText.setText(state.commonName);
            }
        }
    };

    /**
     * Opens a new picker with stateSelectListener and the current id, so the picked country flows
     * back into this form, then re-enables the field that onClick disabled.
     */
    private void showStates(ArrayList<CountryInfoRequest.Country> countries) {
        SupportStatesFragment fragment = new SupportStatesFragment();
        if (!fragment.isAdded()) {
            fragment.setCountries(countries);
            fragment.selectedCountryId = selectedCountry.id;
            fragment.listener = stateSelectListener;
            fragment.show(activity.getSupportFragmentManager(), "SupportStatesFragment");
        }
        stateText.setClickable(true);
    }

    /**
     * Shows the unsupported countries in the same dialog but sets no listener or selected id, so
     * tapping an entry only dismisses it.
     */
    private void showCountryList(ArrayList<CountryInfoRequest.Country> countries) {
        SupportStatesFragment fragment = new SupportStatesFragment();
        if (!fragment.isAdded()) {
            fragment.setCountries(countries);
            fragment.show(activity.getSupportFragmentManager(), "SupportStatesFragment");
        }
    }

    /**
     * Submit is enabled only when the selective box is ticked and, if usaCheckNeeded, the USA box
     * too. With usaCheckNeeded true, selective ticked and USA unticked, the last branch disables
     * it.
     */
    private void updateSubmitButton() {
        if (usaCheckNeeded && usaCheckBox.isChecked() && selectiveCheckBox.isChecked()) {
            submitButton.setEnabled(true);
        } else if (!usaCheckNeeded && selectiveCheckBox.isChecked()){
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private TextView approveOthersText;
    // 输入布局的滚动视图
    private ScrollView scrollView;
    // 处理程序和预定
    final Handler handler = new Handler();
    final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Scrolls by the explanatory text's height: if that view is 300 px tall, the scroll
            // view moves to y = 300.
            int mScrollViewbottom = approveOthersText.getHeight();
            scrollView.scrollTo(0, mScrollViewbottom);
        }
    };

    /**
     * Whitespace-only input counts as empty, because the text is trimmed before its length is
     * taken.
     */
    private static boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    private static int textLength(EditText editText) {
        return editText.getText().toString().trim().length();
    }
}

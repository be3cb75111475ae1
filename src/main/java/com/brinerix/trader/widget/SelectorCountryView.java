/*
 * Shows a tappable region label and keeps the chosen dialing code in the label's tag, starting
 * with "86". Tapping the label opens a country list dialog. The list is fetched once through
 * CountryAreaCodeRequest and then cached in countries for later taps. The dialog reports the pick
 * back through countryListener, which updates selectedCountry, the label text, and the tag that
 * getCountryCode returns.
 */
package com.brinerix.trader.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.OStateView;
import com.brinerix.trader.R;
import com.brinerix.trader.request.CountryAreaCodeRequest;
import com.brinerix.trader.request.CountryInfoRequest;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.ui.account.approve.SupportStatesFragment;

import java.util.ArrayList;

public class SelectorCountryView extends OStateView {

    protected ArrayList<CountryInfoRequest.Country> countries;
    private TextView regionText;
    private CountryInfoRequest.Country selectedCountry;

    public SelectorCountryView(Context context) {
        super(context);
    }

    public SelectorCountryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectorCountryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void initView() {
        super.initView();
        setContentView(R.layout.view_selector_country);
        regionText = (TextView) findViewById(R.id.txt_region);
        // getCountryCode returns the tag, not the label text, so the default code is available
        // before any selection is made.
        regionText.setTag("86");
        regionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryPicker();
            }
        });

        // Gives selectedCountry only a dialing code, so showCountryList has one to pass to the
        // dialog before the first pick.
        selectedCountry = new CountryInfoRequest.Country();
        selectedCountry.telephoneCode = "86";
    }

    public String getCountryCode()
    {
        return (String)regionText.getTag();
    }

    public final void showCountryPicker() {
        // Reuses the cached list; a null or empty cache sends a fresh request instead.
        if (countries != null && countries.size() > 0) {
            showCountryList(countries);
        } else {
            CountryAreaCodeRequest request = new CountryAreaCodeRequest();
            request.setRequest(new CountryAreaCodeRequest.CountryAreaCodeReq());
            request.addListener(new AbstractNetTask() {
                @Override
                public void onComplete(NetTask t, Object result) {
                    CountryAreaCodeRequest.CountryAreaCodeRes res = (CountryAreaCodeRequest.CountryAreaCodeRes)result;
                    // On a false result nothing is shown and the cache stays unset, so the next
                    // tap requests the list again.
                    if(res.result) {
                        CountryAreaCodeRequest realReq = (CountryAreaCodeRequest) t;
                        // The list is read from the request's converted response, not from result,
                        // and is kept for later taps.
                        countries = (ArrayList<CountryInfoRequest.Country>) realReq.getResponseConverted();
                        showCountryList(countries);
                    }
                }
                @Override
                public void onException(QueueItem item, Exception e) {
                    // Failures are passed to the shared exception handler together with this view.
                    ExceptionHandler.handle(e, SelectorCountryView.this);
                }
            });
            request.setRunInBackground(false);
            request.setBlockUI(true);
            sendRequest(request);
        }
    }

    private void showCountryList(ArrayList<CountryInfoRequest.Country> countries) {
        SupportStatesFragment supportStatesFragment = new SupportStatesFragment();
        supportStatesFragment.setCountries(countries);
        // The dialog receives the current dialing code, which is "86" until the first pick.
        supportStatesFragment.dialingCode = selectedCountry.telephoneCode;
        supportStatesFragment.listener = countryListener;
        // This cast requires the view's context to be a FragmentActivity.
        supportStatesFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "SupportStatesFragment");
    }

    SupportStatesFragment.SelectListener countryListener = new SupportStatesFragment.SelectListener() {
        @Override
        public void onStateSelected(CountryInfoRequest.Country country) {
            selectedCountry = country;
            StringBuilder stringBuilder = new StringBuilder();
            // Chooses the name by the locale's country: CN uses chineseName, TW uses
            // traditionalName, and any other country uses commonName.
            if (getContext().getResources().getConfiguration().locale.getCountry().equals("CN"))
                stringBuilder.append(country.chineseName);
            else if (getContext().getResources().getConfiguration().locale.getCountry().equals("TW"))
                stringBuilder.append(country.traditionalName);
            else
                stringBuilder.append(country.commonName);

            // The label shows the name followed by the code with a plus sign, so code 44 appears
            // as the name and then " +44".
            stringBuilder.append(" +").append(country.telephoneCode);
            regionText.setText(stringBuilder.toString());
            regionText.setTag(country.telephoneCode);
        }
    };

}

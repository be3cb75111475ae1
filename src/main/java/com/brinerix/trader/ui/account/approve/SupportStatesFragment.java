/*
 * Shows a full-screen dialog listing countries with a search box and reports the tapped country to
 * a SelectListener. A caller passes the list with setCountries and may set selectedCountryId or
 * dialingCode before show. onCreateView then builds locale-specific names from allCountries and
 * marks the matching one. Each search edit rebuilds filteredCountries from allCountries,
 * regenerates itemNames in the same order and installs a new adapter, so a tapped position indexes
 * straight into filteredCountries.
 */
package com.brinerix.trader.ui.account.approve;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.request.CountryInfoRequest;
import com.brinerix.trader.util.StringUtil;
import com.brinerix.trader.widget.ODialogFragment;

import java.util.ArrayList;
import java.util.List;

public class SupportStatesFragment extends ODialogFragment {

    /**
     * The full list as passed in; every search filters from it.
     */
    protected ArrayList<CountryInfoRequest.Country> allCountries = new ArrayList<>();
    /**
     * Entries currently shown, in the same order as itemNames; item clicks index into it.
     */
    List<CountryInfoRequest.Country> filteredCountries = new ArrayList<>();
    protected ListView listView;
    /**
     * Display names parallel to the list last passed to populateNames.
     */
    private String[] itemNames;
    public int selectedCountryId = -1;         // 指定默认选中
    /**
     * When non-empty, a country whose telephoneCode equals it is also marked, alongside any id
     * match.
     */
    public String dialingCode;                 // 指定默认区号

    private StateAdapter adapter;
    /**
     * Localized name of the marked country. The adapter compares row text to it, so any row with
     * that exact text gets the check icon. Filtering does not reset it, so it keeps the last match
     * found.
     */
    private String selectedName;

    /**
     * allCountries keeps the caller's list object, while filteredCountries gets a shallow copy so
     * filtering never alters the caller's list. On a new instance the clear only empties the
     * initial lists. On a second call with a different list it would empty the list passed earlier. countries must be a
     * non-null ArrayList.
     */
    public final void setCountries(ArrayList<CountryInfoRequest.Country> countries) {
        if (allCountries != null && allCountries != countries) {
            filteredCountries.clear();
            allCountries.clear();
        }
        allCountries = countries;
        filteredCountries = (ArrayList<CountryInfoRequest.Country>) countries.clone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Removes the title bar and expands the dialog window to full width and height with no
        // decor padding.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        int padding = 0;
        getDialog().getWindow().getDecorView().setPadding(padding, padding, padding, padding);
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().setWindowAnimations(R.style.dialog_anim);
        View view = inflater.inflate(R.layout.dialog_select_state_list, container);

        view.findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        listView = (ListView) view.findViewById(R.id.lv_states_list);
        searchInput = (EditText) view.findViewById(R.id.et_seek);
        searchInput.addTextChangedListener(textWatcher);
        // Names come from allCountries, and filteredCountries is still its copy at this point, so
        // list positions line up.
        populateNames(allCountries);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new StateAdapter(getContext(), itemNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        return view;
    }

    /**
     * Builds itemNames from the locale's name field: chineseName for CN, traditionalName for TW
     * and commonName otherwise. If several entries match the id or dialing code, the last one sets
     * selectedName.
     */
    private void populateNames(List<CountryInfoRequest.Country> countries) {
        itemNames = null;
        itemNames = new String[countries.size()];
        if (isLocale("CN")) {
            for (int i = 0; i < countries.size(); i++) {
                CountryInfoRequest.Country country = countries.get(i);
                itemNames[i] = country.chineseName;
                if (selectedCountryId == country.id
                        || (!StringUtil.isEmpty(dialingCode)
                        && dialingCode.equals(country.telephoneCode))) {
                    selectedName = countries.get(i).chineseName;
                }
            }
        } else if (isLocale("TW")) {
            for (int i = 0; i < countries.size(); i++) {
                CountryInfoRequest.Country country = countries.get(i);
                itemNames[i] = country.traditionalName;
                if (selectedCountryId == country.id
                        || (!StringUtil.isEmpty(dialingCode)
                        && dialingCode.equals(country.telephoneCode))) {
                    selectedName = countries.get(i).traditionalName;
                }
            }
        } else {
            for (int i = 0; i < countries.size(); i++) {
                CountryInfoRequest.Country country = countries.get(i);
                itemNames[i] = country.commonName;
                if (selectedCountryId == country.id
                        || (!StringUtil.isEmpty(dialingCode)
                        && dialingCode.equals(country.telephoneCode))) {
                    selectedName = countries.get(i).commonName;
                }
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
            // With no listener set, the tap only closes the dialog, as the read-only country list
            // does.
            if (listener != null) {
                CountryInfoRequest.Country country = filteredCountries.get(i);
                listener.onStateSelected(country);
            }
            getDialog().dismiss();
        }
    };

    private boolean isLocale(String country) {
        // Compares only the region part of the current configuration locale, so zh-CN matches "CN"
        // and zh-TW matches "TW".
        return getResources().getConfiguration().locale.getCountry().equals(country);
    }

    EditText searchInput;

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Reads the field rather than charSequence and trims it, so whitespace-only input
            // restores the full list.
            String inputText = searchInput.getText().toString().trim();

            if (TextUtils.isEmpty(inputText)) {
                filteredCountries = (ArrayList<CountryInfoRequest.Country>) allCountries.clone();
            } else {
                filteredCountries.clear();
                for (CountryInfoRequest.Country country : allCountries) {
                    // commonName matches case-insensitively and the Chinese names by exact
                    // substring; typing "chin" keeps an entry whose commonName is "China".
                    if (country.commonName.toLowerCase().indexOf(inputText.toLowerCase()) != -1
                            || country.chineseName.indexOf(inputText) != -1
                            || country.traditionalName.indexOf(inputText) != -1) {
                        filteredCountries.add(country);
                    }
                }
            }
            populateNames(filteredCountries);
            // A new adapter is built because populateNames creates a new itemNames array each
            // time.
            adapter = new StateAdapter(getContext(), itemNames);
            listView.setAdapter(adapter);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public SelectListener listener;

    public interface SelectListener {
        void onStateSelected(CountryInfoRequest.Country country);
    }

    final class StateAdapter extends ArrayAdapter<String> {
        protected LayoutInflater inflater;

        public StateAdapter(Context context, String[] names) {
            super(context, R.layout.country_list_item, names);
            this.inflater = LayoutInflater.from(getContext());
        }

        /**
         * Recycled rows keep their old icon, so every call sets the drawable explicitly, either
         * adding the check or clearing it.
         */
        public final View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.country_list_item, null);
            }

            TextView item = (TextView) convertView.findViewById(R.id.list_item_tv);
            item.setText((CharSequence) getItem(position));
            if (getItem(position) != null && getItem(position).equals(selectedName)) {
                item.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_blue, 0);
            } else {
                item.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            return convertView;
        }
    }
}

/*
 * Lets the user choose which of ten market rows a widget shows and, for some rows, whether each is
 * priced in CNY or USD. The choices live in a GlobalSettings.WidgetSettings map keyed by the row
 * position as a string; rows with no entry fall back to the defaults in WidgetItemData. Every tap
 * edits that map in place and calls saveAndRefresh, which writes it on a background AsyncTask.
 * checkedCount caps taps at two checked rows, and onPause brings the count back up to two using
 * rows 0 and 5.
 */
package com.brinerix.trader.ui.account.individuation;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.o.android.adapter.ItemAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.OKApplication;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.util.GlobalSettings;

import java.util.ArrayList;

public class WidgetSettingActivity extends BaseActivity {
    private ListView listView;
    private WidgetSettingAdapter adapter;
    /**
     * Shared by all row views through the enclosing instance; onResume may swap it for a freshly
     * loaded copy.
     */
    private GlobalSettings.WidgetSettings settings;
    /**
     * This count is not rebuilt from saved settings. It starts at the two default rows and then
     * follows the taps made on this screen and the default rows checked on pause.
     */
    private int checkedCount = 2;//默认为2个checked状态
    /**
     * The most recent save. onResume skips reloading while this save has not finished, so that
     * edits still in memory are not replaced by older stored data.
     */
    private SaveSettingsTask saveTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_setting);
        settings = GlobalSettings.getWidgetSettings(this);
        //如果首次进界面，设置默认显示和币种
        if (settings.settings.size() == 0) {
            // On the first visit only, rows 0 and 5 are stored as checked in CNY and saved at once
            // on this thread, matching the starting checkedCount of 2.
            GlobalSettings.WidgetSetting widgetSetting0 = new GlobalSettings.WidgetSetting();
            widgetSetting0.isChecked = true;
            widgetSetting0.currencyType = "CNY";
            widgetSetting0.position = 0;

            settings.settings.put("0", widgetSetting0);

            GlobalSettings.WidgetSetting widgetSetting5 = new GlobalSettings.WidgetSetting();
            widgetSetting5.isChecked = true;
            widgetSetting5.currencyType = "CNY";
            widgetSetting5.position = 5;
            settings.settings.put("5", widgetSetting5);
            GlobalSettings.saveWidgetSettings(this, settings);
        }
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new WidgetSettingAdapter();

        // The rows must stay in this order. A row's list index is its key in the settings map, the
        // item view tests positions 0, 1, 5, 6 and 9, and onPause treats 0 and 5 as the defaults.
        adapter.items.add(new WidgetItemData(
                getString(R.string.widget_setting_btc_cn),
                "CNY", true));
        adapter.items.add(new WidgetItemData(
                getString(R.string.widget_setting_btc_com),
                "USD", false));
        adapter.items.add(new WidgetItemData(
                getString(R.string.widget_setting_btc_this_week),
                "USD", false));
        adapter.items.add(new WidgetItemData(
                getString(R.string.widget_setting_btc_next_week),
                "USD", false));
        adapter.items.add(new WidgetItemData(
                getString(R.string.widget_setting_btc_month),
                "USD", false));
        adapter.items.add(new WidgetItemData(
                getString(R.string.widget_setting_ltc_cn),
                "CNY", true));
        adapter.items.add(new WidgetItemData(
                getString(R.string.widget_setting_ltc_com),
                "USD", false));
        adapter.items.add(new WidgetItemData(
                getString(R.string.widget_setting_ltc_this_week),
                "USD", false));
        adapter.items.add(new WidgetItemData(
                getString(R.string.widget_setting_ltc_next_week),
                "USD", false));
        adapter.items.add(new WidgetItemData(
                getString(R.string.widget_setting_ltc_month),
                "USD", false));
        adapter.setItems(adapter.items);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the settings on resume unless a save is still pending. This replaces the map that
        // the row click handlers edit.
        if (saveTask == null || saveTask.getStatus() == AsyncTask.Status.FINISHED) {
            // Reloading replaces the map object that the click handlers and the save task use.
            settings = GlobalSettings.getWidgetSettings(this);
        }
        // Rebinds the visible rows so each item view reads the current map.
        listView.invalidateViews();
    }

    /**
     * 离开界面时判断，如果选中次数==1，取出0和5号位置的设置：0号已选中则将5号设为选中，否则将0号设为选中.
     * 如果选中次数为0时，将0和5设置为选中
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Either entry may be missing from the map; when the count is 1, the missing entry's
        // partner is checked instead.
        GlobalSettings.WidgetSetting default_setting = settings.settings.get("0");
        GlobalSettings.WidgetSetting default_setting1 = settings.settings.get("5");
        // The count is only reset here and is never derived from the map. Example: the user
        // unchecks row 5 and then row 0, so the count is 0, then checks row 3, so it is 1. On
        // pause, row 0's entry is unchecked, so row 0 is checked and saved, and row 3 stays
        // checked.
        if (checkedCount == 1) {
            checkedCount = 2;
            if (default_setting == null) {
                default_setting1.isChecked = true;
                saveAndRefresh();
            } else if (default_setting1 == null) {
                default_setting.isChecked = true;
                saveAndRefresh();
            } else if (default_setting.isChecked) {
                default_setting1.isChecked = true;
                saveAndRefresh();
            } else {
                default_setting.isChecked = true;
                saveAndRefresh();
            }
        } else if (checkedCount == 0) {
            // When nothing is counted, both default rows are checked and saved.
            checkedCount = 2;
            default_setting.isChecked = true;
            default_setting1.isChecked = true;
            saveAndRefresh();
        }
    }

    /**
     * Cancels a save that is still running before starting a new one, which writes the whole
     * current map.
     */
    public final void saveAndRefresh() {
        if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            saveTask.cancel(true);
        }
        saveTask = new SaveSettingsTask();
        saveTask.execute();
    }

    final class SaveSettingsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return writeSettings();
        }

        private Void writeSettings() {
            // Locks the same map object that the click handlers lock when adding entries, so a put
            // does not run during the write. The application context is used, so the write does
            // not need this activity.
            synchronized (settings) {
                GlobalSettings.saveWidgetSettings(OKApplication.getInstance(), settings);
            }
            return null;
        }
    }

    protected final class WidgetSettingAdapter extends ItemAdapter<WidgetItemData> {
        ArrayList<WidgetItemData> items = new ArrayList<WidgetItemData>();

        public WidgetSettingAdapter() {}

        @Override
        public OItemView<WidgetItemData> createItemView() {
            // Row views are inner instances, so they read and edit this activity's settings and
            // checkedCount directly.
            return new WidgetSettingItemView(getParentContext());
        }
    }

    public class WidgetSettingItemView extends OItemView<WidgetItemData> {
        private TextView nameText;
        private TextView currencyText;
        private View lineView;
        private CheckBox radioButton;

        public WidgetSettingItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            setContentView(R.layout.list_item_widget_setting);
            radioButton = (CheckBox) findViewById(R.id.radio_button);
            nameText = (TextView) findViewById(R.id.name);
            currencyText = (TextView) findViewById(R.id.currency_type);
            lineView = findViewById(R.id.line);
            currencyText.setOnClickListener(currencyClickListener);
            radioButton.setOnClickListener(radioClickListener);
        }

        @Override
        public void onResume() {
            nameText.setText(mDataProvider.title);
            // A saved entry overrides the row's default check state and currency.
            GlobalSettings.WidgetSetting widgetSetting = settings.settings.get(String.valueOf(mPosition));
            if (widgetSetting == null) {
                radioButton.setSelected(mDataProvider.checked);
                currencyText.setText(mDataProvider.currencyType);
            } else {
                radioButton.setSelected(widgetSetting.isChecked);
                currencyText.setText(widgetSetting.currencyType);
            }

            // Row 9 is the last of the ten rows, so it has no divider below it.
            if (mPosition == 9) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
            // The currency toggle is hidden with INVISIBLE, which keeps its space in the layout.
            if (mPosition == 0 || mPosition == 1 || mPosition == 5 || mPosition == 6) {
                // 这几行的币种不可切换
                currencyText.setVisibility(View.INVISIBLE);
            } else {
                currencyText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Flips the shown currency: "CNY" becomes USD and any other text becomes CNY. A row with
         * no entry gets one that copies the current check state, so the first currency change does
         * not uncheck the row.
         */
        View.OnClickListener currencyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currencyStr;
                if (currencyText.getText().equals("CNY")) {
                    currencyStr = "USD";
                } else {
                    currencyStr = "CNY";
                }

                GlobalSettings.WidgetSetting setting = settings.settings.get(String.valueOf(mPosition));
                if (setting == null) {
                    setting = new GlobalSettings.WidgetSetting();
                    setting.isChecked = radioButton.isSelected();
                    setting.currencyType = currencyStr;
                    setting.position = mPosition;
                    synchronized (settings) {
                        settings.settings.put(String.valueOf(mPosition), setting);
                    }
                } else {
                    setting.currencyType = currencyStr;
                }

                // The label is updated after the save is queued; the map already holds the new
                // value.
                saveAndRefresh();
                currencyText.setText(currencyStr);
            }
        };

        /**
         * The selected state serves as the check mark. Unchecking always goes through and lowers
         * the count; checking while more than one row is counted shows a dialog and changes
         * nothing. Example: with rows 0 and 5 checked the count is 2, so tapping row 3 shows the
         * dialog. Unchecking row 5 first drops the count to 1, and row 3 can then be checked.
         */
        View.OnClickListener radioClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioButton.isSelected()) {
                    checkedCount--;
                } else {
                    if (!radioButton.isSelected() && checkedCount > 1) {
                        DialogBuilder builder = new DialogBuilder(WidgetSettingActivity.this);
                        builder.setMessage(WidgetSettingActivity.this.getString(R.string.widget_setting_dialog_message));
                        builder.setPositiveText(WidgetSettingActivity.this.getString(R.string.widget_setting_dialog_ok));
                        builder.show();
                        return;
                    }
                    checkedCount++;
                }
                GlobalSettings.WidgetSetting setting = settings.settings.get(String.valueOf(mPosition));
                if (setting == null) {
                    setting = new GlobalSettings.WidgetSetting();
                    // A new entry stores the flipped state together with the currency currently
                    // shown.
                    setting.isChecked = !radioButton.isSelected();
                    setting.currencyType = currencyText.getText().toString();
                    setting.position = mPosition;
                    synchronized (settings) {
                        settings.settings.put(String.valueOf(mPosition), setting);
                    }
                } else {
                    setting.isChecked = radioButton.isSelected() ? false : true;
                }

                saveAndRefresh();
                // The button then shows the stored state.
                radioButton.setSelected(setting.isChecked);
            }
        };
    }

    /**
     * Default title, currency and check state for a row, used only while the map has no entry for
     * its position.
     */
    public final class WidgetItemData {
        public String title;
        public String currencyType;
        public boolean checked;

        public WidgetItemData(String title, String currencyType, boolean checked) {
            this.title = title;
            this.currencyType = currencyType;
            this.checked = checked;
        }
    }

}

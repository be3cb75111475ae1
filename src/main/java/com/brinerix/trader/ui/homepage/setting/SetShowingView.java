/*
 * Shows a list of nine quote-display toggles and saves each change as it is made. initView builds
 * the fixed rows. refreshView loads the stored ShowSettings into the shared settings field. Each
 * row view reads that field in onResume to choose its toggle state and writes to it in its click
 * listener. A click updates or appends the entry, then starts a SaveSettingsTask that writes the
 * whole settings object back through QuotesShowingSettings on a background thread. refreshView
 * must have loaded settings before rows are bound or clicked, since both row methods read it
 * directly.
 */
package com.brinerix.trader.ui.homepage.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.o.android.adapter.ItemAdapter;
import com.o.android.adapter.OItemView;
import com.brinerix.trader.OKApplication;
import com.brinerix.trader.R;
import com.brinerix.trader.util.QuotesShowingSettings;
import com.brinerix.trader.util.QuotesShowingSettings.ShowSetting;
import com.brinerix.trader.util.QuotesShowingSettings.ShowSettings;
import com.brinerix.trader.widget.MultiStateView;

import java.util.ArrayList;

public class SetShowingView extends MultiStateView {
    /**
     * Background task that writes the view's current settings object. It returns no result and has
     * no post-execution step, so the click listener updates the UI itself.
     */
    final class SaveSettingsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected final Void doInBackground(Void[] params) {
            return saveSettings();
        }

        private Void saveSettings() {
            // Saves the same object that the rows change on the main thread, so the write holds
            // whatever state that object has when the task runs.
            QuotesShowingSettings.saveShowSettings(OKApplication.getInstance(), SetShowingView.this.settings);
            return null;
        }
    }

    /**
     * Row view for one ShowingSettingItem. mPosition indexes both the adapter's items and
     * settings.settings, so the stored entries are looked up by the same order the rows are built
     * in.
     */
    public class ShowingSettingItemView extends OItemView<ShowingSettingItem> {
        private Button toggleButton;
        private TextView nameView;
        private TextView titleView;
        private View divider;

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Looks up the stored entry by row position. When there is none, a new entry is
                // built from this row's item and appended.
                ShowSetting s = settings.settings.get(mPosition);
                if (s == null) {
                    s = new ShowSetting();
                    s.name = mDataProvider.name;
                    s.type = mDataProvider.type;
                    // The new state is the inverse of the button's current selection, so a click
                    // flips whatever the row shows, including the default.
                    s.isChecked = !toggleButton.isSelected();
                    settings.settings.add(s);
                } else {
                    s.isChecked = !toggleButton.isSelected();
                }

                // Only one save runs at a time; a newer change replaces a running save
                if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
                    saveTask.cancel(true);
                }
                // A fresh task is created each time because an AsyncTask instance can be executed
                // only once.
                saveTask = new SaveSettingsTask();
                saveTask.execute();

                // The button is set from the stored value after the save starts, so the shown
                // state matches what was handed to the save.
                toggleButton.setSelected(s.isChecked);
            }
        };

        public ShowingSettingItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            // Binds the row layout once. onResume later fills it for whichever position the view
            // is showing.
            setContentView(R.layout.list_item_quotes_show_setting);

            toggleButton = (Button) findViewById(R.id.alert_opened);
            nameView = (TextView) findViewById(R.id.name);
            titleView = (TextView) findViewById(R.id.tv_title);
            divider = findViewById(R.id.line);

            toggleButton.setOnClickListener(clickListener);
        }

        @Override
        public void onResume() {
            // Section titles above the first exchange and above the function entries
            if (this.mPosition == 0) {
                this.titleView.setText(getResources().getString(R.string.quotes_setting_select));
                this.divider.setVisibility(View.GONE);
                this.titleView.setVisibility(View.VISIBLE);
            } else if (this.mPosition == 7) {
                this.titleView.setText(getResources().getString(R.string.quotes_setting_function));
                this.divider.setVisibility(View.GONE);
                this.titleView.setVisibility(View.VISIBLE);
            } else {
                this.divider.setVisibility(View.VISIBLE);
                this.titleView.setVisibility(View.GONE);
            }
            // Rows 7 and 8 show a resource string in place of the item's name. All other rows show
            // mDataProvider.name.
            if (this.mPosition == 7) {
                this.nameView.setText(getResources().getString(R.string.quotes_mining_pool_title));
            } else if (this.mPosition == 8) {
                this.nameView.setText(getResources().getString(R.string.Block_latest_blocks));
            } else {
                this.nameView.setText(mDataProvider.name);
            }

            // With no stored entry, the row falls back to the item's defaultChecked, which the
            // constructor sets to true.
            ShowSetting setting = settings.settings.get(mPosition);
            if (setting == null) {
                toggleButton.setSelected(mDataProvider.defaultChecked);
            } else {
                toggleButton.setSelected(setting.isChecked);
            }

            // Repeats the divider choice made above: the divider is hidden only on the two rows
            // that carry a section title.
            if (mPosition == 0 || mPosition == 7) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * items6 holds the row data that initView fills before setItems hands it over. Each row view
     * is created with the parent's context.
     */
    protected final class ShowingSettingAdapter extends ItemAdapter<ShowingSettingItem> {
        ArrayList<ShowingSettingItem> items6 = new ArrayList<>();

        ShowingSettingAdapter() {}

        @Override
        public final OItemView<ShowingSettingItem> createItemView() {
            return new ShowingSettingItemView(getParentContext());
        }
    }

    /**
     * Fixed row data: a display name and a type (0, 1 or 2 in initView). defaultChecked starts
     * true, so a row with no stored entry shows as on.
     */
    public final class ShowingSettingItem {
        public String name;
        public int type;
        boolean defaultChecked;

        ShowingSettingItem(String name, int type) {
            super();
            this.name = name;
            this.type = type;
            this.defaultChecked = true;
        }
    }

    /**
     * Loaded in refreshView and shared by every row view and the save task.
     */
    private ShowSettings settings;

    private ListView listView;

    private ShowingSettingAdapter adapter;

    /**
     * The most recent save task, which the click listener checks so it can cancel one that is
     * still running.
     */
    SaveSettingsTask saveTask;

    public SetShowingView(Context context) {
        super(context);
    }

    public SetShowingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initView() {
        super.initView();
        setContentView(R.layout.view_showing_setting);
        this.listView = (ListView) findViewById(R.id.list_view);
        // Builds nine rows in a fixed order: seven of type 0 at positions 0 to 6, then one of type
        // 1 at 7 and one of type 2 at 8. The row view's titles and name overrides depend on these
        // exact positions.
        this.adapter = new ShowingSettingAdapter();
        ShowingSettingAdapter adapter1 = adapter;
        adapter1.items6.add(new ShowingSettingItem("BTCChina", 0));
        adapter1.items6.add(new ShowingSettingItem("Bitstamp", 0));
        adapter1.items6.add(new ShowingSettingItem("HuoBi", 0));
        adapter1.items6.add(new ShowingSettingItem("Coinbase", 0));
        adapter1.items6.add(new ShowingSettingItem("BitFinex", 0));
        adapter1.items6.add(new ShowingSettingItem("itBit", 0));
        adapter1.items6.add(new ShowingSettingItem("BTC-e", 0));
        adapter1.items6.add(new ShowingSettingItem("Hashrate Distribution", 1));
        adapter1.items6.add(new ShowingSettingItem("Latest Blocks", 2));
        adapter1.setItems(adapter1.items6);
        this.listView.setAdapter(adapter);
    }

    @Override
    public final void refreshView() {
        super.refreshView();
        // Replaces the settings object with a fresh load, so rows bound afterwards read the new
        // instance.
        settings = QuotesShowingSettings.getShowSettings(getContext());
    }
}

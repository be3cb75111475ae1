/*
 * Edits two quote preferences in a confirm-style dialog: an on/off flag and an auto-update
 * interval picked from four tabs. loadData turns the stored values into control states and
 * onPositiveButton writes the controls back, so a stored interval that matches no tab is rounded
 * down to a tab and saved as that tab's value.
 */
package com.brinerix.trader.ui;

import android.widget.CheckBox;

import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.widget.TabControl;

public class QuotesSettingsDialog extends TopDialog {
    
    private CheckBox   checkBox;
    private TabControl tabControl;

    @Override
    protected void initViews() {
        setContentView(2130903083);
        
        checkBox = (CheckBox) getView(2131362028);
        tabControl = (TabControl) getView(2131362029);
    }
    
    @Override
    protected void loadData() {
        // Any nonzero stored flag checks the box; saving writes only 1 or 0.
        checkBox.setChecked(GlobalSettings.getPrefInt(context, "quotesOptionEnabled", 0) != 0);
        
        int interval = GlobalSettings.getPrefInt(context, "quotesAutoUpdateInterval", 5);
        
        // Thresholds round down: a stored 7 selects tab 1, which is saved back as 5 on confirm; a
        // missing pref defaults to 5, also tab 1.
        if (interval >= 30) {
            tabControl.setSelectedIndex(3);
        } else if (interval >= 10) {
            tabControl.setSelectedIndex(2);
        } else if (interval >= 5) {
            tabControl.setSelectedIndex(1);
        } else {
            tabControl.setSelectedIndex(0);
        }
    }
    
    @Override
    protected void onPositiveButton() {
        GlobalSettings.setPrefInt(context, "quotesOptionEnabled", checkBox.isChecked() ? 1 : 0);
        
        // Tabs 0 to 3 save 2, 5, 10 and 30; any other index writes no interval.
        switch (tabControl.getSelectedIndex()) {
        case 0:
            GlobalSettings.setPrefInt(context, "quotesAutoUpdateInterval", 2);
            break;
            
        case 1:
            GlobalSettings.setPrefInt(context, "quotesAutoUpdateInterval", 5);
            break;

        case 2:
            GlobalSettings.setPrefInt(context, "quotesAutoUpdateInterval", 10);
            break;

        case 3:
            GlobalSettings.setPrefInt(context, "quotesAutoUpdateInterval", 30);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onNegativeButton() {
        
    }

    protected QuotesSettingsDialog() {
        super(null);
    }
    
}

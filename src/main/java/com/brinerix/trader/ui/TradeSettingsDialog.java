/*
 * Edits the trade auto-update interval with a five-tab control: loadData maps the stored value to
 * a tab and onPositiveButton saves that tab's value, so stored values between tabs are rounded
 * down.
 */
package com.brinerix.trader.ui;

import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.widget.TabControl;

public class TradeSettingsDialog extends TopDialog {
    private TabControl tabControl;

    @Override
    protected void initViews() {
        setContentView(2130903087);
        
        tabControl = (TabControl) getView(2131362029);
    }
    
    @Override
    protected void loadData() {
        int interval = GlobalSettings.getPrefInt(context, "tradeAutoUpdateInterval", 5);
        
        // Checks run from the largest threshold down; a stored 3 selects tab 1 and is saved back
        // as 2, and anything below 2, including 0 or negatives, selects tab 0. The default when
        // unset is 5, tab 2.
        if (interval >= 30) {
            tabControl.setSelectedIndex(4);
        } else if (interval >= 10) {
            tabControl.setSelectedIndex(3);
        } else if (interval >= 5) {
            tabControl.setSelectedIndex(2);
        } else if (interval >= 2) {
            tabControl.setSelectedIndex(1);
        } else {
            tabControl.setSelectedIndex(0);
        }
    }
    
    @Override
    protected void onPositiveButton() {
        // Tabs 0 to 4 save 1, 2, 5, 10 and 30; any other index leaves the pref unchanged.
        switch (tabControl.getSelectedIndex()) {
        case 0:
            GlobalSettings.setPrefInt(context, "tradeAutoUpdateInterval", 1);
            break;

        case 1:
            GlobalSettings.setPrefInt(context, "tradeAutoUpdateInterval", 2);
            break;
            
        case 2:
            GlobalSettings.setPrefInt(context, "tradeAutoUpdateInterval", 5);
            break;

        case 3:
            GlobalSettings.setPrefInt(context, "tradeAutoUpdateInterval", 10);
            break;

        case 4:
            GlobalSettings.setPrefInt(context, "tradeAutoUpdateInterval", 30);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onNegativeButton() {
        
    }

    protected TradeSettingsDialog() {
        super(null);
    }
}

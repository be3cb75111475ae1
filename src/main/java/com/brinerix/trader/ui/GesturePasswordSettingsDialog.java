/*
 * Settings dialog for how many retries the gesture password allows the current user. loadData
 * selects one of five tabs from the count stored in GesturePasswordStore, and a positive click
 * writes the chosen tab's count back under the same user id.
 */
package com.brinerix.trader.ui;

import android.content.Context;

import com.brinerix.trader.R;
import com.brinerix.trader.util.GesturePasswordStore;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.widget.TabControl;

public class GesturePasswordSettingsDialog extends TopDialog {

    private TabControl tabControl;
        
    public GesturePasswordSettingsDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        setContentLayout(R.layout.gesture_password_settings_view);
        // onPositiveClick and loadData use tabControl, so they rely on this having run first.
        tabControl = (TabControl)findView(R.id.recovery_policy);
    }

    @Override
    protected void onPositiveClick() {
        // Tabs 1 to 4 map to 2, 5, 10 and 30 retries; tab 0 or any other index stores 0.
        int count = 0;
        switch (tabControl.getSelectedIndex()) {
        case 1:
            count = 2;
            break;
        case 2:
            count = 5;
            break;
        case 3:
            count = 10;
            break;
        case 4:
            count = 30;
            break;
        case 0:
        default:
            break;
        }
        GesturePasswordStore.getInstance(getContext())
            .setRetryCount(GlobalSettings.getUserId(getContext()), count);
    }

    @Override
    protected void onNegativeClick() {
    }

    @Override
    protected void loadData() {
        int count = GesturePasswordStore.getInstance(getContext())
                .getRetryCount(GlobalSettings.getUserId(getContext()));
        // Rounds down to the nearest offered count, e.g. a stored 7 selects the 5 tab.
        if (count >= 30) {
            tabControl.setSelectedIndex(4);
        }
        else if (count >= 10) {
            tabControl.setSelectedIndex(3);
        }
        else if (count >= 5) {
            tabControl.setSelectedIndex(2);
        }
        else if (count >= 2) {
            tabControl.setSelectedIndex(1);
        }
        else {
            tabControl.setSelectedIndex(0);
        }
    }
}

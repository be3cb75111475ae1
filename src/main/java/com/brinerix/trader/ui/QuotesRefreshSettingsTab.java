package com.brinerix.trader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.o.android.ui.OnSelectedIndexChangedListener;
import com.brinerix.trader.R;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.TabControl;

/**
 * Picks the quote refresh interval from four fixed choices.
 */
public class QuotesRefreshSettingsTab extends MultiStateView {
    private TabControl tabControl;
    private OnSelectedIndexChangedListener selectionListener = new QuotesRefreshSettingsTab$1(this);

    public QuotesRefreshSettingsTab(Context context) {
        super(context);
    }

    public QuotesRefreshSettingsTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        LayoutInflater.from(getContext()).inflate(2130903119, this);
        this.tabControl = (TabControl) findView(R.id.tab_control);

        int currentRefreshInterval = GlobalSettings.getRefreshInterval(getContext());

        // Stored values between the choices round down. For example, 7 selects index 1, which is
        // 5, and any value below 5 selects index 0.
        if (currentRefreshInterval >= 30) {
            this.tabControl.setSelectedIndex(3);
        } else if (currentRefreshInterval >= 10) {
            this.tabControl.setSelectedIndex(2);
        } else if (currentRefreshInterval >= 5) {
            this.tabControl.setSelectedIndex(1);
        } else {
            this.tabControl.setSelectedIndex(0);
        }

        // The listener is attached after the first selection, so showing the stored value does not
        // write it back.
        this.tabControl.setOnSelectedIndexChangedListener(this.selectionListener);
    }
}

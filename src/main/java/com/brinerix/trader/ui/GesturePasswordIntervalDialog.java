/*
 * Lets the user pick one of five intervals in minutes (0, 2, 5, 10, 30) for the current user,
 * shown as tabs 0 to 4. The stored value is mapped to a tab when the dialog opens and back to
 * minutes on OK.
 */
package com.brinerix.trader.ui;

import android.content.Context;

import com.brinerix.trader.R;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.GpStore;
import com.brinerix.trader.widget.TabControl;

public final class GesturePasswordIntervalDialog extends LayoutDialog {
	private TabControl intervalTabs;

	public GesturePasswordIntervalDialog(Context context) {
		super(context);
	}

	@Override
	protected void getInflater() {
		setContentView(R.layout.dialog_gesture_password_settings);

		intervalTabs = (TabControl) getView(R.id.required_interval);
	}

	@Override
	protected void populateFields() {
		GpStore gpStore = GpStore.getInstance(context);
		String userId = GlobalSettings.getUserId(context);
		int level = gpStore.getLockMinutes(userId);

		// Stored values between choices round down to the nearest one: 7 selects index 2 (5
		// minutes), and anything below 2, including negatives, selects index 0.
		if (level >= 30) {
			intervalTabs.setSelectedIndex(4);
		} else if (level >= 10) {
			intervalTabs.setSelectedIndex(3);
		} else if (level >= 5) {
			intervalTabs.setSelectedIndex(2);
		} else if (level >= 2) {
			intervalTabs.setSelectedIndex(1);
		} else {
			intervalTabs.setSelectedIndex(0);
		}
	}

	@Override
	protected void applyChanges() {
		int requiredInterval;
		int selectedIndex = intervalTabs.getSelectedIndex();
		switch (selectedIndex) {
			// Any unexpected index falls through to case 0 and saves 0.
			default:
			case 0:
				requiredInterval = 0;
				break;
			case 1:
				requiredInterval = 2;
				break;
			case 2:
				requiredInterval = 5;
				break;
			case 3:
				requiredInterval = 10;
				break;
			case 4:
				requiredInterval = 30;
				break;
		}

		GpStore gpStore = GpStore.getInstance(context);
		String userId = GlobalSettings.getUserId(context);
		// Nothing is saved when the current user has no entry in the store, so the selection is
		// then discarded.
		if (gpStore.entries.containsKey(userId)) {
			gpStore.entries.get(userId).level = requiredInterval;
			gpStore.save();
		}
	}
}

/*
 * Lets the user choose between two colour schemes for price rises, shown as two options with a
 * check mark on the active one. onCreate reads the stored choice to place the check. Each tap
 * stores the new choice through ColorSettings and moves the check.
 */
package com.brinerix.trader.ui.account.individuation;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.o.android.codec.AppUtils;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.util.ColorSettings;

public class DisplaySettingActivity extends LoginRequiredActivity implements
		View.OnClickListener {
	private TextView defaultOption;
	private TextView chinaOption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_setting);
		defaultOption = (TextView) findViewById(R.id.tv_set_default);
		chinaOption = (TextView) findViewById(R.id.tv_set_china);
		defaultOption.setOnClickListener(this);
		chinaOption.setOnClickListener(this);
		// A stored value of true puts the check on the default option.
		updateCheckmarks(AppUtils.getBooleanPref(this, "UpAndDownColorsSettings", "up_is_green"));
	}

	private void updateCheckmarks(boolean upIsGreen) {
		if (upIsGreen) {
			// The check drawable goes in the right-hand slot of the text, and the other option's
			// drawables are cleared, so only one option shows a check.
			defaultOption.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.check_blue, 0);
			chinaOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			chinaOption.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.check_blue, 0);
			defaultOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_set_default) {
			ColorSettings.setUpIsGreen(this, true);
			updateCheckmarks(true);
		} else {
			ColorSettings.setUpIsGreen(this, false);
			updateCheckmarks(false);
		}
	}
}

/*
 * Builds the about screen. It shows the app version with a "V" prefix and gives four buttons their
 * own click listeners, each holding this activity. For a logged-in user it then hides one of the
 * two account statement buttons, chosen by currency mode.
 */
package com.brinerix.trader;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinerix.trader.ui.BaseActivity;
import com.brinerix.trader.util.FuturesModeUtil;
import com.brinerix.trader.util.GlobalProperties;
import com.brinerix.trader.util.PackageUtil;

public class AboutUsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_about_us);

        ((TextView) findView(R.id.appVersion)).setText("V" + PackageUtil.getVersionName(this));

        findView(R.id.btn_my_profile).setOnClickListener(new AboutUsProfileClickListener(this));
        findView(R.id.btn_publicity_message).setOnClickListener(new AboutUsPublicityClickListener(this));
        findView(R.id.btn_notice).setOnClickListener(new AboutUsNoticeClickListener(this));
        findView(R.id.btn_upgrade_version).setOnClickListener(new AboutUsUpgradeClickListener(this));

        // The check runs only when logged in, so a logged-out user keeps both statement buttons as
        // the layout defines them. In CNY mode the CNY statement button is hidden; in any other
        // mode the USD one is.
        if(GlobalProperties.isLoggedIn(this)){
        	if(FuturesModeUtil.isCny(this)){
        		findViewById(R.id.btn_cny_account_statement).setVisibility(View.GONE);
        	}else{
        		findViewById(R.id.btn_usd_account_statement).setVisibility(View.GONE);
        	}
        }
    }
}

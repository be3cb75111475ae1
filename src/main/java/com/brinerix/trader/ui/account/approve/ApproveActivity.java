/*
 * Shows the identity-approval screen with one of two form views, chosen by site setting, and keeps
 * a static flag telling the form whether a successful approval should go on to the recharge
 * screen.
 */
package com.brinerix.trader.ui.account.approve;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.util.SiteSettings;

public class ApproveActivity extends LoginRequiredActivity {
    /**
     * Static, so it holds the value from the last startApprove call across instances; the form
     * reads it after a successful submission.
     */
    public static boolean returnToRecharge = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve);

        ApproveOthersStateFragment  internation_fragment = (ApproveOthersStateFragment) findViewById(R.id.fl_internation_fragment);
        ApproveCHNFragment chn_fragment = (ApproveCHNFragment)findViewById(R.id.fl_chn_fragment);
        // Both form views stay in the layout and only their visibility changes; the GONE one still
        // exists but takes no space.
        if(SiteSettings.isAltSite(this)){
            internation_fragment.setVisibility(View.VISIBLE);
            chn_fragment.setVisibility(View.GONE);
        }else{
            internation_fragment.setVisibility(View.GONE);
            chn_fragment.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The flag is set before launching so the form sees it; a null toRecharge would throw when it
     * is unboxed here.
     */
    public static void startApprove(Boolean toRecharge, Context context) {
        returnToRecharge = toRecharge;
        BaseActivity.startWithBackActivity(context, ApproveActivity.class, null);
    }
}

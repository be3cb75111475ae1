/*
 * Account header showing the saved account email, a site-specific type label, a sign-in icon, and
 * buttons for QR scanning and account switching. The icon is a clickable sign-in entry only on the
 * default site and only when the caller enables it. Otherwise it is a plain user picture with no
 * click action. refresh re-reads the email and picks the label by site.
 */
package com.brinerix.trader.ui.account;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.qrcode.QrcodeScanActivity;
import com.brinerix.trader.ui.account.usermanager.UserManagerActivity;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.ui.common.WebAttendanceActivity;
import com.brinerix.trader.util.AnalyticsEvents;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.SiteSettings;

public class AccountInfoView extends LinearLayout {

    private String cnUserManagerLabel;

    private String comUserManagerLabel;

    private TextView nicknameView;
    private TextView typeView;
    
    private ImageView iconView;

    public AccountInfoView(Context context) {
        this(context, null);
    }

    public AccountInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(getContext(), R.layout.layout_account_info, this);
        // Both labels are read once here; refresh only chooses between them.
        this.cnUserManagerLabel = getResources().getString(R.string.user_manager_cn);
        this.comUserManagerLabel = getResources().getString(R.string.user_manager_com);
        nicknameView = (TextView) findViewById(R.id.nickname);
        typeView = (TextView) findViewById(R.id.type);
        iconView = (ImageView) findViewById(R.id.icon);
        // The view starts with the plain, non-clickable icon until a caller enables sign-in.
        updateSignIcon(false, false);
        findViewById(R.id.txt_scan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the tap, passing both a CNY-named and a USD-named event, before opening the
                // scanner.
                AnalyticsEvents.trackEvent(getContext(), "CNY_Mine_Scan", "USD_Mine_Scan");
                QrcodeScanActivity.start(getContext());
            }
        });

        findViewById(R.id.user_manager).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.trackEvent(getContext(), "CNY_Mine_Account_Change", "USD_Mine_Account_Change");
                BaseActivity.start(getContext(), UserManagerActivity.class);
            }
        });
    }

    public void updateSignIcon(boolean enable, boolean isSigned) {
        if (SiteSettings.isDefaultSite(getContext())) {
            if (enable) {
                if (isSigned) {
                    iconView.setImageResource(R.drawable.sign_icon_01);
                } else {
                    // This image must be an AnimationDrawable, because the next line casts it and
                    // starts it; a signed-in user gets the static image instead.
                    iconView.setImageResource(R.drawable.sign_icon);
                    ((AnimationDrawable) iconView.getDrawable()).start();
                }
                iconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The page address is HttpRequester's base URL with the sign-in path
                        // appended.
                        WebAttendanceActivity.launch(getContext(), HttpRequester.URL_OKCOIN
                                + "/active/signInMobile.do");
                    }
                });
            } else{
                iconView.setImageResource(R.drawable.account_center_user);
                // Clearing the listener is needed because an earlier enabled call set a click
                // handler that would otherwise still open the sign-in page.
                iconView.setOnClickListener(null);
            }
        } else {
            iconView.setImageResource(R.drawable.account_center_user);
            iconView.setOnClickListener(null);
        }
    }

    public void refresh() {
        nicknameView.setText(GlobalSettings.getAccountEmail(getContext()));
        String type = "";
        if (SiteSettings.isDefaultSite(getContext())) {
        	type = cnUserManagerLabel;
        } else {
        	type = comUserManagerLabel;
            // Off the default site the icon is forced back to plain; on the default site refresh
            // keeps whatever updateSignIcon last set.
            updateSignIcon(false, false);
        }
        typeView.setText(type);
    }
}

/*
 * About screen with two phone rows and two website rows. Each phone row opens a non-cancelable
 * dialog titled with the number, and confirming hands the number to the system dialer rather than
 * placing the call. Each website row opens its page with ACTION_VIEW. A logged-in user sees only
 * the box for the current site, while a logged-out user sees both.
 */
package com.brinerix.trader.ui.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.SiteSettings;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ((TextView) (findViewById(R.id.tvVersionValue))).setText("V2.1.2");
        // The handler for the second phone row repeats this one with only the number changed.
        findViewById(R.id.tv_telphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuilder dialogBuilder = new DialogBuilder(AboutUsActivity.this);
                dialogBuilder.setNegativeText(R.string.cancel);
                dialogBuilder.setPositiveText(R.string.str_call);
                dialogBuilder.disableCancelable();
                dialogBuilder.setTitle("400-555-0100");
                dialogBuilder.setListener(new DialogBuilder.DialogListener() {

                    @Override
                    public boolean onNegative() {
                        return false;
                    }

                    @Override
                    public boolean onPositive(DialogBuilder dialog) {
                        try {
                            // ACTION_DIAL only prefills the dialer, so no call permission is
                            // involved. Any exception from starting it, such as having no dialer
                            // app, is caught and ignored.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-555-0100"));
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                        return false;
                    }
                });
                dialogBuilder.show();
            }
        });
        findViewById(R.id.tv_telphone_com).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuilder dialogBuilder = new DialogBuilder(AboutUsActivity.this);
                dialogBuilder.setNegativeText(R.string.cancel);
                dialogBuilder.setPositiveText(R.string.str_call);
                dialogBuilder.disableCancelable();
                dialogBuilder.setTitle("+852-5555-0100");
                dialogBuilder.setListener(new DialogBuilder.DialogListener() {

                    @Override
                    public boolean onNegative() {
                        return false;
                    }

                    @Override
                    public boolean onPositive(DialogBuilder dialog) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+852-5555-0100"));
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                        return false;
                    }
                });
                dialogBuilder.show();
            }
        });
        findViewById(R.id.tv_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page opens in whatever app handles ACTION_VIEW for the address; the second
                // website row does the same with its own address.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.exchange-cn.example/?isForward=2"));
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_url_com).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.exchange-global.example/?isForward=2"));
                startActivity(intent);
            }
        });
        // Visibility is decided once in onCreate, so logging in or switching site while this
        // screen is open does not change it.
        if (LoginManager.isLoggedIn(this)) {
            if (SiteSettings.isDefaultSite(this)) {
                // The default site keeps the cn box; any other site keeps the com box.
                findViewById(R.id.com_box).setVisibility(View.GONE);
            } else {
                findViewById(R.id.cn_box).setVisibility(View.GONE);
            }
        }
    }

}

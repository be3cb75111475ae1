/*
 * Sets the request-settings layout as its content; all other behaviour comes from BaseActivity.
 */
package com.brinerix.trader.ui.account;

import android.os.Bundle;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.BaseActivity;

public class SetRequestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_request);
    }
}

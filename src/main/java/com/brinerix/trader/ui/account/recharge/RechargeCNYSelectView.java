/*
 * Offers two recharge options that both open RechargeAlipayActivity. The CNY button passes "cny"
 * alone. The Alipay button passes "alipay" with rechargeAccount and rechargeName.
 */
package com.brinerix.trader.ui.account.recharge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;

public class RechargeCNYSelectView extends MultiStateView {

    private TextView cnyButton;
    private TextView alipayButton;

    /**
     * Read when the Alipay button is tapped, not when initView runs, so the values assigned any
     * time before the tap are the ones passed on.
     */
    String rechargeAccount;

    String rechargeName;

    public RechargeCNYSelectView(Context context) {
        super(context);
    }

    public RechargeCNYSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initView() {
        // The superclass setup runs first, then this layout is installed and its views looked up.
        // toast is an inherited field.
        super.initView();
        setContentView(R.layout.recharge_cny_select_view);
        toast = (OToast) findView(R.id.toast);
        cnyButton = (TextView)findView(R.id.tv_cny_recharge);
        alipayButton = (TextView)findView(R.id.tv_alipay_recharge);
        cnyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeAlipayActivity.start(getContext(),"cny");
            }
        });
        alipayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeAlipayActivity.startWithDetail(getContext(),"alipay",rechargeAccount,rechargeName);
            }
        });
    }
}

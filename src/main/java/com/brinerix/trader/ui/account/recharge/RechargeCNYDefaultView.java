/*
 * A container that inflates both the recharge form (RechargeCNYContent) and a
 * RechargeCNYSelectView from one layout. showContent switches to the form by hiding the select
 * view and showing the content view; nothing shown here switches back.
 */
package com.brinerix.trader.ui.account.recharge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brinerix.trader.R;
import com.brinerix.trader.widget.MultiStateView;

public class RechargeCNYDefaultView extends MultiStateView {

    RechargeCNYContent contentView;
    RechargeCNYSelectView selectView;

    public RechargeCNYDefaultView(Context context) {
        super(context);
    }

    public RechargeCNYDefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        super.initView();

        setContentView(R.layout.recharge_cny_default_view);

        contentView = (RechargeCNYContent) findView(R.id.recharge_cny_content);
        selectView = (RechargeCNYSelectView) findView(R.id.recharge_cny_select_view);
    }

    public void showContent() {
        selectView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

}

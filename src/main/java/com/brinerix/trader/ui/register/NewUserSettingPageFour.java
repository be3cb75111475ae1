/*
 * Fourth setup page with two buttons. Next forwards to the listener's onNext. Recharge first opens
 * the recharge activity and then calls onRecharge. The recharge screen opens even when no listener
 * is set; only the callback is skipped.
 */
package com.brinerix.trader.ui.register;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.recharge.RechargeActivity;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.widget.MultiStateView;

public class NewUserSettingPageFour extends MultiStateView {

    public interface OnPageFourListener {
        void onNext();

        void onRecharge();
    }

    private OnPageFourListener listener;

    public NewUserSettingPageFour(Context context) {
        super(context);
    }

    public NewUserSettingPageFour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initView() {
        super.initView();

        setContentView(R.layout.new_user_setting_page_four);

        findView(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 下一步
                if (listener != null) {
                    listener.onNext();
                }
            }
        });
        findView(R.id.btn_go_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 去充值
                BaseActivity.start(getContext(), RechargeActivity.class);
                if (listener != null) {
                    listener.onRecharge();
                }
            }
        });
    }

    public void setOnPageFourListener(OnPageFourListener listener) {
        this.listener = listener;
    }
}

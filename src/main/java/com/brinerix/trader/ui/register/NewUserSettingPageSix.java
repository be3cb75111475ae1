/*
 * Last setup page: a recharge button that opens the recharge activity and then notifies the
 * listener, plus an image chosen by locale on each refresh. As on page five, initView must run
 * before refreshView, because the image view is found there.
 */
package com.brinerix.trader.ui.register;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.recharge.RechargeActivity;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.util.DisplayUtil;
import com.brinerix.trader.widget.MultiStateView;

public class NewUserSettingPageSix extends MultiStateView {

    public interface OnPageSixListener {
        void onRecharge();
    }

    private ImageView imageView;

    private OnPageSixListener listener;

    public NewUserSettingPageSix(Context context) {
        super(context);
    }

    public NewUserSettingPageSix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initView() {
        super.initView();
        setContentView(R.layout.new_user_setting_page_six);

        findView(R.id.btn_go_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recharge activity opens even with no listener set. The listener only decides
                // what happens to the host afterwards.
                BaseActivity.start(getContext(), RechargeActivity.class);
                if (listener != null) {
                    listener.onRecharge();
                }
            }
        });
        imageView = (ImageView) findView(R.id.image);
    }

    @Override
    public final void refreshView() {
        super.refreshView();
        // Chinese-region locales get the default image, all others the "_us" one
        if (DisplayUtil.isLocale(getContext(), "CN") || DisplayUtil.isLocale(getContext(), "TW") || DisplayUtil.isLocale(getContext(), "HK")) {
            imageView.setBackgroundResource(R.drawable.image_new_user_setting_6);
        } else {
            imageView.setBackgroundResource(R.drawable.image_new_user_setting_6_us);
        }

    }

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    public void setOnPageSixListener(OnPageSixListener listener) {
        this.listener = listener;
    }
}

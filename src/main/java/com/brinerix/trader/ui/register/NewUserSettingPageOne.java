/*
 * First setup page: a single submit button whose click is forwarded to the registered
 * OnPageOneListener and ignored while none is set.
 */
package com.brinerix.trader.ui.register;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brinerix.trader.R;
import com.brinerix.trader.widget.MultiStateView;

public class NewUserSettingPageOne extends MultiStateView {

    public interface OnPageOneListener {
        void onSubmit();
    }

    private OnPageOneListener listener;

    public NewUserSettingPageOne(Context context) {
        super(context);
    }

    public NewUserSettingPageOne(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initView() {
        super.initView();
        // The layout must be set before findView, which looks up the submit button inside it.
        this.setContentView(R.layout.new_user_setting_page_one);

        findView(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubmit();
                }
            }
        });
    }

    public void setOnPageOneListener(OnPageOneListener listener) {
        this.listener = listener;
    }
}

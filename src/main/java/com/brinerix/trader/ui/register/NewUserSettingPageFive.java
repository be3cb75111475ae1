/*
 * Fifth setup page: a next button that forwards to the registered listener, and an image whose
 * drawable is chosen by locale on every refresh. initView must run before refreshView, because
 * refreshView uses the image view that initView finds.
 */
package com.brinerix.trader.ui.register;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.brinerix.trader.R;
import com.brinerix.trader.util.DisplayUtil;
import com.brinerix.trader.widget.MultiStateView;

public class NewUserSettingPageFive extends MultiStateView {

    public interface OnPageFiveListener {
        void onNext();
    }

    private ImageView imageView;

    private OnPageFiveListener listener;

    public NewUserSettingPageFive(Context context) {
        super(context);
    }

    public NewUserSettingPageFive(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initView() {
        super.initView();

        setContentView(R.layout.new_user_setting_page_five);

        // The click does nothing while no listener is set.
        findView(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNext();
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
            imageView.setBackgroundResource(R.drawable.image_new_user_setting_5);
        } else {
            imageView.setBackgroundResource(R.drawable.image_new_user_setting_5_us);
        }
    }

    /**
     * Keeps a single listener, so a later call replaces the earlier one and null makes the next
     * button do nothing.
     */
    public void setOnPageFiveListener(OnPageFiveListener listener) {
        this.listener = listener;
    }
}

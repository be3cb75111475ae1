/*
 * Lets the user choose one of three request modes, coded 0 for socket, 1 for pull and 2 for wifi,
 * and stored through RequestSettings. initView registers this view as the click listener for all
 * three options and puts a check icon on the stored choice. A tap maps the view id to its code,
 * clears every option's icon, saves the code and checks the new option.
 */
package com.brinerix.trader.ui.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.util.RequestSettings;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.OToast;

public class SetRequestView extends MultiStateView implements View.OnClickListener {

    private TextView socketOption;
    private TextView pullOption;
    private TextView wifiOption;

    public SetRequestView(Context context) {
        super(context);
    }

    public SetRequestView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public final void initView() {
        super.initView();
        setContentView(R.layout.view_set_request);
        toast = (OToast) findView(R.id.toast);
        socketOption = (TextView) findView(R.id.set_request_socket);
        pullOption = (TextView) findView(R.id.set_request_pull);
        wifiOption = (TextView) findView(R.id.set_request_wifi);

        socketOption.setOnClickListener(this);
        pullOption.setOnClickListener(this);
        wifiOption.setOnClickListener(this);
        // The stored type is read once, when the view is built. A value outside 0 to 2 matches no
        // case, so no option is checked.
        int option = RequestSettings.getType(getContext());
        highlightOption(option);
    }

    // 0: socket, 1: pull, 2: wifi
    private void highlightOption(int option) {
        switch (option) {
            case 0:
                socketOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_blue, 0);
                break;

            case 1:
                pullOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_blue, 0);
                break;

            case 2:
                wifiOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_blue, 0);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_request_socket:
                selectOption(0);
                break;

            case R.id.set_request_pull:
                selectOption(1);
                break;

            case R.id.set_request_wifi:
                selectOption(2);
                break;
        }
    }

    private void selectOption(int option) {
        // All three icons are cleared first because highlightOption only adds a check and never
        // removes one from the other options.
        socketOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        pullOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        wifiOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The new code is saved before its check icon is drawn, so the screen and the stored
        // setting agree once the tap is handled.
        RequestSettings.setType(getContext(), option);
        highlightOption(option);
    }
}

/*
 * A navigation bar that inflates the navbar layout into itself when built in code and exposes the
 * title text view so callers can set the heading.
 */
package com.brinerix.trader.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinerix.trader.R;

public class OkNavBar extends RelativeLayout {

    TextView titleView;

    public OkNavBar(Context context) {
        super(context);

        View.inflate(getContext(), R.layout.view_navbar, this);
        titleView = (TextView) findViewById(R.id.navigation_title);
    }

    public TextView getTxtTitle() {
        return titleView;
    }

}

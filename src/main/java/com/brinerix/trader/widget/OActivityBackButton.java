/*
 * A back button that closes its screen when tapped. Both constructors attach one shared click
 * listener, which casts the view's context to an Activity and finishes it.
 */
package com.brinerix.trader.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class OActivityBackButton extends ImageButton {

    /**
     * The cast needs the button's context to be an Activity; any other context type makes the
     * click throw a ClassCastException.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((Activity)getContext()).finish();
        }
    };

    public OActivityBackButton(Context context) {
        super(context);
        setupClickListener();
    }

    public OActivityBackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    private void setupClickListener()
    {
        setOnClickListener(clickListener);
    }
}

/*
 * Footer row with a spinner and a status text, whose look is chosen by setState. Loading shows the
 * spinner and a loading text; no-more hides the spinner and shows an end text; complete, or any
 * other value, hides the whole row. It starts in the complete state, so it takes no space until a
 * load begins.
 */
package com.brinerix.trader.widget.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinerix.trader.R;

/**
 * Footer of MaoRecyclerView: a spinner while the next page loads, a line when there is no more
 * data, and nothing otherwise.
 */
public class HYQLoadMoreView extends LinearLayout {

    public static final int STATE_COMPLETE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = 2;

    private final ProgressBar progressBar;
    private final TextView statusText;

    public HYQLoadMoreView(Context context) {
        this(context, null);
    }

    public HYQLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12dp of padding, also used to size the spinner at 24dp square. For example, density 3
        // gives 36px of padding and a 72px spinner.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(padding * 2, padding * 2));
        statusText = new TextView(context);
        addView(statusText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setState(STATE_COMPLETE);
    }

    public void setState(int state) {
        switch (state) {
            case STATE_LOADING:
                // The spinner is shown again here because the no-more state hides it.
                progressBar.setVisibility(View.VISIBLE);
                statusText.setText(R.string.recycler_loading_more);
                setVisibility(View.VISIBLE);
                break;
            case STATE_NO_MORE:
                progressBar.setVisibility(View.GONE);
                statusText.setText(R.string.recycler_no_more);
                setVisibility(View.VISIBLE);
                break;
            // Any value other than loading or no-more is treated as STATE_COMPLETE.
            default:
                setVisibility(View.GONE);
                break;
        }
    }
}

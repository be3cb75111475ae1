package com.brinerix.trader.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brinerix.trader.R;

/**
 * Button-like text that starts a 60-second countdown, stays disabled while counting, then offers
 * to resend.
 */
public class SecretCodeView extends TextView {

    final int sendTextRes;
    final int resendTextRes;
    final String countdownFormat;

    Handler handler;
    Runnable countdownTask;
    public int countdownSeconds;
    public SecretCodeView(Context context) {
        super(context);

        sendTextRes = R.string.Account_send_authcode;
        resendTextRes = R.string.Account_resend_authcode;
        countdownFormat = getResources().getString(R.string.Account_send_authcode_timing);
        handler = new Handler();
        countdownTask = new Runnable() { // Task to be called by handler repeatedly while counting down
            @Override
            public void run() {
                // If still counting down, set formatted text and enqueue the task again.
                if(countdownSeconds > 0) {
                    // Post-decrement shows 60 first and 1 last. The next tick, 60 s after the
                    // start, resets the view.
                    setText(String.format(countdownFormat, countdownSeconds--));
                    handler.postDelayed(countdownTask, 1000L);
                } else { // Otherwise reset the view (text and enabled).
                    setText(resendTextRes);
                    setEnabled(true);
                }
            }
        };

        // Initial label before any countdown.
        setText(sendTextRes);
    }

    public SecretCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        sendTextRes = R.string.Account_send_authcode;
        resendTextRes = R.string.Account_resend_authcode;
        countdownFormat = getResources().getString(R.string.Account_send_authcode_timing);
        handler = new Handler();
        countdownTask = new Runnable() { // Task to be called by handler repeatedly while counting down
            @Override
            public void run() {
                // If still counting down, set formatted text and enqueue the task again.
                if(countdownSeconds > 0) {
                    setText(String.format(countdownFormat, countdownSeconds--));
                    handler.postDelayed(countdownTask, 1000L);
                } else { // Otherwise reset the view (text and enabled).
                    setText(resendTextRes);
                    setEnabled(true);
                }
            }
        };

        setText(sendTextRes);
    }

    public SecretCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        sendTextRes = R.string.Account_send_authcode;
        resendTextRes = R.string.Account_resend_authcode;
        countdownFormat = getResources().getString(R.string.Account_send_authcode_timing);
        handler = new Handler();
        countdownTask = new Runnable() { // Task to be called by handler repeatedly while counting down
            @Override
            public void run() {
                // If still counting down, set formatted text and enqueue the task again.
                if(countdownSeconds > 0) {
                    setText(String.format(countdownFormat, countdownSeconds--));
                    handler.postDelayed(countdownTask, 1000L);
                } else { // Otherwise reset the view (text and enabled).
                    setText(resendTextRes);
                    setEnabled(true);
                }
            }
        };

        setText(sendTextRes);
    }

    /**
     * Start counting down from 60 seconds.
     */
    public final void startCountdown() {
        // Stays disabled until the countdown ends or resetCountdown runs.
        setEnabled(false);
        countdownSeconds = 60;
        // Posted rather than run directly, so the first tick runs on the handler's thread.
        handler.post(countdownTask);
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Pending ticks are dropped when the view leaves the window. Its text and enabled state
        // stay as they were, possibly disabled.
        cancelCountdown();
    }

    /**
     * Cancel counting down process. The enabled state of this view will remain unchanged.
     */
    private void cancelCountdown() {
        // This will remove the Runnable and Message from the queue
        if(handler != null) {
            // A null token removes every callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Cancel counting down process and reset this view (text and enabled).
     */
    public final void resetCountdown() {
        cancelCountdown();
        // Zeroed so that a tick already running ends in the reset branch.
        countdownSeconds = 0;
        setText(sendTextRes);
        setEnabled(true);
    }
}

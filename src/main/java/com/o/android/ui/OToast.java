/*
 * A TextView that acts as an in-layout toast, fading text in and out over 300 ms. Show calls set
 * the text and start the fade-in, optionally after a delay, and can schedule an automatic hide
 * after a duration, all through Handlers. Every show, hide or cancel first clears anything still
 * scheduled, so a new request replaces an older one instead of stacking. The pendingShow flag lets
 * the end of a fade commit the matching visibility, while cancel lowers it and hides at once.
 */
package com.o.android.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public class OToast extends TextView {

    /**
     * Raised by show and hide requests; the next fade to end applies its visibility and clears it.
     */
    protected boolean pendingShow;
    protected Animation hideAnimation;
    protected Animation showAnimation;
    protected Handler showHandler;
    protected Handler hideHandler;
    protected Handler delayHandler;
    protected Runnable showRunnable;
    protected Runnable hideRunnable;

    public OToast(Context context) {
        super(context);
        initViews();
    }

    public OToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OToast(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Starts hidden; the view is set VISIBLE only when the fade-in finishes.
        setVisibility(INVISIBLE);

        showAnimation = new AlphaAnimation(0, 1);
        showAnimation.setDuration(300);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (pendingShow) {
                    setVisibility(VISIBLE);
                    pendingShow = false;
                }
            }
        });
        hideAnimation = new AlphaAnimation(1, 0);
        hideAnimation.setDuration(300);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (pendingShow) {
                    setVisibility(INVISIBLE);
                    pendingShow = false;
                }
            }
        });

        showHandler = new Handler();
        delayHandler = new Handler();
        hideHandler = new Handler();

        // Runs a delayed show with the text and duration stored when it was scheduled; it goes
        // through show, so it is never delayed again.
        showRunnable = new Runnable() {
            @Override
            public void run() {
                show(pendingText, pendingDuration);
            }
        };
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };
    }

    /**
     * Example: showResource(id, 2000, 500) stores the text, waits 500 ms, fades in, then schedules
     * a hide 2000 ms later. A duration of 0 leaves the text up until hide or cancel.
     */
    private void showInternal(CharSequence text, int duration, int delay) {
        pendingShow = true;

        cancelPending();

        // When the view is disabled, queued work is still cancelled, but nothing is shown.
        if (!isEnabled()) {
            return;
        }
        if (delay > 0) {
            pendingText = text;
            pendingDuration = duration;
            delayHandler.postDelayed(showRunnable, delay);
        } else {
            setText(text);
            startAnimation(showAnimation);
            if (duration > 0) {
                hideHandler.postDelayed(hideRunnable, duration);
            }
        }
    }

    protected CharSequence pendingText;
    protected int pendingDuration;

    public final void show(CharSequence text, int duration) {
        showInternal(text, duration, 0);
    }

    public final void show(CharSequence text) {
        showInternal(text, 0, 0);
    }

    public final void showResource(int resId, int duration, int delay) {
        showInternal(getContext().getString(resId), duration, delay);
    }

    public final void showResource(int resId, int duration) {
        showResource(resId, duration, 0);
    }

    public final void showResource(int resId) {
        showResource(resId, 0, 0);
    }

    public final void hideDelayed(int delay) {
        pendingShow = true;

        cancelPending();
        // A positive delay schedules hide() for later; otherwise the fade-out starts only while
        // the view is VISIBLE.
        if (delay > 0) {
            hideHandler.postDelayed(hideRunnable, delay);
        } else {
            if (getVisibility() == VISIBLE) {
                startAnimation(hideAnimation);
            }
        }
    }

    public final void hide() {
        hideDelayed(0);
    }

    public final void cancel() {
        // Lowers pendingShow first, so clearing a running animation cannot commit its visibility.
        // The view is then hidden without a fade.
        pendingShow = false;

        cancelPending();
        if (getVisibility() == VISIBLE) {
            clearAnimation();
            setVisibility(INVISIBLE);
        }
    }

    private void cancelPending() {
        showHandler.removeCallbacksAndMessages(null);
        hideHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
    }
}

package com.brinerix.trader.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's toast view. Besides the parent's calls it takes the short forms screens use: a string
 * resource with show/showMessage/showResourceFor, text with showMessage/showText, and hide with a
 * delay. A duration of 0 keeps the message up until hidden.
 */
public class OToast extends com.o.android.ui.OToast {
    public OToast(Context context) {
        super(context);
    }

    public OToast(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(int resId) {
        showResource(resId);
    }

    public void show(int resId, int duration) {
        showResource(resId, duration);
    }

    public void show(int resId, int duration, int delay) {
        showResource(resId, duration, delay);
    }

    public void showResourceFor(int resId, int duration) {
        showResource(resId, duration);
    }

    public void showMessage(int resId, int duration) {
        showResource(resId, duration);
    }

    public void showMessage(int resId, int duration, int delay) {
        showResource(resId, duration, delay);
    }

    public void showMessage(CharSequence text) {
        show(text);
    }

    public void showMessage(CharSequence text, int duration) {
        show(text, duration);
    }

    public void showText(CharSequence text, int duration) {
        show(text, duration);
    }

    public void hide(int delay) {
        hideDelayed(delay);
    }
}

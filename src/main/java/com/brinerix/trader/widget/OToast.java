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

    public final void show(int resId) {
        showResource(resId);
    }

    public final void show(int resId, int duration) {
        showResource(resId, duration);
    }

    public final void show(int resId, int duration, int delay) {
        showResource(resId, duration, delay);
    }

    public final void showResourceFor(int resId, int duration) {
        showResource(resId, duration);
    }

    public final void showMessage(int resId, int duration) {
        showResource(resId, duration);
    }

    public final void showMessage(int resId, int duration, int delay) {
        showResource(resId, duration, delay);
    }

    public final void showMessage(CharSequence text) {
        show(text);
    }

    public final void showMessage(CharSequence text, int duration) {
        show(text, duration);
    }

    public final void showText(CharSequence text, int duration) {
        show(text, duration);
    }

    public final void hide(int delay) {
        hideDelayed(delay);
    }
}

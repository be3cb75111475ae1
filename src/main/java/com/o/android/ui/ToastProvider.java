package com.o.android.ui;

/**
 * Gives access to an OToast for showing messages.
 */
public interface ToastProvider {
    OToast getToast();
}

/*
 * Gives access to an OToast for showing in-layout messages.
 */
package com.o.android.ui;

import com.brinerix.trader.widget.OToast;

public interface ToastProvider {
    OToast getToast();
}

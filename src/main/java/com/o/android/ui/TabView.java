/*
 * Marks views whose clicks OTab wires up during inflation.
 */
package com.o.android.ui;

import android.view.View;

public interface TabView {
    void setOnClickListener(View.OnClickListener listener);
}

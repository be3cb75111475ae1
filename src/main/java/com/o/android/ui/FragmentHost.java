/*
 * A state manager that also exposes the support library's fragment manager.
 */
package com.o.android.ui;

import android.support.v4.app.FragmentManager;

public interface FragmentHost extends StateManager {
    FragmentManager getSupportFragmentManager();
}

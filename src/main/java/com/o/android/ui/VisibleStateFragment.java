/*
 * A lockable state fragment that can be told whether it is visible.
 */
package com.o.android.ui;

import com.o.android.codec.Lockable;

public interface VisibleStateFragment extends Lockable, StateFragment {
    void setFragmentVisible(boolean visible);
}

/*
 * A state fragment that can also be told to dispatch its state.
 */
package com.o.android.ui;

public interface DispatchingFragment extends StateFragment {

    void dispatchState();
}

/*
 * Binds state fragments' views and data, tracks a selected view, and lists the bound fragments.
 */
package com.o.android.ui;

import android.view.View;

import java.util.List;

public interface StateManager {

    void bindView(StateFragment fragment);

    void bind(Object data);

    boolean hasSelection();

    View getSelectedView();

    List<StateFragment> getBindStateViews();
}

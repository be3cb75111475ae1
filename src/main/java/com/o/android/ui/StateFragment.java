/*
 * A fragment-like unit with lifecycle callbacks, view lookup and activity results. It is owned by
 * a StateManager and reports whether it is created and visible.
 */
package com.o.android.ui;

import android.content.Intent;
import android.view.View;

public interface StateFragment {

    View findView(int id);

    void onCreate();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    StateManager getManager();

    boolean isVisibleState();

    boolean isCreated();

    void setCreateDispatched(boolean dispatched);

    void setManager(StateManager manager);
}

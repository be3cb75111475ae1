// Stand-in for React Native's ViewManager (makes the native view behind a script component; the
// engine is not present here).
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View> {

    /** The component name scripts use. */
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);
}

// Stand-in for React Native's SimpleViewManager (a ViewManager for a view without script
// children; the engine is not present here).
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}

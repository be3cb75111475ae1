// Stand-in for React Native's ThemedReactContext (the context native views are made with; the
// engine is not present here).
package com.facebook.react.uimanager;

import android.content.Context;
import android.content.ContextWrapper;

public class ThemedReactContext extends ContextWrapper {

    public ThemedReactContext(Context base) {
        super(base);
    }
}

/*
 * Exposes the native OkNavBar widget to JavaScript as the "OkNavBar" view. Each instance is
 * created from the themed context, and the "title" prop is copied into the bar's title text view.
 */
package com.brinerix.trader.rn.component;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.brinerix.trader.widget.OkNavBar;

public class OkNavBarManager extends SimpleViewManager<OkNavBar> {

    @Override
    public String getName() {
        return "OkNavBar";
    }

    @Override
    protected OkNavBar createViewInstance(ThemedReactContext reactContext) {
        return new OkNavBar(reactContext);
    }

    @ReactProp(name = "title")
    public void setTitle(OkNavBar nav, String title) {
        nav.getTxtTitle().setText(title);
    }
}

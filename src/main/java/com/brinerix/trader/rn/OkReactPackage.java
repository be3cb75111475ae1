/*
 * Registers the app's native pieces with React Native. It provides two bridge modules,
 * OkIntentModule and ReactNativeI18nLocale, each built with the given application context, and one
 * view manager for OkNavBar. It declares no JavaScript modules.
 */
package com.brinerix.trader.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.brinerix.trader.rn.component.OkNavBarManager;
import com.brinerix.trader.rn.module.OkIntentModule;
import com.brinerix.trader.rn.module.ReactNativeI18nLocale;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class OkReactPackage implements ReactPackage {

    @Override
    public final List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds new module instances. Arrays.asList returns a fixed-size list, so
        // callers cannot add to it.
        return Arrays.asList(
                new OkIntentModule(reactContext),
                new ReactNativeI18nLocale(reactContext)
        );
    }

    @Override
    public final List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public final List<ViewManager> createViewManagers() {
        return Arrays.asList(
                new OkNavBarManager()
        );
    }
}

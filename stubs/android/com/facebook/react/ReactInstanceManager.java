// Stand-in for React Native's ReactInstanceManager (no script engine is present here): builds the
// context with the native modules and view managers of the application's packages, and tells it
// which screen is in front, so module methods work when called.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final ReactApplicationContext context;
    private final List<ViewManager> viewManagers = new ArrayList<ViewManager>();

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        context = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<NativeModule>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(context));
            viewManagers.addAll(reactPackage.createViewManagers());
        }
        context.initializeModules(modules);
    }

    public ReactApplicationContext getCurrentReactContext() {
        return context;
    }

    public void onHostResume(Activity activity) {
        context.onHostResume(activity);
    }

    public void onHostDestroy(Activity activity) {
        context.onHostDestroy(activity);
    }
}

// Stand-in for React Native's ReactApplicationContext (no script engine is present here): the
// application context modules are bound to, the native modules loaded in it, and the activity
// currently in front.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {

    private WeakReference<Activity> currentActivity;
    private final List<NativeModule> modules = new ArrayList<NativeModule>();

    public ReactApplicationContext(Context context) {
        super(context);
    }

    /** The instance manager hands over the modules of its packages once they are made. */
    public void initializeModules(List<NativeModule> loaded) {
        modules.addAll(loaded);
    }

    /** The loaded module of the given class, or null. */
    public <T extends NativeModule> T getNativeModule(Class<T> type) {
        for (NativeModule module : modules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    /** The engine calls this when a screen showing scripts comes to the front. */
    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }

    /** The engine calls this when that screen goes away. */
    public void onHostDestroy(Activity activity) {
        if (getCurrentActivity() == activity) {
            currentActivity = null;
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }
}

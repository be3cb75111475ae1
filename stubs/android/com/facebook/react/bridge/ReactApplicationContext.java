// Stand-in for React Native's ReactApplicationContext (the engine is not present here): the
// application context modules are bound to, and the activity currently in front.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;

public class ReactApplicationContext extends ContextWrapper {

    private WeakReference<Activity> currentActivity;

    public ReactApplicationContext(Context context) {
        super(context);
    }

    /** The engine calls this when a screen showing scripts comes to the front. */
    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }
}

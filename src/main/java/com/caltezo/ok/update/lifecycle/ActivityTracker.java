/*
 * Keeps a single process-wide map of activities keyed by string, created eagerly in a static
 * initializer. register attaches an ActivityLifecycleTracker to the Application, and
 * UpdateChecker.exitApp reads the public map.
 */
package com.caltezo.ok.update.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class ActivityTracker {
    private static ActivityTracker instance;

    static {
        ActivityTracker.instance = new ActivityTracker();
    }

    private ActivityTracker() {
        this.activities = new HashMap<String, Activity>();
    }

    public static ActivityTracker getInstance() {
        return ActivityTracker.instance;
    }

    /**
     * The context's application context must be an Application, or the cast throws
     * ClassCastException.
     */
    public static void register(final Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }

    public Map<String, Activity> activities;
}

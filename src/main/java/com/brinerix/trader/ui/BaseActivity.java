/*
 * Base for the app's screens. It launches other screens with an optional return target, returns to
 * that target, and on app resume shows the gesture-password screen after too long a spell of
 * inactivity. launchWithBack stores a class name under the "backActivity" extra, getBackActivity
 * reads it back, and returnToBack starts that class before finishing. checkGestureLock compares
 * resumeTime with lastActiveTime, and touch forwards a tick to setActiveTime.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.o.android.ui.UmengWrapper;
import com.brinerix.trader.GesturePasswordActivity;
import com.brinerix.trader.QuotesSettingsActivity;
import com.brinerix.trader.SetupGesturePasswordActivity;
import com.brinerix.trader.WelcomeActivity;
import com.brinerix.trader.util.GesturePasswordStore;
import com.brinerix.trader.util.GlobalProperties;
import com.brinerix.trader.util.GlobalSettings;

public class BaseActivity extends UmengWrapper {
    
    public static void launch(Context context, Class<?> cls) {
        launchWithBack(context, cls, null);
    }
    
    public static void launchWithBack(Context context, Class<?> cls, String backActivity) {
        // The context must be a BaseActivity, or the cast below throws.
        Intent intent = new Intent(context, cls);
        if(backActivity != null) {
            intent.putExtra("backActivity", backActivity);
        }
        ((BaseActivity) context).startActivity(intent);
    }
    
    public String getBackActivity() {
        Bundle bundle = this.getIntent().getExtras();
        if(bundle == null || !bundle.containsKey("backActivity"))
            return null;
        return bundle.getString("backActivity");
    }
    
    public void returnToBack() {
        String backActivity = getBackActivity();
        if(backActivity != null) {
            try {
                // backActivity must be a fully qualified class name. If the class cannot be loaded
                // or started, the error is ignored and the screen still finishes.
                Intent intent = new Intent(this, Class.forName(backActivity));
                this.startActivity(intent);
            } catch(Exception ex) {
            }
        }
        this.finish();
    }
    
    public void touch(long tick) {
        setActiveTime(tick);
    }
    
    protected void checkGestureLock() {
        // The lock never shows over the welcome, gesture, gesture-setup or quotes-settings
        // screens, nor when no user is logged in.
        if(this instanceof WelcomeActivity)
            return;
        if(this instanceof GesturePasswordActivity)
            return;
        if(this instanceof SetupGesturePasswordActivity)
            return;
        if(this instanceof QuotesSettingsActivity)
            return;
        if(!GlobalProperties.checkLogin(this))
            return;
        GesturePasswordStore store = GesturePasswordStore.getInstance(this);
        String username = GlobalSettings.getUserName(this);
        if(store.isEnabled(username)) {
            // the stored interval is in minutes; below 2 the lock shows after 1.5 s
            int interval = store.getLockInterval(username);
            if(interval < 2)
                interval = 1500;
            else
                interval *= 60000;
            if(resumeTime - lastActiveTime > interval) {
                launch(this, GesturePasswordActivity.class);
            }
        }
    }
    
    @Override
    public void onAppResume() {
        checkGestureLock();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must be called before any content is set on the window.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        GlobalProperties.checkLogin(this);
    }
}

/*
 * Base screen for the app's activities. It wires the Bugtags, push and sharing SDKs into the
 * lifecycle, carries a return-target class name in the "backActivity" intent extra, and enforces
 * the gesture lock. onPause adds any grace period from setLockDelay to the inherited pause time.
 * checkGestureTimeout, run from dispatchState, compares that pause time with the resume time to
 * decide whether to open GesturePasswordActivity. Because lockDelay is static, a delay set on one
 * screen applies to whichever BaseActivity pauses next.
 */
package com.brinerix.trader.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import com.bugtags.library.Bugtags;
import com.o.android.ui.OActivity;
import com.brinerix.trader.GesturePasswordActivity;
import com.brinerix.trader.GuideActivity;
import com.brinerix.trader.SetupGesturePasswordActivity;
import com.brinerix.trader.WelcomeActivity;
import com.brinerix.trader.auth.QqAuthorizerProvider;
import com.brinerix.trader.ui.common.helper.ShareHelper;
import com.brinerix.trader.ui.homepage.setting.QuotesSettingsActivity;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.GpStore;
import com.brinerix.trader.util.LoginManager;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;

public class BaseActivity extends OActivity {

    /**
     * Retrieves the desired activity to return after completing the current activity.
     *
     * @return The name of the activity class.
     */
    public final String getBackActivity() {
        Bundle extras = this.getIntent().getExtras();
        // Returns null both when the intent has no extras and when the key is absent, so callers
        // treat null as "no return target".
        return (extras != null && extras.containsKey("backActivity")) ? extras.getString("backActivity") : null;
    }


    public final void returnToBackActivity() {
        String cls = getBackActivity();
        if (cls != null) {
            try {
                // The stored value must be a fully qualified class name. If Class.forName or
                // startActivity throws, the error is swallowed and the activity still finishes
                // below.
                startActivity(new Intent(this, Class.forName(cls)));
            } catch (Exception ignored) {
            }
        }
        finish();
    }


    public static void start(final Context context, final Class<?> clazz) {
        startWithBackActivity(context, clazz, null);
    }

    public static void startWithBackActivity(final Context context, final Class<?> clazz, final String backClassName) {
        Intent intent = new Intent(context, clazz);
        if (backClassName != null) {
            // Leaving the extra out when null makes getBackActivity on the new screen return null.
            intent.putExtra("backActivity", backClassName);
        }
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must run before content is added; the subclasses shown call
        // super.onCreate before setting their content, which keeps that order.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        PushAgent.getInstance(this).onAppStart();

    }

    @Override
    protected void onStart() {
        super.onStart();

        LoginManager.isLoggedIn(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Bugtags.onResume(this);
    }

    /** Extra time, taken once at the next pause, before the gesture lock applies. */
    private static long lockDelay;

    /**
     * Lets the user stay away up to delay ms longer than the gesture level allows on the next
     * pause (for example while an outside screen is open) without being asked for the gesture.
     */
    public final void setLockDelay(long delay) {
        lockDelay = delay;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This shifts the pause time forward so the absence measured in checkGestureTimeout
        // shrinks. For example, at level 5 (300000 ms) with a delay of 60000, an absence of 330000
        // ms counts as 270000 and does not lock.
        lastPauseTime += lockDelay;
        // Cleared so the grace period covers only this one pause.
        lockDelay = 0;

        Bugtags.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Bugtags.onDispatchTouchEvent(this, ev);
        // Bugtags sees every touch first; the normal dispatch result is returned unchanged.
        return super.dispatchTouchEvent(ev);
    }


// -------------------------- Checkers >> -------------------------------

    @Override
    public final void dispatchState() {
        // The gesture timeout is the only state check this screen runs.
        checkGestureTimeout();
    }

    protected void checkGestureTimeout() {

        // do not verify gesture timeout in the following activities
        if (this instanceof WelcomeActivity ||
                this instanceof GuideActivity ||
                this instanceof GesturePasswordActivity ||
                this instanceof SetupGesturePasswordActivity ||
                this instanceof QuotesSettingsActivity ||
                !LoginManager.isLoggedIn(this)) {
            return;
        }

        GpStore gpStore = GpStore.getInstance(this);
        String userId = GlobalSettings.getUserId(this);

        if (gpStore.isEnabled(userId)) {
            // Below 2 (including 0 or negative) the threshold is 1500 ms; otherwise it is minutes
            // × 60000, so 5 gives 300000. From here on, the variable holds milliseconds.
            int minute = gpStore.getLockMinutes(userId);

            // timeout in milliseconds; levels below 2 use a fixed short timeout
            minute = minute < 2 ? 1500 : 1000 * 60 * minute;

            // The comparison is strictly greater: at level 3 (180000 ms), an absence of exactly
            // 180000 ms does not lock but 180001 ms does.
            if (lastResumeTime - lastPauseTime > minute) {

                // No back target is passed, so getBackActivity on the gesture screen returns null.
                BaseActivity.startWithBackActivity(this, GesturePasswordActivity.class, null);
            }
        }
    }

// -------------------------- << Checkers -------------------------------


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        ShareHelper shareHelper = ShareHelper.getInstance();
        // Share results are forwarded only when UMShareAPI has a handler for ShareHelper's current
        // shareMedia.
        boolean installed = UMShareAPI.get(this).getHandler(shareHelper.shareMedia) != null;
        if(installed) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }

        // required for qq auth
        QqAuthorizerProvider authorizerProvider = QqAuthorizerProvider.getInstance();
        // Only a RESULT_OK reply to request code 11101 reaches the provider's tencent object with
        // its loginListener; other result codes for it are dropped.
        if (requestCode == 11101) {
            if (resultCode == RESULT_OK) {
                authorizerProvider.tencent.handleLoginData(data, authorizerProvider.loginListener);
            }

        }
    }
}

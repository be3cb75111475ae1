/*
 * Starts the React Native screen through Robolectric and drives its native modules the way the
 * script would, then checks what reaches the script's callbacks and which screens open. Each test
 * gets its React context from the application's host by going through start, so the modules it
 * calls belong to the screen that was just set up. The first test checks how intent data is handed
 * to the script. The second opens a web page with share fields, clicks its share button, and then
 * goes back from the module.
 */
package com.brinerix.trader.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.OKApplication;
import com.brinerix.trader.rn.module.OkIntentModule;
import com.brinerix.trader.rn.module.ReactNativeI18nLocale;
import com.brinerix.trader.ui.common.WebActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.umeng.socialize.ShareAction;

/** The React Native screen's native modules, as its script calls them. */
@RunWith(RobolectricTestRunner.class)
public class RnActivityTest extends AppTestBase {

    /**
     * Runs the full setup of the activity first, because the React context is only read from the
     * application's React Native host after the screen has come up.
     */
    private static ReactApplicationContext start(Intent intent) {
        Robolectric.buildActivity(RnActivity.class, intent).setup();
        OKApplication app = (OKApplication) RuntimeEnvironment.getApplication();
        return app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    @Test
    public void intentDataReachesTheScriptCallback() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RnActivity.class);
        intent.putExtra(OkIntentModule.EXTRA_DATA, "{\"page\":\"futures\"}");
        ReactApplicationContext context = start(intent);
        List<Object> got = new ArrayList<>();
        // The callback only records its first argument, and the assertion follows straight after
        // the call, so the data has to be delivered before getDataFromIntent returns.
        context.getNativeModule(OkIntentModule.class).getDataFromIntent(args -> got.add(args[0]));
        // A list holding one string prints as that string inside brackets, so the extra reaches
        // the script as the same JSON text it was given.
        assertEquals("[{\"page\":\"futures\"}]", got.toString());
        assertTrue(context.getNativeModule(ReactNativeI18nLocale.class).getConstants().containsKey("locale"));

        // Started without data, the callback is not called.
        got.clear();
        // Builds a second screen whose intent has no EXTRA_DATA, reusing the cleared list.
        start(new Intent(RuntimeEnvironment.getApplication(), RnActivity.class))
                .getNativeModule(OkIntentModule.class).getDataFromIntent(args -> got.add(args[0]));
        assertTrue(got.isEmpty());
    }

    @Test
    public void scriptOpensASharablePageAndGoesBack() {
        ReactApplicationContext context = start(new Intent(RuntimeEnvironment.getApplication(), RnActivity.class));
        RnActivity screen = (RnActivity) context.getCurrentActivity();
        Map<String, String> params = new HashMap<>();
        params.put("url", "https://www.trade.example/activity.html");
        params.put("shareTitle", "Futures week");
        params.put("shareText", "Trade futures");
        params.put("shareImagePath", "https://www.trade.example/a.png");
        params.put("shareUrl", "https://www.trade.example/share.html");
        // Adapts the HashMap's get method as the ReadableMap, so each key the module reads is
        // looked up in params.
        ReadableMap map = params::get;
        OkIntentModule module = context.getNativeModule(OkIntentModule.class);
        module.jumpToWebActivity(map);

        WebActivity web = next(screen, WebActivity.class);
        // Cleared first so that the assertions can only see a share made by the click below.
        ShareAction.lastShare = null;
        web.findViewById(com.brinerix.trader.R.id.share_button).performClick();
        assertEquals("Futures week", ShareAction.lastShare.title);
        assertEquals("https://www.trade.example/share.html", ShareAction.lastShare.targetUrl);

        module.onBackPressed();
        // Runs the work that onBackPressed posted to the main looper, because the screen is not
        // finishing until that work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}

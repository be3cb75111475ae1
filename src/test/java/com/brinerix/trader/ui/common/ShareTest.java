/*
 * Checks the share paths of web pages against the share recorder on `ShareAction`: a page opened
 * with no share hides its share button, and a page script's share call goes through the JavaScript
 * bridge. Each test starts with the recorder cleared, then either starts `WebActivity` with a
 * share extra or starts the attendance page and calls its bridge directly. It then reads the title
 * and target link that `ShareAction.lastShare` recorded. The last step only checks that the WeChat
 * callback activity finishes itself when started.
 */
package com.brinerix.trader.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.R;
import com.brinerix.trader.wxapi.WXEntryActivity;
import com.umeng.socialize.ShareAction;

/**
 * Sharing a page through the Umeng share stand-in, and the WeChat callback screen. The share
 * button of a page with a share is tested from a banner (HomeLinksTest) and the React Native screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareTest extends AppTestBase {

    @Before
    public void noShareYet() {
        // `lastShare` is static, so it keeps the share of an earlier test; clearing it makes a
        // null after a click mean that this test shared nothing.
        ShareAction.lastShare = null;
    }

    private static WebActivity open(WebActivity.Share share) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("extra_url", "https://www.trade.example/news.html");
        intent.putExtra("extra_share", share);
        // `setup()` runs the activity through create, start and resume, so the share button's
        // visibility has already been set from the `extra_share` value when the activity is
        // returned.
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void pageWithoutShareHidesTheButton() {
        WebActivity page = open(null);
        View button = page.findViewById(R.id.share_button);
        // A null share must leave the button invisible, and the click below must record nothing
        // either.
        assertEquals(View.INVISIBLE, button.getVisibility());
        button.performClick();
        assertNull(ShareAction.lastShare);
    }

    @Test
    public void attendancePageScriptSharesThroughTheBridge() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAttendanceActivity.class);
        intent.putExtra("extra_url", "https://www.trade.example/active/signIn.html");
        WebAttendanceActivity page = Robolectric.buildActivity(WebAttendanceActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // The bridge is the object the attendance page registered on its WebView under the name
        // `appAgent`, fetched through Robolectric's shadow, so the test calls it as page script
        // would.
        ShareJsBridge bridge = (ShareJsBridge) shadowOf(web).getJavascriptInterface("appAgent");
        // The JSON keys are title, desc, imgUrl and link; the assertions below show that link ends
        // up as the share's `targetUrl`.
        bridge.share("{\"title\":\"Sign in daily\",\"desc\":\"Points\",\"imgUrl\":\"https://www.trade.example/s.png\","
                + "\"link\":\"https://www.trade.example/sign.html\"}");
        // Drains the main looper so that any work the bridge queued there has run before the
        // recorded share is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sign in daily", ShareAction.lastShare.title);
        assertEquals("https://www.trade.example/sign.html", ShareAction.lastShare.targetUrl);

        // The WeChat callback screen closes once started.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}

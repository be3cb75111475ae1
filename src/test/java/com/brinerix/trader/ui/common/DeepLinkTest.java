/*
 * Checks how WebActivity's web view handles links. A link to a mobile .do page naming a known
 * screen starts that screen and stores the link's source and query in LinkContext, while an
 * unknown screen's link is loaded in the web view.
 */
package com.brinerix.trader.ui.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.LoginActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.common.router.LinkContext;
import com.o.android.net.HttpRequester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeepLinkTest extends AppTestBase {

    /**
     * A link to a /mobile/<screen>.do page of the exchange's sites opens that app screen and
     * keeps its query for it; any other link stays in the web view.
     */
    @Test
    public void deepLinkOpensItsScreen() {
        // WebActivity reads its start page from the "extra_url" extra, built here through
        // serverUrl.
        Intent intent = new Intent().putExtra("extra_url", HttpRequester.serverUrl("https://www.brinerix.com/news.html"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webView);
        // Activities started during setup are cleared, so only the link's launch is seen below.
        shadowOf(web).clearNextStartedActivities();

        String link = "https://www.brinerix.com/mobile/showLogin.do?from=banner";
        // true means the client handles the link itself instead of loading it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        // The LinkContext singleton holds the source value 2 and the query string after the "?",
        // for the opened screen to read.
        assertEquals(2, LinkContext.getInstance().source);
        assertEquals("from=banner", LinkContext.getInstance().query);

        String page = "https://www.brinerix.com/mobile/unknownScreen.do";
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page);
        // No activity starts, and the web view loads the page itself instead.
        assertNull(shadowOf(web).getNextStartedActivity());
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
    }
}

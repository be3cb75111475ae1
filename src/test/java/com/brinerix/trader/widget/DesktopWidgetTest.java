/*
 * Places the app's two home-screen widgets under Robolectric, runs the service each widget's
 * provider starts, and checks the prices the widget shows against the price list fetched from the
 * server named by the trader.server system property. placeWidget drives both tests: it clears the
 * started services, creates the widget, runs the service from the intent that creation produced,
 * and waits for a price to replace the placeholder. The HomeScreen shadow makes updates sent to a
 * whole provider reach the placed widget ids. The second test first sets the white widget's choice
 * through the settings screens and waits for it to be stored, then places the widget.
 */
package com.brinerix.trader.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.R;
import com.brinerix.trader.service.UpdateWidgetService;
import com.brinerix.trader.ui.account.AccountCenterView;
import com.brinerix.trader.service.UpdateWidgetWhiteService;
import com.brinerix.trader.ui.account.individuation.IndividuationSettingActivity;
import com.brinerix.trader.ui.account.individuation.WidgetSettingActivity;

/** The desktop widgets show the stand-in's prices, as chosen on the widget settings screen (Mine -> personal settings). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DesktopWidgetTest.HomeScreen.class)
public class DesktopWidgetTest extends AppTestBase {

    /**
     * The home screen: Robolectric's widget manager shows updates sent to widget ids; this also
     * shows those sent to all widgets of a provider, as the services send them.
     */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        /**
         * A provider-wide update is copied to every placed widget of that provider; when none is
         * placed, the id list is empty and the update reaches no view.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** The prices the stand-in serves to the widget (okcn, okcom and future lists). */
    private static JSONObject allTicker() throws Exception {
        // If trader.server is unset, the string starts with "null" and new URL throws
        // MalformedURLException.
        URL url = new URL(System.getProperty("trader.server") + "/www.trade.example/future/api/allTicker.do");
        try (InputStream in = url.openStream()) {
            // Reads the whole body as UTF-8 and parses it as one JSON object; try-with-resources
            // closes the stream even when parsing fails.
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Places a widget of the provider, runs the service it starts and returns the widget's view. */
    private static View placeWidget(Class<? extends AppWidgetProvider> provider, int layout,
            Class<? extends Service> service) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Without this, getNextStartedService below could return a service started earlier in the
        // run instead of the one the widget's creation starts.
        shadowOf(app).clearStartedServices(); // e.g. the heartbeat MainActivity started
        int id = widgets.createWidget(provider, layout);
        Intent start = shadowOf(app).getNextStartedService();
        // Creating the widget runs the provider's update, which must start exactly this service
        // class.
        assertEquals(service.getName(), start.getComponent().getClassName());
        // Robolectric records a started service but does not run it, so the service is built from
        // that same intent and given one start command with flags 0 and start id 1.
        Robolectric.buildService(service, start).create().startCommand(0, 1);
        // Advances the fake main-looper clock by 250 ms so work the service posted or delayed
        // within that time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // The BTC price text reads "---" until the service has pushed a fetched price into the
        // widget.
        waitFor(() -> !"---".equals(text(widgets.getViewFor(id), R.id.tv_btc_price)));
        return widgets.getViewFor(id);
    }

    /**
     * The id must name a TextView inside root; otherwise findViewById gives null or the cast
     * fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetShowsSpotPricesByDefault() throws Exception {
        View widget = placeWidget(DesktopWidgetProvider.class, R.layout.layout_appwidget, UpdateWidgetService.class);
        JSONObject prices = allTicker();
        assertEquals("BTC/CNY", text(widget, R.id.tv_type_1));
        // The expected text is "¥ " followed by Java's double string, so a last of 2500 must
        // appear as "¥ 2500.0" and a last of 2500.5 as "¥ 2500.5". The first two okcn entries fill
        // the two slots in order.
        assertEquals("¥ " + prices.getJSONArray("okcn").getJSONObject(0).getDoubleValue("last"),
                text(widget, R.id.tv_btc_price));
        assertEquals("LTC/CNY", text(widget, R.id.tv_type_2));
        assertEquals("¥ " + prices.getJSONArray("okcn").getJSONObject(1).getDoubleValue("last"),
                text(widget, R.id.tv_ltc_price));
    }

    @Test
    public void chosenFuturesPriceShowsOnTheWhiteWidget() throws Exception {
        AccountCenterView mine = showMineTab();
        mine.findViewById(R.id.individuation_setting).performClick();
        IndividuationSettingActivity individuation = next((Activity) mine.getContext(), IndividuationSettingActivity.class);
        individuation.findViewById(R.id.widget_setting).performClick();
        // The widget settings screen is built from the intent the personal settings screen
        // started, and setup runs it through create, start and resume.
        org.robolectric.android.controller.ActivityController<WidgetSettingActivity> controller =
                Robolectric.buildActivity(WidgetSettingActivity.class,
                        shadowOf(individuation).getNextStartedActivity()).setup();
        WidgetSettingActivity widgets = controller.get();
        ListView list = widgets.findViewById(R.id.list_view);
        // A ListView under Robolectric has no child rows until it is laid out; this creates them
        // so getChildAt can reach rows by position.
        shadowOf(list).populateItems();
        // The widget shows two prices: a third is refused until one of the two is taken off.
        list.getChildAt(2).findViewById(R.id.radio_button).performClick();
        // The refusal is checked by finding the dialog's message among all texts in the dialog
        // view.
        assertTrue(texts(dialogView()).contains(widgets.getString(R.string.widget_setting_dialog_message)));
        clickInDialog(widgets.getString(R.string.widget_setting_dialog_ok));
        // Untick LTC/CNY, tick BTC futures this week (shown in USD).
        list.getChildAt(5).findViewById(R.id.radio_button).performClick();
        // Row 2, refused before, is accepted now that only one price is ticked.
        list.getChildAt(2).findViewById(R.id.radio_button).performClick();
        // The wait that follows expects the choice to be stored once the screen pauses; the widget
        // is placed only after an entry under key "2" exists.
        controller.pause();
        waitFor(() -> com.brinerix.trader.util.GlobalSettings.getWidgetSettings(RuntimeEnvironment.getApplication())
                .settings.get("2") != null);

        View widget = placeWidget(DesktopWidgetWhiteProvider.class, R.layout.layout_appwidget_white,
                UpdateWidgetWhiteService.class);
        // The type label of the second slot may change after the first price appears, so this
        // waits for it separately.
        waitFor(() -> "BTC this week".equals(text(widget, R.id.tv_type_2)));
        JSONObject prices = allTicker();
        double week = 0;
        for (Object o : prices.getJSONArray("future")) {
            JSONObject f = (JSONObject) o;
            // Keeps last_price of the future entry with symbol 0 and type 1; if several match, the
            // last one wins, and if none does, week stays 0 and the expected text is "$ 0.0".
            if (f.getIntValue("symbol") == 0 && f.getIntValue("type") == 1) {
                week = f.getDoubleValue("last_price");
            }
        }
        assertEquals("$ " + week, text(widget, R.id.tv_ltc_price));
        // The first slot keeps the default BTC/CNY choice.
        assertEquals("BTC/CNY", text(widget, R.id.tv_type_1));
    }
}

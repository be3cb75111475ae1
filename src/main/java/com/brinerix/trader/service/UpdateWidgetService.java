/*
 * Keeps the home-screen price widget current. A Handler loop sends a WidgetInfoRequest every five
 * seconds while the screen is on. Each reply or failure rebuilds the RemoteViews and writes
 * prices, colors and the update time into them. Prices come either from fixed defaults or from the
 * first two checked widget settings, each mapping a position to a spot or futures price, colored
 * against the value kept from the previous update. Subclasses swap the layout and provider through
 * initRemoteViews and pushWidgetUpdate.
 */
package com.brinerix.trader.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.widget.RemoteViews;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.service.ManagedService;
import com.brinerix.trader.MainActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.request.WidgetInfoRequest;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.widget.DesktopWidgetProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UpdateWidgetService extends ManagedService {

    /**
     * Created in onCreate, so it posts refreshRunnable to the main thread's looper.
     */
    protected Handler handler;
    protected ScreenReceiver screenReceiver;
    protected AppWidgetManager appWidgetManager;
    protected ComponentName widgetComponent;
    /**
     * Rebuilt by initRemoteViews on every reply, so each update starts from a fresh layout. It
     * stays null until the first reply arrives.
     */
    protected RemoteViews remoteViews;
    protected SimpleDateFormat timeFormat;

    /**
     * Prices kept from the previous update, used only to pick red or green. They start at 0.0, so
     * the first update of each slot is green.
     */
    protected double lastBtcPrice;
    protected double lastLtcPrice;
    protected double lastSettingPrice1;
    protected double lastSettingPrice2;

    protected int redColor;
    protected int greenColor;

    @Override
    public void onCreate() {
        super.onCreate();

        handler = new Handler();
        screenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // The receiver is registered before the first refresh, so a screen-off can stop the loop
        // from the start. onDestroy unregisters it.
        registerReceiver(screenReceiver, filter);

        Resources resource = getResources();
        greenColor = resource.getColor(R.color.trading_green);
        redColor = resource.getColor(R.color.trading_red);

        scheduleRefresh();
    }

    protected final void scheduleRefresh() {
        // The first request goes out 200 ms after this call.
        handler.postDelayed(refreshRunnable, 200);
    }

    /**
     * Sends one request and reposts itself 5000 ms later without waiting for the reply, so a slow
     * reply can overlap the next request.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            final UpdateWidgetService service = UpdateWidgetService.this;
            WidgetInfoRequest request = new WidgetInfoRequest();
            request.addListener(new AbstractNetTask() {

                @Override
                public final void onComplete(NetTask task, Object result) {
                    WidgetInfoRequest.WidgetInfoRes response = (WidgetInfoRequest.WidgetInfoRes) result;
                    // initRemoteViews must come first, because applyWidgetInfo returns at once
                    // while remoteViews is null.
                    service.initRemoteViews();
                    service.applyWidgetInfo(response);
                }

                @Override
                public final void onException(QueueItem item, Exception e) {
                    service.initRemoteViews();
                    // A failure shows "---" in both price views.
                    service.applyWidgetInfo(null);
                }
            });

            service.addTask(request);
            handler.postDelayed(this, 5000);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the callback ends the loop, and unregistering releases the receiver registered
        // in onCreate.
        handler.removeCallbacks(refreshRunnable);
        unregisterReceiver(screenReceiver);
        screenReceiver = null;

        // Shows the "---" placeholders if a reply ever built remoteViews; otherwise
        // applyWidgetInfo returns unchanged.
        applyWidgetInfo(null);
    }

    /**
     * Called before every apply. Subclasses override it to target a different provider and layout.
     */
    protected void initRemoteViews() {
        appWidgetManager = AppWidgetManager.getInstance(this);
        widgetComponent = new ComponentName(this, DesktopWidgetProvider.class);
        remoteViews = new RemoteViews(getPackageName(), R.layout.layout_appwidget);
    }

    protected final void applyWidgetInfo(WidgetInfoRequest.WidgetInfoRes result) {
        if (remoteViews == null) {
            return;
        }

        // Null means no data. Only the two price texts become "---", and the time is not written.
        if (result == null) {
            remoteViews.setTextViewText(R.id.tv_btc_price, "---");
            remoteViews.setTextViewText(R.id.tv_ltc_price, "---");
            pushWidgetUpdate();

        } else {
            GlobalSettings.WidgetSettings settings = GlobalSettings.getWidgetSettings(this);
            // An empty settings map selects the defaults: okcn symbol 0 fills the first slot and
            // symbol 1 the second, both prefixed with ¥.
            if (settings.settings.size() == 0) {
                //使用默认设置
                int length = result.okcn.size();
                for (int i = 0; i < length; i++) {
                    WidgetInfoRequest.OkcnEntity entity = result.okcn.get(i);

                    if (entity.symbol == 0) {
                        //第一个设置为BTC
                        if (lastBtcPrice > entity.last) {
                            remoteViews.setTextColor(R.id.tv_btc_price, redColor);
                        } else {
                            remoteViews.setTextColor(R.id.tv_btc_price, greenColor);
                        }
                        remoteViews.setTextViewText(R.id.tv_btc_price, "¥ " + String.valueOf(entity.last));
                        remoteViews.setTextViewText(R.id.tv_type_1, getString(R.string.widget_btc_title));
                        lastBtcPrice = entity.last;
                    }

                    if (entity.symbol == 1) {
                        //第二个设置为LTC
                        if (lastLtcPrice > entity.last) {
                            remoteViews.setTextColor(R.id.tv_ltc_price, redColor);
                        } else {
                            remoteViews.setTextColor(R.id.tv_ltc_price, greenColor);
                        }
                        remoteViews.setTextViewText(R.id.tv_ltc_price, "¥ " + String.valueOf(entity.last));
                        remoteViews.setTextViewText(R.id.tv_type_2, getString(R.string.widget_ltc_title));
                        lastLtcPrice = entity.last;
                    }
                }
            } else {
                // Only checked settings count, taken in the order the map's entry set yields them.
                // The first two fill slots one and two.
                List<GlobalSettings.WidgetSetting> settingList = new ArrayList<>();
                for (Map.Entry<String, GlobalSettings.WidgetSetting> entry : settings.settings.entrySet()) {
                    GlobalSettings.WidgetSetting temp = entry.getValue();
                    if (temp.isChecked) {
                        settingList.add(temp);
                    }
                }
                // With fewer than two checked, neither price slot is written, but the time is
                // still set and the widget pushed.
                if (settingList.size() >= 2) {
                    // Each call returns the price to keep for its slot's next color comparison.
                    lastSettingPrice1 = updateSettingPrice(result, settingList.get(0).position, settingList.get(0).currencyType, R.id.tv_btc_price, R.id.tv_type_1, lastSettingPrice1);
                    lastSettingPrice2 = updateSettingPrice(result, settingList.get(1).position, settingList.get(1).currencyType, R.id.tv_ltc_price, R.id.tv_type_2, lastSettingPrice2);
                }
            }

            // Created once on first use, then reused for every later update.
            if (timeFormat == null) {
                timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);
            }

            remoteViews.setTextViewText(R.id.time, timeFormat.format(System.currentTimeMillis()));

            pushWidgetUpdate();
        }
    }

    /**
     * Sets the taps before pushing. The root opens MainActivity with CLEAR_TOP, while the time and
     * price areas send a start intent back to this service.
     */
    protected void pushWidgetUpdate() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_root, pi);

        PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, UpdateWidgetService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.time, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.ll_price, pendingIntent);
        // Errors from updateAppWidget are printed and dropped. The Handler loop has already
        // reposted itself, so refreshing continues.
        try {
            appWidgetManager.updateAppWidget(widgetComponent, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a saved position to a product. Positions 0–4 use symbol 0 and 5–9 use symbol 1, each
     * range running okcn with ¥, okcom with $, then futures of type 1, 2 and 4. Any other position
     * leaves the slot untouched and returns lastPrice unchanged.
     */
    private double updateSettingPrice(WidgetInfoRequest.WidgetInfoRes result, int position, String currencyType, int priceViewId, int targetViewId, double lastPrice) {
        switch (position) {
            // BTC
            case 0:
                lastPrice = updateOkcnPrice(result, priceViewId, targetViewId, 0, getString(R.string.widget_btc_title), lastPrice, "¥");
                break;
            case 1:
                lastPrice = updateOkcomPrice(result, priceViewId, targetViewId, 0, getString(R.string.widget_btc_com), lastPrice, "$");
                break;
            case 2:
                lastPrice = updateFuturePrice(result, currencyType, priceViewId, targetViewId, 0, 1, getString(R.string.widget_btc_this_week), lastPrice);
                break;
            case 3:
                lastPrice = updateFuturePrice(result, currencyType, priceViewId, targetViewId, 0, 2, getString(R.string.widget_btc_next_week), lastPrice);
                break;
            case 4:
                lastPrice = updateFuturePrice(result, currencyType, priceViewId, targetViewId, 0, 4, getString(R.string.widget_btc_month), lastPrice);
                break;
            // LTC
            case 5:
                lastPrice = updateOkcnPrice(result, priceViewId, targetViewId, 1, getString(R.string.widget_ltc_title), lastPrice, "¥");
                break;
            case 6:
                lastPrice = updateOkcomPrice(result, priceViewId, targetViewId, 1, getString(R.string.widget_ltc_com), lastPrice, "$");
                break;
            case 7:
                lastPrice = updateFuturePrice(result, currencyType, priceViewId, targetViewId, 1, 1, getString(R.string.widget_ltc_this_week), lastPrice);
                break;
            case 8:
                lastPrice = updateFuturePrice(result, currencyType, priceViewId, targetViewId, 1, 2, getString(R.string.widget_ltc_next_week), lastPrice);
                break;
            case 9:
                lastPrice = updateFuturePrice(result, currencyType, priceViewId, targetViewId, 1, 4, getString(R.string.widget_ltc_month), lastPrice);
                break;
        }
        return lastPrice;
    }

    /**
     * Writes every okcn entry whose symbol matches, so if several match the last one wins. With no
     * match the views are untouched and lastPrice comes back unchanged.
     */
    private double updateOkcnPrice(WidgetInfoRequest.WidgetInfoRes result, int priceViewId, int titleViewId, int symbol, String title, double lastPrice, String unit) {
        int length = result.okcn.size();
        for (int i = 0; i < length; i++) {
            WidgetInfoRequest.OkcnEntity entity = result.okcn.get(i);
            if (entity.symbol == symbol) {
                if (lastPrice > entity.last) {
                    remoteViews.setTextColor(priceViewId, redColor);
                } else {
                    remoteViews.setTextColor(priceViewId, greenColor);
                }

                remoteViews.setTextViewText(priceViewId, unit + " " + String.valueOf(entity.last));
                remoteViews.setTextViewText(titleViewId, title);
                lastPrice = entity.last;
            }
        }
        return lastPrice;
    }

    /**
     * Same approach as updateOkcnPrice, over the okcom list instead.
     */
    private double updateOkcomPrice(WidgetInfoRequest.WidgetInfoRes result, int priceViewId, int titleViewId, int symbol, String title, double lastPrice, String unit) {
        int length = result.okcom.size();
        for (int i = 0; i < length; i++) {
            WidgetInfoRequest.OkcomEntity entity = result.okcom.get(i);
            if (entity.symbol == symbol) {
                if (lastPrice > entity.last) {
                    remoteViews.setTextColor(priceViewId, redColor);
                } else {
                    remoteViews.setTextColor(priceViewId, greenColor);
                }
                remoteViews.setTextViewText(priceViewId, unit + " " + String.valueOf(entity.last));
                remoteViews.setTextViewText(titleViewId, title);
                lastPrice = entity.last;
            }
        }
        return lastPrice;
    }

    private double updateFuturePrice(WidgetInfoRequest.WidgetInfoRes result, String unit, int priceViewId, int titleViewId, int symbol, int type, String title, double lastPrice) {
        int length = result.future.size();
        for (int i = 0; i < length; i++) {
            WidgetInfoRequest.FutureEntity entity = result.future.get(i);
            // An entry must match both the symbol and the futures type.
            if (entity.symbol == symbol && entity.type == type) {
                if (lastPrice > entity.last_price) {
                    remoteViews.setTextColor(priceViewId, redColor);
                } else {
                    remoteViews.setTextColor(priceViewId, greenColor);
                }
                // Only currencyType "USD" shows the raw price with $. Any other value, null
                // included, is converted with the stored USD/CNY rate: for example, 400 × 6.5 =
                // 2600 before two-decimal formatting.
                if ("USD".equals(unit)) {
                    remoteViews.setTextViewText(priceViewId, "$ " + String.valueOf(entity.last_price));
                } else {
                    remoteViews.setTextViewText(priceViewId, "¥ " + NumberFormats.formatTwoDecimals(entity.last_price * ExchangeRateSettings.getUsdCnyRate(this)));
                }
                remoteViews.setTextViewText(titleViewId, title);
                // The kept price is the unconverted last_price, so the color comparison stays in
                // one unit whichever currency is shown.
                lastPrice = entity.last_price;
            }
        }
        return lastPrice;
    }

    /**
     * Given the filter in onCreate, any action other than SCREEN_OFF is SCREEN_ON, which restarts
     * the loop with a new first run after 200 ms.
     */
    final class ScreenReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                handler.removeCallbacks(refreshRunnable);
            } else {
                scheduleRefresh();
            }
        }
    }
}

/*
 * Background service running three self-rescheduling polling loops: an hourly user-info refresh
 * while logged in, an hourly refresh of the stored USD/CNY rate, and a one-minute check of the
 * user's price alerts. Each loop method queues its request with addTask. It then schedules its
 * DelayedRunnable again, either at once or from the request's listener, and hands the scheduled
 * result to LifecycleHelper.bindStopable with the service. The alert loop keeps the loaded
 * QuoteAlerts in a field. When a price crosses an enabled bound, it posts a notification and sends
 * one broadcast.
 */
package com.brinerix.trader.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.o.android.LifecycleHelper;
import com.o.android.codec.DelayedRunnable;
import com.o.android.io.IntentBroadcaster;
import com.o.android.io.IntentExtra;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.service.ManagedService;
import com.brinerix.trader.MainActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.request.FutureExchangeRateRequest;
import com.brinerix.trader.request.TickerInfoRequest;
import com.brinerix.trader.request.UserInfoRequest;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.LoginManager;

import java.util.Map;

public class HeartbeatService extends ManagedService {

    /**
     * Built in onCreate, each wrapping one refresh method with its delay in milliseconds. onCreate
     * must therefore run before any refresh method schedules.
     */
    protected DelayedRunnable userInfoTimer;
    protected DelayedRunnable tickerTimer;
    protected DelayedRunnable exchangeRateTimer;

    /**
     * Alert settings last read by loadQuoteAlerts. checkTickerAlerts renames entries in it, and
     * handleTickerInfo reads names and bounds from it.
     */
    protected GlobalSettings.QuoteAlerts quoteAlerts;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null lets clients start this service but not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 1000 * 60 * 60 is 3,600,000 ms; the ticker timer below uses 60,000 ms.
        userInfoTimer = new DelayedRunnable(new Runnable() {
            @Override
            public final void run() {
                refreshUserInfo();
            }
        }, 1000 * 60 * 60);//1小时之后

        tickerTimer = new DelayedRunnable(new Runnable() {
            @Override
            public final void run() {
                checkTickerAlerts();
            }
        }, 1000 * 60);//1分钟之后

        exchangeRateTimer = new DelayedRunnable(new Runnable() {
            @Override
            public final void run() {
                refreshExchangeRate();
            }
        }, 1000 * 60 * 60);//1小时之后
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Starts the user-info and exchange-rate loops, and the one-minute quote-alert loop.
        refreshUserInfo();
        refreshExchangeRate();
        // loadQuoteAlerts sets quoteAlerts before it schedules the ticker timer, so the first
        // alert check sees a loaded field.
        loadQuoteAlerts();
    }

    /**
     * When logged out, nothing is sent and nothing is rescheduled. The user-info loop then stops
     * at its next tick and only resumes when onStart calls this again.
     */
    protected final void refreshUserInfo() {
        if (LoginManager.isLoggedIn(this)) {
            UserInfoRequest request = new UserInfoRequest();
            addTask(request);

            LifecycleHelper.bindStopable(this, userInfoTimer.schedule());
        }
    }

    /**
     * Rereads the settings on each tick, so alerts the user changes are picked up within one
     * minute. It then schedules the next checkTickerAlerts.
     */
    protected final void loadQuoteAlerts() {
        quoteAlerts = GlobalSettings.getQuoteAlerts(this);
        LifecycleHelper.bindStopable(this, tickerTimer.schedule());
    }

    /**
     * If no alert is enabled, it skips the network and only reloads settings, which keeps the
     * one-minute loop alive. Otherwise it fetches tickers and reschedules only from the listener,
     * so the next check waits for this response or its failure.
     */
    protected final void checkTickerAlerts() {
        boolean someOpened = false;
        for (Map.Entry<String, GlobalSettings.QuoteAlert> entry : quoteAlerts.settings.entrySet()) {
            GlobalSettings.QuoteAlert setting = entry.getValue();
            if (setting.opened) {
                someOpened = true;
                break;
            }
        }

        if (!someOpened) {
            //刷新设置
            loadQuoteAlerts();
        } else {
            //刷新设置名名称
            if (quoteAlerts != null) {
                // The names are set on the loaded entries: keys "0" and "3" get the site_cn
                // string, and "30" and "33" get the site_com string. These names later head the
                // notification titles.
                String siteCn = getString(R.string.site_cn);
                String siteCom = getString(R.string.site_com);

                GlobalSettings.QuoteAlert cny = quoteAlerts.settings.get("0");
                if (cny != null) {
                    cny.name = "Tradepoint " + siteCn;
                    quoteAlerts.settings.put("0", cny);
                }

                GlobalSettings.QuoteAlert ltc = quoteAlerts.settings.get("3");
                if (ltc != null) {
                    ltc.name = "Tradepoint " + siteCn;
                    quoteAlerts.settings.put("3", ltc);
                }

                GlobalSettings.QuoteAlert usd = quoteAlerts.settings.get("30");
                if (usd != null) {
                    usd.name = "Tradepoint " + siteCom;
                    quoteAlerts.settings.put("30", usd);
                }

                GlobalSettings.QuoteAlert ltcUsd = quoteAlerts.settings.get("33");
                if (ltcUsd != null) {
                    ltcUsd.name = "Tradepoint " + siteCom;
                    quoteAlerts.settings.put("33", ltcUsd);
                }
            }

            TickerInfoRequest request = new TickerInfoRequest();
            request.addListener(new AbstractNetTask() {
                @Override
                public final void onComplete(NetTask task, Object result) {
                    // handleTickerInfo must run before loadQuoteAlerts. The reload replaces
                    // quoteAlerts, and with it the names set above.
                    TickerInfoRequest.TickerInfo tickerInfo = (TickerInfoRequest.TickerInfo) ((TickerInfoRequest) task).getResponseConverted();
                    handleTickerInfo(tickerInfo);

                    loadQuoteAlerts();
                }

                @Override
                public final void onException(QueueItem item, Exception e) {
                    // A failed request still reloads settings, which reschedules the check, so the
                    // loop survives network errors.
                    loadQuoteAlerts();
                }
            });
            addTask(request);
        }
    }

    /**
     * Walks every ticker in the response and finds its alert under the ticker id turned into a
     * string, so id 3 matches key "3". It notifies for each enabled alert whose last price lies
     * outside its bounds.
     */
    protected final void handleTickerInfo(TickerInfoRequest.TickerInfo info) {
        GlobalSettings.QuoteAlerts settings = quoteAlerts;
        //应用盘口提醒
        boolean notify = false;
        boolean firstNotify = true;
        int size = info.result.size();
        for (int i = 0; i < size; i++) {
            int id = info.result.keyAt(i);
            GlobalSettings.QuoteAlert alert = settings.settings.get(String.valueOf(id));
            if (alert != null && alert.opened) {
                double last = info.result.get(id).last;

                //检查是否达到盘口提醒价位
                boolean needHigh = false;
                boolean needLow = false;
                // A bound of zero or less is off. Example: high 3000, low 0, last 3100 sets
                // needHigh only. A last of exactly 3000 triggers nothing, because both tests are
                // strict.
                if (alert.high > 0 && last > alert.high) {
                    needHigh = true;
                }
                if (alert.low > 0 && last < alert.low) {
                    needLow = true;
                }

                if (needHigh || needLow) {
                    notify = true;
                    // The alert's code is the notification id, so a later alert for the same code
                    // replaces the earlier notification. A code that is not an integer throws
                    // NumberFormatException.
                    int code = Integer.parseInt(alert.code);

                    // Title is name, space, symbol, space. Text is the last-price label, a
                    // currency label, the price, a space, then the high or low label.
                    StringBuilder title = new StringBuilder();
                    title.append(alert.name);
                    title.append(" ");
                    title.append(alert.symbol);
                    title.append(" ");

                    StringBuilder text = new StringBuilder();
                    text.append(getString(R.string.quotes_alert_notify_last_price));
                    text.append(" ");

                    // Only CNY and USD get a currency label; other units show the bare number.
                    if (alert.unit.equals("CNY")) {
                        text.append(getString(R.string.quotes_alert_cny));
                    } else if (alert.unit.equals("USD")) {
                        text.append(getString(R.string.quotes_alert_usd));
                    }

                    text.append(last);
                    text.append(" ");

                    if (needHigh) {
                        text.append(getString(R.string.quotes_alert_notify_high));
                    }
                    if (needLow) {
                        text.append(getString(R.string.quotes_alert_notify_low));
                    }

                    Intent notifyIntent = new Intent(this, MainActivity.class);
                    notifyIntent.setAction("com.brinerix.trader.quotes.notify");
                    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Request code 0 and an identical intent give every alert notification the
                    // same PendingIntent, which opens MainActivity with the quotes action.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);

                    Notification.Builder builder = new Notification.Builder(this);
                    builder.setSmallIcon(R.drawable.quotes_alert_notify)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                            .setTicker(title.toString() + text.toString())
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle(title.toString())
                            .setContentText(text.toString())
                            .setContentIntent(contentIntent);

                    Notification notification = builder.getNotification();
                    // FLAG_AUTO_CANCEL removes the notification when the user taps it.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;

                    // Only the first notification in one pass plays the default sound, so several
                    // alerts at once make one sound.
                    if (firstNotify) {
                        notification.defaults = Notification.DEFAULT_SOUND;
                        firstNotify = false;
                    }

                    NotificationManager notificationManager = (NotificationManager)
                            getSystemService(Service.NOTIFICATION_SERVICE);
                    notificationManager.notify(code, notification);
                }
            }
        }

        // One broadcast goes out per pass, however many alerts fired, and none when nothing fired.
        if (notify) {
            IntentBroadcaster<IntentExtra> broadcaster = new IntentBroadcaster<IntentExtra>(this);
            broadcaster.startListening("com.brinerix.trader.quotes.broadcast");
            broadcaster.sendExtra(new IntentExtra());
        }
    }

    /**
     * Runs whether or not the user is logged in. UpdateWidgetService reads the rate saved here to
     * convert futures prices to CNY.
     */
    protected final void refreshExchangeRate() {
        FutureExchangeRateRequest.FutureExchangeRateReq request = new FutureExchangeRateRequest.FutureExchangeRateReq();
        FutureExchangeRateRequest task = new FutureExchangeRateRequest();
        task.setRequest(request);
        task.addListener(new AbstractNetTask() {
            @Override
            public final void onComplete(NetTask task, Object result) {
                FutureExchangeRateRequest.FutureExchangeRateRes response = (FutureExchangeRateRequest.FutureExchangeRateRes) result;
                ExchangeRateSettings.setUsdCnyRate(HeartbeatService.this, response.usd_cny_rate);
                // Rescheduling from both listener methods keeps the hourly loop going after a
                // failure. On failure the stored rate stays as it was.
                LifecycleHelper.bindStopable(HeartbeatService.this, exchangeRateTimer.schedule());
            }

            @Override
            public final void onException(QueueItem item, Exception e) {
                LifecycleHelper.bindStopable(HeartbeatService.this, exchangeRateTimer.schedule());
            }
        });
        addTask(task);
    }
}

package com.brinerix.trader.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.brinerix.trader.service.UpdateWidgetWhiteService;

/**
 * White variant of the home-screen price widget (layout_appwidget_white), filled by
 * UpdateWidgetWhiteService: each update starts the service, and removing the last widget stops it.
 */
public class DesktopWidgetWhiteProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        context.startService(new Intent(context, UpdateWidgetWhiteService.class));
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        context.stopService(new Intent(context, UpdateWidgetWhiteService.class));
    }
}

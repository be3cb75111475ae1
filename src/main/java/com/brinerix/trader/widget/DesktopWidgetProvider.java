package com.brinerix.trader.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.brinerix.trader.service.UpdateWidgetService;

/**
 * Home-screen price widget (layout_appwidget). UpdateWidgetService fills it: each update starts
 * the service, and removing the last widget stops it.
 */
public class DesktopWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        context.startService(new Intent(context, UpdateWidgetService.class));
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        context.stopService(new Intent(context, UpdateWidgetService.class));
    }
}

/*
 * Runs the same widget refresh loop as UpdateWidgetService but renders into the white layout for
 * DesktopWidgetWhiteProvider. initRemoteViews keeps the appWidgetManager set by the parent, then
 * replaces the component and RemoteViews. The inherited price and title ids must therefore exist
 * in the white layout as well.
 */
package com.brinerix.trader.service;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.RemoteViews;

import com.brinerix.trader.MainActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.widget.DesktopWidgetWhiteProvider;

public class UpdateWidgetWhiteService extends UpdateWidgetService {

    @Override
    protected final void initRemoteViews() {
        super.initRemoteViews();
        widgetComponent = new ComponentName(this, DesktopWidgetWhiteProvider.class);
        remoteViews = new RemoteViews(getPackageName(), R.layout.layout_appwidget_white);
    }

    @Override
    protected final void pushWidgetUpdate() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_root_white, pi);

        // Taps on the time and price areas start this subclass rather than the parent service, and
        // the root tap uses the white layout's own root id.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, UpdateWidgetWhiteService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.time, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.ll_price, pendingIntent);
        appWidgetManager.updateAppWidget(widgetComponent, remoteViews);
    }
}

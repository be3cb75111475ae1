/*
 * Applies socket K-line events to ChartActivity on the UI thread. While the socket polls,
 * refreshTimer is armed and bound to the activity; when polling ends it is stopped, and non-empty
 * data goes to the chart view.
 */
package com.brinerix.trader.chart.ui;

import com.o.android.LifecycleHelper;
import com.brinerix.trader.request.KLineDataRequest;
import com.brinerix.trader.socket.SocketKLineRequest;

/**
 * Handles the KLine through Socket.
 */
final class ChartKLineListener implements SocketKLineRequest.KLineListener {

  final ChartActivity activity;

  ChartKLineListener( ChartActivity activity ) {
    this.activity = activity;
  }

  @Override
  public void onPollBegin() {
    activity.runOnUiThread( new Runnable() {
      @Override
      public void run() {
        LifecycleHelper.bindStopable( activity, activity.refreshTimer.schedule() );
      }
    } );
  }

  @Override
  public void onPollEnd() {
    activity.runOnUiThread( new Runnable() {
      @Override
      public void run() {
        activity.refreshTimer.stop();
      }
    } );
  }

  @Override
  public void onKLineData( final KLineDataRequest.KLineDataResponse response ) {
    // Empty updates are dropped before any work is posted to the UI thread.
    if(response.Items.size()==0){
      return;
    }
    activity.runOnUiThread( new Runnable() {
      @Override
      public void run() {
        activity.chartView.updateData(response);
      }
    } );
  }

}

/*
 * Plugs the thumbnail series factory into the chart view and binds the view to the "ds1" data
 * source in both constructors, so views inflated from layouts and views built in code start out
 * the same.
 */
package com.brinerix.trader.chart.thumbnail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.brinerix.trader.chart.ChartView;
import com.brinerix.trader.chart.IndicatorRegistry;

public class ThumbnailChartView extends ChartView {


	public ThumbnailChartView(Context context) {
		super(context);
		dataSourceName = "ds1";
	}

	public ThumbnailChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dataSourceName = "ds1";
	}

	@Override
	protected final IndicatorRegistry createSeriesFactory() {
		return new ThumbnailSeriesFactory();
	}

	// The thumbnail is display-only and never consumes touches.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false for the initial down event means Android delivers the rest of that
		// gesture elsewhere, so a parent view can take the tap.
		return false;
	}


}

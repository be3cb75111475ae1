/*
 * LTC trading page with a chart behind the login gate of PrivateMultiStateView. contentFrame page
 * 0 holds trading and page 1 the chart. A ShowChartEvent calls showChart, and back from the chart
 * returns to page 0. All other events and back presses go to the base class.
 */
package com.brinerix.trader;

import android.content.Context;
import android.util.AttributeSet;

import com.brinerix.trader.ui.PrivateMultiStateView;
import com.brinerix.trader.widget.MultiStateViewFrame;

/**
 * LTC交易
 * 
 * 
 */
public class LTCTradingView extends PrivateMultiStateView {

	protected ChartView chartView;
	protected MultiStateViewFrame contentFrame;

	public LTCTradingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LTCTradingView(Context context) {
		super(context);
	}

	@Override
	public void initViews() {
		super.initViews();

		setContentView(R.layout.layout_trading_ltc);

		chartView = (ChartView) findView(R.id.chart);
		contentFrame = (MultiStateViewFrame) findView(R.id.contentFrame);
		contentFrame.setSelectedIndex(0);
		setLoginTitle(R.string.trading_ltc);
	}

	@Override
	public void onEvent(Object event) {
		if (event instanceof ShowChartEvent) {
			showChart();
		} else {
			super.onEvent(event);
		}
	}

	@Override
	public boolean onBackPressed() {
		boolean handled;

		// Page 1 is the chart page that showChart opens. Back there is consumed and returns to
		// page 0.
		if (contentFrame.getSelectedIndex() == 1) {
			handled = true;
			contentFrame.setSelectedIndex(0);
		} else {
			handled = super.onBackPressed();
		}

		return handled;
	}

	public void showChart() {
		// The chart symbol is set before the page switch, so the chart holds LTC (1) when it
		// appears.
		chartView.setSymbol(1);
		contentFrame.setSelectedIndex(1);
	}

}

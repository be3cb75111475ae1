package com.brinerix.trader.chart;

/**
 * One bar held by a DataSource: its time and its open, high, low, close and volume.
 */
class DataItem {
	final DataSource source;
	final long timestamp;
	final double open;
	final double high;
	final double low;
	final double close;
	final double volume;

	DataItem(DataSource source, long timestamp, double open, double high, double low, double close, double volume) {
		this.source = source;
		this.timestamp = timestamp;
		this.open = open;
		this.high = high;
		this.low = low;
		this.close = close;
		this.volume = volume;
	}
}

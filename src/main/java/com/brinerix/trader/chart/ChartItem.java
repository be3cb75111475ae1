/*
 * Exposes the first and second text parts of the key that ChartNode stores, as the symbol and the
 * interval.
 */
package com.brinerix.trader.chart;

public class ChartItem extends ChartNode {
	/**
	 * 获取键的第一部分。
	 *
	 * @return 键的第一部分。
	 */
	public final String getSymbol() {
		return this.key.getText(0);
	}

	/**
	 * 获取键的第二部分。
	 *
	 * @return 键的第二部分。
	 */
	public final String getInterval() {
		return this.key.getText(1);
	}

	public ChartItem(String key) {
		super(key);
	}
}

/*
 * KLineSeries holds the candles for one code, and each Candle keeps its raw prices and both
 * volumes so that displayed values can be recomputed at any time. ChartManager.updateSeries sets
 * scale, needsScale, yuanMode, state and resetPending, and calls applyScale and selectVolume when
 * they change. needsScaling decides from the code and the shared volume mode which volume each
 * candle shows.
 */
package com.brinerix.trader.chart;

import java.util.ArrayList;

public final class KLineSeries extends ChartItem {
	/**
	 * K线数据项，保存原始值和换算后的值。
	 *
	 */
	public final class Candle {	    
		final long date;

		double close;
		double high;
		double low;		
		double open;
		double volume;

		private final double rawOpen;
		private final double rawClose;
		private final double rawHigh;
		private final double rawLow;

		private final double rawVolume;
		private final double rawContractVolume;
		/**
		 * Raw values are fixed at construction, so applyScale and selectVolume always start from
		 * them and repeated calls do not compound.
		 */
		public Candle(long date, double open, double high,
			double low, double close, double volume, double contractVolume,
			double scale, boolean includeContract) {
			this.date = date;
			rawOpen = open;
			rawHigh = high;
			rawLow = low;
			rawClose = close;
			rawVolume = volume;
			rawContractVolume = contractVolume;

			applyScale(scale);
			selectVolume(includeContract);
		}

		/**
		 * 按换算因子重新计算价格。
		 *
		 * @param scale
		 *            换算因子。
		 */
		public final void applyScale(double scale) {
			open = rawOpen * scale;
			high = rawHigh * scale;
			low = rawLow * scale;
			close = rawClose * scale;
		}

		/**
		 * 选择使用的交易量。
		 *
		 * @param includeContract
		 *            为true时使用合约的交易量。
		 */
		public final void selectVolume(boolean includeContract) {
			volume = includeContract ? rawContractVolume : rawVolume;
		}
	}

	@SuppressWarnings("serial")
	public final class CandleList<E> extends ArrayList<E> {
	    /**
	     * removeRange is protected in ArrayList, so this subclass exposes it for dropping the
	     * oldest count items.
	     */
	    public final void trimFront(int count) {
		this.removeRange(0, count);
	    }
	}

	/**
	 * 该序列的K线。
	 */
	public final CandleList<Candle> candles = new CandleList<Candle>();

	/**
	 * 创建一个K线序列。
	 *
	 * @param symbol
	 *            K线代码。
	 */
	public KLineSeries(String symbol) {
		super(symbol);
	}

	/**
	 * 获取第一根K线的索引。
	 *
	 * @return 第一根K线的索引，如果不存在则返回-1。
	 */
	public final int getStartIndex() {
		return this.candles.size() > 0 ? 0 : -1;
	}

	/**
	 * The first key part must parse as an int, or NumberFormatException is thrown; codes 0, 3, 30
	 * and 33 never switch volume, and any other code does when adjustMode is 0.
	 */
	final boolean needsScaling() {
		switch (Integer.parseInt(this.key.getPart(0))) {
		case 0:
		case 3:
		case 30:
		case 33:
		    return false;
		default:
		    return ChartManager.getInstance().adjustMode == 0;
		}
	}

	/**
	 * 1 means a full rebuild; updateSeries also uses 0, 2 and 3.
	 */
	int state = 1;
	boolean resetPending = false;
	boolean yuanMode = false;
	boolean needsScale = false;
	/**
	 * -1 marks a series whose scale has not been set by updateSeries yet.
	 */
	double scale = -1;
	/**
	 * 清除所有的K线。
	 */
	public final void clearCandles() {
	    this.candles.clear();
	    // A full rebuild is marked so that the next axis update repositions from scratch.
	    state = 1;
	}
}

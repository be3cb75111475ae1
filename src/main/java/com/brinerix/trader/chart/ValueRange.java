package com.brinerix.trader.chart;

/**
 * K线数据值范围的基类。
 *
 */
public abstract class ValueRange extends ChartItem {
    /**
	 * 获取基准线的值。
	 *
	 * @return 基准线的值，默认为0。
	 */
    public double getBaseline() {
	return 0.0F;
    }

    /**
	 * 重新计算数据。
	 */
    public abstract void recalculate();

    /**
	 * 计算给定区间内的最小值和最大值，该函数不检查数据合法性。
	 * @param starts 起始索引列表。
	 * @param end 最后一根K线之后的索引。
	 * @param values 计算得到的最小值和最大值。
	 * @param indexes 最小值和最大值的索引。
	 * @return 计算是否成功。
	 */
    public final boolean computeRange(int[] starts, int end, double[][] values,
	    int[][] indexes) {
	double minValue = Double.MAX_VALUE;
	double maxValue = -Double.MAX_VALUE;

	int minIndex = -1;
	int maxIndex = -1;

	double[] mixedValue = new double[2];

	// Scanning starts at end - 1 and continues across all starts without resetting index or
	// min/max. Each entry therefore covers everything from end - 1 down to its start, e.g. starts
	// {10} with end 15 scans 14 down to 10.
	int index = end - 1;

	for (int i = 0; i < starts.length; i++) {
	    int begin = starts[i];

	    // 如果没有数据则记为0。
	    if (index < begin) {
		values[i][0] = 0;
		values[i][1] = 0;
	    } else {
		// 遍历所有的K线获取最大值和最小值。
		while (index >= begin) {
		    if (computeValue(index, mixedValue)) {
			if (minValue > mixedValue[0]) {
			    minValue = mixedValue[0];
			    minIndex = index;
			}

			if (maxValue < mixedValue[1]) {
			    maxValue = mixedValue[1];
			    maxIndex = index;
			}
		    }

		    index--;
		}

		// A min still above the max means no candle in the segment produced a value, so the call
		// fails.
		if (minValue > maxValue) {
		    return false;
		}

		values[i][0] = minValue;
		values[i][1] = maxValue;
	    }

	    if (indexes != null) {
		indexes[i][0] = minIndex;
		indexes[i][1] = maxIndex;
	    }
	}

	return true;
    }

    /**
	 * 计算某根K线的最小值和最大值。
	 * @param index K线索引。
	 * @param values 计算结果。
	 * @return 计算是否成功。
	 */
    protected abstract boolean computeValue(int index, double[] values);

    // 最小值的索引。
    int minIndex;

    // 最大值的索引。
    int maxIndex;

    // 最小值。
    double minValue;
    // 最大值。
    double maxValue;

    public ValueRange(String key) {
	super(key);
    }
}

/*
 * Reads a stored indicator parameter from preferences, grouped per indicator under an
 * IndicatorParam_ prefix, with an empty default.
 */
package com.brinerix.trader.chart.indicator;

import com.o.android.codec.AppUtils;
import com.brinerix.trader.chart.ChartManager;

public final class ParamStore {

	public static String readParam(String name, String paramName) {
		return AppUtils.getStringPref(ChartManager.getInstance().context,"IndicatorParam_" + name, paramName, "");
	}
}

package com.brinerix.trader.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Converts dimensions (dp, sp, ...) to pixels with the display metrics of a context, or of the
 * system when no context is given.
 */
public final class DensityUtil {

    /**
     * unit is a TypedValue.COMPLEX_UNIT_* constant; for example 12 sp at scaled density 2.0 gives
     * 24.0 px.
     */
    public static float applyDimension(Context context, int unit, float value) {
        return TypedValue.applyDimension(unit, value, metrics(context));
    }

    public static float applyDimension(int unit, float value) {
        return applyDimension(null, unit, value);
    }

    /**
     * dp to whole pixels, rounded to the nearest; 5 dp at density 1.5 gives 8 px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, dp));
    }

    public static int dpToPx(float dp) {
        return dpToPx(null, dp);
    }

    private static DisplayMetrics metrics(Context context) {
        return (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics();
    }
}

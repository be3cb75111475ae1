/*
 * Holds one process-wide string-to-double map, which setXValueMap replaces as a whole and
 * getXValue reads.
 */
package com.brinerix.trader.request;

import java.util.Map;

public class FutureHoldingCache {
    protected static Map<String, Double> sXValueMap;

    public static double getXValue(String key) {
        // Gives 0 when no map is set or the key has no non-null value.
        if (sXValueMap != null && sXValueMap.get(key) != null) {
            return sXValueMap.get(key);
        }

        return 0;
    }

    public static void setXValueMap(Map<String, Double> XValueMap) {
        // Keeps the caller's map itself, so later changes to it show through getXValue.
        sXValueMap = XValueMap;
    }
}

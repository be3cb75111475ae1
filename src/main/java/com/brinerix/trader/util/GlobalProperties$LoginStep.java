package com.brinerix.trader.util;

/**
 * Held statically by GlobalProperties, starting at STEP_ONE.
 */
public enum GlobalProperties$LoginStep {
    STEP_ONE, STEP_TWO, STEP_THREE
};

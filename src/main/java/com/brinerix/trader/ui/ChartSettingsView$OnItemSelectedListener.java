package com.brinerix.trader.ui;

/**
 * Receives the id of the clicked entry view, or of the settings view itself.
 */
public interface ChartSettingsView$OnItemSelectedListener
{

    public abstract void onItemSelected(int i);
}

package com.brinerix.trader.ui;

/**
 * One row of the alert list. Price fields stay 0 until the first ticker arrives.
 */
public class QuotesAlertSettingsTab$Quotes {
    public double buyPrice;
    public double change;
    public double highPrice;
    public double lastPrice;
    public double lowPrice;
    public String name;
    public double sellPrice;
    public String symbol;
    /**
     * Matches the keys of positionById and, as a string, the keys of quoteAlerts.settings.
     */
    public int typeId;
    public String unit;
    public double volume;

    public QuotesAlertSettingsTab$Quotes(int typeId, String name, String unit, String symbol) {
        this.typeId = typeId;
        this.name = name;
        this.unit = unit;
        this.symbol = symbol;
    }
}

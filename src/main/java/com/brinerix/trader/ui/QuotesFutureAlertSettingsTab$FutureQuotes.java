package com.brinerix.trader.ui;

/**
 * One row's ticker state. contractType selects the ticker entry, unit defaults to USD, and symbol
 * defaults to BTC unless one is given.
 */
public class QuotesFutureAlertSettingsTab$FutureQuotes
{
  public double buyPrice;
  public int contractType;
  public String contractId;
  public double highPrice;
  public double lastPrice;
  public String name;
  public double lowPrice;
  public double priceChange;
  public double sellPrice;
  public double volume;
  public String unit = "USD";
  public String symbol = "BTC";

  public QuotesFutureAlertSettingsTab$FutureQuotes(int contractType, String name)
  {
    this.contractType = contractType;
    this.name = name;
  }

  public QuotesFutureAlertSettingsTab$FutureQuotes(int contractType, String name, String symbol)
  {
    this.contractType = contractType;
    this.name = name;
    this.symbol = symbol;
  }
}

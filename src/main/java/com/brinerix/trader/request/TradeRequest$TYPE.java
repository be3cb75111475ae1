package com.brinerix.trader.request;

/**
 * Each value maps to the type string sent in the trade body, e.g. BUY_MARKET to "buy_market".
 */
public enum TradeRequest$TYPE
{
    BUY, SELL, BUY_MARKET, SELL_MARKET;
}

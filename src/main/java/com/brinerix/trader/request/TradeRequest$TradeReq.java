package com.brinerix.trader.request;

/**
 * Body for a spot trade. rate or amount stays null for market orders.
 */
public class TradeRequest$TradeReq extends ORequest
{
    public String amount;
    public String rate;
    public String symbol;
    public String tradePwd;
    public String type;

    public TradeRequest$TradeReq()
    {
    }
}

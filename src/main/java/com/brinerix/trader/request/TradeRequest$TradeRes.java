package com.brinerix.trader.request;

/**
 * Reply to a spot trade. All three fields are copied into TradeResult.
 */
public class TradeRequest$TradeRes extends OResponse
{
    public int errorNum;
    public long order_id;
    public boolean result;

    public TradeRequest$TradeRes()
    {
    }
}

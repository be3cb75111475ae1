package com.brinerix.trader.request;

/**
 * Reply to a futures trade, carrying the new order's id.
 */
public class FutureTradeRequest$FutureTradeRes extends OResponse
{
    public long order_id;

    public FutureTradeRequest$FutureTradeRes()
    {
    }
}

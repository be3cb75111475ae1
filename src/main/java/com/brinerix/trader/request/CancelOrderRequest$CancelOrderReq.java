package com.brinerix.trader.request;

/**
 * Body for a cancel call. Only CancelOrderRequest.buildRequest fills it.
 */
public class CancelOrderRequest$CancelOrderReq extends ORequest
{
    public String order_id;
    public String symbol;

    public CancelOrderRequest$CancelOrderReq()
    {
    }
}

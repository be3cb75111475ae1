package com.brinerix.trader.request;

/**
 * Reply to a cancel call. The caller turns the long id into text.
 */
public class CancelOrderRequest$CancelOrderRes extends OResponse
{
    public long order_id;

    public CancelOrderRequest$CancelOrderRes()
    {
    }
}

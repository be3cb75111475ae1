package com.brinerix.trader.request;

/**
 * Body for both the pending and the history query. status is "0" for pending and "2" otherwise.
 */
public class GetOrderRequest$GetOrderReq extends ORequest
{
    public int currentPage;
    public int pageLength;
    public String order_id;
    public String status;
    public String symbol;

    public GetOrderRequest$GetOrderReq()
    {
    }
}

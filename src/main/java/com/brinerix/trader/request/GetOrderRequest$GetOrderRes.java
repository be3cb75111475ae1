package com.brinerix.trader.request;

import java.util.ArrayList;

/**
 * Reply holding one page of orders. parseResult reads every entry.
 */
public class GetOrderRequest$GetOrderRes extends OResponse
{
    public ArrayList<GetOrderRequest$OrderResult> orders;

    public GetOrderRequest$GetOrderRes()
    {
    }
}

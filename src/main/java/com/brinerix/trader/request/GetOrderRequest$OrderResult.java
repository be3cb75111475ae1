package com.brinerix.trader.request;

import com.o.android.io.INoProguard;

/**
 * One order in a query reply. parseResult copies each field into OrderInfo, mostly as text.
 */
public class GetOrderRequest$OrderResult
    implements INoProguard
{
    public double amount;
    public double avg_rate;
    public long createDate;
    public double deal_amount;
    public long orders_id;
    public double rate;
    public int status;
    public String symbol;
    public String type;

    public GetOrderRequest$OrderResult()
    {
    }
}

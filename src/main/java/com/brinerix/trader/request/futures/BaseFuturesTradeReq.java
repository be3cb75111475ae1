/*
 * Holds the request fields that every futures trade request in this package shares: quote
 * currency, order direction, leverage and contract id. Each int field pairs with the constants
 * declared just above it.
 */
package com.brinerix.trader.request.futures;

import com.brinerix.trader.request.ORequest;

public class BaseFuturesTradeReq extends ORequest {
    public static final int TYPE_USD = 0;
    public static final int TYPE_CNY = 1;

    public int symbol = TYPE_USD;

    public static final int TYPE_OPEN_LONG = 1;
    public static final int TYPE_OPEN_SHORT = 2;
    public static final int TYPE_CLOSE_LONG = 3;
    public static final int TYPE_CLOSE_SHORT = 4;

    public int type = TYPE_OPEN_LONG;

    public static final int LEVERAGE_10 = 10;
    public static final int LEVERAGE_20 = 20;

    public int leverRate = LEVERAGE_10;

    public long contractId;
    public int current_symbol = TYPE_USD;
    public int code = TYPE_CNY;
}

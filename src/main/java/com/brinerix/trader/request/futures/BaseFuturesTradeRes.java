/*
 * Common futures trade reply; the trade responses in this package extend it without adding fields.
 */
package com.brinerix.trader.request.futures;

import com.brinerix.trader.request.OResponse;

public class BaseFuturesTradeRes extends OResponse {
    public long order_id;
}

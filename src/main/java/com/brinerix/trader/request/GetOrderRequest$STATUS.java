package com.brinerix.trader.request;

/**
 * PENDING queries open orders. Any other value uses the history endpoint.
 */
public enum GetOrderRequest$STATUS
{
    PENDING, COMPLETE;
}

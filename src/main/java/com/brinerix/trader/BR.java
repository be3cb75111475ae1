package com.brinerix.trader;

/**
 * Ids of the variables the binding layouts declare (binding/*Binding setters), in name order
 * after _all, as the data-binding compiler numbers them.
 */
public class BR {
    public static final int _all = 0;
    public static final int block = 1;
    public static final int cancelHandler = 2;
    public static final int clickHandler = 3;
    public static final int header = 4;
    public static final int item = 5;
    public static final int listHeader = 6;
    public static final int listItem = 7;
    public static final int listener = 8;
    public static final int presenter = 9;
    public static final int priceData = 10;
    public static final int settings = 11;
    public static final int viewModel = 12;
}

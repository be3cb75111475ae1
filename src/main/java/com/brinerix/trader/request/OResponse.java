/*
 * The base response type; its only content is the shared success code 0.
 */
package com.brinerix.trader.request;

import com.o.android.io.INoProguard;

/**
 *  Base Response
 *
 */
public class OResponse implements INoProguard{

    public static final int RC_SUCCESS = 0;

}

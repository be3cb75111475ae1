package com.brinerix.trader.socket;

import com.o.android.io.INoProguard;

/**
 * the interface to implement for socket connect requests
 *
 * @param <RESPONSE> the type a push message is parsed into
 */
public interface SocketRequest<RESPONSE> extends INoProguard {
  /**
   * The returned type is the key under which the manager stores this request and routes incoming
   * messages to it.
   */
  public String getType();

  public Class getJsonClass();

  public void beginPoll();

  public void convertFromResponse(RESPONSE responseObj);

  public void endPoll();
}

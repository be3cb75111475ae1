/*
 * Subscribes request objects to SocketManager's singleton and waits for pushed data to reach their
 * listeners. Depth, ticker and K-line data come first, then a futures ticker. A second test points
 * the server property at a closed port and expects the depth request to fall back to polling and
 * leave the manager's subscriptions. Each test sets SocketManager.instance to null before the
 * first getInstance, and the @After method closes both sockets and nulls it again. This means each
 * test gets a manager built for the server property in force at that time.
 */
package com.brinerix.trader.socket;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.request.DepthRequest;
import com.brinerix.trader.request.FutureTickerRequest;
import com.brinerix.trader.request.KLineDataRequest;
import com.brinerix.trader.request.TickerRequest;

/** Live depth and ticker from the stand-in's push server, and polling when it can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest extends AppTestBase {

    /**
     * Records the latest depth and whether a poll is running. Both fields are volatile because the
     * callbacks can run on another thread than the one reading them in waitFor.
     */
    static final class DepthSeen implements SocketDepthRequest.DepthListener {
        volatile DepthRequest.Depth depth;
        volatile boolean polling;
        @Override public void onPollBegin() { polling = true; }
        @Override public void onDepthReceived(DepthRequest.Depth d) { depth = d; }
        @Override public void onDataReceived(SocketDepthRequest.DataBean data) { }
        @Override public void onPollEnd() { polling = false; }
    }

    /**
     * Closes both sockets and drops the singleton, so the next test does not reuse connections
     * that were opened for another server.
     */
    @After
    public void closeSockets() {
        SocketManager manager = SocketManager.getInstance();
        manager.cnSocket.close();
        manager.comSocket.close();
        SocketManager.instance = null;
    }

    @Test
    public void pushedDepthAndTickerReachTheirListeners() {
        // Cleared so that getInstance below builds a manager for the current trader.server
        // property.
        SocketManager.instance = null;
        DepthSeen seen = new DepthSeen();
        SocketDepthRequest depth = new SocketDepthRequest();
        depth.setListener(seen);
        final TickerRequest.Ticker[] ticker = new TickerRequest.Ticker[1];
        SocketTickerRequest tickerRequest = new SocketTickerRequest();
        tickerRequest.setListener(new SocketTickerRequest.TickerListener() {
            @Override public void onTicker(TickerRequest.Ticker t) { ticker[0] = t; }
            @Override public void onBeginPoll() { }
            @Override public void onEndPoll() { }
        });
        // One-element arrays let the anonymous listeners store a value that the test method can
        // read after the callback.
        final KLineDataRequest.KLineDataResponse[] kline = new KLineDataRequest.KLineDataResponse[1];
        SocketKLineRequest klineRequest = new SocketKLineRequest();
        klineRequest.setMarket(0);
        klineRequest.setType("_1min");
        klineRequest.mListener = new SocketKLineRequest.KLineListener() {
            @Override public void onPollBegin() { }
            @Override public void onKLineData(KLineDataRequest.KLineDataResponse r) { kline[0] = r; }
            @Override public void onPollEnd() { }
        };
        SocketManager.getInstance().subscribe(depth, 0);
        SocketManager.getInstance().subscribe(tickerRequest, 0);
        SocketManager.getInstance().subscribe(klineRequest, 1);

        // Waits for all three listeners, because the pushes for separate channels can arrive in
        // any order.
        waitFor(() -> seen.depth != null && ticker[0] != null && kline[0] != null);
        assertFalse(kline[0].Items.isEmpty());
        assertTrue(seen.depth.mAsks.length > 0 && seen.depth.mBids.length > 0);
        // Asks are listed from the highest down, so the last ask is the best one, above the best bid.
        assertTrue(seen.depth.mAsks[seen.depth.mAsks.length - 1].mPrice > seen.depth.mBids[0].mPrice);
        assertTrue(Double.parseDouble(ticker[0].mLast) > 0);
        // After data has been pushed, the depth listener must not be left inside a poll, which
        // means either none began or the last one ended.
        assertFalse(seen.polling);

        // Futures channels come from the com push server.
        FutureTickerRequest.Ticker selected = new FutureTickerRequest.Ticker();
        // Only contractType is set on the selected ticker, and it is passed to the futures request
        // before subscribing.
        selected.contractType = 1;
        final FutureTickerRequest.Ticker[] future = new FutureTickerRequest.Ticker[1];
        SocketFutureTickerRequest futureRequest = new SocketFutureTickerRequest();
        futureRequest.setSelectTicker(selected);
        futureRequest.setListener(new SocketFutureTickerRequest.TickerListener() {
            @Override public void onPollBegin() { }
            @Override public void onTicker(FutureTickerRequest.Ticker t) { future[0] = t; }
            @Override public void onPollEnd() { }
        });
        SocketManager.getInstance().subscribe(futureRequest, 2);
        waitFor(() -> future[0] != null);
        assertTrue(future[0].last > 0 && future[0].contractId > 0);
    }

    @Test
    public void requestsPollWhenThePushServerIsDown() throws Exception {
        // Saved so the finally block can restore the server for the tests that follow.
        String server = System.getProperty("trader.server");
        int closedPort;
        // Port 0 makes the system pick a free port, and the try-with-resources closes the socket
        // again, so nothing listens on closedPort afterwards.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        System.setProperty("trader.server", "http://127.0.0.1:" + closedPort);
        try {
            SocketManager.instance = null;
            DepthSeen seen = new DepthSeen();
            SocketDepthRequest depth = new SocketDepthRequest();
            depth.setListener(seen);
            SocketManager.getInstance().subscribe(depth, 0);
            // onPollBegin sets polling, so this wait ends once the depth request has switched to
            // polling.
            waitFor(() -> seen.polling);
            // The failed connection drops the subscription, so the screen's own polling goes on.
            assertFalse(SocketManager.getInstance().hasRequestOfType(SocketDepthRequest.class));
        } finally {
            System.setProperty("trader.server", server);
        }
    }
}

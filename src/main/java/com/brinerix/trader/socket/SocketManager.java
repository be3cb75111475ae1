/*
 * Keeps two socket.io connections, one per push server, and routes the compressed push messages
 * they receive to registered SocketRequest objects by each message's "type" field. Callers
 * register with subscribe, which stores a subscription payload and emits addPushType once the
 * connection is up. unsubscribe, unsubscribeAll and clearSubscriptions emit removePushType and
 * drop stored payloads. Connection events from both sockets drive setState, which replays stored
 * payloads and a login message after a reconnect, and on a connect error sends every request back
 * to polling and forgets it. The state, payload list and request maps are shared by the socket
 * callbacks and the synchronized methods.
 */
package com.brinerix.trader.socket;

import android.content.Context;
import android.text.TextUtils;

import com.o.android.codec.JsonCodec;
import com.o.android.net.CookieCache;
import com.o.android.net.HttpRequester;
import com.brinerix.trader.OKApplication;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.MobileNetworkUtil;
import com.brinerix.trader.util.RequestSettings;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.util.StringUtil;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manages the socket.io connections to the push servers and the push type
 * subscriptions of the SocketRequests.
 */
public class SocketManager {

    public static volatile SocketManager instance;

    private SocketManager() {}

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the lock ensures only one is created.
     */
    public static SocketManager getInstance() {
        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new SocketManager();
                }
            }
        }
        return instance;
    }

    /**
     * Recreates either socket if it is null, and each createSocket call starts connecting at once.
     * For example, with preferredServer 0 on the default site, cnSocket is returned.
     */
    public final Socket currentSocket() {
        if(cnSocket == null){
            cnSocket = createSocket("https://push-cn.exchange.example:10442");
        }
        if(comSocket == null){
            comSocket = createSocket("https://push-com.exchange.example:10442");
        }
        // 0 picks the socket by the default site, 1 the cn socket, anything else the com socket
        if(preferredServer == 0){
            return (SiteSettings.isDefaultSite(OKApplication.getInstance()) ? cnSocket : comSocket);
        } else if(preferredServer == 1){
            return cnSocket;
        } else {
            return comSocket;
        }
    }

    /**
     * Overwritten by every subscribe call, so the most recent subscriber's choice decides which
     * socket all later emits and message checks use.
     */
    public int preferredServer;

    // reset by the pending-orders area when it logs the socket in or out
    public int retryCount;

    // the subscription payloads that are sent with addPushType
    private List<String> pushTypes = new ArrayList<String>();

    /**
     * Keyed by push type, so a second subscribe with the same type replaces the first request.
     */
    public Map<String, SocketRequest> requests = new ConcurrentHashMap<String, SocketRequest>();

    /**
     * Consulted only for message types that have no entry in requests; a non-empty map also
     * triggers the login emit after a reconnect.
     */
    public Map<String, SocketRequest> authRequests = new ConcurrentHashMap<String, SocketRequest>();


    // state
    public static final class ConnectionState {
        public static final int DISCONNECTED = 1;
        public static final int CONNECT_ERROR = 2;
        public static final int CONNECTED = 3;
        public static final int LOGGED_IN = 4;
        private static final int[] ALL_STATES = { DISCONNECTED, CONNECT_ERROR, CONNECTED, LOGGED_IN };

        public static int[] values() {
            // Returns a copy so callers cannot change the shared array.
            return ALL_STATES.clone();
        }

        protected ConnectionState() {}
    }

    /**
     * Written only at the end of setState, so each case there can still compare against the
     * previous state.
     */
    private int state = ConnectionState.DISCONNECTED;

    /**
     * From DISCONNECTED this moves to CONNECTED, which replays subscriptions; from CONNECT_ERROR
     * it goes straight to LOGGED_IN. A socket that is already CONNECTED or LOGGED_IN leaves the
     * state unchanged.
     */
    public Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (state != ConnectionState.CONNECTED) {
                if (state == ConnectionState.CONNECT_ERROR) {
                    setState(ConnectionState.LOGGED_IN);
                } else if (state == ConnectionState.DISCONNECTED) {
                    setState(ConnectionState.CONNECTED);
                }
            }
        }
    };

    public Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Ignore the other socket while the selected one is still connected.
            if (cnSocket != null && comSocket != null && currentSocket().connected()) return;
            setState(ConnectionState.DISCONNECTED);
        }
    };

    public Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Both sockets share this listener, so an error from the unselected socket is dropped
            // while the selected one is up.
            if (cnSocket != null && comSocket != null && currentSocket().connected()) return;
            setState(ConnectionState.CONNECT_ERROR);
        }
    };

    public Emitter.Listener onComMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            // Messages arriving on the com socket are ignored while the cn socket is selected.
            if(currentSocket() == cnSocket){
                return;
            }

            // This matches the case that isConnectionAllowed refuses. clearSubscriptions empties
            // requests, so the rest of this message can reach only authRequests entries.
            if(RequestSettings.getType(OKApplication.getInstance()) == 2 &&
                    MobileNetworkUtil.getNetworkType(OKApplication.getInstance()) != 1){
                clearSubscriptions();
            }

            // Every received message stops polling for all requests, even one whose payload turns
            // out empty.
            for(SocketRequest listener : requests.values()){
                listener.endPoll();
            }
            try {
                // args[0] must be a byte array. inflate returns null on a decoding error, and
                // isEmpty treats that null as empty.
                String jsonStr = inflate((byte[])args[0]);
                if("[null]".equals(jsonStr) || TextUtils.isEmpty(jsonStr)){
                    return;
                }
                JSONArray array = new JSONArray(jsonStr);
                for(int i = 0 ;i < array.length(); i++){
                    JSONObject ob = array.getJSONObject(i);
                    if(ob == null)  return ; else {
                        String type = ob.getString("type");
                        // Public requests take priority; authRequests is checked only when no
                        // public request has the type. The object is decoded into the class that
                        // the request names.
                        SocketRequest listener = requests.get(type);
                        if(listener == null){
                            SocketRequest loginListener = authRequests.get(type);
                            if(loginListener != null){
                                Object res = JsonCodec.fromJson(ob, loginListener.getJsonClass());
                                loginListener.convertFromResponse(res);
                            }
                        } else {
                            Object res = JsonCodec.fromJson(ob, listener.getJsonClass());
                            listener.convertFromResponse(res);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                // Any failure, such as a bad cast, bad JSON or a missing "type", sends every
                // request back to polling and forgets all subscriptions.
                clearSubscriptions();
            }
        }
    };

    public Emitter.Listener onCnMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Mirrors onComMessage for the cn socket.
            if(currentSocket() == comSocket){
                return;
            }

            if(RequestSettings.getType(OKApplication.getInstance()) == 2 &&
                    MobileNetworkUtil.getNetworkType(OKApplication.getInstance()) != 1){
                clearSubscriptions();
            }

            for(SocketRequest listener : requests.values()){
                listener.endPoll();
            }
            try {
                String jsonStr = inflate((byte[])args[0]);
                if("[null]".equals(jsonStr) || TextUtils.isEmpty(jsonStr)){
                    return;
                }
                JSONArray array = new JSONArray(jsonStr);
                for(int i = 0 ;i < array.length(); i++){
                    JSONObject ob = array.getJSONObject(i);
                    if(ob == null){
                        return;
                    } else {
                        String type = ob.getString("type");
                        SocketRequest listener = requests.get(type);
                        if(listener == null){
                            SocketRequest loginListener = authRequests.get(type);
                            if(loginListener != null){
                                Object res = JsonCodec.fromJson(ob, loginListener.getJsonClass());
                                loginListener.convertFromResponse(res);
                            }
                        } else {
                            Object res = JsonCodec.fromJson(ob, listener.getJsonClass());
                            listener.convertFromResponse(res);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                clearSubscriptions();
            }
        }
    };



    /**
     * Fields initialize in textual order, so these run after the listener fields above, which
     * createSocket registers. Both sockets start connecting as soon as the singleton is built.
     */
    public Socket cnSocket  = createSocket("https://push-cn.exchange.example:10442");
    public Socket comSocket = createSocket("https://push-com.exchange.example:10442");

    /**
     * Uses the websocket transport only, retries after 1 to 3 seconds, and times out after 5
     * seconds. The TLS context is initialized with the platform's default key and trust managers.
     */
    private Socket createSocket(String url){
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        IO.Options options = new IO.Options();
        options.transports = new String[]{"websocket"};
        options.reconnectionDelay = 1000;
        options.reconnectionDelayMax = 3000;
        options.timeout = 5000L;
        // TLS settings only for an https server (trader.server may point at a plain http one).
        if (HttpRequester.serverUrl(url).startsWith("https")) {
            options.sslContext = sslContext;
        }

        // sock config
        Socket socket = null;
        try {
            // The scheme check and the connect both use the URL as mapped by serverUrl.
            socket = IO.socket(HttpRequester.serverUrl(url), options);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        socket.on(Socket.EVENT_CONNECT, onConnect);
        socket.on(Socket.EVENT_DISCONNECT, onDisconnect);
        socket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
        socket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
        // The com URL gets onComMessage and every other URL gets onCnMessage, so each handler
        // knows which socket it serves.
        if(url.equals("https://push-com.exchange.example:10442")){
            socket.on("m",onComMessage);
        } else {
            socket.on("m",onCnMessage);
        }


        // Connect
        socket.connect();
        return socket;
    }
    /**
     * Kline types add a since date, and their request must be a SocketKLineRequest or the cast
     * throws. For example, type ok_btc_ticker gives {millInterval : 300,type :
     * 'ok_btc_ticker',binary:'true'}. A duplicate payload is neither stored nor sent again, but
     * the request still replaces the map entry. In other states the payload is only stored, and
     * setState replays it on connect.
     */
    public final synchronized void subscribe(SocketRequest request,int server) {
        preferredServer = server;
        String type = request.getType();
        requests.put(type, request);
        String json = "";
        if(!type.contains("kline")){
            json = "{millInterval : 300,type : '" + type + "',binary:'true'}";
        } else {
            json = "{millInterval : 300,type : '" + type + "',binary:'true', since :"
                    + ((SocketKLineRequest)request).getDate() + "}";
        }
        if (!pushTypes.contains(json)) {
            pushTypes.add(json);
            if (state == ConnectionState.LOGGED_IN) {
                currentSocket().emit("addPushType", json);
            }
            if (state == ConnectionState.CONNECTED) {
                currentSocket().emit("addPushType", json);
                // The LOGGED_IN case in setState skips the replay when coming from CONNECTED, so
                // the payload just emitted is not sent twice.
                setState(ConnectionState.LOGGED_IN);
            }
        }

    }


    /**
     * Unlike clearSubscriptions, this does not call beginPoll. Because pushTypes is cleared first,
     * the CONNECTED transition has nothing to replay.
     */
    public final synchronized void unsubscribeAll() {
        Socket socket = currentSocket();
        for (int i = 0; i < pushTypes.size(); i++) {
            socket.emit("removePushType", pushTypes.get(i));
        }
        pushTypes.clear();
        requests.clear();
        setState(ConnectionState.CONNECTED);

    }

    public final synchronized void unsubscribe(SocketRequest request) {
        if (request == null) return;

        String type = request.getType();
        // The removal matches only if this string equals the stored one exactly, so for kline
        // requests getDate must return the same value it did at subscribe time.
        String json = !type.contains("kline")
                ? "{millInterval : 300,type : '" + type + "',binary:'true'}"
                : "{millInterval : 300,type : '" + type + "',binary:'true', since :"
                        + ((SocketKLineRequest)request).getDate() + "}";
        currentSocket().emit("removePushType", json);
        pushTypes.remove(json);
        requests.remove(type);
    }

    /**
     * Removal is emitted only on the currently selected socket. The state is left unchanged, so
     * later subscribes emit immediately if the socket is CONNECTED or LOGGED_IN.
     */
    public final synchronized void clearSubscriptions() {
        Socket socket = currentSocket();
        for (int i = 0; i < pushTypes.size(); i++) {
            socket.emit("removePushType", pushTypes.get(i));
        }
        for(SocketRequest listener : requests.values()){
            listener.beginPoll();
        }
        pushTypes.clear();
        requests.clear();
    }

    public final synchronized void setState(int newState) {

        switch (newState) {
            // Falls back to polling and forgets the requests, so the onConnect that follows has
            // nothing to replay.
            case ConnectionState.CONNECT_ERROR: {
                for(SocketRequest listener : requests.values()){
                    listener.beginPoll();
                }
                pushTypes.clear();
                requests.clear();
                break;
            }
            case ConnectionState.CONNECTED: {
                // Replays only after a disconnect. Payloads added while disconnected were stored
                // without being sent.
                if (state == ConnectionState.DISCONNECTED && pushTypes != null && pushTypes.size() > 0) {
                    for (int i = 0; i < pushTypes.size(); i++) {
                        currentSocket().emit("addPushType", pushTypes.get(i));
                    }
                }

                if (state == ConnectionState.DISCONNECTED && LoginManager.isLoggedIn(OKApplication.getInstance())
                        && authRequests.size() > 0) {
                    // if currently disconnected, then when we re-connect..
                    // we will log in if we had any auth requests
                    currentSocket().emit("login", getLoginPayload(OKApplication.getInstance()));
                }
                break;
            }
            case ConnectionState.LOGGED_IN: {
                // Excludes CONNECTED because subscribe has already emitted the new payload before
                // moving to LOGGED_IN.
                if (state != ConnectionState.CONNECTED && pushTypes != null && pushTypes.size() > 0) {
                    for (int i = 0; i < pushTypes.size(); i++) {
                        currentSocket().emit("addPushType", pushTypes.get(i));
                    }
                }

                if (state == ConnectionState.DISCONNECTED && LoginManager.isLoggedIn(OKApplication.getInstance())
                        && authRequests.size() > 0) {
                    // if currently disconnected, then when we re-connect..
                    // we will log in if we had any auth requests
                    currentSocket().emit("login", getLoginPayload(OKApplication.getInstance()));
                }
                // Once subscriptions are active, pushed data replaces polling for every request.
                for(SocketRequest listener : requests.values()){
                    listener.endPoll();
                }
                break;
            }
            default: {
                break;
            }
        }
        // actually set the state
        state = newState;
    }

    /**
     * Reads the session cookie for the API host of the current site and takes the text between the
     * 18-character key coin_session_id_o= and the first ';'. For example, coin_session_id_o=abc;
     * path=/ yields {'userid':'abc','binary':'true'}. An empty cookie yields an empty string. A
     * non-empty cookie must contain a ';', or substring throws.
     */
    public static String getLoginPayload(Context context){
        String session_id = "";
        try {
            session_id = CookieCache.getCookie(context,
                    new URL(SiteSettings.isDefaultSite(context) ? HttpRequester.URL_OKCOIN_API : HttpRequester.URL_OKCOIN_API_COM));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return StringUtil.isEmpty(session_id) ? "" : "{'userid':'" + session_id.substring(session_id.indexOf("coin_session_id_o=") + 18, session_id.indexOf(";")) + "','binary':'true'}";
    }


    // the push payloads are raw deflate streams
    private static String inflate(byte[] bytes){
        String jsonStr = null;
        // nowrap mode reads raw deflate data with no zlib header or checksum.
        Inflater inflater = new Inflater(true);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InflaterInputStream iis = new InflaterInputStream(bais, inflater);
        // Reads in 1 KB chunks until read returns -1.
        byte[] temp = new byte[1024];
        try {
            int size = iis.read(temp);
            while(size != -1){
                baos.write(temp,0,size);
                size = iis.read(temp);
            }
            // Decodes with the platform default charset.
            jsonStr = new String(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            try {
                iis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Closing the stream does not end an Inflater supplied by the caller, so its native
            // memory is released here.
            inflater.end();
        }
        return jsonStr;
    }

    public static boolean isConnectionAllowed(Context context) {
        boolean connectionAllowed;
        // request type 1 never allows the connection, type 2 only on network type 1
        switch (RequestSettings.getType(context)) {
            case 2: {
                connectionAllowed =
                        MobileNetworkUtil.getNetworkType(context) == 1;
                break;
            }
            case 1:
                connectionAllowed = false;
                break;
            // Any other request type allows the connection.
            default:
                connectionAllowed = true;
        }
        return connectionAllowed;

    }

    /**
     * Requires an exact class match, so subclasses of clazz do not count.
     */
    public final boolean hasRequestOfType(Class clazz){
        for (SocketRequest request : requests.values()) {
            if (request.getClass().equals(clazz)) {
                return true;
            }
        }
        return false;
    }

}

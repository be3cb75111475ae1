// Stand-in for the exchange's HTTP API and push servers (loopback only), not the real exchange.
package exchange;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import exchange.ExchangeState.Book;
import exchange.ExchangeState.Contract;
import exchange.ExchangeState.FOrder;
import exchange.ExchangeState.Fail;
import exchange.ExchangeState.Order;
import exchange.ExchangeState.Position;
import exchange.ExchangeState.Session;
import exchange.ExchangeState.User;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

/**
 * Stand-in for the exchange's servers (not the real exchange): the HTTP API of both sites, the
 * futures, block and mining-pool APIs, and the two socket.io push servers, all on one loopback
 * port. The app reaches it through the system property trader.server (see
 * com.o.android.net.HttpRequester.serverUrl): a URL scheme://host/path arrives here as
 * /host/path, and the push URLs arrive as the socket.io namespaces /push-cn... and /push-com...
 * HTTP requests that are not socket.io ones are answered by the handler netty-socketio lets
 * through (allowCustomRequests), so both share the port. State: {@link ExchangeState}, seeded from
 * exchange-data.txt.
 */
public final class ExchangeServer {
  static final String SESSION = "coin_session_id_o";
  static final String[] PUSH_HOSTS = {"push-cn.exchange.example", "push-com.exchange.example"};
  static final ObjectMapper JSON = new ObjectMapper()
      .configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true)
      .configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);

  private static SocketIOServer server;
  private static ScheduledExecutorService pusher;
  private static ExchangeState state;
  private static String baseUrl;
  // Keyed by session and namespace: one client multiplexes both push namespaces over one session.
  private static final Map<String, Sub> subs = new ConcurrentHashMap<>();

  /** Starts on a free loopback port with the default data file; returns the base URL. */
  public static String start() throws Exception { return start(0, null); }

  /**
   * Starts on port (0 = a free one) with the data file at dataFile (null: the system property
   * exchange.data, else stubs/exchange/exchange-data.txt below the working directory, else the
   * class path resource /exchange-data.txt). Returns e.g. http://127.0.0.1:PORT, the value for
   * the trader.server property.
   */
  public static synchronized String start(int port, String dataFile) throws Exception {
    if (server != null) return baseUrl;
    state = new ExchangeState(new BufferedReader(new InputStreamReader(open(dataFile), StandardCharsets.UTF_8)));
    codeSent.clear();
    if (port == 0) try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    Configuration cfg = new Configuration();
    cfg.setHostname("127.0.0.1");
    cfg.setPort(port);
    cfg.setAllowCustomRequests(true);
    cfg.setTransports(Transport.WEBSOCKET, Transport.POLLING);
    server = new SocketIOServer(cfg);
    final Api api = new Api();
    server.setPipelineFactory(new SocketIOChannelInitializer() {
      @Override
      protected void addSocketioHandlers(ChannelPipeline pipeline) {
        super.addSocketioHandlers(pipeline);
        pipeline.addBefore(WRONG_URL_HANDLER, "api", api);
      }
    });
    for (String host : PUSH_HOSTS) {
      final String site = host.contains("-cn") ? "cn" : "com";
      SocketIONamespace ns = server.addNamespace("/" + host);
      ns.addConnectListener(c -> subs.put(subKey(c), new Sub(site, c)));
      ns.addDisconnectListener(c -> subs.remove(subKey(c)));
      ns.addEventListener("addPushType", Object.class, (c, data, ack) -> {
        Map<String, Object> m = payload(data);
        Sub s = subs.get(subKey(c));
        if (s != null && m.get("type") != null) {
          Object since = m.get("since");
          s.types.put(String.valueOf(m.get("type")), since == null ? 0L : Long.parseLong(String.valueOf(since)));
          s.sent.remove(String.valueOf(m.get("type")));
        }
      });
      ns.addEventListener("removePushType", Object.class, (c, data, ack) -> {
        Map<String, Object> m = payload(data);
        Sub s = subs.get(subKey(c));
        if (s != null) { s.types.remove(String.valueOf(m.get("type"))); s.sent.remove(String.valueOf(m.get("type"))); }
      });
      ns.addEventListener("login", Object.class, (c, data, ack) -> {
        Sub s = subs.get(subKey(c));
        User u = state.user(String.valueOf(payload(data).get("userid")));
        if (s != null) s.userId = u == null ? 0 : u.id;
        // a logged-in push client gets its own order changes without asking for the types
        if (s != null && u != null) for (String t : new String[] {"ok_info_btc_order", "ok_info_ltc_order"}) s.types.putIfAbsent(t, 0L);
      });
    }
    server.start();
    pusher = Executors.newSingleThreadScheduledExecutor(r -> {
      Thread t = new Thread(r, "exchange-push"); t.setDaemon(true); return t;
    });
    pusher.scheduleWithFixedDelay(ExchangeServer::pushAll, 300, 300, TimeUnit.MILLISECONDS);
    baseUrl = "http://127.0.0.1:" + port;
    return baseUrl;
  }

  public static synchronized void stop() {
    if (server == null) return;
    pusher.shutdownNow();
    server.stop();
    server = null; state = null; baseUrl = null;
    subs.clear();
  }

  /** The stand-in's state while it runs (tests read what the app sent). */
  public static synchronized ExchangeState state() { return state; }

  /** Runs the stand-in until killed: java -cp ... exchange.ExchangeServer [port] [data file]. */
  public static void main(String[] args) throws Exception {
    String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null);
    System.out.println("exchange stand-in at " + url + "  (run the app with -Dtrader.server=" + url + ")");
    Thread.currentThread().join();
  }

  private static InputStream open(String file) throws Exception {
    if (file == null) file = System.getProperty("exchange.data");
    if (file == null && new File("stubs/exchange/exchange-data.txt").exists()) file = "stubs/exchange/exchange-data.txt";
    if (file != null) return new FileInputStream(file);
    InputStream in = ExchangeServer.class.getResourceAsStream("/exchange-data.txt");
    if (in == null) throw new IllegalStateException("exchange-data.txt not found");
    return in;
  }

  @SuppressWarnings("unchecked")
  private static String subKey(SocketIOClient c) {
    return c.getSessionId() + c.getNamespace().getName();
  }

  private static Map<String, Object> payload(Object data) {
    try {
      return data instanceof Map ? (Map<String, Object>) data : JSON.readValue(String.valueOf(data), Map.class);
    } catch (Exception e) {
      return new HashMap<>();
    }
  }

  static Map<String, Object> o(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
    return m;
  }

  static String s(double v) { return String.valueOf(ExchangeState.r8(v)); }

  // ================================================================== HTTP

  @ChannelHandler.Sharable
  static final class Api extends SimpleChannelInboundHandler<FullHttpRequest> {
    @Override
    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) {
      QueryStringDecoder q = new QueryStringDecoder(req.uri());
      Map<String, String> p = new HashMap<>();
      for (Map.Entry<String, List<String>> e : q.parameters().entrySet()) p.put(e.getKey(), e.getValue().get(0));
      String body = req.content().toString(StandardCharsets.UTF_8);
      if (!body.isEmpty()) {
        for (Map.Entry<String, List<String>> e : new QueryStringDecoder(body, false).parameters().entrySet()) {
          p.put(e.getKey(), e.getValue().get(0));
        }
      }
      String sid = null, cookie = req.headers().get(HttpHeaderNames.COOKIE);
      if (cookie != null) {
        for (String part : cookie.split(";")) {
          part = part.trim();
          if (part.startsWith(SESSION + "=")) sid = part.substring(SESSION.length() + 1);
        }
      }
      Call call = new Call(q.path(), p, sid);
      Map<String, String> co = state.list("company").isEmpty() ? new HashMap<>() : state.list("company").get(0);
      if (call.path.equals("/user/captcha") || call.path.equals(co.get("qr"))) {
        // The picture code is the seeded captcha value drawn as plain, undistorted digits, and it
        // is the same on every request, whereas a live captcha service draws a new code each time.
        byte[] png = call.path.equals(co.get("qr")) ? qrPng(co.get("alipay")) : captchaPng(state.codes.get("captcha"));
        FullHttpResponse pic = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.wrappedBuffer(png));
        pic.headers().set(HttpHeaderNames.CONTENT_TYPE, "image/png");
        pic.headers().set(HttpHeaderNames.CONTENT_LENGTH, png.length);
        ctx.writeAndFlush(pic).addListener(ChannelFutureListener.CLOSE);
        return;
      }
      Object out;
      try {
        synchronized (state) { out = call.route(); }
      } catch (Fail f) {
        out = f.code == 20018 ? o("result", false, "errorCode", f.code, "priceFlag", f.price) : error(f.code);
      } catch (Exception e) {
        e.printStackTrace();
        out = error(10008);
      }
      byte[] bytes;
      try { bytes = JSON.writeValueAsBytes(out); } catch (Exception e) { bytes = "{}".getBytes(); }
      FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
          out == null ? HttpResponseStatus.NOT_FOUND : HttpResponseStatus.OK, Unpooled.wrappedBuffer(bytes));
      res.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json; charset=utf-8");
      res.headers().set(HttpHeaderNames.CONTENT_LENGTH, bytes.length);
      // Named in the usual capitals, as the app looks the header up by that exact name.
      if (call.setCookie != null) res.headers().set("Set-Cookie", SESSION + "=" + call.setCookie + "; Expires=" + expires(call.setCookie) + "; Path=/");
      boolean keep = HttpUtil.isKeepAlive(req);
      if (keep) res.headers().set(HttpHeaderNames.CONNECTION, "keep-alive");
      if (keep) ctx.writeAndFlush(res); else ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
    }
  }

  /** Digits 0-9 as 3x5 pixel glyphs, rows top to bottom, 3 bits a row. */
  static final int[][] GLYPHS = {
    {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
    {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

  /** The picture captcha: the code's digits drawn dark on light grey, 4 pixels a glyph pixel. */
  static byte[] captchaPng(String code) {
    int scale = 4, w = (code.length() * 4 + 1) * scale, h = 7 * scale;
    java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
    for (int y = 0; y < h; y++) {
      raw.write(0);
      for (int x = 0; x < w; x++) {
        int gx = x / scale - 1, gy = y / scale - 1, digit = gx / 4, col = gx % 4;
        boolean on = gx >= 0 && gy >= 0 && gy < 5 && digit < code.length() && col < 3
            && Character.isDigit(code.charAt(digit)) && (GLYPHS[code.charAt(digit) - '0'][gy] >> (2 - col) & 1) == 1;
        raw.write(on ? 40 : 220); raw.write(on ? 40 : 220); raw.write(on ? 90 : 220);
      }
    }
    try {
      java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
      png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
      java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
      chunk(png, "IHDR", ihdr.array());
      java.io.ByteArrayOutputStream z = new java.io.ByteArrayOutputStream();
      try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) { raw.writeTo(d); }
      chunk(png, "IDAT", z.toByteArray());
      chunk(png, "IEND", new byte[0]);
      return png.toByteArray();
    } catch (java.io.IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The Alipay payee QR: the text as a 320x320 QR code, black on white. */
  static byte[] qrPng(String text) {
    try {
      com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 320, 320);
      java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(m.getWidth(), m.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
      for (int y = 0; y < m.getHeight(); y++) {
        for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
      }
      java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
      javax.imageio.ImageIO.write(img, "png", png);
      return png.toByteArray();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
    java.util.zip.CRC32 crc = new java.util.zip.CRC32();
    crc.update(type.getBytes(StandardCharsets.US_ASCII)); crc.update(data);
    out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
    out.write(type.getBytes(StandardCharsets.US_ASCII)); out.write(data);
    out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
  }

  /** Phones a register code went to: a further code for the same phone needs the picture code. */
  static final java.util.Set<String> codeSent = new java.util.HashSet<>();

  /** When a new session's cookie runs out: its user's login validity (hours) from now, in cookie date form. */
  static String expires(String sessionId) {
    Session s = state.sessions.get(sessionId);
    User u = s == null ? null : state.users.get(s.userId);
    java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
    f.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
    return f.format(new java.util.Date(System.currentTimeMillis() + (u == null ? 24 : u.loginValidity) * 3600000L));
  }

  static Map<String, Object> error(int code) { return o("result", false, "errorCode", code); }

  /** Not logged in: answered as the session error, which the app treats as logged out. */
  static Map<String, Object> noLogin() { return o("result", false, "errorCode", 10216, "resultCode", 10216); }

  /** One HTTP call: /host/rest-of-path with its parameters and session. */
  static final class Call {
    final String host, path, site; final Map<String, String> p; final String sid;
    String setCookie;
    final ExchangeState st = state;

    Call(String full, Map<String, String> params, String sid) {
      String rest = full.startsWith("/") ? full.substring(1) : full;
      int slash = rest.indexOf('/');
      host = slash < 0 ? rest : rest.substring(0, slash);
      String path = slash < 0 ? "" : rest.substring(slash);
      if (path.endsWith(".do")) path = path.substring(0, path.length() - 3);
      if (path.startsWith("/future/api/")) path = "future/" + path.substring(12);
      else if (path.startsWith("/api/")) path = path.substring(5);
      this.path = path; this.p = params; this.sid = sid;
      site = "1".equals(p(("ok"))) || !host.contains("-cn") ? "com" : "cn";
    }

    /** A parameter, without the quotes a JSON-stringified text value may carry. */
    String p(String k) {
      String v = p.get(k);
      if (v != null && v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
      return v;
    }
    double d(String k) { try { return Double.parseDouble(p(k)); } catch (Exception e) { return 0; } }
    int i(String k) { return (int) d(k); }
    long l(String k) { try { return Long.parseLong(p(k)); } catch (Exception e) { return (long) d(k); } }
    int sym() { String v = p("symbol"); return v != null && (v.startsWith("ltc") || v.equals("1")) ? 1 : 0; }
    int mi() { return ExchangeState.money(site); }

    Object route() {
      Object r = open();
      if (r != null) return r;
      if (path.startsWith("future/") || path.equals("getAllssets")) {
        User u = st.user(sid);
        if (u == null) return noLogin();
        return futures(u);
      }
      User u = st.user(sid);
      if (u == null) return isKnown(path) ? noLogin() : null;
      r = account(u);
      if (r == null) r = trade(u);
      if (r == null) r = money(u);
      return r;
    }

    static boolean isKnown(String path) { return path.matches("[A-Za-z_/0-9]+"); }

    // ---------------------------------------------------------------- public answers

    Object open() {
      switch (path) {
        case "ticker": {
          double[] t = st.ticker(site, sym());
          return o("date", System.currentTimeMillis() / 1000, "ticker",
              o("buy", s(t[1]), "high", s(t[3]), "last", s(t[0]), "low", s(t[4]), "sell", s(t[2]), "vol", s(t[5])));
        }
        case "tickerinfo2": {
          List<Object> l = new ArrayList<>();
          int[] codes = {0, 3, 30, 33};
          for (int k = 0; k < 4; k++) {
            String sit = k < 2 ? "cn" : "com"; int sy = k % 2;
            double[] t = st.ticker(sit, sy);
            l.add(o("market_from", codes[k], "symbol", sy == 0 ? "btc" : "ltc", "name", sit.equals("cn") ? "Trade CN" : "Trade COM",
                "moneytype", sit.equals("cn") ? "cny" : "usd", "buy", t[1], "sell", t[2], "high", t[3], "low", t[4],
                "volume", t[5], "last", t[0], "usdCnyRate", st.usdCny));
          }
          for (Map<String, String> e : st.list("ext")) {
            l.add(o("market_from", ExchangeState.i(e, "market"), "symbol", e.get("coin"), "name", e.get("name"),
                "moneytype", e.get("money"), "buy", ExchangeState.d(e, "last"), "sell", ExchangeState.d(e, "last"),
                "high", ExchangeState.d(e, "high"), "low", ExchangeState.d(e, "low"), "volume", ExchangeState.d(e, "vol"),
                "last", ExchangeState.d(e, "last"), "usdCnyRate", st.usdCny));
          }
          return o("result", l, "now", System.currentTimeMillis());
        }
        case "depth": {
          List<List<Double>>[] dp = st.depth(site, sym(), 0, 200);
          return o("asks", dp[1], "bids", dp[0]);
        }
        case "depth_merge": {
          double step = "01".equals(p("type")) ? 0.1 : sym() == 0 ? 1 : 0.1;
          List<List<Double>>[] dp = st.depth(site, sym(), step, 200);
          return o("buyDepthList", dp[0], "sellDepthList", dp[1]);
        }
        case "klineData": {
          long period = KLINE_TYPES.getOrDefault(i("type"), 60000L);
          int market = i("marketFrom");
          long since = p("since") == null ? 0 : l("since");
          int limit = p("limit") == null ? 0 : i("limit");
          if (market == 0 || market == 3) return st.kline(st.book(site, market == 0 ? 0 : 1), period, since, limit, 0);
          Contract c = st.contractBySeq(market);
          return c == null ? new ArrayList<>() : st.kline(c.book, period, since, limit, c.unit);
        }
        case "getAdvertisementList": {
          List<Object> l = new ArrayList<>();
          for (Map<String, String> a : st.list("ad")) {
            if (ExchangeState.i(a, "type") != i("type")) continue;
            l.add(o("id", ExchangeState.i(a, "id"), "title", a.get("title"), "imagePath", a.get("image"), "url", a.get("url"),
                "shareUrl", a.get("url"), "shareText", a.get("title"), "shareTitle", a.get("title"),
                "shareImagePath", a.get("image"), "createdDate", System.currentTimeMillis()));
          }
          return o("result", true, "advertisementList", l);
        }
        case "getCountriesList": case "getLimitedCountriesList": case "getMobileAreaList": {
          List<Object> l = new ArrayList<>();
          for (Map<String, String> c : st.list("country")) {
            if (path.equals("getLimitedCountriesList") && !"1".equals(c.get("limited"))) continue;
            if (path.equals("getMobileAreaList")) {
              l.add(o("userId", 0, "countryCode", c.get("code"), "areaCode", c.get("tel"), "areaName", c.get("name")));
            } else {
              l.add(o("id", ExchangeState.i(c, "id"), "chineseName", c.get("cn"), "commonName", c.get("name"),
                  "traditionalName", c.get("tw"), "countryPinyin", c.get("pinyin"), "telephoneCode", c.get("tel")));
            }
          }
          String key = path.equals("getCountriesList") ? "countriesList" : path.equals("getMobileAreaList") ? "areaList" : "limitedCountries";
          return o("result", true, key, l);
        }
        case "getBankList": {
          List<Object> l = new ArrayList<>();
          for (Map<String, String> b : st.list("bank")) {
            l.add(o("id", ExchangeState.l(b, "id"), "code", b.get("code"), "name", b.get("name"), "type", 0));
          }
          return o("result", true, "bankList", l);
        }
        case "getRechangeBankList": {
          List<Object> l = new ArrayList<>();
          for (Map<String, String> b : st.list("bank")) {
            l.add(o("id", ExchangeState.i(b, "id"), "title", b.get("code"), "name", b.get("name"), "url", b.getOrDefault("url", "")));
          }
          try { return o("result", true, "rechangeBankList", JSON.writeValueAsString(l)); } catch (Exception e) { return error(100); }
        }
        case "setQuotesAlert": {
          // The device's whole alert set replaces what it sent before; the push side would send
          // the notifications (none here).
          Map<String, Object> setting = payload(p("setting"));
          if (setting.get("alerts") == null) return error(10000);
          st.quoteAlerts.put(String.valueOf(setting.get("device_token")), setting);
          return o("result", true);
        }
        case "getMinePoolShareData": {
          // poolMode is the time range asked for (day3, week, month, month3, year, all); the
          // seeded shares serve every range.
          if (p("poolMode") != null && !Arrays.asList("day3", "week", "month", "month3", "year", "all").contains(p("poolMode"))) return error(10008);
          List<Object> l = new ArrayList<>();
          for (Map<String, String> m : st.list("pool")) {
            l.add(o("rank", ExchangeState.i(m, "rank"), "name", m.get("name"), "poolMode", m.get("mode"),
                "computingPower", m.get("power"), "blockAmount", ExchangeState.i(m, "blocks"),
                "avgBlockSize", ExchangeState.i(m, "size"), "avgBlockMinerFee", ExchangeState.d(m, "fee"),
                "emptyBlockProportion", ExchangeState.i(m, "empty"), "minerFeeAndBlockBonusProportion", ExchangeState.d(m, "feeShare"),
                "marketShareOfPool", ExchangeState.d(m, "share")));
          }
          return o("result", true, "minePoolList", l);
        }
        case "v1/block_height": {
          Map<String, String> found = null;
          for (Map<String, String> b : st.list("block")) {
            if (p("block_height") == null || p("block_height").isEmpty() || p("block_height").equals(b.get("height"))) found = b;
            if (found != null && p("block_height") != null && !p("block_height").isEmpty()) break;
          }
          if (found == null) return error(10008);
          Map<String, Object> r = block(found);
          r.put("chainwork", found.get("chainwork")); r.put("version", found.getOrDefault("version", "4"));
          r.put("merkleroot", found.get("merkleroot")); r.put("difficulty", ExchangeState.d(found, "difficulty"));
          r.put("orphaned", false); r.put("bits", found.get("bits")); r.put("nonce", found.get("nonce"));
          r.put("hash", found.get("hash")); r.put("previousblockhash", found.get("prev"));
          r.put("nextblockhash", found.getOrDefault("next", "")); r.put("createTime", ExchangeState.l(found, "time") * 1000);
          r.put("tranNum", ExchangeState.i(found, "txcount"));
          return r;
        }
        case "v1/btc/last_block_stat": {
          List<Object> l = new ArrayList<>();
          double out = 0; int tx = 0;
          List<Map<String, String>> blocks = st.list("block");
          for (int k = blocks.size() - 1; k >= 0; k--) {
            l.add(block(blocks.get(k)));
            out += ExchangeState.d(blocks.get(k), "totalOut"); tx += ExchangeState.i(blocks.get(k), "txcount");
          }
          Map<String, String> last = blocks.isEmpty() ? new HashMap<>() : blocks.get(blocks.size() - 1);
          // The coins mined are counted at 12.5 per seeded block, and the time between blocks is
          // the fixed text 9.8, so neither figure is worked out from a chain.
          return o("bitcoinsMined", String.valueOf(blocks.size() * 12.5), "blocksMined", blocks.size(),
              "difficulty", ExchangeState.d(last, "difficulty"), "hashRate", ExchangeState.d(last, "hashRate"),
              "numOfTransactions", String.valueOf(tx), "totalValue", ExchangeState.r2(out / 1e8 * st.book("com", 0).last), "timeBetweenBlocks", "9.8",
              "estimatedVolume", String.valueOf(tx * 2), "uestimatedVolume", String.valueOf(tx * 2 * st.usdCny),
              "unconfirmTx", ExchangeState.i(last, "unconfirmed"), "blockBaseList", l);
        }
        case "checkVersionNew": {
          Map<String, String> a = st.list("app").isEmpty() ? new HashMap<>() : st.list("app").get(0);
          return o("app", o("versionCode", ExchangeState.i(a, "versionCode"), "versionName", a.getOrDefault("versionName", ""),
              "apkSize", a.getOrDefault("apkSize", "0"), "desc", a.getOrDefault("desc", ""), "url", a.getOrDefault("url", ""),
              "forced", ExchangeState.i(a, "forced")));
        }
        case "future/ticker": {
          List<Object> l = new ArrayList<>();
          for (Contract c : st.contracts.values()) {
            if (i("symbol") != -1 && c.sym != i("symbol")) continue;
            l.add(futureTicker(c));
          }
          return o("ticker", l);
        }
        case "future/allTicker": {
          List<Object> f = new ArrayList<>(), cn = new ArrayList<>(), com = new ArrayList<>();
          for (Contract c : st.contracts.values()) f.add(o("contractId", c.id, "last_price", c.book.last, "symbol", c.sym, "type", c.type));
          for (int sy = 0; sy < 2; sy++) {
            cn.add(o("symbol", sy, "last", st.book("cn", sy).last));
            com.add(o("symbol", sy, "last", st.book("com", sy).last));
          }
          return o("future", f, "okcn", cn, "okcom", com);
        }
        case "future/depth": {
          Contract c = st.contracts.get(l("contractId"));
          if (c == null) return error(20015);
          List<List<Double>>[] dp = futureDepth(c, false, 0, p("size") == null ? 60 : i("size"));
          return o("asks", dp[1], "bids", dp[0]);
        }
        case "v1/future_depth2": {
          int type = "next_week".equals(p("contract_type")) ? 2 : "quarter".equals(p("contract_type")) || "month".equals(p("contract_type")) ? 4 : 1;
          Contract c = st.contract(sym(), type);
          if (c == null) return error(20015);
          List<List<Double>>[] dp = futureDepth(c, i("current_symbol") == 1, i("merge") == 1 ? (c.sym == 0 ? 1 : 0.1) : 0,
              p("size") == null ? 10 : i("size"));
          return o("buyDepthList", dp[0], "sellDepthList", dp[1]);
        }
        case "future/futureIndex":
          return o("usdCnyRate", st.usdCny, "btcFutureIndex", index(0), "ltcFutureIndex", index(1));
        case "future/exchangeRate":
          return o("usd_cny_rate", st.usdCny);
        case "future/twoWeekUSD": {
          List<Object> l = new ArrayList<>();
          int id = 1;
          // Newest day first: each row's trend is read against the row below it (the day before).
          for (int k = st.rates.size() - 1; k >= 0; k--) {
            double[] r = st.rates.get(k);
            l.add(o("id", id++, "usd_cny_rate", r[1], "usd_avg", r[2], "created_date", (long) r[0]));
          }
          return o("result", true, "usd_rates", l);
        }
        case "future/futureOverview": {
          Map<String, Object> r = new LinkedHashMap<>();
          double amount = 0, bit = 0, hold = 0, holdBit = 0;
          for (Contract c : st.contracts.values()) {
            if (c.sym != i("symbol")) continue;
            double[] v = overview(c);
            r.put(c.type == 1 ? "this_week" : c.type == 2 ? "next_week" : "quarter",
                o("contractId", c.id, "amount24h", v[0], "amount24hbit", v[1], "price", c.book.last, "hold", v[2], "holdAmountBit", v[3]));
            amount += v[0]; bit += v[1]; hold += v[2]; holdBit += v[3];
          }
          r.put("all", o("contractId", 0, "amount24h", amount, "amount24hbit", ExchangeState.r4(bit), "price", index(i("symbol")),
              "hold", hold, "holdAmountBit", ExchangeState.r4(holdBit)));
          return r;
        }
        case "future/blastingOrders": {
          // The contract's forced orders, newest first: status 0 part still open, 1 fully dealt.
          List<Object> l = new ArrayList<>();
          for (int k = st.forders.size() - 1; k >= 0; k--) {
            FOrder f = st.forders.get(k);
            if (f.loss == 0 || f.c.id != l("contractId") || (f.status == 2 ? 1 : 0) != i("status")) continue;
            l.add(o("type", f.type, "amount", f.amount, "dealAmount", f.deal, "btcAmount", ExchangeState.r4((f.status == 2 ? f.amount : f.amount - f.deal) * f.c.unit / f.price),
                "price", f.price, "loss", String.valueOf(ExchangeState.r4(f.loss)), "createDate", f.created, "unitAmount", (int) f.c.unit));
          }
          List<Object> pg = page(l, i("currentPage"), 20);
          return o("result", true, "contractid", l("contractId"), "status", i("status"), "FutureContractOrdersList", pg,
              "pageBean", o("currentPage", Math.max(1, i("currentPage")), "pageLength", 20, "totalResults", l.size(),
                  "totalPages", (l.size() + 19) / 20, "currentRecordLength", pg.size()));
        }
        case "userLogin": return login();
        case "connectLogin": return connectLogin();
        case "submitTotpCode": return totp();
        case "logout":
          if (sid != null) st.sessions.remove(sid);
          return o("result", true);
        // No text message is sent from this stub: the phone is only recorded. The code the app
        // must then enter is the single seeded sms value, which is the same for every phone.
        case "sendRegisterValidateCode": {
          if (p("phone") == null || !p("phone").matches("\\d{6,15}")) return o("resultCode", 101);
          if (st.findLogin(p("phone")) != null) return o("resultCode", 102, "errorNum", 0);
          if (codeSent.contains(p("phone"))) {
            if (p("ranCodeInput") == null || p("ranCodeInput").isEmpty()) return o("resultCode", 109, "errorNum", 0);
            if (!st.codes.get("captcha").equals(p("ranCodeInput"))) return o("resultCode", 107, "errorNum", 0);
          }
          codeSent.add(p("phone"));
          return o("resultCode", 0, "errorNum", 0);
        }
        case "sendMsgCode":
          // Logged out (password reset): a code goes to a known phone; logged in: the account's answer.
          if (st.user(sid) != null) return null;
          // A known phone gets a success answer, but no message is sent and no code is made for
          // it.
          if (p("phone") == null) return noLogin();
          return o("resultCode", st.findLogin(p("phone")) != null ? 0 : 311, "errorNum", 0);
        case "registerByPhone": return register();
        case "resetLoginPwd1": {
          User u = st.findLogin(p("phone"));
          if (!st.codes.get("captcha").equals(p("pictureCode"))) return error(107);
          if (u == null) return error(311);
          return o("result", true, "idDocumentType", 0, "authTrade", u.totp ? 1 : 0);
        }
        case "resetLoginPwd2": {
          User u = st.findLogin(p("phone"));
          if (u == null) return o("resultCode", 311);
          if (!st.codes.get("sms").equals(p("phoneCode"))) return o("resultCode", 174, "errorNum", 4);
          return o("resultCode", 0);
        }
        case "resetPassword": {
          User u = st.findLogin(p("phone"));
          if (u == null) return o("resultCode", 311);
          if (!st.codes.get("sms").equals(p("phoneCode"))) return o("resultCode", 174, "errorNum", 4);
          if (u.totp && !st.codes.get("totp").equals(p("totpCode"))) return o("resultCode", 170, "errorNum", 4);
          if (p("newPassword") == null || p("newPassword").length() < 6) return o("resultCode", 162);
          if (!p("newPassword").equals(p("newPassword2"))) return o("resultCode", 163);
          u.password = p("newPassword"); u.loginFails = 0;
          return o("resultCode", 0);
        }
        default:
          return null;
      }
    }

    Map<String, Object> block(Map<String, String> b) {
      // Times in ms; createTime is the time of this answer, so createTime - time is the block's age.
      return o("createTime", System.currentTimeMillis(), "time", ExchangeState.l(b, "time") * 1000, "fee", ExchangeState.l(b, "fee"),
          "height", b.get("height"), "received_time", ExchangeState.l(b, "time") * 1000, "relayed_by", b.get("pool"),
          "size", ExchangeState.i(b, "size"), "totalIn", ExchangeState.l(b, "totalIn"), "totalOut", ExchangeState.l(b, "totalOut"),
          "txcount", ExchangeState.i(b, "txcount"));
    }

    double index(int sym) {
      return ExchangeState.r2((st.book("com", sym).last + st.book("cn", sym).last / st.usdCny) / 2);
    }

    Map<String, Object> futureTicker(Contract c) {
      double[] t = st.ticker(c);
      return o("contractId", c.id, "contractType", c.type, "volume", t[5], "unitAmount", c.unit, "usdCnyRate", st.usdCny,
          "status", 1, "high", t[3], "low", t[4], "last", t[0], "buy", t[1], "sell", t[2]);
    }

    /** [24h contracts, 24h coin, open contracts, open coin]. */
    double[] overview(Contract c) {
      long since = System.currentTimeMillis() - 86400000L;
      double amount = 0, bit = 0, hold = 0;
      for (ExchangeState.Trade t : c.book.trades) if (t.time >= since) { amount += t.amount; bit += t.amount * c.unit / t.price; }
      for (User u : st.users.values()) {
        Position ps = u.pos.get(c.id);
        if (ps != null) hold += ps.buyAmt;
      }
      return new double[] {amount, ExchangeState.r4(bit), hold, ExchangeState.r4(hold * c.unit / c.book.last)};
    }

    // ---------------------------------------------------------------- login

    Object login() {
      User u = st.findLogin(p("loginName"));
      if (p("loginName") == null || p("password") == null || p("password").isEmpty()) return o("resultCode", -1);
      if (u == null) return o("resultCode", -4, "errorNum", 5);
      if (u.frozen) return o("resultCode", -5);
      if (u.loginFails >= 5) return o("resultCode", -2);
      if (!u.password.equals(p("password"))) {
        u.loginFails++;
        return o("resultCode", -4, "errorNum", 5 - u.loginFails);
      }
      u.loginFails = 0;
      Session s = st.newSession(u, site, !u.totp);
      setCookie = s.id;
      return o("resultCode", u.totp ? 1 : 0, "errorNum", 0, "userSessionBean", userBean(u));
    }

    Object totp() {
      Session s = sid == null ? null : st.sessions.get(sid);
      if (s == null) return o("resultCode", -1);
      User u = st.users.get(s.userId);
      if (u.totpFails >= 5) return o("resultCode", -2, "errorNum", 0);
      // The Google code is compared with one fixed seeded value, not with a code that changes over
      // time as TOTP does, so the same code passes on every call.
      if (!st.codes.get("totp").equals(p("totpCode"))) {
        u.totpFails++;
        return o("resultCode", -2, "errorNum", 5 - u.totpFails);
      }
      u.totpFails = 0;
      s.authed = true;
      return o("resultCode", 0, "errorNum", 0);
    }

    Object connectLogin() {
      for (Map<String, String> q : st.list("qq")) {
        if (q.get("openid").equals(p("openid")) && q.get("token").equals(p("token"))) {
          User u = st.users.get(ExchangeState.i(q, "user"));
          if (u.frozen) return o("resultCode", -4);
          Session s = st.newSession(u, site, !u.totp);
          setCookie = s.id;
          return o("resultCode", u.totp ? 1 : 0, "errorNum", 0);
        }
      }
      return o("resultCode", -2, "errorNum", 0);
    }

    Object register() {
      String phone = p("regName");
      if (phone == null || !phone.matches("\\d{6,15}")) return o("resultCode", 101);
      if (st.findLogin(phone) != null) return o("resultCode", 102);
      // As in the other code checks in this stub, the expected code is the one seeded sms value,
      // not a code tied to this phone or to a message that was sent.
      if (!st.codes.get("sms").equals(p("msgCode"))) return o("resultCode", 111, "errorNum", 4);
      if (p("password") == null || p("password").length() < 6) return o("resultCode", 101);
      User u = new User();
      u.id = 1; for (int k : st.users.keySet()) u.id = Math.max(u.id, k + 1);
      u.login = phone; u.phone = phone; u.area = p("areaCode") == null ? "86" : p("areaCode").replace("+", "");
      u.password = p("password"); u.nick = phone; u.realName = "";
      st.users.put(u.id, u);
      setCookie = st.newSession(u, site, true).id;
      return o("resultCode", 0, "errorNum", 0);
    }

    static Map<String, Object> userBean(User u) {
      return o("isBindIdentity", u.identity, "isStrategy", u.strategyAgreed, "isFuture", u.futureAgreed,
          "isVerifyEmail", u.emailVerified, "isSetTradePwd", u.tradePwd != null, "isUserDetail", u.identity,
          "isBindPhone", u.phone != null, "isSubUser", false,
          "authTrade", (u.totp ? 1 : 0) + (u.phone != null ? 2 : 0), "realName", u.realName);
    }

    /**
     * Checks the trade password: 0 fine (or none set and none asked), -1 needed but not given,
     * otherwise the attempts left after a wrong one (as a negative number minus 100).
     */
    int tradePwd(User u, boolean required) {
      String pwd = p("tradePwd");
      if (u.tradePwd == null) return 0;
      if (pwd == null || pwd.isEmpty()) return required || u.tradePwdAlways ? -1 : 0;
      if (u.tradeFails >= 5 || !u.tradePwd.equals(pwd)) {
        u.tradeFails = Math.min(5, u.tradeFails + 1);
        return -100 - (5 - u.tradeFails);
      }
      u.tradeFails = 0;
      return 0;
    }

    boolean sms(String key) { return st.codes.get("sms").equals(p(key)); }

    // ---------------------------------------------------------------- account and settings

    Object account(User u) {
      int mi = mi();
      switch (path) {
        case "userinfo":
          return o("result", true, "info", o(
              "config", o("masterAccountId", 0, "nickName", u.nick, "tradePasswordRequired", u.tradePwdAlways ? 1 : 0, "settingFlag", u.settingFlag),
              "funds", o("free", fund(u.avail), "freezed", fund(u.frozen2), "freeall", o("all", total(u)))));
        case "getAssets": {
          double total = total(u), debt = debt(u);
          return o("result", true, "assets", o(
              "trading_account", o("available", fund(u.avail), "borrowed", fund(u.borrowed), "frozen", fund(u.frozen2),
                  "net", ExchangeState.r4(total - debt), "total", total),
              "lending_account", o("available", fund(new double[4]), "frozen", fund(new double[4]), "lent", fund(u.lent), "total", 0)),
              "maxBalance", o("cnyMaxBalance", u.avail[mi], "btcMaxBalance", u.avail[2], "ltcMaxBalance", u.avail[3],
                  "btcFutureMaxBalance", st.available(u, 0), "ltcFutureMaxBalance", st.available(u, 1)),
              "info", userBean(u));
        }
        case "checkTradePwd": {
          int r = tradePwd(u, true);
          return o("result", r == 0, "errorNum", r <= -100 ? -100 - r : 5 - u.tradeFails);
        }
        case "securityPage":
          return o("result", true, "userFrom", 0, "email", u.email == null ? "" : u.email, "isVerifyEmail", u.emailVerified,
              "emailTime", 0, "loginValidity", u.loginValidity);
        case "loginValiditySubmit": {
          int v = i("loginValidity");
          if (v != 6 && v != 12 && v != 24) return o("resultCode", 10008);
          u.loginValidity = v;
          return o("resultCode", 0);
        }
        case "sendMsgCode":
          if (u.phone == null && p("phone") == null) return o("resultCode", 184);
          return o("resultCode", 0, "errorNum", 0);
        case "modifyPwd": {
          int type = i("pwdType");
          if (p("newPwd") == null || p("newPwd").length() < 6) return o("resultCode", 101);
          if (!p("newPwd").equals(p("reNewPwd"))) return o("resultCode", 163);
          if (u.phone != null && !sms("phoneCode")) return o("resultCode", 174, "errorNum", 4);
          if (type == 0) {
            if (!u.password.equals(p("originPwd"))) return o("resultCode", 162);
            u.password = p("newPwd");
          } else if (type == 1) {
            if (u.tradePwd == null || !u.tradePwd.equals(p("originPwd"))) return o("resultCode", 177, "errorNum", 4);
            u.tradePwd = p("newPwd");
          } else {
            if (u.tradePwd != null) return o("resultCode", 100);
            u.tradePwd = p("newPwd");
          }
          st.changed();
          return o("resultCode", 0, "errorNum", 0);
        }
        case "validatePhone": {
          if (u.phone != null) return o("resultCode", 302);
          if (p("phone") == null || !p("phone").matches("\\d{6,15}")) return o("resultCode", 314);
          if (st.findLogin(p("phone")) != null) return o("resultCode", 102);
          if (!sms("phoneCode")) return o("resultCode", 174, "errorNum", 4);
          u.phone = p("phone"); u.area = p("areaCode");
          return o("resultCode", 0);
        }
        case "checkEmail": {
          String e = p("email");
          if (e == null || !e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return o("resultCode", 602);
          User other = st.findLogin(e);
          return o("resultCode", other != null && other != u ? 114 : 0);
        }
        case "bindEmailSubmit": {
          // The app asks for the trade password, and for a new login password only when the
          // account has none of its own (userFrom 3).
          if (u.tradePwd == null || !u.tradePwd.equals(p("tradePwd"))) return o("resultCode", 166, "errorNum", 4);
          if (u.phone != null && !sms("phoneCode")) return o("resultCode", 174, "errorNum", 4);
          String e = p("email");
          if (e == null || !e.contains("@")) return o("resultCode", 602);
          u.email = e; u.emailVerified = false;
          return o("resultCode", 0, "errorNum", 0);
        }
        case "resendEmailConfirm":
          return o("resultCode", u.email == null ? 100 : 0);
        case "chinaIdentityValidate": {
          String name = p("realName"), id = p("idNumber");
          if (name == null || name.isEmpty()) return o("resultCode", 130);
          if (!name.equals(p("realNameConfirm"))) return o("resultCode", 132);
          if (i("country") != 0 && i("country") != 40) { // other nationalities: passport and birth date (the app numbers China 40)
            if (p("birthDate") == null || !p("birthDate").matches("\\d{4}-\\d{2}-\\d{2}")) return o("resultCode", 133);
            if (p("passport") == null || p("passport").trim().length() < 6) return o("resultCode", 134);
          } else {
            if (id == null || id.isEmpty()) return o("resultCode", 136);
            if (!id.matches("\\d{17}[\\dXx]")) return o("resultCode", 135);
          }
          u.realName = name; u.identity = true;
          return o("resultCode", 0);
        }
        case "foreignBaseIdentityValidate": {
          if (p("firstName") == null || p("firstName").isEmpty() || p("lastName") == null) return o("resultCode", 138);
          // the other-states form sends no birth date; one that is sent must be well-formed
          if (p("birthDate") != null && !p("birthDate").isEmpty() && !p("birthDate").matches("\\d{4}-\\d{2}-\\d{2}")) return o("resultCode", 133);
          if (p("passport") == null || p("passport").length() < 5) return o("resultCode", 134);
          for (Map<String, String> c : st.list("country")) {
            if (ExchangeState.i(c, "id") == i("country") && "1".equals(c.get("limited"))) return o("resultCode", 148);
          }
          u.realName = p("firstName") + " " + p("lastName"); u.identity = true;
          return o("resultCode", 0);
        }
        case "signInActive":
          return o("result", true, "isSignInToday", u.signedToday, "isActive", true);
        case "/active/signInMobile":
          // The check-in page (opened in the app's web view): visiting it checks in for today.
          u.signedToday = true;
          return o("result", true, "isSignInToday", true);
        case "confirmFuture": u.futureAgreed = true; return o("resultCode", 0, "errorNum", 0);
        case "confirmStrategy": u.strategyAgreed = true; return o("errorCode", 0);
        case "loanAgreement": u.loanAgreed = true; u.settingFlag |= 0x80; return o("resultCode", 0); // 0x80: margin on
        case "appScanLoginSubmit": {
          String code = p("scanCode");
          if (code == null || code.isEmpty()) return o("resultCode", 100);
          st.scans.put(code, o("user", u.id, "confirmed", false));
          return o("resultCode", 0);
        }
        case "appScanLoginConfirm": {
          Map<String, Object> scan = st.scans.get(p("scanCode"));
          if (scan == null || !scan.get("user").equals(u.id)) return o("resultCode", 100);
          scan.put("confirmed", i("confirm") == 1);
          return o("resultCode", 0);
        }
        case "getAccountRecordHistory": {
          List<Object> l = new ArrayList<>();
          for (Map<String, Object> r : u.records) {
            if (i("recordType") == 0 || ((Number) r.get("typeCode")).intValue() == i("recordType")) l.add(r);
          }
          return o("total", l.size(), "currentPage", Math.max(1, i("currentPage")), "pageLength", i("pageLength"),
              "accountRecords", page(l, i("currentPage"), i("pageLength") == 0 ? 20 : i("pageLength")));
        }
        default:
          return null;
      }
    }

    Map<String, Object> fund(double[] v) {
      return o("cny", v[0], "usd", v[1], "btc", v[2], "ltc", v[3]);
    }

    /** Spot value of all balances in this site's money. */
    double total(User u) {
      int mi = mi();
      double btc = st.book(site, 0).last, ltc = st.book(site, 1).last;
      return ExchangeState.r4(u.avail[mi] + u.frozen2[mi] + (u.avail[2] + u.frozen2[2]) * btc + (u.avail[3] + u.frozen2[3]) * ltc);
    }

    double debt(User u) {
      return u.borrowed[mi()] + u.borrowed[2] * st.book(site, 0).last + u.borrowed[3] * st.book(site, 1).last;
    }

    static <T> List<T> page(List<T> l, int page, int size) {
      int from = Math.max(0, (Math.max(1, page) - 1) * size);
      return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    // ---------------------------------------------------------------- spot trade, strategies, borrowing

    Object trade(User u) {
      switch (path) {
        case "trade_v2": {
          int pw = tradePwd(u, false);
          if (pw == -1) return error(10217);
          if (pw <= -100) return o("result", false, "errorNum", -100 - pw);
          String type = p("type");
          Order ord = st.placeSpot(u.id, site, sym(), type, d("rate"), d("amount"));
          return o("result", true, "order_id", ord.id);
        }
        case "getorder": case "getOrderHistory": {
          boolean open = path.equals("getorder");
          List<Map<String, Object>> l = new ArrayList<>();
          for (Order ord : st.userOrders(u.id, site, sym(), open)) {
            if (l("order_id") > 0 && ord.id != l("order_id")) continue;
            l.add(spotOrder(ord));
          }
          return o("result", true, "orders", open ? l : page(l, i("currentPage"), i("pageLength") == 0 ? 50 : i("pageLength")));
        }
        case "cancelorder": {
          if (!st.cancelSpot(u.id, l("order_id"))) return error(10011);
          return o("result", true, "order_id", l("order_id"));
        }
        case "batchCancelOrder": {
          List<String> ok = new ArrayList<>();
          for (Order ord : st.userOrders(u.id, site, i("symbol") == 1 ? 1 : 0, true)) {
            if (st.cancelSpot(u.id, ord.id)) ok.add(String.valueOf(ord.id));
          }
          return o("success", String.join(",", ok), "error", "", "failed", "");
        }
        case "strategy/submitPlanEntrust":
          return strategy(u, "plan", o("tradeType", i("type"), "tradeTriggerPrice", d("triggerPrice"), "tradeBtcAmount", d("amount"),
              "tradeCnyPrice", d("price"), "marketed", i("marketed")), d("amount") > 0 && d("triggerPrice") > 0);
        case "strategy/submitTraceEntrust":
          return strategy(u, "trace", o("type", i("type"), "tradeValue", d("tradeValue"), "range", d("range"),
              "protePrice", d("protePrice")), d("tradeValue") > 0 && d("range") > 0);
        case "strategy/submitOCOEntrust":
          return strategy(u, "oco", o("type", i("type"), "openAmount", d("openAmount"), "spTriggerPrice", d("spTriggerPrice"),
              "spPrice", d("spPrice"), "slTriggerPrice", d("slTriggerPrice"), "slPrice", d("slPrice")), d("openAmount") > 0);
        case "submitContinuousEntrust":
          return strategy(u, "iceberg", o("type", i("type"), "tradeValue", d("tradeValue"), "dealValue", 0.0,
              "singleAvg", d("singleAvg"), "depthRange", d("depthRange"), "protePrice", d("protePrice")), d("tradeValue") > 0);
        case "submitInitiativeEntrust":
          return strategy(u, "twap", o("type", i("type"), "tradeValue", d("tradeValue"), "dealValue", 0.0,
              "singleMax", d("singleMax"), "orderRatio", d("orderRatio"), "priceRange", d("priceRange"),
              "protePrice", d("protePrice"), "orderInterval", i("orderInterval")), d("tradeValue") > 0);
        case "strategy/getPlanEntrust": return o("planList", strategies(u, "plan"));
        case "strategy/showTraceEntrust": return o("trackList", strategies(u, "trace"));
        case "strategy/showOCOEntrust": return o("ocoList", strategies(u, "oco"));
        case "showContinuousEntrust": return o("continuousEntrustList", strategies(u, "iceberg"));
        case "showInitiativeEntrust": return o("initiativeEntrustList", strategies(u, "twap"));
        case "strategy/cancelPlanEntrust": return o("errorCode", st.cancelStrategy(u, "plan", l("id")) ? 0 : 10000);
        case "strategy/cancelTraceEntrust": return o("errorCode", st.cancelStrategy(u, "trace", l("id")) ? 0 : 10000);
        case "strategy/cancelOCOEntrust": return o("errorCode", st.cancelStrategy(u, "oco", l("id")) ? 0 : 10000);
        case "cancelContinuousEntrust": return o("errorCode", st.cancelStrategy(u, "iceberg", l("id")) ? 0 : 10000);
        case "cancelInitiativeEntrust": return o("errorCode", st.cancelStrategy(u, "twap", l("id")) ? 0 : 10000);
        case "borrowAndTrade": {
          int pw = tradePwd(u, false);
          if (pw == -1) return o("errorCode", -1, "errorNum", 0);
          if (pw <= -100) return o("errorCode", -14, "errorNum", -100 - pw);
          int sy = i("symbol"); boolean buy = i("tradeType") != 2; boolean limit = i("limited") == 0;
          double price = d("tradeCnyPrice"), amount = d("tradeAmount");
          int need = buy ? mi() : 2 + sy;
          double want = buy ? (limit ? price * amount : price) : amount;
          double lack = ExchangeState.r8(want - u.avail[need]);
          if (lack > 0) {
            try { st.borrow(u, site, buy ? 3 : sy + 1, lack, minRate()); } catch (Fail f) { return o("errorCode", -10010, "errorNum", 0); }
          }
          try {
            st.placeSpot(u.id, site, sy, buy ? (limit ? "buy" : "buy_market") : (limit ? "sell" : "sell_market"), price, amount);
          } catch (Fail f) {
            return o("errorCode", f.code == 10011 ? -10011 : -10015, "errorNum", 0);
          }
          return o("errorCode", 0, "errorNum", 0);
        }
        case "fastRepay": {
          int symbol = i("lendSymbol");
          int k = ExchangeState.borrowIndex(site, symbol);
          double left = i("repayType") == 1 ? Double.MAX_VALUE : d("backMoney"), paid = 0;
          for (Map<String, Object> b : u.borrows) {
            if (left <= 0) break;
            if (((Number) b.get("status")).intValue() != 1 || ExchangeState.borrowIndex(site, ((Number) b.get("symbol")).intValue()) != k) continue;
            double owed = ((Number) b.get("dealAmount")).doubleValue() - ((Number) b.get("repayAmount")).doubleValue() + ExchangeState.interest(b);
            double pay = Math.min(Math.min(left, owed), u.avail[k]);
            if (pay <= 0) break;
            paid += st.repay(u, site, b, pay); left -= pay;
          }
          if (paid == 0) return o("errorCode", -10017, "backMoney", 0);
          return o("errorCode", 0, "backMoney", ExchangeState.r8(paid));
        }
        case "borrows": {
          int symbol = i("symbol");
          int k = ExchangeState.borrowIndex(site, symbol);
          List<Object> coupons = new ArrayList<>();
          for (Map<String, String> c : st.list("coupon")) {
            if (ExchangeState.i(c, "user") == u.id && ExchangeState.i(c, "symbol") == symbol) {
              // The coupon dates are made up at each call (created a day ago, due in thirty days),
              // so they move with the clock and are not stored.
              coupons.add(o("id", ExchangeState.i(c, "id"), "amount", ExchangeState.d(c, "amount"), "discount", ExchangeState.d(c, "discount"),
                  "createdDate", System.currentTimeMillis() - 86400000L, "deadlineDate", System.currentTimeMillis() + 30 * 86400000L,
                  "objectId", 0, "overdue", false, "status", 0, "symbol", symbol, "type", 1, "userId", u.id));
            }
          }
          double total = total(u), debt = debt(u);
          return o("result", true, "flag", "1", "symbol", symbol, "isopen", 1, "errorCode", 0, "prN", 0,
              "borrowsInfo", o("alreadyBorrowCny", u.borrowed[mi()], "alreadyBorrowBtc", u.borrowed[2], "alreadyBorrowLtc", u.borrowed[3],
                  "canBorrow", st.canBorrow(u, site, symbol)),
              "floatRatio", o("showBtc", 1, "showLtc", 1, "estimatedBtc", minRate(), "estimatedLtc", minRate(), "result", "true"),
              "userBalance", o("borrowBtcBalance", u.borrowed[2], "borrowLtcBalance", u.borrowed[3], "userid", u.id,
                  "borrowCnyBalance", u.borrowed[mi()]),
              "enabledCoupons", coupons, "overdueCoupons", new ArrayList<>(),
              "lendScale", debt == 0 ? 0 : ExchangeState.r2(total / debt * 100), "minRate", minRate(),
              "unDealTotal", 0, "unRepayTotal", (int) u.borrowed[k], "todayInterest", 0);
        }
        case "borrowSubmit": {
          double amount = d("amount");
          try {
            st.borrow(u, site, i("symbol"), amount, d("rate") > 0 ? d("rate") : minRate());
          } catch (Fail f) {
            return o("resultCode", f.code, "errorNum", 0);
          }
          return o("resultCode", 0, "errorNum", 0);
        }
        case "borrowRecord": {
          List<Object> l = new ArrayList<>();
          for (Map<String, Object> b : u.borrows) {
            int s = ((Number) b.get("status")).intValue(); // 2 (All): the finished ones, repaid or cancelled
            if (((Number) b.get("symbol")).intValue() != i("symbol") || (i("status") == 2 ? s != 2 && s != -1 : s != i("status"))) continue;
            b.put("interest", ExchangeState.r8(ExchangeState.interest(b) + ((Number) b.get("repayInterest")).doubleValue()));
            Map<String, Object> r = new LinkedHashMap<>(b);
            r.put("rate", ((Number) b.get("rate")).doubleValue() / 100); // kept in percent, read as a fraction
            l.add(r);
          }
          List<Object> pg = page(l, i("currentPage"), 20);
          return o("result", true, "status", i("status"), "symbol", i("symbol"), "type", 1, "lendOrdersList", pg,
              "pageBean", o("currentPage", Math.max(1, i("currentPage")), "pageLength", 20, "totalResults", l.size(),
                  "totalPages", (l.size() + 19) / 20, "currentRecordLength", pg.size()));
        }
        case "borrowCancel": {
          Map<String, Object> b = ExchangeState.find(u.borrows, "id", i("id"));
          if (b == null || ((Number) b.get("status")).intValue() != 0) return o("resultCode", 100);
          b.put("status", -1);
          st.changed();
          return o("resultCode", 0);
        }
        case "repayInfo": {
          Map<String, Object> b = ExchangeState.find(u.borrows, "id", i("id"));
          if (b == null) return o("money", 0, "backMoney", 0);
          double owed = ((Number) b.get("dealAmount")).doubleValue() - ((Number) b.get("repayAmount")).doubleValue() + ExchangeState.interest(b);
          return o("money", u.avail[ExchangeState.borrowIndex(site, ((Number) b.get("symbol")).intValue())], "backMoney", ExchangeState.r8(owed));
        }
        case "repaySubmit": {
          Map<String, Object> b = ExchangeState.find(u.borrows, "id", i("id"));
          if (b == null || ((Number) b.get("status")).intValue() != 1) return o("resultCode", 100);
          try { st.repay(u, site, b, d("money")); } catch (Fail f) { return o("resultCode", f.code); }
          return o("resultCode", 0, "errorNum", 0);
        }
        case "borrowDetail": {
          Map<String, Object> b = ExchangeState.find(u.borrows, "id", i("id"));
          List<Object> l = new ArrayList<>();
          if (b != null) {
            l.add(o("id", b.get("id"), "borrowOrdersId", b.get("id"), "lendOrdersId", 0, "amount", b.get("dealAmount"),
                "rate", ((Number) b.get("rate")).doubleValue() / 100, "interest", ExchangeState.r8(ExchangeState.interest(b) + ((Number) b.get("repayInterest")).doubleValue()), "status", b.get("status"), "type", 1,
                "repayAmount", b.get("repayAmount"), "repayInterest", b.get("repayInterest"), "repayStatus", b.get("repayStatus"),
                "symbol", b.get("symbol"), "createdDate", b.get("createdDate"), "lendDate", b.get("createdDate"),
                "modifyDate", b.get("modifyDate"), "interestModifyDate", b.get("modifyDate"), "days", b.get("days"),
                "userId", u.id, "rateFee", 0, "vipLevel", 0, "repayErrorAmount", 0.0));
          }
          return o("result", true, "lendOrdersRecordList", l, "date", System.currentTimeMillis(), "type", i("type"));
        }
        default:
          return null;
      }
    }

    double minRate() {
      Map<String, String> m = st.list("lending").isEmpty() ? new HashMap<>() : st.list("lending").get(0);
      return m.containsKey("rate") ? ExchangeState.d(m, "rate") : 0.1;
    }

    Map<String, Object> spotOrder(Order ord) {
      return o("orders_id", ord.id, "symbol", (ord.sym == 0 ? "btc_" : "ltc_") + ExchangeState.CUR[ExchangeState.money(ord.site)],
          "type", ord.type, "rate", ord.price, "amount", ord.amount, "deal_amount", ord.deal,
          "avg_rate", ord.deal > 0 ? ExchangeState.r4(ord.dealValue / ord.deal) : 0, "turnover", ord.dealValue,
          "status", ord.status, "createDate", ord.created);
    }

    Object strategy(User u, String kind, Map<String, Object> fields, boolean valid) {
      int pw = tradePwd(u, false);
      if (pw == -1) return o("errorCode", -1, "errorNum", 0);
      if (pw <= -100) return o("errorCode", -14, "errorNum", -100 - pw);
      if (!valid) return o("errorCode", -2, "errorNum", 0);
      int sy = i("symbol");
      Object type = fields.containsKey("tradeType") ? fields.get("tradeType") : fields.get("type");
      boolean buy = ((Number) type).intValue() == 1;
      double need = kind.equals("plan") ? ((Number) fields.get("tradeBtcAmount")).doubleValue() * (buy ? ((Number) fields.get("tradeCnyPrice")).doubleValue() : 1)
          : kind.equals("oco") ? ((Number) fields.get("openAmount")).doubleValue() : ((Number) fields.get("tradeValue")).doubleValue();
      if (u.avail[buy ? mi() : 2 + sy] + 1e-9 < need) return o("errorCode", -3, "errorNum", 0);
      st.addStrategy(u, site, kind, sy, fields);
      return o("errorCode", 0, "errorNum", 0);
    }

    List<Object> strategies(User u, String kind) {
      boolean pending = i("sign") == 1;
      List<Object> l = new ArrayList<>();
      for (Map<String, Object> s : u.strategies) {
        if (!kind.equals(s.get("_kind")) || !site.equals(s.get("_site")) || ((Integer) s.get("_sym")) != (i("symbol") == 1 ? 1 : 0)) continue;
        int status = ((Number) s.get("status")).intValue();
        if ((status == (kind.equals("oco") ? 1 : 0)) != pending) continue;
        Map<String, Object> out = new LinkedHashMap<>(s);
        out.keySet().removeIf(k -> k.startsWith("_"));
        l.add(out);
      }
      return page(l, i("currentPage"), i("pageLength") == 0 ? 50 : i("pageLength"));
    }

    // ---------------------------------------------------------------- recharge, withdraw, cards, addresses

    Object money(User u) {
      int mi = mi();
      switch (path) {
        case "withdrawCnyV2": {
          Map<String, Object> last = u.cards.isEmpty() ? null : u.cards.get(u.cards.size() - 1);
          // The single and daily limits here are fixed numbers, the same for every user and every
          // call.
          return o("result", true, "errorCode", 0, "singleWithdrawMax", 50000, "dayWithdrawMax", 200000,
              "withdrawCnyMax", (int) u.avail[mi], "isSetTradePwd", u.tradePwd != null, "isInternational", 0,
              "authTrade", (u.totp ? 1 : 0) + (u.phone != null ? 2 : 0), "isLend", debt(u) > 0, "isHaveSixConfirm", false,
              "outCnyAddressList", u.cards, "outCnyAddress", last, "flag", 0, "isFreezeWithdrawal", false, "resultMoney", u.avail[mi]);
        }
        case "withdrawCnySubmit": {
          Integer bad = withdrawChecks(u);
          if (bad != null) return o("resultCode", bad, "errorNum", bad == 177 ? 5 - u.tradeFails : 4);
          Map<String, Object> card = ExchangeState.find(u.cards, "id", i("addressId"));
          if (card == null) return o("resultCode", 206);
          if (d("withdrawBalance") < 100) return o("resultCode", 210);
          if (d("withdrawBalance") > 50000) return o("resultCode", 211);
          try { st.withdraw(u, mi, d("withdrawBalance"), ExchangeState.r2(d("withdrawBalance") * 0.005), card); }
          catch (Fail f) { return o("resultCode", f.code); }
          return o("resultCode", 0, "errorNum", 0);
        }
        case "getWithdrawCnyList": return o("result", true, "resultCode", 0, "recentOutCnyList", clean(u.outCny));
        case "cancelWithdrawCny":
          return o("resultCode", st.cancelWithdraw(u, u.outCny, i("transactionId")) ? 0 : 100);
        case "withdrawBtcV3": {
          int sy = i("symbol"); List<Map<String, Object>> l = addresses(u, sy);
          // The limits and network fees are fixed per coin (0 for btc, else ltc) and are the same
          // for every user.
          return o("result", true, "resultCode", 0, "dayWithdrawMax", sy == 0 ? 100 : 2000, "singleWithdrawMax", sy == 0 ? 50 : 1000,
              "withdrawMultiMax", sy == 0 ? 50 : 1000, "defaultWithdrawNetFee", sy == 0 ? 0.0002 : 0.001,
              "minWithdrawNetFee", sy == 0 ? 0.0001 : 0.001, "maxWithdrawNetFee", sy == 0 ? 0.01 : 0.1, "isLend", debt(u) > 0,
              "authTrade", (u.totp ? 1 : 0) + (u.phone != null ? 2 : 0), "isCustomerCommit", false,
              "outMultiAddress", l.isEmpty() ? null : l.get(0), "outMultiAddressList", l, "isVerifyEmail", u.emailVerified,
              "msgType", 0, "isHaveSixConfirm", false, "resultMoney", u.avail[2 + sy]);
        }
        case "withdrawBtcSubmit": {
          int sy = i("symbol");
          Map<String, Object> a = ExchangeState.find(u.addresses, "id", i("addressId"));
          if (a == null || ((Number) a.get("symbol")).intValue() != sy) return o("result", false, "resultCode", 215);
          // A confirmed address (status 1) was checked when it was added; others need the codes now.
          Integer bad = ((Number) a.get("status")).intValue() == 1 ? null : withdrawChecks(u);
          if (bad != null) return o("result", false, "resultCode", bad, "errorNum", bad == 177 ? 5 - u.tradeFails : 4);
          double fee = d("serviceChargeFee");
          if (d("withdrawAmount") < (sy == 0 ? 0.01 : 0.1)) return o("result", false, "resultCode", 210);
          try { st.withdraw(u, 2 + sy, d("withdrawAmount"), fee, a); }
          catch (Fail f) { return o("result", false, "resultCode", f.code); }
          return o("result", true, "resultCode", 0);
        }
        case "getWithdrawBtcList": {
          List<Map<String, Object>> l = new ArrayList<>();
          for (Map<String, Object> w : u.outCoin) if (((Integer) w.get("_cur")) == 2 + i("symbol")) l.add(w);
          return o("result", true, "resultCode", 0, "recentOutBtcList", clean(l));
        }
        case "cancelWithdrawBtc": {
          boolean ok = st.cancelWithdraw(u, u.outCoin, l("transactionId"));
          return o("result", ok, "resultCode", ok ? 0 : 100);
        }
        case "submitOutMultiAddress": {
          // authFlag 1 asks to trust the address (trade password, then the e-mail confirmation);
          // an untrusted address (status 0) needs the codes at every withdrawal.
          boolean trust = i("authFlag") == 1;
          Integer bad = trust ? withdrawChecks(u) : u.phone != null && !sms("phoneCode") ? Integer.valueOf(174)
              : u.totp && !st.codes.get("totp").equals(p("totpCode")) ? Integer.valueOf(170) : null;
          if (bad != null) return o("result", false, "resultCode", bad, "errorNum", 4);
          String addr = p("withdrawAddr");
          if (addr == null || !addr.matches("[13LM][1-9A-HJ-NP-Za-km-z]{25,34}")) return o("result", false, "resultCode", 100);
          st.addAddress(u, i("symbol"), p("withdrawName"), addr, trust ? 2 : 0);
          return o("result", true, "resultCode", 0);
        }
        case "deleteOutMultiAddress": {
          Map<String, Object> a = ExchangeState.find(u.addresses, "id", i("addressId"));
          if (a == null) return o("result", false, "resultCode", 100);
          u.addresses.remove(a); st.changed();
          return o("result", true, "resultCode", 0);
        }
        case "resendWithdrawAddressEmail": {
          Map<String, Object> a = ExchangeState.find(u.addresses, "id", i("id"));
          if (a == null) return o("result", false, "resultCode", 100);
          if (u.email == null) return o("result", false, "resultCode", 249);
          a.put("emailTime", ((Number) a.get("emailTime")).intValue() + 1);
          return o("result", true, "resultCode", 0);
        }
        case "getBankAccountList": return o("result", true, "cnyAddressList", u.cards, "total", u.cards.size());
        case "submitCnyAddress": {
          if (!u.identity) return o("result", false, "resultCode", 180);
          // the app groups the digits with spaces
          try { st.addCard(u, l("bankId"), p("account") == null ? null : p("account").replaceAll("\\s", "")); } catch (Fail f) { return o("result", false, "resultCode", f.code); }
          return o("result", true, "resultCode", 0);
        }
        case "deleteCnyAddress": {
          Map<String, Object> c = ExchangeState.find(u.cards, "id", l("addressId"));
          if (c == null) return o("result", false, "resultCode", 100);
          u.cards.remove(c); st.changed();
          return o("result", true, "resultCode", 0);
        }
        case "getRechargeCny": {
          Map<String, Object> last = u.cards.isEmpty() ? null : u.cards.get(u.cards.size() - 1);
          return o("result", true, "errorCode", 0, "type", i("type"), "isAlipay", true, "cantFin", 1, "userPhone", u.phone,
              "userRealName", u.realName, "random", String.format("0.%02d", u.id * 7919 % 100), "finCnyAddressList", u.cards,
              "lastAddress", last, "alipayAddress", null);
        }
        case "rechargeCny": {
          Map<String, Object> card = ExchangeState.find(u.cards, "id", i("addressId"));
          Map<String, Object> f;
          try { f = st.recharge(u, d("money"), 0, card == null ? "" : (String) card.get("account"), p("phone")); }
          catch (Fail e) { return o("result", false, "errorCode", 100, "errorMsg", "amount"); }
          Map<String, String> co = company();
          return o("result", true, "CompanyAccountBankNo", co.get("account"), "CompanyAccountBankName", co.get("name"),
              "CompanyAccountBankAddr", co.get("branch"), "desc", f.get("finDesc"), "money", s(d("money")),
              "account", f.get("finDesc"), "tradeId", f.get("id"));
        }
        case "alipayRecharge": {
          Map<String, Object> f;
          try { f = st.recharge(u, d("money"), 114, p("account"), u.phone); }
          catch (Fail e) { return o("result", false, "errorCode", 703, "errorMsg", "amount"); }
          Map<String, String> co = company();
          return o("result", true, "errorCode", 0, "alipay_qr_path", co.get("qr"), "alipay_qr_account", co.get("alipay"),
              "alipay_qr_account_name", co.get("name"), "alipayURLScheme", "alipayqr://platformapi/startapp",
              "money", d("money"), "tradeId", f.get("id"), "tradeType", 114);
        }
        case "getFinListOrders": {
          List<Map<String, Object>> pg = page(u.recharges, i("currentPage"), 20);
          return o("result", true, "orders", i("orders"), "finList", pg, "finListOrders", pg,
              "pageBean", o("currentPage", Math.max(1, i("currentPage")), "pageLength", 20, "totalResults", u.recharges.size(),
                  "totalPages", (u.recharges.size() + 19) / 20, "currentRecordLength", pg.size()));
        }
        case "getRechargeDetail": {
          Map<String, Object> f = ExchangeState.find(u.recharges, "id", i("rechargeId"));
          if (f == null) return error(10008);
          Map<String, String> co = company();
          return o("result", true, "desc", f.get("finDesc"), "money", s((Double) f.get("transactionValue")),
              "CompanyAccountBankNo", co.get("account"), "CompanyAccountBankName", co.get("name"),
              "CompanyAccountBankAddr", co.get("branch"), "account", f.get("finDesc"), "tradeId", f.get("id"),
              "tradeType", f.get("fromType"), "alipay_qr_path", co.get("qr"), "alipay_qr_account", co.get("alipay"),
              "alipay_qr_account_name", co.get("name"), "alipayURLScheme", "alipayqr://platformapi/startapp");
        }
        case "bitcoinRechargeAddress": {
          int sy = sym();
          // The deposit address is built from the user id and symbol, so it is the same at every
          // call. Nothing here watches it, and the history below comes only from the seeded
          // deposit rows.
          String addr = (sy == 0 ? "1" : "L") + "Dep" + Integer.toString(u.id * 104729 + sy, 36).toUpperCase() + "oKpRqYzWxV7nM4sT2uH9";
          List<Object> hist = new ArrayList<>();
          for (Map<String, String> h : st.list("deposit")) {
            if (ExchangeState.i(h, "user") == u.id && ExchangeState.i(h, "symbol") == sy) {
              // Each seeded deposit row gives its age in hours, so the time is worked out from the
              // current clock at each call.
              hist.add(o("lastupdate", System.currentTimeMillis() / 1000 - ExchangeState.l(h, "hoursAgo") * 3600L,
                  "amount", h.get("amount"), "address", addr, "status", ExchangeState.i(h, "status")));
            }
          }
          return o("result", true, "finAddress", addr, "newBtcAddress", addr, "finHistory", hist);
        }
        default:
          return null;
      }
    }

    /** Trade password, SMS and Google code checks shared by withdrawals; null when all pass. */
    Integer withdrawChecks(User u) {
      if (u.tradePwd == null) return 179;
      if (p("tradePwd") == null || p("tradePwd").isEmpty()) return 177;
      if (tradePwd(u, true) != 0) return u.tradeFails >= 5 ? 178 : 177;
      if (u.phone != null && !sms("phoneCode")) return 174;
      if (u.totp && !st.codes.get("totp").equals(p("totpCode"))) return 170;
      return null;
    }

    List<Map<String, Object>> addresses(User u, int sym) {
      List<Map<String, Object>> l = new ArrayList<>();
      for (Map<String, Object> a : u.addresses) if (((Number) a.get("symbol")).intValue() == sym) l.add(a);
      return l;
    }

    static List<Map<String, Object>> clean(List<Map<String, Object>> l) {
      List<Map<String, Object>> out = new ArrayList<>();
      for (Map<String, Object> m : l) {
        Map<String, Object> c = new LinkedHashMap<>(m);
        c.keySet().removeIf(k -> k.startsWith("_"));
        out.add(c);
      }
      return out;
    }

    Map<String, String> company() {
      return st.list("company").isEmpty() ? new HashMap<>() : st.list("company").get(0);
    }

    // ---------------------------------------------------------------- futures (account side)

    Object futures(User u) {
      switch (path) {
        case "getAllssets": {
          double spot = total(u), fut = 0;
          for (int sy = 0; sy < 2; sy++) fut += (u.fut[sy] + st.unrealized(u, sy)) * st.book(site, sy).last;
          return o("allAsset", ExchangeState.r2(spot + fut), "futureaccount", ExchangeState.r2(fut), "netAsset", ExchangeState.r2(spot + fut - debt(u)));
        }
        case "future/exchangeRate": return o("usd_cny_rate", st.usdCny);
        case "future/devolveFutureMoney":
          st.transfer(u, i("symbol"), i("type") == 2 ? 2 : 1, d("amount"));
          return o("result", true);
        default:
      }
      if (!u.futureAgreed) return error(20005);
      switch (path) {
        case "future/userinfo": {
          Map<String, Object> info = o("bondType", u.bondType, "settingflag", u.settingFlag, "currencySymbol", 1,
              "contractSymbol", 1, "btc_leverRate", u.lever[0], "ltc_leverRate", u.lever[1], "masterAccountId", 0,
              "isAutoConvert", u.autoConvert, "availableBtc", st.available(u, 0), "availableLtc", st.available(u, 1),
              "availableOpenBtc", st.available(u, 0), "availableOpenLtc", st.available(u, 1));
          for (int sy = 0; sy < 2; sy++) {
            double un = st.unrealized(u, sy), bonds = st.bonds(u, sy), real = 0;
            List<Object> cs = new ArrayList<>();
            for (Map.Entry<Long, Position> e : u.pos.entrySet()) {
              Contract c = st.contracts.get(e.getKey());
              if (c.sym != sy) continue;
              Position ps = e.getValue();
              real += ps.buyReal + ps.sellReal;
              cs.add(o("contractid", c.id, "available", st.available(u, sy), "balance", u.fut[sy], "bond", ExchangeState.r8(ps.buyBond + ps.sellBond),
                  "profit", ExchangeState.r8(ps.buyReal + ps.sellReal), "freeze", ExchangeState.r8(st.orderBond(u, sy)),
                  "unprofit", ExchangeState.r8(st.unrealized(u, c))));
            }
            double rights = ExchangeState.r8(u.fut[sy] + un);
            info.put(sy == 0 ? "btc" : "ltc", o("accountRights", rights, "balance", u.fut[sy], "contracts", cs,
                "keepDeposit", ExchangeState.r8(bonds), "profit", ExchangeState.r8(real + un), "profitReal", ExchangeState.r8(real),
                "rights", rights, "riskRate", bonds > 0 ? ExchangeState.r4(rights / bonds) : 10000, "unprofit", ExchangeState.r8(un),
                "profitUnreal", ExchangeState.r8(un)));
          }
          return o("result", true, "info", info);
        }
        case "future/holding": {
          List<Object> l = new ArrayList<>();
          double[] liq = new double[2];
          for (Map.Entry<Long, Position> e : u.pos.entrySet()) {
            Contract c = st.contracts.get(e.getKey());
            Position ps = e.getValue();
            if (ps.buyAmt <= 0 && ps.sellAmt <= 0) continue;
            double last = c.book.last;
            double bp = ps.buyAmt > 0 ? ps.buyAmt * c.unit * (1 / ps.buyAvg - 1 / last) : 0;
            double sp = ps.sellAmt > 0 ? ps.sellAmt * c.unit * (1 / last - 1 / ps.sellAvg) : 0;
            double buyFlat = ExchangeState.liqPrice(ps, true, c.unit), sellFlat = ExchangeState.liqPrice(ps, false, c.unit);
            if (liq[c.sym] == 0) liq[c.sym] = buyFlat > 0 ? buyFlat : sellFlat;
            l.add(o("contractId", c.id, "symbol", c.sym, "lever_rate", ps.lever, "status", 1, "create_date", ps.created,
                "unit_amount", c.unit,
                "buy_amount", ps.buyAmt, "buy_price_avg", ExchangeState.r4(ps.buyAvg), "buy_price_cost", ExchangeState.r4(ps.buyAvg),
                "buy_profit_real", ps.buyReal, "buy_profit", ExchangeState.r8(bp), "buy_unprofit_real", ExchangeState.r8(bp),
                "buy_profit_rate", ps.buyBond > 0 ? ExchangeState.r2(bp / ps.buyBond * 100) : 0,
                "buy_available_amount", ps.buyAmt - ps.buyClosing, "buy_bond", ps.buyBond,
                "sell_amount", ps.sellAmt, "sell_price_avg", ExchangeState.r4(ps.sellAvg), "sell_price_cost", ExchangeState.r4(ps.sellAvg),
                "sell_profit_real", ps.sellReal, "sell_profit", ExchangeState.r8(sp), "sell_unprofit_real", ExchangeState.r8(sp),
                "sell_profit_rate", ps.sellBond > 0 ? ExchangeState.r2(sp / ps.sellBond * 100) : 0,
                "sell_available_amount", ps.sellAmt - ps.sellClosing, "sell_bond", ps.sellBond,
                "fixed_buy_profit_rate", ps.buyBond > 0 ? ExchangeState.r2(bp / ps.buyBond * 100) : 0,
                "fixed_sell_profit_rate", ps.sellBond > 0 ? ExchangeState.r2(sp / ps.sellBond * 100) : 0,
                "fixed_buy_flat_price", buyFlat, "fixed_sell_flat_price", sellFlat, "fixed_buy_bond", ps.buyBond,
                "fixed_sell_bond", ps.sellBond, "fixed_balance", ExchangeState.r8(ps.buyBond + ps.sellBond)));
          }
          Map<String, Object> open = new LinkedHashMap<>();
          for (int sy = 0; sy < 2; sy++) {
            Contract c = st.contract(sy, 1);
            open.put(sy == 0 ? "btc" : "ltc", c == null ? 0 : Math.floor(st.available(u, sy) * c.book.last * u.lever[sy] / c.unit));
          }
          return o("bondType", u.bondType, "holding", l, "availableOpen", open, "XValue", o("btc", st.contract(0, 1) == null ? 0 : st.contract(0, 1).unit,
              "ltc", st.contract(1, 1) == null ? 0 : st.contract(1, 1).unit), "force_liqu_price_btc", liq[0], "force_liqu_price_ltc", liq[1]);
        }
        case "future/trade": {
          Contract c = st.contracts.get(l("contractId"));
          double price = d("price");
          if (i("current_symbol") == 1) price = price / st.usdCny;
          FOrder f = st.futureOrder(u.id, c, i("type"), price, i("amount"), i("leverRate"), i("matchPrice") == 1);
          return o("result", true, "order_id", f.id);
        }
        case "future/getorder": {
          List<Object> l = new ArrayList<>();
          for (int k = st.forders.size() - 1; k >= 0; k--) {
            FOrder f = st.forders.get(k);
            boolean open = f.status == 0 || f.status == 1;
            if (f.userId != u.id || f.sym != i("symbol") || open != (i("status") != 2)) continue;
            if (l("contractId") > 0 && f.c.id != l("contractId")) continue;
            if (l("orderId") > 0 && f.id != l("orderId")) continue;
            l.add(o("orderId", f.id, "amount", f.amount, "price", f.price, "symbol", f.sym, "createdDate", f.created,
                "dealAmount", f.deal, "fee", 0, "bond", f.bond, "contractId", f.c.id, "priceAvg", f.deal > 0 ? ExchangeState.r4(f.dealValue / f.deal) : 0,
                "status", f.status, "type", f.type, "systemType", 1, "unitAmount", f.c.unit, "leverRate", f.lever, "userId", u.id,
                "closeProfit", f.closeProfit));
          }
          if (l.isEmpty()) return error(20015);
          return o("orders", page(l, i("currentPage"), i("pageLength") == 0 ? 60 : i("pageLength")));
        }
        case "future/cancelorder":
          if (!st.cancelFuture(u.id, l("orderId"))) return error(20015);
          return o("result", true, "order_id", l("orderId"));
        case "future/futureDealAll": {
          Contract c = st.contracts.get(l("contractId"));
          List<FOrder> made = st.closeAll(u, c);
          if (made.isEmpty()) return error(20016);
          return o("result", true, "order_id", made.get(0).id);
        }
        case "future/addFixedBond": {
          Contract c = st.contracts.get(l("contractId"));
          Position ps = c == null ? null : u.pos.get(c.id);
          if (ps == null || (ps.buyAmt <= 0 && ps.sellAmt <= 0)) return error(20016);
          double amount = d("amount");
          if (!(amount > 0) || st.available(u, c.sym) + 1e-9 < amount) return error(20025);
          if (ps.buyAmt > 0) ps.buyBond = ExchangeState.r8(ps.buyBond + amount); else ps.sellBond = ExchangeState.r8(ps.sellBond + amount);
          st.changed();
          return o("result", true);
        }
        case "future/changeLeverRate": {
          int lever = (int) d("leverRate");
          if (lever != 10 && lever != 20) return error(10008);
          for (Map.Entry<Long, Position> e : u.pos.entrySet()) {
            Position ps = e.getValue();
            if (st.contracts.get(e.getKey()).sym == i("symbol") && (ps.buyAmt > 0 || ps.sellAmt > 0) && ps.lever != lever) return error(20027);
          }
          u.lever[i("symbol") == 1 ? 1 : 0] = lever;
          return o("result", true);
        }
        case "future/autoConvert": u.autoConvert = i("flag") == 1 ? 1 : 0; return o("result", true);
        case "future/switchPosition": {
          for (Position ps : u.pos.values()) if (ps.buyAmt > 0 || ps.sellAmt > 0) return error(20027);
          for (FOrder f : st.forders) if (f.userId == u.id && (f.status == 0 || f.status == 1)) return error(20027);
          u.bondType = u.bondType == 1 ? 2 : 1;
          return o("result", true);
        }
        // The answer is success, but the choice is not stored; future/userinfo keeps sending
        // currencySymbol and contractSymbol as the fixed value 1.
        case "future/setCoinCurrencySymbol": return o("result", true);
        case "future/agreeStrategy": u.strategyAgreed = true; u.settingFlag |= 0xb10000; return o("result", true); // 0xb10000: strategies agreed, as the app reads it
        case "future/getFutureBill": {
          List<Map<String, Object>> l = new ArrayList<>();
          for (Map<String, Object> b : u.bill) if (i("type") == -1 || p("type") == null || ((Number) b.get("type")).intValue() == i("type")) l.add(b);
          if (l.isEmpty()) return error(20015);
          int size = i("pageLength") == 0 ? 50 : i("pageLength");
          return o("currentPage", Math.max(1, i("currentPage")), "pageLength", size, "total", l.size(), "record", page(l, i("currentPage"), size));
        }
        case "future/getFutureDelivery": {
          List<Object> l = new ArrayList<>();
          for (Map<String, String> dv : st.list("delivery")) {
            if (ExchangeState.i(dv, "user") != u.id || ExchangeState.i(dv, "symbol") != i("symbol")) continue;
            // The delivery date is the seeded days-ago count taken from the current time, so it
            // shifts with each call.
            l.add(o("symbol", ExchangeState.i(dv, "symbol"), "contractId", ExchangeState.l(dv, "contract"), "userId", u.id,
                "deliveryCount", ExchangeState.i(dv, "count"), "deliveryDate", System.currentTimeMillis() - ExchangeState.l(dv, "daysAgo") * 86400000L,
                "deliveryPrice", ExchangeState.d(dv, "price"), "deliveryLoss", ExchangeState.d(dv, "loss"),
                "riskSharing", 0, "lossSharing", 0, "type", ExchangeState.i(dv, "type")));
          }
          int size = i("pageLength") == 0 ? 48 : i("pageLength");
          return o("total", l.size(), "currentPage", Math.max(1, i("currentPage")), "pageLength", size, "record", page(l, i("currentPage"), size));
        }
        case "future/tradePlan": case "future/tradeTrack": case "future/tradeIce": case "future/tradeInitiative": {
          String kind = path.substring(12).toLowerCase();
          Contract c = st.contracts.get(l("contractId"));
          if (c == null) return error(10008);
          Map<String, Object> s = o("contractId", c.id, "symbol", c.sym, "type", i("type"), "leverRate", (double) i("leverRate"),
              "userId", u.id, "realAmount", 0.0, "realPrice", 0.0);
          switch (kind) {
            case "plan": s.putAll(o("amount", d("amount"), "price", d("price"), "triggerPrice", d("triggerprice"), "marketed", d("price") > 0 ? 0 : 1)); break;
            case "track": s.putAll(o("amount", d("amount"), "price", d("price"), "range", d("range"), "biggestPrice", c.book.last, "protePrice", d("price"))); break;
            case "ice": s.putAll(o("tradeValue", d("amount"), "dealValue", 0.0, "singleAvg", d("singleAvg"), "depthRange", d("depthRate"), "protePrice", d("continuousPrice"))); break;
            default: s.putAll(o("tradeValue", d("tradeValueIni"), "dealValue", 0.0, "singleMax", d("singleMax"), "orderRatio", d("sweepratioRadio"),
                "priceRange", d("pricevarianceRadio"), "protePrice", d("initiativePrice"), "orderInterval", i("initiativeTime")));
          }
          double bond = (s.containsKey("amount") ? (Double) s.get("amount") : (Double) s.get("tradeValue")) * c.unit / c.book.last / Math.max(10, i("leverRate"));
          if (i("type") <= 2 && st.available(u, c.sym) + 1e-9 < bond) return error(20025);
          Map<String, Object> stored = st.addStrategy(u, "com", "f" + kind, c.sym, s);
          stored.put("status", 0);
          return o("result", true, "order_id", stored.get("id"));
        }
        case "future/listPlan": case "future/listTrack": case "future/listIce": case "future/listInitiative": {
          String kind = "f" + path.substring(11).toLowerCase();
          List<Object> l = new ArrayList<>();
          for (Map<String, Object> s : u.strategies) {
            if (!kind.equals(s.get("_kind")) || ((Integer) s.get("_sym")) != (i("symbol") == 1 ? 1 : 0)) continue;
            if ((((Number) s.get("status")).intValue() == 0) != (i("status") == 0)) continue;
            Map<String, Object> out = new LinkedHashMap<>(s);
            out.keySet().removeIf(k -> k.startsWith("_"));
            l.add(out);
          }
          if (l.isEmpty()) return error(20015);
          String key = kind.equals("fplan") ? "planList" : kind.equals("ftrack") ? "trackList" : kind.equals("fice") ? "iceList" : "initiativeList";
          return o(key, page(l, i("currentPage"), i("pageSize") == 0 ? 50 : i("pageSize")));
        }
        case "future/cancelPlan": case "future/cancelTrack": case "future/cancelIce": case "future/cancelInitiative": {
          String kind = "f" + path.substring(13).toLowerCase();
          if (!st.cancelStrategy(u, kind, l("orderId"))) return error(20015);
          return o("result", true, "order_id", l("orderId"));
        }
        default:
          return null;
      }
    }

    List<List<Double>>[] futureDepth(Contract c, boolean cny, double step, int size) {
      double rate = cny ? st.usdCny : 1;
      List<double[]> bids = new ArrayList<>(), asks = new ArrayList<>();
      for (FOrder f : c.book.fbids) bids.add(new double[] {f.price * rate, f.left(), f.left() * c.unit / f.price});
      for (FOrder f : c.book.fasks) asks.add(new double[] {f.price * rate, f.left(), f.left() * c.unit / f.price});
      return ExchangeState.depthRows(bids, asks, step, size, true);
    }
  }

  /** KLineDataRequest's type codes to periods. */
  static final Map<Integer, Long> KLINE_TYPES = new HashMap<>();
  static final Map<String, Long> PUSH_PERIODS = new HashMap<>();
  static {
    long m = 60000L, h = 60 * m, d = 24 * h;
    long[][] t = {{0, m}, {7, 3 * m}, {1, 5 * m}, {2, 15 * m}, {9, 30 * m}, {10, h}, {11, 2 * h}, {12, 4 * h}, {13, 6 * h},
        {14, 12 * h}, {3, d}, {15, 3 * d}, {4, 7 * d}};
    for (long[] e : t) KLINE_TYPES.put((int) e[0], e[1]);
    String[] names = {"_1min", "_3min", "_5min", "_15min", "_30min", "_1hour", "_2hour", "_4hour", "_6hour", "_12hour", "_day", "_3day", "_week"};
    for (int k = 0; k < names.length; k++) PUSH_PERIODS.put(names[k], t[k][1]);
  }

  // ================================================================== push

  /** One connected push client: its site, subscribed types (with since) and what it was last sent. */
  static final class Sub {
    final String site; final SocketIOClient client; volatile int userId;
    final Map<String, Long> types = new ConcurrentHashMap<>();
    final Map<String, Object> sent = new ConcurrentHashMap<>();
    Sub(String site, SocketIOClient client) { this.site = site; this.client = client; }
  }

  static final Pattern SPOT = Pattern.compile("ok_(btc|ltc)_(ticker|depth_driven_200|merge_depth|merge_depth_01|kline(_\\w+))");
  static final Pattern FTICKER = Pattern.compile("ok_(btc|ltc)_future_ticker_(this_week|next_week|quarter)");
  static final Pattern FDEPTH = Pattern.compile("ok_(btc|ltc)_future_(cny_)?depth_(merge_(usd|cny)_)?(this_week|next_week|quarter)(_driven_200)?");
  static final Pattern FKLINE = Pattern.compile("ok_future_(btc|ltc)_kline(_this_week|_next_week|_quarter)?(_\\d+\\w+|_day|_week)");
  static final Pattern CONTRACTS = Pattern.compile("ok_(btc|ltc)_future_contract");
  static final Pattern ORDERS = Pattern.compile("ok_info_(btc|ltc)_order");

  static int ctype(String name) { return "next_week".equals(name) ? 2 : "quarter".equals(name) ? 4 : 1; }

  private static void pushAll() {
    try {
      ExchangeState st = state;
      if (st == null) return;
      for (Sub s : subs.values()) {
        List<Object> items = new ArrayList<>();
        synchronized (st) {
          for (Map.Entry<String, Long> e : s.types.entrySet()) items.addAll(items(st, s, e.getKey(), e.getValue()));
        }
        if (items.isEmpty()) continue;
        s.client.sendEvent("m", (Object) deflate(JSON.writeValueAsBytes(items)));
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  static byte[] deflate(byte[] in) {
    Deflater d = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
    d.setInput(in); d.finish();
    byte[] buf = new byte[in.length + 64];
    int n = d.deflate(buf);
    d.end();
    return Arrays.copyOf(buf, n);
  }

  /** The items due for one subscription: nothing when the data equals what was last sent. */
  @SuppressWarnings("unchecked")
  static List<Object> items(ExchangeState st, Sub s, String type, long since) {
    List<Object> out = new ArrayList<>();
    Object data = null;
    Matcher m;
    Object last = s.sent.get(type);
    if ((m = SPOT.matcher(type)).matches()) {
      int sym = m.group(1).equals("btc") ? 0 : 1;
      Book b = st.book(s.site, sym);
      String kind = m.group(2);
      if (kind.equals("ticker")) {
        double[] t = ExchangeState.ticker(b);
        data = o("buy", s(t[1]), "high", s(t[3]), "last", s(t[0]), "low", s(t[4]), "sell", s(t[2]), "vol", s(t[5]));
      } else if (kind.startsWith("kline")) {
        Long period = PUSH_PERIODS.get(m.group(3));
        if (period == null) return out;
        data = st.kline(b, period, since, 300, 0);
      } else {
        double step = kind.equals("depth_driven_200") ? 0 : kind.endsWith("_01") ? 0.1 : sym == 0 ? 1 : 0.1;
        List<List<Double>>[] dp = st.depth(s.site, sym, step, 200);
        data = driven(s, type, dp, step == 0);
      }
    } else if ((m = FTICKER.matcher(type)).matches()) {
      Contract c = st.contract(m.group(1).equals("btc") ? 0 : 1, ctype(m.group(2)));
      if (c == null) return out;
      double[] t = ExchangeState.ticker(c.book);
      data = o("buy", t[1], "high", t[3], "last", s(t[0]), "low", t[4], "sell", t[2], "contractId", String.valueOf(c.id), "unitAmount", c.unit);
    } else if ((m = FDEPTH.matcher(type)).matches()) {
      Contract c = st.contract(m.group(1).equals("btc") ? 0 : 1, ctype(m.group(5)));
      if (c == null) return out;
      boolean merge = m.group(3) != null, cny = m.group(2) != null || "cny".equals(m.group(4));
      Call call = new Call("/x", new HashMap<>(), null);
      List<List<Double>>[] dp = call.futureDepth(c, cny, merge ? (c.sym == 0 ? 1 : 0.1) : 0, 200);
      data = driven(s, type, dp, !merge);
    } else if ((m = FKLINE.matcher(type)).matches()) {
      Contract c = st.contract(m.group(1).equals("btc") ? 0 : 1, ctype(m.group(2) == null ? null : m.group(2).substring(1)));
      Long period = PUSH_PERIODS.get(m.group(3));
      if (c == null || period == null) return out;
      data = st.kline(c.book, period, since, 300, c.unit);
    } else if ((m = CONTRACTS.matcher(type)).matches()) {
      List<Object> l = new ArrayList<>();
      for (Contract c : st.contracts.values()) {
        if (c.sym == (m.group(1).equals("btc") ? 0 : 1)) l.add(o("contractId", String.valueOf(c.id), "status", "1", "contractType", String.valueOf(c.type)));
      }
      data = l;
    } else if ((m = ORDERS.matcher(type)).matches()) {
      if (s.userId == 0) return out;
      int sym = m.group(1).equals("btc") ? 0 : 1;
      Map<Long, String> seen = last == null ? new HashMap<>() : (Map<Long, String>) last;
      for (Order o2 : st.orders) {
        if (o2.userId != s.userId || o2.sym != sym || !o2.site.equals(s.site)) continue;
        String now = o2.status + "/" + o2.deal;
        boolean open = o2.status == 0 || o2.status == 1;
        if (now.equals(seen.get(o2.id)) || (!open && !seen.containsKey(o2.id))) continue;
        seen.put(o2.id, now);
        out.add(o("type", type, "data", o("createDate", o2.created, "completedAmount", s(o2.deal), "orderId", o2.id,
            "status", o2.status, "amount", s(o2.type.equals("buy_market") ? o2.price : o2.amount),
            "price", o2.market() ? "1000000.00" : String.format(Locale.ROOT, "%.2f", o2.price), "type", o2.buy() ? 1 : 2, "completedValue", s(o2.dealValue))));
      }
      s.sent.put(type, seen);
      return out;
    } else {
      return out;
    }
    if (data == null || data.equals(last)) return out;
    s.sent.put(type, data instanceof Driven ? ((Driven) data).full : data);
    out.add(o("type", type, "data", data instanceof Driven ? ((Driven) data).send : data));
    return out;
  }

  /** A depth message: the full book first, then for driven channels only the changed levels. */
  static final class Driven {
    final Object full, send;
    Driven(Object full, Object send) { this.full = full; this.send = send; }
    @Override public boolean equals(Object o) { return o != null && o.equals(full); }
    @Override public int hashCode() { return full.hashCode(); }
  }

  @SuppressWarnings("unchecked")
  static Object driven(Sub s, String type, List<List<Double>>[] dp, boolean diff) {
    Map<String, Object> full = o("buyDepthList", dp[0], "sellDepthList", dp[1]);
    Object last = s.sent.get(type);
    if (!diff || last == null || full.equals(last)) return new Driven(full, full);
    Map<String, Object> prev = (Map<String, Object>) last;
    return new Driven(full, o("buyDepthList", changes((List<List<Double>>) prev.get("buyDepthList"), dp[0]),
        "sellDepthList", changes((List<List<Double>>) prev.get("sellDepthList"), dp[1])));
  }

  static List<List<Double>> changes(List<List<Double>> before, List<List<Double>> after) {
    Map<Double, List<Double>> old = new HashMap<>();
    for (List<Double> r : before) old.put(r.get(0), r);
    List<List<Double>> out = new ArrayList<>();
    for (List<Double> r : after) {
      if (!r.equals(old.remove(r.get(0)))) out.add(r);
    }
    for (List<Double> r : old.values()) {
      List<Double> gone = new ArrayList<>(r);
      for (int k = 1; k < gone.size(); k++) gone.set(k, 0.0);
      out.add(gone);
    }
    return out;
  }
}

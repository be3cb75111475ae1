// Stand-in for the exchange's server-side state (accounts, books, futures), not the real exchange.
package exchange;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the exchange's server-side state (not the real exchange): accounts, spot order
 * books with matching, trades, K-lines, futures contracts with positions, and the account records
 * the HTTP and push sides of {@link ExchangeServer} answer from. Held in memory, seeded from the
 * plain data file exchange-data.txt. Every public method is synchronized on this object.
 */
public final class ExchangeState {
  /** Balance indexes: money of the cn site, money of the com site, then the two coins. */
  static final int CNY = 0, USD = 1, BTC = 2, LTC = 3;
  static final String[] CUR = {"cny", "usd", "btc", "ltc"};
  static final double[] MIN_AMOUNT = {0.01, 0.1};
  static final double PRICE_BAND = 0.05;

  static final class User {
    int id;
    String login, email, phone, area, password, tradePwd, nick, realName;
    boolean totp, frozen, tradePwdAlways, identity, emailVerified, futureAgreed, strategyAgreed,
        loanAgreed, signedToday;
    int loginFails, tradeFails, totpFails, loginValidity = 24, autoConvert, bondType = 1;
    long settingFlag;
    final double[] avail = new double[4], frozen2 = new double[4], borrowed = new double[4],
        lent = new double[4];
    final double[] fut = new double[2];
    final int[] lever = {10, 10};
    final Map<Long, Position> pos = new LinkedHashMap<>();
    final List<Map<String, Object>> records = new ArrayList<>(), bill = new ArrayList<>(),
        cards = new ArrayList<>(), addresses = new ArrayList<>(), outCny = new ArrayList<>(),
        outCoin = new ArrayList<>(), recharges = new ArrayList<>(), borrows = new ArrayList<>(),
        strategies = new ArrayList<>(), deliveries = new ArrayList<>();
  }

  static final class Order {
    long id, created;
    int userId, sym, status; // status 0 open, 1 partly dealt, 2 dealt, -1 cancelled
    String site, type; // buy, sell, buy_market, sell_market
    double price, amount, deal, dealValue, frozen;
    boolean buy() { return type.startsWith("buy"); }
    boolean market() { return type.endsWith("market"); }
    double left() { return amount - deal; }
  }

  static final class Trade {
    long time; double price, amount; boolean buy;
    Trade(long t, double p, double a, boolean b) { time = t; price = p; amount = a; buy = b; }
  }

  /** One spot market (site + coin) or one futures contract. */
  static final class Book {
    final List<Order> bids = new ArrayList<>(), asks = new ArrayList<>();
    final List<FOrder> fbids = new ArrayList<>(), fasks = new ArrayList<>();
    final List<Trade> trades = new ArrayList<>();
    double last;
  }

  static final class Contract {
    long id; int sym, type, seq; double unit; final Book book = new Book();
  }

  static final class FOrder {
    long id, created; int userId, type, amount, deal, lever, status, sym; boolean market;
    double price, dealValue, bond, closeProfit, loss; Contract c; // loss: the bond a forced order's position lost
    boolean buy() { return type == 1 || type == 4; }
    int left() { return amount - deal; }
  }

  static final class Position {
    double buyAmt, buyAvg, buyBond, buyReal, sellAmt, sellAvg, sellBond, sellReal;
    int buyClosing, sellClosing, lever; long created;
  }

  static final class Session {
    final String id; final int userId; final String site; boolean authed; long lastSeen;
    Session(String id, int userId, String site) { this.id = id; this.userId = userId; this.site = site; }
  }

  final Map<String, String> codes = new HashMap<>();
  final Map<Integer, User> users = new LinkedHashMap<>();
  final Map<String, Book> spot = new LinkedHashMap<>();
  final Map<Long, Contract> contracts = new LinkedHashMap<>();
  final Map<String, Session> sessions = new HashMap<>();
  final List<Order> orders = new ArrayList<>();
  final List<FOrder> forders = new ArrayList<>();
  final Map<String, List<Map<String, String>>> lists = new HashMap<>();
  final List<double[]> rates = new ArrayList<>();
  final Map<String, Map<String, Object>> scans = new HashMap<>();
  /** Price alerts by push device token, as a device last sent them (setQuotesAlert). */
  public final Map<String, Map<String, Object>> quoteAlerts = new HashMap<>();
  double usdCny = 6.8;
  long nextId = 1000;
  /** Bumped on every change, so the push side knows when to look again. */
  volatile long version;

  // ------------------------------------------------------------------ seed

  /** Reads the data file: one record a line, "kind|key=value|key=value", # starts a comment. */
  public ExchangeState(BufferedReader in) throws IOException {
    String line;
    while ((line = in.readLine()) != null) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      String[] parts = line.split("\\|");
      Map<String, String> m = new LinkedHashMap<>();
      for (int i = 1; i < parts.length; i++) {
        int eq = parts[i].indexOf('=');
        if (eq > 0) m.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
      }
      String kind = parts[0].trim();
      switch (kind) {
        case "codes": codes.putAll(m); break;
        case "rate":
          usdCny = d(m, "usdCny");
          rates.add(new double[] {System.currentTimeMillis() - (long) (d(m, "daysAgo") * 86400000L),
              usdCny, d(m, "avg")});
          break;
        case "user": seedUser(m); break;
        case "market": {
          Book b = new Book(); b.last = d(m, "last"); spot.put(m.get("site") + ":" + m.get("coin"), b);
          break;
        }
        case "contract": {
          Contract c = new Contract();
          c.id = Long.parseLong(m.get("id")); c.sym = i(m, "sym"); c.type = i(m, "type");
          c.unit = d(m, "unit"); c.book.last = d(m, "last");
          String s = m.get("id"); c.seq = Integer.parseInt(s.substring(9));
          contracts.put(c.id, c);
          break;
        }
        default:
          if (kind.equals("order") || kind.equals("series") || kind.equals("card")
              || kind.equals("address") || kind.equals("position") || kind.equals("borrow")
              || kind.equals("record")) {
            lists.computeIfAbsent("_" + kind, k -> new ArrayList<>()).add(m);
          } else {
            lists.computeIfAbsent(kind, k -> new ArrayList<>()).add(m);
          }
      }
    }
    // Records that need users, markets and contracts in place.
    for (Map<String, String> m : list("_series")) seedSeries(m);
    for (Map<String, String> m : list("_card")) addCard(users.get(i(m, "user")), l(m, "bankId"), m.get("account"));
    for (Map<String, String> m : list("_address")) {
      User u = users.get(i(m, "user"));
      addAddress(u, i(m, "symbol"), m.get("title"), m.get("address"), m.containsKey("status") ? i(m, "status") : 1);
    }
    for (Map<String, String> m : list("_record")) {
      record(users.get(i(m, "user")), i(m, "type"), d(m, "amount"), m.get("symbol"), d(m, "price"));
    }
    for (Map<String, String> m : list("_borrow")) {
      User u = users.get(i(m, "user"));
      Map<String, Object> b = borrowRecord(u, i(m, "symbol"), d(m, "amount"), d(m, "rate"));
      b.put("status", 0); b.put("dealAmount", 0.0);
    }
    for (Map<String, String> m : list("_order")) {
      int uid = i(m, "user");
      if (m.containsKey("contract")) {
        Contract c = contracts.get(l(m, "contract"));
        futureOrder(uid, c, i(m, "type"), d(m, "price"), i(m, "amount"), i(m, "lever") == 0 ? 10 : i(m, "lever"), false);
      } else {
        placeSpot(uid, m.get("site"), "btc".equals(m.get("coin")) ? 0 : 1, m.get("type"),
            d(m, "price"), d(m, "amount"));
      }
    }
    for (Map<String, String> m : list("_position")) {
      User u = users.get(i(m, "user"));
      Contract c = contracts.get(l(m, "contract"));
      fill(u, c, i(m, "type"), i(m, "amount"), d(m, "price"), i(m, "lever"));
    }
  }

  List<Map<String, String>> list(String kind) {
    List<Map<String, String>> l = lists.get(kind);
    return l == null ? Collections.<Map<String, String>>emptyList() : l;
  }

  private void seedUser(Map<String, String> m) {
    User u = new User();
    u.id = i(m, "id"); u.login = m.get("login"); u.email = m.get("email"); u.phone = m.get("phone");
    u.area = m.getOrDefault("area", "86"); u.password = m.get("password"); u.tradePwd = m.get("tradePwd");
    u.nick = m.getOrDefault("nick", u.login); u.realName = m.getOrDefault("realName", "");
    u.totp = "1".equals(m.get("totp")); u.frozen = "1".equals(m.get("frozen"));
    u.tradePwdAlways = "1".equals(m.get("tradePwdAlways")); u.identity = !u.realName.isEmpty();
    u.emailVerified = u.email != null && !u.email.isEmpty();
    u.futureAgreed = "1".equals(m.get("futures"));
    if (m.containsKey("bondType")) u.bondType = i(m, "bondType");
    for (int k = 0; k < 4; k++) u.avail[k] = d(m, CUR[k]);
    u.fut[0] = d(m, "futBtc"); u.fut[1] = d(m, "futLtc");
    users.put(u.id, u);
  }

  /** Past trades along a reproducible walk from start to end price, for charts and tickers. */
  private void seedSeries(Map<String, String> m) {
    Book b = m.containsKey("contract") ? contracts.get(l(m, "contract")).book : spot.get(m.get("market"));
    int count = i(m, "count");
    long step = l(m, "step") * 1000L, now = System.currentTimeMillis();
    double start = d(m, "start"), end = d(m, "end"), maxAmount = d(m, "amount");
    Random r = new Random(m.toString().hashCode());
    double p = start;
    for (int k = 0; k < count; k++) {
      double target = start + (end - start) * (k + 1) / count;
      p = target + (p - target) * 0.6 + (r.nextDouble() - 0.5) * end * 0.004;
      double a = r.nextDouble() * maxAmount;
      if (b.trades.isEmpty() || !m.containsKey("contract")) a = Math.max(a, 0.01);
      if (m.containsKey("contract")) a = Math.max(1, Math.round(a));
      b.trades.add(new Trade(now - (count - k) * step, r2(p), r8(a), r.nextBoolean()));
    }
    b.last = b.trades.get(b.trades.size() - 1).price;
  }

  static double d(Map<String, String> m, String k) {
    String v = m.get(k); return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
  }
  static int i(Map<String, String> m, String k) { return (int) d(m, k); }
  static long l(Map<String, String> m, String k) { String v = m.get(k); return v == null ? 0 : Long.parseLong(v); }
  static double r8(double v) { return Math.round(v * 1e8) / 1e8; }
  static double r2(double v) { return Math.round(v * 100) / 100.0; }
  static double r4(double v) { return Math.round(v * 1e4) / 1e4; }
  long id() { return ++nextId; }
  void changed() { version++; }

  // ------------------------------------------------------------------ sessions and users

  public synchronized User findLogin(String name) {
    if (name == null) return null;
    for (User u : users.values()) {
      if (name.equalsIgnoreCase(u.login) || name.equalsIgnoreCase(u.email) || name.equals(u.phone)) return u;
    }
    return null;
  }

  public synchronized Session newSession(User u, String site, boolean authed) {
    Session s = new Session(Long.toHexString(new Random().nextLong()) + Long.toHexString(System.nanoTime()), u.id, site);
    s.authed = authed; s.lastSeen = System.currentTimeMillis();
    sessions.put(s.id, s);
    return s;
  }

  /** The logged-in user of a session id, or null when the session is unknown, unfinished or expired. */
  public synchronized User user(String sessionId) {
    Session s = sessionId == null ? null : sessions.get(sessionId);
    if (s == null || !s.authed) return null;
    User u = users.get(s.userId);
    long now = System.currentTimeMillis();
    if (now - s.lastSeen > u.loginValidity * 3600000L) { sessions.remove(sessionId); return null; }
    s.lastSeen = now;
    return u;
  }

  static int money(String site) { return "cn".equals(site) ? CNY : USD; }

  // ------------------------------------------------------------------ spot trading

  Book book(String site, int sym) { return spot.get(site + ":" + (sym == 0 ? "btc" : "ltc")); }

  /**
   * Places a spot order and matches it. Returns the order, or throws a Fail carrying the error
   * code: 10010 funds, 10011 amount below the minimum, 10008 bad arguments.
   */
  public synchronized Order placeSpot(int userId, String site, int sym, String type, double price, double amount) {
    User u = users.get(userId);
    Book b = book(site, sym);
    if (b == null || type == null) throw new Fail(10008);
    Order o = new Order();
    o.userId = userId; o.site = site; o.sym = sym; o.type = type; o.created = System.currentTimeMillis();
    int mi = money(site), ci = BTC + sym;
    switch (type) {
      case "buy": case "sell":
        if (!(price > 0) || !(amount > 0)) throw new Fail(10008);
        if (amount < MIN_AMOUNT[sym]) throw new Fail(10011);
        o.price = r8(price); o.amount = r8(amount);
        o.frozen = type.equals("buy") ? r8(price * amount) : o.amount;
        break;
      case "buy_market":
        if (!(price > 0)) throw new Fail(10008);
        if (price < MIN_AMOUNT[sym] * b.last) throw new Fail(10011);
        o.price = r8(price); o.amount = 0; o.frozen = o.price;
        break;
      case "sell_market":
        if (!(amount > 0)) throw new Fail(10008);
        if (amount < MIN_AMOUNT[sym]) throw new Fail(10011);
        o.amount = r8(amount); o.frozen = o.amount;
        break;
      default: throw new Fail(10008);
    }
    int fi = o.buy() ? mi : ci;
    if (u != null) {
      if (u.avail[fi] + 1e-9 < o.frozen) throw new Fail(10010);
      u.avail[fi] = r8(u.avail[fi] - o.frozen); u.frozen2[fi] = r8(u.frozen2[fi] + o.frozen);
    }
    o.id = id();
    orders.add(o);
    match(b, o);
    if (o.market()) {
      release(o);
      o.status = o.deal > 0 ? 2 : -1;
    } else if (o.status < 2) {
      List<Order> side = o.buy() ? b.bids : b.asks;
      int at = 0;
      while (at < side.size() && (o.buy() ? side.get(at).price >= o.price : side.get(at).price <= o.price)) at++;
      side.add(at, o);
    }
    changed();
    return o;
  }

  private void match(Book b, Order o) {
    List<Order> other = o.buy() ? b.asks : b.bids;
    while (!other.isEmpty()) {
      Order m = other.get(0);
      if (!o.market() && (o.buy() ? m.price > o.price : m.price < o.price)) break;
      double qty = m.left();
      if (o.type.equals("buy_market")) qty = Math.min(qty, Math.floor((o.price - o.dealValue) / m.price * 1e8) / 1e8);
      else qty = Math.min(qty, o.left());
      qty = r8(qty);
      if (qty <= 0) break;
      settle(o, m, qty, m.price);
      b.trades.add(new Trade(System.currentTimeMillis(), m.price, qty, o.buy()));
      b.last = m.price;
      if (m.status == 2) other.remove(0);
      if (o.status == 2) break;
    }
    triggerPlans(b);
  }

  /** Moves coin and money between the two sides of a deal at the maker's price. */
  private void settle(Order taker, Order maker, double qty, double price) {
    for (Order o : new Order[] {taker, maker}) {
      double value = r8(qty * price);
      o.deal = r8(o.deal + qty); o.dealValue = r8(o.dealValue + value);
      User u = users.get(o.userId);
      int mi = money(o.site), ci = BTC + o.sym;
      if (u != null) {
        if (o.buy()) {
          double used = o.type.equals("buy") ? r8(qty * o.price) : value;
          u.frozen2[mi] = r8(u.frozen2[mi] - used); o.frozen = r8(o.frozen - used);
          u.avail[mi] = r8(u.avail[mi] + used - value); u.avail[ci] = r8(u.avail[ci] + qty);
        } else {
          u.frozen2[ci] = r8(u.frozen2[ci] - qty); o.frozen = r8(o.frozen - qty);
          u.avail[mi] = r8(u.avail[mi] + value);
        }
        record(u, o.sym == 0 ? (o.buy() ? 1 : 2) : (o.buy() ? 14 : 15),
            o.buy() ? qty : -qty, CUR[ci], price);
      }
      boolean done = o.type.equals("buy_market") ? o.price - o.dealValue < price * MIN_AMOUNT[o.sym] / 100
          : o.left() <= 1e-9;
      o.status = done ? 2 : 1;
    }
  }

  private void release(Order o) {
    User u = users.get(o.userId);
    if (u != null && o.frozen > 0) {
      int fi = o.buy() ? money(o.site) : BTC + o.sym;
      u.frozen2[fi] = r8(u.frozen2[fi] - o.frozen); u.avail[fi] = r8(u.avail[fi] + o.frozen);
    }
    o.frozen = 0;
  }

  /** Cancels an open spot order of the user; false when there is none under that id. */
  public synchronized boolean cancelSpot(int userId, long orderId) {
    for (Order o : orders) {
      if (o.id == orderId && o.userId == userId && o.status >= 0 && o.status < 2) {
        Book b = book(o.site, o.sym);
        b.bids.remove(o); b.asks.remove(o);
        release(o);
        o.status = -1;
        changed();
        return true;
      }
    }
    return false;
  }

  public synchronized List<Order> userOrders(int userId, String site, int sym, boolean open) {
    List<Order> r = new ArrayList<>();
    for (int k = orders.size() - 1; k >= 0; k--) {
      Order o = orders.get(k);
      if (o.userId == userId && o.site.equals(site) && o.sym == sym && (o.status == 0 || o.status == 1) == open) r.add(o);
    }
    return r;
  }

  /** Bids and asks as [price, amount] rows, both sorted by falling price, grouped to step when step > 0. */
  public synchronized List<List<Double>>[] depth(String site, int sym, double step, int size) {
    Book b = book(site, sym);
    List<double[]> bids = new ArrayList<>(), asks = new ArrayList<>();
    for (Order o : b.bids) bids.add(new double[] {o.price, o.left()});
    for (Order o : b.asks) asks.add(new double[] {o.price, o.left()});
    return depthRows(bids, asks, step, size, false);
  }

  @SuppressWarnings("unchecked")
  static List<List<Double>>[] depthRows(List<double[]> bids, List<double[]> asks, double step, int size, boolean fut) {
    List<List<Double>>[] out = new List[] {group(bids, step, true, size, fut), group(asks, step, false, size, fut)};
    Collections.reverse(out[1]);
    return out;
  }

  /** Groups best-first levels by price (to step, rounding away from the spread); rows [price, amount]. */
  private static List<List<Double>> group(List<double[]> levels, double step, boolean bid, int size, boolean fut) {
    Map<Double, double[]> m = new LinkedHashMap<>();
    for (double[] lv : levels) {
      double p = step > 0 ? (bid ? Math.floor(lv[0] / step + 1e-9) : Math.ceil(lv[0] / step - 1e-9)) * step : lv[0];
      p = r4(p);
      double[] acc = m.computeIfAbsent(p, k -> new double[3]);
      acc[0] += lv[1];
      if (lv.length > 2) acc[1] += lv[2];
    }
    List<List<Double>> rows = new ArrayList<>();
    for (Map.Entry<Double, double[]> e : m.entrySet()) {
      if (rows.size() >= size) break;
      List<Double> row = new ArrayList<>();
      row.add(e.getKey()); row.add(r8(e.getValue()[0]));
      if (fut) row.add(r8(e.getValue()[1]));
      rows.add(row);
    }
    return rows;
  }

  /** Ticker numbers [last, buy, sell, high, low, vol] over the last 24 hours. */
  static double[] ticker(Book b) {
    long since = System.currentTimeMillis() - 86400000L;
    double high = b.last, low = b.last, vol = 0;
    for (Trade t : b.trades) {
      if (t.time < since) continue;
      high = Math.max(high, t.price); low = Math.min(low, t.price); vol += t.amount;
    }
    double buy = !b.bids.isEmpty() ? b.bids.get(0).price : !b.fbids.isEmpty() ? b.fbids.get(0).price : b.last;
    double sell = !b.asks.isEmpty() ? b.asks.get(0).price : !b.fasks.isEmpty() ? b.fasks.get(0).price : b.last;
    return new double[] {b.last, buy, sell, high, low, r4(vol)};
  }

  public synchronized double[] ticker(String site, int sym) { return ticker(book(site, sym)); }

  public synchronized double[] ticker(Contract c) { return ticker(c.book); }

  /**
   * K-line rows [time, open, high, low, close, volume] (futures: [.., contracts, coin volume]),
   * one per period that has trades, from since on, the last limit rows when limit > 0.
   */
  public synchronized List<List<Number>> kline(Book b, long period, long since, int limit, double unit) {
    Map<Long, double[]> bars = new LinkedHashMap<>();
    long offset = period >= 86400000L ? 8 * 3600000L : 0; // days start at midnight UTC+8
    for (Trade t : b.trades) {
      long start = ((t.time + offset) / period) * period - offset;
      if (start < since) continue;
      double[] bar = bars.get(start);
      double coin = unit > 0 ? t.amount * unit / t.price : 0;
      if (bar == null) bars.put(start, new double[] {t.price, t.price, t.price, t.price, t.amount, coin});
      else {
        bar[1] = Math.max(bar[1], t.price); bar[2] = Math.min(bar[2], t.price); bar[3] = t.price;
        bar[4] += t.amount; bar[5] += coin;
      }
    }
    List<List<Number>> rows = new ArrayList<>();
    for (Map.Entry<Long, double[]> e : bars.entrySet()) {
      double[] v = e.getValue();
      List<Number> row = new ArrayList<>();
      row.add(e.getKey()); row.add(v[0]); row.add(v[1]); row.add(v[2]); row.add(v[3]); row.add(r4(v[4]));
      if (unit > 0) row.add(r4(v[5]));
      rows.add(row);
    }
    return limit > 0 && rows.size() > limit ? new ArrayList<>(rows.subList(rows.size() - limit, rows.size())) : rows;
  }

  // ------------------------------------------------------------------ strategy orders

  /** Stores a spot strategy order (kind plan, trace, oco, iceberg, twap) with its list fields. */
  public synchronized Map<String, Object> addStrategy(User u, String site, String kind, int sym, Map<String, Object> fields) {
    Map<String, Object> s = new LinkedHashMap<>(fields);
    s.put("id", id()); s.put("createdDate", System.currentTimeMillis());
    s.put("status", kind.equals("oco") ? 1 : 0);
    s.put("_kind", kind); s.put("_site", site); s.put("_sym", sym);
    u.strategies.add(0, s);
    changed();
    return s;
  }

  public synchronized boolean cancelStrategy(User u, String kind, long id) {
    for (Map<String, Object> s : u.strategies) {
      if (kind.equals(s.get("_kind")) && ((Number) s.get("id")).longValue() == id) {
        int st = ((Number) s.get("status")).intValue();
        if (st != (kind.equals("oco") ? 1 : 0)) return false;
        s.put("status", -1);
        changed();
        return true;
      }
    }
    return false;
  }

  /** Trigger orders fire once the last price reaches their trigger: buys from below, sells from above. */
  private void triggerPlans(Book b) {
    for (User u : users.values()) {
      for (Map<String, Object> s : u.strategies) {
        if (!"plan".equals(s.get("_kind")) || ((Number) s.get("status")).intValue() != 0) continue;
        int sym = (Integer) s.get("_sym"); String site = (String) s.get("_site");
        if (book(site, sym) != b) continue;
        boolean buy = ((Number) s.get("tradeType")).intValue() == 1;
        double trigger = ((Number) s.get("tradeTriggerPrice")).doubleValue();
        if (buy ? b.last < trigger : b.last > trigger) continue;
        s.put("status", 1);
        boolean market = ((Number) s.get("marketed")).intValue() == 1;
        double amount = ((Number) s.get("tradeBtcAmount")).doubleValue(), price = ((Number) s.get("tradeCnyPrice")).doubleValue();
        try {
          placeSpot(u.id, site, sym, buy ? (market ? "buy_market" : "buy") : (market ? "sell_market" : "sell"),
              market && buy ? amount * b.last : price, amount);
        } catch (Fail f) {
          s.put("status", -2);
        }
      }
    }
  }

  // ------------------------------------------------------------------ futures

  public synchronized Contract contract(int sym, int type) {
    for (Contract c : contracts.values()) if (c.sym == sym && c.type == type) return c;
    return null;
  }

  public synchronized Contract contractBySeq(int seq) {
    for (Contract c : contracts.values()) if (c.seq == seq) return c;
    return null;
  }

  /**
   * Places a futures order (type 1 open long, 2 open short, 3 close long, 4 close short) in
   * contracts, price in USD. Errors: 20025 funds, 20016 closing more than held, 20018 price outside
   * the band (with the limit in Fail.price), 10008 bad arguments.
   */
  public synchronized FOrder futureOrder(int userId, Contract c, int type, double price, int amount, int lever, boolean market) {
    if (c == null || type < 1 || type > 4 || amount <= 0) throw new Fail(10008);
    User u = users.get(userId);
    Book b = c.book;
    double ref = b.last;
    if (!market) {
      if (!(price > 0)) throw new Fail(10008);
      boolean buy = type == 1 || type == 4;
      if (u != null && buy && price > ref * (1 + PRICE_BAND)) throw new Fail(20018, r2(ref * (1 + PRICE_BAND)));
      if (u != null && !buy && price < ref * (1 - PRICE_BAND)) throw new Fail(20018, r2(ref * (1 - PRICE_BAND)));
    }
    FOrder o = new FOrder();
    o.userId = userId; o.c = c; o.sym = c.sym; o.type = type; o.price = market ? 0 : r2(price); o.amount = amount;
    o.lever = lever == 20 ? 20 : 10; o.market = market; o.created = System.currentTimeMillis();
    if (u != null) {
      Position p = u.pos.get(c.id);
      if (type <= 2) {
        double bond = amount * c.unit / (market ? ref : o.price) / o.lever;
        if (available(u, c.sym) + 1e-9 < bond) throw new Fail(20025);
        o.bond = r8(bond);
      } else {
        double held = p == null ? 0 : type == 3 ? p.buyAmt - p.buyClosing : p.sellAmt - p.sellClosing;
        if (amount > held + 1e-9) throw new Fail(20016);
        if (type == 3) p.buyClosing += amount; else p.sellClosing += amount;
      }
      u.lever[c.sym] = o.lever;
    }
    o.id = id();
    forders.add(o);
    List<FOrder> other = o.buy() ? b.fasks : b.fbids;
    while (!other.isEmpty() && o.left() > 0) {
      FOrder m = other.get(0);
      if (!market && (o.buy() ? m.price > o.price : m.price < o.price)) break;
      int qty = Math.min(o.left(), m.left());
      ffill(o, qty, m.price); ffill(m, qty, m.price);
      b.trades.add(new Trade(System.currentTimeMillis(), m.price, qty, o.buy()));
      b.last = m.price;
      if (m.left() == 0) other.remove(0);
    }
    if (market || o.left() == 0) {
      if (o.left() > 0) fcancelRest(o);
      o.status = o.deal > 0 ? 2 : -1;
    } else {
      List<FOrder> side = o.buy() ? b.fbids : b.fasks;
      int at = 0;
      while (at < side.size() && (o.buy() ? side.get(at).price >= o.price : side.get(at).price <= o.price)) at++;
      side.add(at, o);
    }
    if (o.deal > 0) liquidate(c);
    changed();
    return o;
  }

  /**
   * Closes each side of a position in c that the last price has reached (long at or below its
   * liquidation price, short at or above): the bond is lost to the bill, and a forced order of
   * the exchange (type 3 or 4) for the whole holding at that price is matched like any other.
   */
  private void liquidate(Contract c) {
    for (User u : users.values()) {
      Position p = u.pos.get(c.id);
      for (int type = 3; p != null && type <= 4; type++) {
        double liq = liqPrice(p, type == 3, c.unit);
        if (liq == 0 || (type == 3 ? c.book.last > liq : c.book.last < liq)) continue;
        for (FOrder f : forders) if (f.userId == u.id && f.c == c && f.type == type && (f.status == 0 || f.status == 1)) cancelFuture(u.id, f.id);
        int amount = (int) Math.round(type == 3 ? p.buyAmt : p.sellAmt);
        double bond = type == 3 ? p.buyBond : p.sellBond;
        if (type == 3) { p.buyAmt = 0; p.buyBond = 0; } else { p.sellAmt = 0; p.sellBond = 0; }
        u.fut[c.sym] = r8(u.fut[c.sym] - bond);
        bill(u, c, type + 10, -bond, amount);
        futureOrder(0, c, type, liq, amount, p.lever, false).loss = bond;
      }
    }
  }

  private void ffill(FOrder o, int qty, double price) {
    o.deal += qty; o.dealValue += qty * price;
    o.status = o.left() == 0 ? 2 : 1;
    User u = users.get(o.userId);
    if (u == null) return;
    if (o.type >= 3) {
      Position p = u.pos.get(o.c.id);
      if (o.type == 3) p.buyClosing -= qty; else p.sellClosing -= qty;
    }
    o.closeProfit = r8(o.closeProfit + fill(u, o.c, o.type, qty, price, o.lever));
  }

  /** Applies a dealt quantity to the user's position; returns the profit a close realises (coin). */
  double fill(User u, Contract c, int type, int qty, double price, int lever) {
    Position p = u.pos.get(c.id);
    if (p == null) { p = new Position(); p.created = System.currentTimeMillis(); p.lever = lever; u.pos.put(c.id, p); }
    double profit = 0;
    if (type == 1) {
      p.buyAvg = (p.buyAvg * p.buyAmt + price * qty) / (p.buyAmt + qty); p.buyAmt += qty;
      p.buyBond = r8(p.buyBond + qty * c.unit / price / lever);
    } else if (type == 2) {
      p.sellAvg = (p.sellAvg * p.sellAmt + price * qty) / (p.sellAmt + qty); p.sellAmt += qty;
      p.sellBond = r8(p.sellBond + qty * c.unit / price / lever);
    } else if (type == 3) {
      profit = qty * c.unit * (1 / p.buyAvg - 1 / price);
      p.buyBond = r8(p.buyBond * (p.buyAmt - qty) / p.buyAmt); p.buyAmt -= qty; p.buyReal = r8(p.buyReal + profit);
    } else {
      profit = qty * c.unit * (1 / price - 1 / p.sellAvg);
      p.sellBond = r8(p.sellBond * (p.sellAmt - qty) / p.sellAmt); p.sellAmt -= qty; p.sellReal = r8(p.sellReal + profit);
    }
    p.lever = lever;
    if (profit != 0) {
      u.fut[c.sym] = r8(u.fut[c.sym] + profit);
      bill(u, c, type, profit, 0);
    } else {
      bill(u, c, type, 0, qty);
    }
    return profit;
  }

  private void fcancelRest(FOrder o) {
    User u = users.get(o.userId);
    if (u != null && o.type >= 3) {
      Position p = u.pos.get(o.c.id);
      if (o.type == 3) p.buyClosing -= o.left(); else p.sellClosing -= o.left();
    }
  }

  public synchronized boolean cancelFuture(int userId, long orderId) {
    for (FOrder o : forders) {
      if (o.id == orderId && o.userId == userId && (o.status == 0 || o.status == 1)) {
        o.c.book.fbids.remove(o); o.c.book.fasks.remove(o);
        fcancelRest(o);
        o.status = -1;
        changed();
        return true;
      }
    }
    return false;
  }

  /** Bond of open orders not yet dealt, in coin. */
  double orderBond(User u, int sym) {
    double sum = 0;
    for (FOrder o : forders) {
      if (o.userId == u.id && o.sym == sym && o.type <= 2 && (o.status == 0 || o.status == 1)) sum += o.bond * o.left() / o.amount;
    }
    return sum;
  }

  double bonds(User u, int sym) {
    double sum = 0;
    for (Map.Entry<Long, Position> e : u.pos.entrySet()) {
      if (contracts.get(e.getKey()).sym == sym) sum += e.getValue().buyBond + e.getValue().sellBond;
    }
    return sum;
  }

  double unrealized(User u, Contract c) {
    Position p = u.pos.get(c.id);
    if (p == null) return 0;
    double last = c.book.last, v = 0;
    if (p.buyAmt > 0) v += p.buyAmt * c.unit * (1 / p.buyAvg - 1 / last);
    if (p.sellAmt > 0) v += p.sellAmt * c.unit * (1 / last - 1 / p.sellAvg);
    return v;
  }

  double unrealized(User u, int sym) {
    double sum = 0;
    for (Contract c : contracts.values()) if (c.sym == sym) sum += unrealized(u, c);
    return sum;
  }

  /**
   * Liquidation price of a position's long (buy) or short side, 0 when that side is empty or can
   * not be reached: 1 / (bond / (dir * unit * amount) + 1 / average), the app's add-margin
   * estimate, so margin added to the side's bond moves it.
   */
  static double liqPrice(Position p, boolean buy, double unit) {
    double amount = buy ? p.buyAmt : p.sellAmt, bond = buy ? p.buyBond : p.sellBond;
    if (amount <= 0) return 0;
    double liq = 1 / (bond / ((buy ? 1 : -1) * unit * amount) + 1 / (buy ? p.buyAvg : p.sellAvg));
    return liq > 0 ? r2(liq) : 0;
  }

  /** Coin free for new bonds or transfer out: balance plus losses, less bonds of positions and open orders. */
  public synchronized double available(User u, int sym) {
    double un = unrealized(u, sym);
    return r8(u.fut[sym] + Math.min(0, un) - bonds(u, sym) - orderBond(u, sym));
  }

  /** Closes the user's whole position in one contract at the market; returns the orders made. */
  public synchronized List<FOrder> closeAll(User u, Contract c) {
    List<FOrder> made = new ArrayList<>();
    Position p = u.pos.get(c.id);
    if (p == null) return made;
    int longs = (int) Math.round(p.buyAmt) - p.buyClosing, shorts = (int) Math.round(p.sellAmt) - p.sellClosing;
    if (longs > 0) made.add(futureOrder(u.id, c, 3, 0, longs, p.lever, true));
    if (shorts > 0) made.add(futureOrder(u.id, c, 4, 0, shorts, p.lever, true));
    return made;
  }

  /** Moves coin between the spot and futures accounts (type 1 in, 2 out). */
  public synchronized void transfer(User u, int sym, int type, double amount) {
    if (!(amount > 0)) throw new Fail(10008);
    if (type == 1) {
      if (u.avail[BTC + sym] + 1e-9 < amount) throw new Fail(20025);
      u.avail[BTC + sym] = r8(u.avail[BTC + sym] - amount); u.fut[sym] = r8(u.fut[sym] + amount);
    } else {
      if (available(u, sym) + 1e-9 < amount) throw new Fail(20025);
      u.fut[sym] = r8(u.fut[sym] - amount); u.avail[BTC + sym] = r8(u.avail[BTC + sym] + amount);
    }
    Map<String, Object> b = billRow(u, null, type == 1 ? 6 : 7);
    b.put(sym == 0 ? "btcProfit" : "ltcProfit", type == 1 ? amount : -amount); b.put("symbol", sym);
    record(u, sym == 0 ? (type == 1 ? 47 : 48) : (type == 1 ? 49 : 50), type == 1 ? -amount : amount, CUR[BTC + sym], 0);
    changed();
  }

  private void bill(User u, Contract c, int type, double profit, int contractsMoved) {
    Map<String, Object> b = billRow(u, c, type);
    b.put(c.sym == 0 ? "btcProfit" : "ltcProfit", r8(profit));
    b.put(c.sym == 0 ? "btcContractAmount" : "ltcContractAmount", contractsMoved);
  }

  private Map<String, Object> billRow(User u, Contract c, int type) {
    Map<String, Object> b = new LinkedHashMap<>();
    b.put("id", id()); b.put("createDate", System.currentTimeMillis()); b.put("type", type);
    b.put("userId", u.id); b.put("btcProfit", 0.0); b.put("ltcProfit", 0.0);
    b.put("btcContractAmount", 0); b.put("ltcContractAmount", 0);
    b.put("contractId", c == null ? 0 : c.id);
    b.put("contractName", c == null ? "" : (c.sym == 0 ? "BTC" : "LTC") + String.valueOf(c.id).substring(4, 8));
    b.put("symbol", c == null ? 0 : c.sym);
    u.bill.add(0, b);
    return b;
  }

  // ------------------------------------------------------------------ money in and out

  /** Adds an account-statement row (typeCode as in the app's record types). */
  void record(User u, int typeCode, double amount, String symbol, double price) {
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("id", id()); r.put("date", System.currentTimeMillis()); r.put("typeCode", typeCode);
    r.put("amount", String.valueOf(r8(amount))); r.put("symbol", symbol); r.put("turnover", "0");
    r.put("price", price);
    r.put("cnyBalance", r8(u.avail[CNY] + u.frozen2[CNY])); r.put("usdBalance", r8(u.avail[USD] + u.frozen2[USD]));
    r.put("btcBalance", r8(u.avail[BTC] + u.frozen2[BTC])); r.put("ltcBalance", r8(u.avail[LTC] + u.frozen2[LTC]));
    u.records.add(0, r);
  }

  public synchronized Map<String, Object> addCard(User u, long bankId, String account) {
    Map<String, String> bank = null;
    for (Map<String, String> b : list("bank")) if (l(b, "id") == bankId) bank = b;
    if (bank == null || account == null || account.length() < 8) throw new Fail(100);
    Map<String, Object> c = new LinkedHashMap<>();
    c.put("id", (int) id()); c.put("userId", u.id); c.put("bankId", bankId); c.put("account", account);
    c.put("bank", bank.get("name")); c.put("payee", u.realName); c.put("isLast", "0"); c.put("status", "1");
    c.put("createdDate", System.currentTimeMillis()); c.put("modifyDate", System.currentTimeMillis()); c.put("outType", 0);
    u.cards.add(c);
    changed();
    return c;
  }

  public synchronized Map<String, Object> addAddress(User u, int symbol, String title, String address, int status) {
    Map<String, Object> a = new LinkedHashMap<>();
    a.put("id", (int) id()); a.put("userId", u.id); a.put("symbol", symbol); a.put("title", title == null ? "" : title);
    a.put("address", address); a.put("isLast", "0"); a.put("status", status); a.put("targetType", 0);
    a.put("emailTime", 0); a.put("createdDate", System.currentTimeMillis()); a.put("modifyDate", System.currentTimeMillis());
    u.addresses.add(a);
    changed();
    return a;
  }

  static Map<String, Object> find(List<Map<String, Object>> l, String key, long id) {
    for (Map<String, Object> m : l) if (((Number) m.get(key)).longValue() == id) return m;
    return null;
  }

  /** Takes money (index CNY/USD) or coin out of the available balance into a withdrawal in progress. */
  public synchronized Map<String, Object> withdraw(User u, int cur, double amount, double fee, Map<String, Object> target) {
    if (!(amount > 0)) throw new Fail(210);
    if (u.avail[cur] + 1e-9 < amount + fee) throw new Fail(213);
    u.avail[cur] = r8(u.avail[cur] - amount - fee); u.frozen2[cur] = r8(u.frozen2[cur] + amount + fee);
    Map<String, Object> w = new LinkedHashMap<>();
    w.put("id", (int) id()); w.put("userId", u.id); w.put("createdDate", System.currentTimeMillis());
    w.put("modifyDate", System.currentTimeMillis()); w.put("status", 0); w.put("statusCN", "待处理");
    w.put("statusEN", "Pending"); w.put("statusHK", "待處理"); w.put("_cur", cur); w.put("_fee", fee);
    if (cur <= USD) {
      w.put("bank", target.get("bank")); w.put("payee", target.get("payee")); w.put("account", target.get("account"));
      w.put("transactionValue", amount); w.put("withdrawValue", (int) amount); w.put("outType", 0); w.put("outDesc", "");
      u.outCny.add(0, w);
    } else {
      w.put("btcAmount", amount); w.put("btcAddrStr", target.get("address")); w.put("fee", (long) (fee * 1e8));
      w.put("txid", ""); w.put("target", 0); w.put("outDesc", "");
      u.outCoin.add(0, w);
    }
    record(u, cur == BTC ? 4 : cur == LTC ? 17 : 6, -amount, CUR[cur], 0);
    changed();
    return w;
  }

  public synchronized boolean cancelWithdraw(User u, List<Map<String, Object>> l, long id) {
    Map<String, Object> w = find(l, "id", id);
    if (w == null || ((Number) w.get("status")).intValue() != 0) return false;
    int cur = (Integer) w.get("_cur");
    double total = (w.containsKey("btcAmount") ? (Double) w.get("btcAmount") : (Double) w.get("transactionValue")) + (Double) w.get("_fee");
    u.frozen2[cur] = r8(u.frozen2[cur] - total); u.avail[cur] = r8(u.avail[cur] + total);
    w.put("status", -1); w.put("statusCN", "已撤销"); w.put("statusEN", "Cancelled"); w.put("statusHK", "已撤銷");
    record(u, cur == BTC ? 4 : cur == LTC ? 17 : 6, total, CUR[cur], 0);
    changed();
    return true;
  }

  /** A bank-transfer or Alipay recharge request; it waits for the transfer, so balances stay. */
  public synchronized Map<String, Object> recharge(User u, double money, int tradeType, String fromAccount, String phone) {
    if (!(money > 0)) throw new Fail(100);
    Map<String, Object> f = new LinkedHashMap<>();
    int id = (int) id();
    f.put("id", id); f.put("finTransactionId", id); f.put("finTransactionIdStr", id); f.put("transactionValue", money);
    f.put("finDesc", "R" + id); f.put("fromType", tradeType); f.put("transactionState", 0);
    f.put("transactionStatezh", "待付款"); f.put("transactionStateChinese", "待付款");
    f.put("fromAccount", fromAccount == null ? "" : fromAccount); f.put("fromPayee", u.realName);
    f.put("fromBank", ""); f.put("fromPhone", phone == null ? "" : phone); f.put("company", "");
    f.put("companyType", tradeType == 114 ? 114 : 102); f.put("excelBank", 0); f.put("userId", u.id); f.put("agentUserId", 0);
    f.put("createdDate", System.currentTimeMillis()); f.put("modifyDate", System.currentTimeMillis());
    u.recharges.add(0, f);
    changed();
    return f;
  }

  // ------------------------------------------------------------------ borrowing

  /** Borrowing limit: twice the net value of the account in the borrowed currency, less what is owed. */
  public synchronized double canBorrow(User u, String site, int symbol) {
    int mi = money(site);
    double btc = spot.get(site + ":btc").last, ltc = spot.get(site + ":ltc").last;
    double net = u.avail[mi] + u.frozen2[mi] + (u.avail[BTC] + u.frozen2[BTC]) * btc + (u.avail[LTC] + u.frozen2[LTC]) * ltc
        - u.borrowed[mi] - u.borrowed[BTC] * btc - u.borrowed[LTC] * ltc;
    double price = symbol == 1 ? btc : symbol == 2 ? ltc : 1;
    double owed = (symbol == 1 ? u.borrowed[BTC] : symbol == 2 ? u.borrowed[LTC] : u.borrowed[mi]) * price;
    return Math.max(0, r4((net * 2 - owed) / price));
  }

  static int borrowIndex(String site, int symbol) { return symbol == 1 ? BTC : symbol == 2 ? LTC : money(site); }

  public synchronized Map<String, Object> borrowRecord(User u, int symbol, double amount, double rate) {
    Map<String, Object> b = new LinkedHashMap<>();
    b.put("id", (int) id()); b.put("userId", u.id); b.put("symbol", symbol); b.put("amount", amount);
    b.put("dealAmount", amount); b.put("rate", rate); b.put("createdDate", System.currentTimeMillis());
    b.put("modifyDate", System.currentTimeMillis()); b.put("status", 1); b.put("repayStatus", 0);
    b.put("repayAmount", 0.0); b.put("repayInterest", 0.0); b.put("interest", 0.0); b.put("days", 0);
    b.put("ispre", 0); b.put("type", 1); b.put("operateStatus", 0);
    u.borrows.add(0, b);
    return b;
  }

  public synchronized Map<String, Object> borrow(User u, String site, int symbol, double amount, double rate) {
    if (!(amount > 0)) throw new Fail(401);
    if (amount > canBorrow(u, site, symbol) + 1e-9) throw new Fail(402);
    Map<String, Object> b = borrowRecord(u, symbol, amount, rate);
    b.put("_site", site);
    int k = borrowIndex(site, symbol);
    u.avail[k] = r8(u.avail[k] + amount); u.borrowed[k] = r8(u.borrowed[k] + amount);
    changed();
    return b;
  }

  /** Interest owed so far: rate percent a day, counting each started day. */
  static double interest(Map<String, Object> b) {
    double owed = ((Number) b.get("dealAmount")).doubleValue() - ((Number) b.get("repayAmount")).doubleValue();
    long days = Math.max(1, (System.currentTimeMillis() - ((Number) b.get("createdDate")).longValue()) / 86400000L + 1);
    b.put("days", (int) days);
    return r8(owed * ((Number) b.get("rate")).doubleValue() / 100 * days);
  }

  /** Repays money of a borrowing, interest first; returns what was paid. */
  public synchronized double repay(User u, String site, Map<String, Object> b, double money) {
    int k = borrowIndex(site, ((Number) b.get("symbol")).intValue());
    double interest = interest(b), owed = ((Number) b.get("dealAmount")).doubleValue() - ((Number) b.get("repayAmount")).doubleValue();
    money = Math.min(money, owed + interest);
    if (!(money > 0)) throw new Fail(410);
    if (u.avail[k] + 1e-9 < money) throw new Fail(401);
    double toInterest = Math.min(interest, money), toPrincipal = money - toInterest;
    u.avail[k] = r8(u.avail[k] - money); u.borrowed[k] = r8(Math.max(0, u.borrowed[k] - toPrincipal));
    b.put("repayInterest", r8(((Number) b.get("repayInterest")).doubleValue() + toInterest));
    b.put("repayAmount", r8(((Number) b.get("repayAmount")).doubleValue() + toPrincipal));
    b.put("modifyDate", System.currentTimeMillis());
    if (((Number) b.get("repayAmount")).doubleValue() >= ((Number) b.get("dealAmount")).doubleValue() - 1e-9) {
      b.put("status", 2); b.put("repayStatus", 1);
    }
    changed();
    return money;
  }

  /** A failed request, answered with its error code (and for 20018 the limit price). */
  public static final class Fail extends RuntimeException {
    public final int code; public final double price;
    public Fail(int code) { this(code, 0); }
    public Fail(int code, double price) { super("error " + code, null, false, false); this.code = code; this.price = price; }
  }

  /** Drops sessions that are not logged in any more. */
  public synchronized void sweep() {
    for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
      Session s = it.next();
      if (System.currentTimeMillis() - s.lastSeen > 48 * 3600000L) it.remove();
    }
  }
}

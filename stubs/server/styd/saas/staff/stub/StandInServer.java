// Stand-in for the app's SaaS backend, the QiNiu form-upload host and the APK download: in-memory state seeded from stubs/seed.json, on 127.0.0.1.
package styd.saas.staff.stub;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.CRC32;

/** start() (seed: system property "standin.seed", default stubs/seed.json), point the app at baseUrl(), stop() after. */
public class StandInServer {
  static final Gson G = new Gson();
  static final Charset U = StandardCharsets.UTF_8, L = StandardCharsets.ISO_8859_1;
  static final String APK = "apk/styd_android.apk";
  static final Comparator<JsonObject> LATEST = Comparator.comparingLong((JsonObject x) -> l(x, "day") * 1440 + l(x, "start")).reversed();
  final HttpServer http;
  final JsonObject s;
  final LocalDate today = LocalDate.now();
  final Map<String, Long> tokens = new HashMap<>();     // login token -> staff id
  final Map<String, String> upTokens = new HashMap<>(); // QiNiu upload token -> key
  final Map<String, byte[]> files = new HashMap<>();    // uploads, seeded images and the APK, by key
  int seq;

  public static StandInServer start() throws IOException {
    return new StandInServer(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.seed", "stubs/seed.json"))), U));
  }

  public static void main(String[] args) throws IOException {
    System.out.println("stand-in server at " + start().baseUrl());
  }

  StandInServer(String seed) throws IOException {
    s = JsonParser.parseString(seed).getAsJsonObject();
    for (Map.Entry<String, JsonElement> e : new ArrayList<>(s.entrySet()))
      if (e.getValue().isJsonArray()) s.add(e.getKey(), expand(e.getValue().getAsJsonArray()));
    JsonArray bookings = new JsonArray();
    for (JsonObject c : list("classes")) {
      int n = 0;
      JsonElement checked = c.has("checked") ? c.remove("checked") : new JsonArray();
      for (JsonElement m : c.remove("bookings").getAsJsonArray())
        bookings.add(o("id", l(c, "id") * 100 + ++n, "class_id", c.get("id"), "member_id", m, "checkin", checked.getAsJsonArray().contains(m) ? 1 : 0));
    }
    s.add("bookings", bookings);
    int id = 900;
    for (JsonObject c : list("contracts")) if (!c.has("id")) c.addProperty("id", ++id);
    for (JsonObject st : list("staff"))
      for (String k : strs(st.getAsJsonArray("photos"), t(st, "avatar"))) if (!k.isEmpty()) files.put(k, png(k));
    byte[] apk = new byte[n(s.getAsJsonObject("version"), "apk_size")];
    new Random(42).nextBytes(apk);
    files.put(APK, apk);
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/", this::handle);
    http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; }));
    http.start();
  }

  public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

  public void stop() { http.stop(0); }

  /** The live state (seed after expansion, plus "bookings"); tests may read or change it. */
  public JsonObject state() { return s; }

  /** Issues a login token for the staff with this mobile, as a password login would. */
  public synchronized String token(String mobile) {
    for (JsonObject st : list("staff")) if (t(st, "mobile").equals(mobile)) return issue(st);
    return null;
  }

  // ---- seed and state helpers

  /** {"repeat": n, "inc": {field: step}, ...} becomes n rows; "%d" in strings takes the row number 1..n. */
  static JsonArray expand(JsonArray a) {
    JsonArray r = new JsonArray();
    for (JsonElement e : a) {
      if (!e.isJsonObject() || !e.getAsJsonObject().has("repeat")) { r.add(e); continue; }
      JsonObject t = e.getAsJsonObject(), inc = t.has("inc") ? t.getAsJsonObject("inc") : new JsonObject();
      for (int i = 1; i <= t.get("repeat").getAsInt(); i++) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> f : t.entrySet()) {
          String k = f.getKey(); JsonElement v = f.getValue();
          if (inc.has(k)) c.addProperty(k, v.getAsLong() + (i - 1) * inc.get(k).getAsLong());
          else if (v.isJsonPrimitive() && v.getAsString().contains("%")) c.addProperty(k, String.format(v.getAsString(), i));
          else if (!k.equals("repeat") && !k.equals("inc")) c.add(k, v.deepCopy());
        }
        r.add(c);
      }
    }
    return r;
  }

  /** A JSON object from key, value pairs. */
  static JsonObject o(Object... kv) {
    JsonObject r = new JsonObject();
    for (int i = 0; i < kv.length; i += 2)
      r.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
    return r;
  }

  /** o(kv) plus the fields of x named in keys (space separated) that x has. */
  static JsonObject pick(JsonObject x, String keys, Object... kv) {
    JsonObject r = o(kv);
    for (String k : keys.split(" ")) if (x != null && x.has(k)) r.add(k, x.get(k));
    return r;
  }

  static JsonArray arr(Stream<?> st) {
    JsonArray r = new JsonArray();
    st.forEach(x -> r.add(x instanceof JsonElement ? (JsonElement) x : G.toJsonTree(x)));
    return r;
  }

  static List<String> strs(JsonArray a, String... more) {
    List<String> r = new ArrayList<>(Arrays.asList(more));
    for (JsonElement e : a) r.add(e.getAsString());
    return r;
  }

  static long l(JsonObject o, String k) {
    JsonElement e = o == null ? null : o.get(k);
    return e == null || e.isJsonNull() ? 0 : e.getAsLong();
  }

  static int n(JsonObject o, String k) { return (int) l(o, k); }

  static String t(JsonObject o, String k) {
    JsonElement e = o == null ? null : o.get(k);
    return e == null || e.isJsonNull() ? "" : e.getAsString();
  }

  static boolean is(JsonObject o, String k) { return o.get(k).getAsBoolean(); }

  static long num(String v, long def) {
    try { return Long.parseLong(v.trim()); } catch (Exception e) { return def; }
  }

  static String q(Map<String, String> p, String k) { return p.getOrDefault(k, ""); }

  static long qn(Map<String, String> p, String k, long def) { return num(p.get(k), def); }

  List<JsonObject> list(String k) {
    List<JsonObject> r = new ArrayList<>();
    for (JsonElement e : s.getAsJsonArray(k)) r.add(e.getAsJsonObject());
    return r;
  }

  JsonObject find(String list, String idKey, long id) {
    for (JsonObject o : list(list)) if (l(o, idKey) == id) return o;
    return null;
  }

  List<JsonObject> where(String list, String key, long v) {
    return list(list).stream().filter(o -> l(o, key) == v).collect(Collectors.toList());
  }

  JsonObject member(long id) { return find("members", "id", id); }

  String shop(long id) { return t(find("shops", "shop_id", id), "name"); }

  String sale(long id) { return t(find("sales", "sales_id", id), "name"); }

  String coach(long id) { return t(find("coaches", "id", id), "nickname"); }

  String day(long offset) { return today.plusDays(offset).toString(); }

  static String hm(long min) { return String.format("%02d:%02d", min / 60, min % 60); }

  String at(JsonObject x, long plus) { return day(l(x, "day")) + " " + hm(l(x, "start") + plus) + ":00"; }

  static String span(JsonObject c) { return hm(l(c, "start")) + "-" + hm(l(c, "start") + l(c, "len")); }

  List<JsonObject> booked(JsonObject c) { return where("bookings", "class_id", l(c, "id")); }

  String url(String key) { return key.isEmpty() ? "" : baseUrl() + "files/" + key; }

  List<JsonObject> contracts(JsonObject m, String kind) {
    return where("contracts", "member_id", l(m, "id")).stream().filter(c -> t(c, "kind").equals(kind)).collect(Collectors.toList());
  }

  /** The member's card with the latest end day, or null. */
  JsonObject card(JsonObject m) {
    return m == null ? null : contracts(m, "card").stream().max(Comparator.comparingLong(c -> l(c, "to"))).orElse(null);
  }

  /** Members the staff sees: all for a manager, else those of the staff's sales id. */
  List<JsonObject> mine(JsonObject me) {
    return list("members").stream().filter(m -> is(me, "manager") || l(m, "sales_id") == l(me, "sales_id")).collect(Collectors.toList());
  }

  static boolean in(JsonObject m, String k, long lo, long hi) { return m.has(k) && l(m, k) >= lo && l(m, k) <= hi; }

  /** CRM filter keys as CRMFilterView / CRMFragment send them; "within N days" spans N days ending (or starting) today. */
  boolean matches(JsonObject m, Map<String, Long> f) {
    long dt = f.getOrDefault("distribute_type", 0L);
    JsonObject card = card(m);
    long to = card == null ? Long.MIN_VALUE : l(card, "to");
    for (Map.Entry<String, Long> e : f.entrySet()) {
      String k = e.getKey(); long v = e.getValue();
      boolean ok;
      switch (k) {
        case "shop_id": case "sales_id": case "type": ok = v <= 0 || l(m, k) == v; break;
        case "sub_type": ok = v <= 0 || (v == 1 ? card == null : v != 2 || card != null && to < 0); break;
        case "contact_days": ok = v <= 0 || in(m, "contact", 0, v - 1); break;
        case "created_days": ok = v <= 0 || in(m, "created", 1 - v, 0); break;
        case "distribute_days": ok = v <= 0 || (dt <= 0 ? in(m, "dist", 1 - v, 0) : in(m, dt == 1 ? "protect" : "cprotect", 0, v - 1)); break;
        case "distribute_type": ok = v <= 0 || in(m, v == 1 ? "protect" : "cprotect", 0, Long.MAX_VALUE); break;
        case "buy_coach": ok = v < 0 || (v >= 1) == !contracts(m, "coach").isEmpty(); break;
        case "apply_limit": ok = v <= 0 || in(m, "applies", f.getOrDefault("apply_min", 0L), v); break;
        case "card_from_days": ok = v <= 0 || contracts(m, "card").stream().anyMatch(c -> in(c, "from", 1 - v, 0)); break;
        case "card_to_days": case "card_expire_days": ok = v <= 0 || to >= 0 && to < v; break;
        case "safe_alert_days": ok = v <= 0 || to < 0 && to >= -v; break;
        case "protect_expire_days": ok = v <= 0 || in(m, "protect", -v, -1); break;
        default: ok = true; // apply_min goes with apply_limit
      }
      if (!ok) return false;
    }
    return true;
  }

  long count(JsonObject me, Object... filter) {
    Map<String, Long> f = new HashMap<>();
    for (int i = 0; i < filter.length; i += 2) f.put((String) filter[i], ((Number) filter[i + 1]).longValue());
    return mine(me).stream().filter(m -> matches(m, f)).count();
  }

  /** Sum of the staff's sales (a manager's: everyone's) from day `from` to day `to`. */
  long sales(JsonObject me, long from, long to) {
    return list("sale_figures").stream().filter(x -> (is(me, "manager") || l(x, "sales_id") == l(me, "sales_id")) && in(x, "day", from, to))
        .mapToLong(x -> l(x, "amount")).sum();
  }

  static <T> Stream<T> page(Stream<T> all, Map<String, String> p) {
    long size = Math.max(1, qn(p, "size", 20)), page = Math.max(1, qn(p, "page", 1));
    return all.skip((page - 1) * size).limit(size);
  }

  JsonObject env(int code, String msg, Object data) { return o("code", code, "msg", msg, "data", data, "req_id", "standin-" + ++seq); }

  JsonObject ok(Object data) { return env(200, "成功", data); }

  JsonObject done(String msg) { return env(200, msg, null); }

  JsonObject err(String msg) { return env(400, msg, null); }

  String issue(JsonObject st) {
    String tok = UUID.randomUUID().toString().replace("-", "");
    tokens.put(tok, l(st, "id"));
    return tok;
  }

  // ---- HTTP

  void handle(HttpExchange x) throws IOException {
    try {
      String path = x.getRequestURI().getPath().substring(1), method = x.getRequestMethod();
      if (method.equals("POST") && path.isEmpty()) { upload(x); return; }
      if (path.startsWith("files/")) {
        byte[] b;
        synchronized (this) { b = files.get(path.substring(6)); }
        if (b == null) send(x, 404, "text/plain", "not found".getBytes(U));
        else send(x, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
        return;
      }
      Map<String, String> p = new HashMap<>();
      query(x.getRequestURI().getRawQuery(), p);
      if (String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded"))
        query(new String(read(x.getRequestBody()), U), p);
      String auth = String.valueOf(x.getRequestHeaders().getFirst("Authorization")), html = null;
      JsonObject r = null;
      synchronized (this) {
        if (path.startsWith("h5/")) html = web(path.substring(3), p);
        else r = api(method + " " + path, p, auth.startsWith("Bearer ") ? auth.substring(7).trim() : "");
      }
      if (html != null) send(x, 200, "text/html; charset=utf-8", html.getBytes(U));
      else if (r == null) send(x, 404, "text/plain", ("no such api: " + method + " " + path).getBytes(U));
      else send(x, 200, "application/json; charset=utf-8", G.toJson(r).getBytes(U));
    } catch (Exception e) {
      e.printStackTrace();
      send(x, 500, "text/plain", String.valueOf(e).getBytes(U));
    } finally {
      x.close();
    }
  }

  static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
    x.getResponseHeaders().set("Content-Type", type);
    x.sendResponseHeaders(code, b.length);
    x.getResponseBody().write(b);
  }

  static byte[] read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int r; (r = in.read(buf)) > 0; ) out.write(buf, 0, r);
    return out.toByteArray();
  }

  static void query(String q, Map<String, String> p) throws UnsupportedEncodingException {
    if (q != null && !q.isEmpty()) for (String kv : q.split("&")) {
      int i = kv.indexOf('=');
      p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
    }
  }

  // ---- the app's Retrofit service (api/ApiService.kt); null = no such route

  JsonObject api(String route, Map<String, String> p, String token) {
    if (route.equals("POST staff/login")) return login(p);
    JsonObject me = tokens.containsKey(token) ? find("staff", "id", tokens.get(token)) : null, m, c, b;
    if (me == null || n(me, "status") != 1) return env(401, "登录已失效，请重新登录", null);
    JsonObject access = me.getAsJsonObject("access"), opt = s.getAsJsonObject("options");
    long shop = qn(p, "shop_id", 0);
    switch (route) {
      case "GET staff/info": return ok(userInfo(me, token));
      case "GET app/version": return ok(pick(s.getAsJsonObject("version"), "code name force", "url", url(APK)));
      case "GET shop/list": return ok(o("shops", s.get("shops")));
      case "GET sale/list":
        return ok(o("sales", arr(list("sales").stream().filter(x -> shop <= 0 || l(x, "shop_id") == shop).map(x -> pick(x, "sales_id name")))));
      case "GET msg/count": return ok(o("not_read_count", list("messages").stream().filter(x -> !is(x, "read")).count()));
      case "GET msg/list":
        return ok(o("notice_list", arr(page(list("messages").stream().filter(x -> shop <= 0 || l(x, "shop_id") == shop).sorted(LATEST), p).map(x -> {
          JsonObject mm = member(l(x, "member_id"));
          return pick(x, "type type_name title device_name", "member_mobile", t(mm, "mobile"), "shop_name", shop(l(x, "shop_id")),
              "card_name", t(card(mm), "name"), "coach_name", coach(l(mm, "coach_id")), "sales_name", sale(l(mm, "sales_id")),
              "created_time", at(x, 0), "entrance_time", n(x, "type") == 6 ? at(x, 0) : "");
        }))));
      case "POST msg/read":
        for (JsonObject x : list("messages")) x.addProperty("read", true);
        return done("已全部标为已读");
      case "GET appoint/list": return appointList(me, p);
      case "GET appoint/detail":
        c = find("classes", "id", qn(p, "id", -1));
        return c == null ? err("课程不存在") : ok(classDetail(c));
      case "GET appoint/coach":
        c = find("classes", "id", qn(p, "id", -1));
        return c == null ? err("课程不存在") : ok(o("coach_mapping", arr(where("coaches", "shop_id", l(c, "shop_id")).stream().map(x -> pick(x, "id nickname"))),
            "order_info", o("coach_id", c.get("coach_id"), "nickname", coach(l(c, "coach_id")))));
      case "POST appoint/coach":
        c = find("classes", "id", qn(p, "id", -1));
        b = find("coaches", "id", qn(p, "coach_id", -1));
        if (c == null || n(c, "class_type") != 2) return err("只有私教课可以更换教练");
        if (b == null || l(b, "shop_id") != l(c, "shop_id")) return err("该教练不在本门店");
        if (l(b, "id") == l(c, "coach_id")) return err("教练未变更");
        c.add("coach_id", b.get("id"));
        return done("更换教练成功");
      case "POST appoint/sign":
        b = find("bookings", "id", qn(p, "order_id", -1));
        if (b == null) return err("预约不存在");
        if (n(b, "checkin") == 1) return err("该会员已签到");
        if (l(find("classes", "id", l(b, "class_id")), "day") > 0) return err("课程未开始，不能签到");
        b.addProperty("checkin", 1);
        return done("签到成功");
      case "POST appoint/cancel":
        b = find("bookings", "id", qn(p, "order_id", -1));
        if (b == null) return err("预约不存在");
        if (n(b, "checkin") == 1) return err("已签到的预约不能取消");
        s.getAsJsonArray("bookings").remove(b);
        return done("取消预约成功");
      case "GET crm/source":
        return ok(pick(opt, "source property classification", "sales", arr(list("sales").stream().map(x -> o("id", x.get("sales_id"), "nickname", x.get("name"))))));
      case "POST crm/add": return addMember(me, p);
      case "GET crm/detail": {
        m = member(qn(p, "id", -1));
        long type = qn(p, "type", 0);
        if (m == null || type < 1 || type > 3) return err("会员不存在或 type 无效");
        JsonObject card = card(m);
        JsonObject d = o("common_info", pick(m, "nickname type sex mobile", "photo", url(t(m, "photo")), "follow_times", where("follows", "member_id", l(m, "id")).size()),
            "access", o("join", l(access, "join"), "sale", l(access, "sale"), "coach", l(access, "coach") == 1 && !contracts(m, "coach").isEmpty() ? 1 : 0,
                "coach_order_flag", is(access, "coach_order_flag") && card != null && l(card, "to") >= 0));
        if (type == 1) d.add("member_info", memberInfo(m));
        else if (type == 2) d.add("contract_info", contractInfo(m));
        else d.add("follow_info", arr(where("follows", "member_id", l(m, "id")).stream().sorted(LATEST).map(x -> pick(x,
              "ops_name purpose contact_status contact_result follow_desc content", "created_time", day(l(x, "day")) + " 10:00",
              "contact_status_desc", t(x, "contact_status").equals("1") ? "已接通" : "未接通", "next_contact", x.has("next") ? day(l(x, "next")) : "",
              "contact_result_desc", t(x, "contact_result").equals("1") ? "跟进成功" : "跟进失败"))));
        return ok(d);
      }
      case "GET crm/entrance":
        return ok(o("list", arr(page(where("entrances", "member_id", qn(p, "id", -1)).stream().sorted(LATEST), p)
            .map(x -> pick(x, "product_name unit cabinet_number", "shop_name", shop(l(x, "shop_id")), "enter_time", at(x, 0), "leave_time", at(x, l(x, "len")))))));
      case "POST crm/admission":
        m = member(qn(p, "member_id", -1));
        if (m == null) return err("会员不存在");
        if (l(access, "join") != 1) return err("没有入场操作权限");
        return contracts(m, "card").stream().anyMatch(x -> in(x, "from", Long.MIN_VALUE, 0) && l(x, "to") >= 0) ? done("可以入场") : err("该会员没有有效的会籍卡，不能入场");
      case "POST crm/update": return setMemberInfo(p, opt);
      case "GET crm/list": {
        Map<String, Long> f = new HashMap<>();
        for (Map.Entry<String, String> e : p.entrySet())
          if (!Arrays.asList("page", "size", "mix_cond").contains(e.getKey())) {
            f.put(e.getKey(), num(e.getValue(), Long.MIN_VALUE));
            if (f.get(e.getKey()) == Long.MIN_VALUE) return err("筛选条件无效: " + e.getKey());
          }
        String kw = q(p, "mix_cond").trim();
        return ok(o("member_list", arr(page(mine(me).stream().filter(x -> (t(x, "nickname").contains(kw) || t(x, "mobile").contains(kw)) && matches(x, f))
            .sorted(Comparator.comparingLong(x -> -l(x, "id"))), p)
            .map(x -> pick(x, "id nickname type sex", "photo", url(t(x, "photo")), "protect_days", in(x, "protect", 0, 9999) ? "保护期剩余" + l(x, "protect") + "天" : "")))));
      }
      case "GET entrance/list": return entranceList(me, p);
      case "POST staff/intro":
        if (q(p, "content").length() > 200) return err("个人简介不能超过200字");
        me.addProperty("signature", q(p, "content"));
        return done("保存成功");
      case "GET stat/line": {
        List<Float> data = new ArrayList<>();
        List<String> cats = new ArrayList<>();
        for (int d = -6; d <= 0; d++) {
          data.add((float) sales(me, d, d));
          cats.add(day(d).substring(5));
        }
        return ok(o("data", data, "categories", cats));
      }
      case "GET stat/gauge":
        return ok(o("task_money", t(me, "task"), "percent", String.format(Locale.US, "%.1f", sales(me, -29, 0) * 100.0 / Math.max(1, l(me, "task")))));
      case "GET mall/config":
        c = find("malls", "brand_id", qn(p, "brand_id", -1));
        return ok(o("is_show", l(c, "is_show"), "url", c == null ? "" : baseUrl() + "h5/mall?brand_id=" + l(c, "brand_id")));
      case "GET qiniu/token": {
        long num = qn(p, "num", 0);
        if (num < 1 || num > 9 || !q(p, "type").matches("[a-z][a-z0-9-]*")) return err("参数错误");
        JsonArray r = new JsonArray();
        for (int i = 0; i < num; i++) {
          String key = q(p, "type") + "/" + l(me, "id") + "-" + UUID.randomUUID().toString().substring(0, 8);
          String policy = G.toJson(o("scope", "staff:" + key, "deadline", System.currentTimeMillis() / 1000 + 3600));
          // The middle part of this token is url-safe base64 of random bytes, not an HMAC-SHA1
          // signature of the encoded policy as QiNiu upload tokens carry, and the first part is a
          // fixed word rather than an access key.
          String tok = "standin:" + b64(UUID.randomUUID().toString().getBytes(U)) + ":" + b64(policy.getBytes(U));
          upTokens.put(tok, key);
          r.add(o("key", key, "token", tok));
        }
        return ok(r);
      }
      case "POST staff/avatar":
        if (!files.containsKey(q(p, "avatar"))) return err("图片不存在，请重新上传");
        me.addProperty("avatar", q(p, "avatar"));
        return done("头像已更新");
      case "GET staff/photos": return ok(arr(strs(me.getAsJsonArray("photos")).stream().map(k -> o("image_key", k, "image_url", url(k)))));
      case "POST staff/photos/add": case "POST staff/photos/delete": {
        JsonArray keys, photos = me.getAsJsonArray("photos");
        try { keys = JsonParser.parseString(q(p, "staff_images")).getAsJsonArray(); } catch (Exception e) { return err("staff_images 格式错误"); }
        boolean add = route.endsWith("add");
        for (JsonElement k : keys) if (add ? !files.containsKey(k.getAsString()) : !photos.contains(k)) return err("图片不存在");
        for (JsonElement k : keys) if (!add) photos.remove(k); else if (!photos.contains(k)) photos.add(k);
        return done(add ? "上传成功" : "删除成功");
      }
      default: return null;
    }
  }

  JsonObject login(Map<String, String> p) {
    JsonObject st = null;
    if (q(p, "grant_type").equals("refresh_token")) {
      st = find("staff", "id", tokens.getOrDefault(q(p, "refresh_token"), -1L));
      if (st == null) return env(401, "登录已过期，请重新登录", null);
    } else if (q(p, "grant_type").equals("password")) {
      for (JsonObject x : list("staff")) if (t(x, "mobile").equals(q(p, "mobile"))) st = x;
      if (st == null || !t(st, "password").equals(q(p, "password"))) return err("账号或密码错误");
    } else return err("不支持的登录方式");
    if (n(st, "status") != 1) return env(-2, "该账号已停用，请联系管理员", null);
    int mgr = is(st, "manager") ? 1 : 0;
    return env(200, "登录成功", pick(st, "id nickname mobile sex intro signature status", "uid", l(s.getAsJsonObject("brand"), "uid"), "employee_id", "E" + l(st, "id"),
        "realname", st.get("nickname"), "avatar", url(t(st, "avatar")), "position", 2 - mgr, "is_admin", mgr, "is_coach", 0, "classify_type", 1, "token", issue(st)));
  }

  JsonObject userInfo(JsonObject me, String token) {
    return o("user_info", pick(me, "nickname sex mobile position signature intro", "avatar_url", url(t(me, "avatar")), "web_token", token,
            "brand_name", s.getAsJsonObject("brand").get("name")),
        "data_stat", o("members", Arrays.asList("" + count(me, "type", 1), "" + count(me, "type", 2)),
            "sale", o("today", "" + sales(me, 0, 0), "week", "" + sales(me, -6, 0), "month", "" + sales(me, -29, 0)),
            "stat", o("member_1", o("num", count(me, "type", 1, "created_days", 1), "show", 1, "next", "1,1"),
                "sales", o("num", count(me, "distribute_type", 1, "distribute_days", 7), "show", 1, "next", "1,7"),
                "coach", o("num", count(me, "distribute_type", 2, "distribute_days", 7), "show", l(me.getAsJsonObject("access"), "coach"), "next", "2,7"))),
        "special_flag", me.get("manager"), "add_member_flag", me.get("add_member"), "entrance_list_flag", me.get("entrance_list"));
  }

  JsonObject memberInfo(JsonObject m) {
    JsonObject opt = s.getAsJsonObject("options");
    List<JsonObject> eth = new ArrayList<>();
    for (String e : strs(opt.getAsJsonArray("ethnicity"))) eth.add(o("id", eth.size(), "name", e));
    return pick(m, "sex birthday source_channel channel_property ethnicity occupation fit_purpose marital_status children_status note",
        "sale_info", arr(Stream.of(sale(l(m, "sales_id"))).filter(x -> !x.isEmpty()).map(x -> o("nickname", x))),
        "coach_info", arr(Stream.of(coach(l(m, "coach_id"))).filter(x -> !x.isEmpty()).map(x -> o("nickname", x))),
        "source_channel_ary", opt.get("source"), "channel_property_ary", opt.get("property"), "ethnicity_mapping", eth,
        "fit_purpose_mapping", opt.get("fit_purpose"), "marital_status_mapping", opt.get("marital_status"), "children_status_mapping", opt.get("children_status"));
  }

  /** ContractBean: card, cz_card, coach, cabinet; each item carries the fields its bean class reads. */
  JsonObject contractInfo(JsonObject m) {
    JsonObject r = o("card", new JsonArray(), "cz_card", new JsonArray(), "coach", new JsonArray(), "cabinet", new JsonArray());
    for (JsonObject c : where("contracts", "member_id", l(m, "id")))
      r.getAsJsonArray(t(c, "kind").equals("cz") ? "cz_card" : t(c, "kind")).add(pick(c,
          "id member_card_type total_unit apply_limit actual_money course_cat_id shop_id coach_id sub_type cabinet_number", "card_name", c.get("name"),
          "course_name", c.get("name"), "support_shop_names", c.has("shops") ? strs(c.getAsJsonArray("shops")).stream().map(x -> shop(num(x, 0))).collect(Collectors.joining("、")) : "",
          "shop_name", shop(l(c, "shop_id")), "coach_name", coach(l(c, "coach_id")), "created_time", day(l(c, "from")), "active_card_type", "立即开卡",
          "valid", day(l(c, "from")) + " 至 " + day(l(c, "to"))));
    return r;
  }

  JsonObject addMember(JsonObject me, Map<String, String> p) {
    JsonObject sale = find("sales", "sales_id", qn(p, "sales_id", -1)), opt = s.getAsJsonObject("options");
    String mobile = q(p, "mobile").trim();
    long sex = qn(p, "sex", 0), src = qn(p, "source_channel", 0), prop = qn(p, "channel_property", 0), cls = qn(p, "classification", 0);
    if (!is(me, "add_member")) return err("没有添加会员的权限");
    if (q(p, "nickname").trim().isEmpty()) return err("请输入会员姓名");
    if (!mobile.matches("1\\d{10}")) return err("请输入正确的手机号");
    if (sex != 1 && sex != 2) return err("请选择性别");
    if (sale == null) return err("请选择销售员");
    if (src < 1 || src >= opt.getAsJsonArray("source").size() || prop < 1 || prop >= opt.getAsJsonArray("property").size()) return err("请选择来源渠道和渠道性质");
    if (cls < 0 || cls >= opt.getAsJsonArray("classification").size() || q(p, "note").length() > 800) return err("客户分类或备注无效");
    if (list("members").stream().anyMatch(x -> t(x, "mobile").equals(mobile))) return err("该手机号已存在");
    s.getAsJsonArray("members").add(o("id", list("members").stream().mapToLong(x -> l(x, "id")).max().orElse(0) + 1, "nickname", q(p, "nickname").trim(),
        "mobile", mobile, "sex", sex, "type", 1, "shop_id", sale.get("shop_id"), "sales_id", sale.get("sales_id"), "created", 0, "dist", 0, "protect", 30,
        "source_channel", src, "channel_property", prop, "classification", cls, "note", q(p, "note")));
    return done("添加成功");
  }

  /** One field a call: sex, birthday, option indexes (source_channel and channel_property from 1, the others from 0), occupation, note. */
  JsonObject setMemberInfo(Map<String, String> p, JsonObject opt) {
    JsonObject m = member(qn(p, "member_id", -1));
    Map<String, String> f = new HashMap<>(p);
    f.remove("member_id");
    if (m == null || f.size() != 1) return err("会员不存在或修改项无效");
    String k = f.keySet().iterator().next(), v = f.get(k).trim(), list = k.equals("source_channel") ? "source" : k.equals("channel_property") ? "property" : k;
    if (k.equals("sex") || opt.has(list)) {
      long i = num(v, -1), lo = k.equals(list) ? 0 : 1, hi = k.equals("sex") ? 2 : opt.getAsJsonArray(list).size() - 1;
      if (i < lo || i > hi) return err("选项无效");
      m.addProperty(k, i);
    } else if (k.equals("birthday")) {
      try { if (LocalDate.parse(v).isAfter(today)) return err("生日不能晚于今天"); } catch (Exception e) { return err("日期格式错误"); }
      m.addProperty(k, v);
    } else if (k.equals("occupation") || k.equals("note")) {
      if (v.length() > (k.equals("note") ? 800 : 50)) return err("内容过长");
      m.addProperty(k, v);
    } else return err("不支持修改 " + k);
    return done("修改成功");
  }

  /** Classes of that day, then the staff's members due for a follow-up that day (class_type 3, id = member id). */
  JsonObject appointList(JsonObject me, Map<String, String> p) {
    long off, mid = qn(p, "member_id", 0), shop = qn(p, "shop_id", 0), type = qn(p, "type", 0);
    try { off = ChronoUnit.DAYS.between(today, LocalDate.parse(q(p, "date"))); } catch (Exception e) { return err("日期格式错误"); }
    List<JsonObject> r = list("classes").stream().filter(c -> l(c, "day") == off && (shop <= 0 || l(c, "shop_id") == shop) && (type <= 0 || l(c, "class_type") == type)
        && (mid <= 0 || booked(c).stream().anyMatch(b -> l(b, "member_id") == mid)))
        .sorted(Comparator.comparingLong(c -> l(c, "start"))).map(c -> pick(c, "id class_type class_name fee_type ptm_flag",
            "time", span(c), "nickname", coach(l(c, "coach_id")), "shop_name", shop(l(c, "shop_id")),
            "apply_desc", booked(c).size() + "/" + l(c, "cap"))).collect(Collectors.toList());
    if (type <= 0 || type == 3)
      mine(me).stream().filter(m -> in(m, "contact", off, off) && (shop <= 0 || l(m, "shop_id") == shop) && (mid <= 0 || l(m, "id") == mid))
          .forEach(m -> r.add(pick(m, "id nickname", "class_type", 3, "class_name", "会员跟进", "shop_name", shop(l(m, "shop_id")), "apply_desc", "待跟进")));
    return ok(r);
  }

  JsonObject classDetail(JsonObject c) {
    long start = l(c, "start"), type = l(c, "class_type");
    String date = day(l(c, "day")), w = "" + today.plusDays(l(c, "day")).getDayOfWeek().getValue(); // 1 = Monday, as transWeekNumToText reads it
    List<JsonObject> apply = new ArrayList<>();
    for (JsonObject b : booked(c)) {
      JsonObject m = member(l(b, "member_id")), ct = contracts(m, type == 2 ? "coach" : "card").stream().findFirst().orElse(null);
      boolean done = n(b, "checkin") == 1;
      apply.add(pick(c, "class_name class_type fee_type ptm_flag shop_id", "id", b.get("id"), "seat_number", type == 1 ? "" + (apply.size() + 1) : "",
          "member_id", b.get("member_id"), "avatar_url", url(t(m, "photo")), "photo", url(t(m, "photo")), "nickname", t(m, "nickname"), "mobile", t(m, "mobile"),
          "time", hm(start), "time_to", hm(start + l(c, "len")), "time_sort", start, "date", date, "date_w", w, "note", t(m, "note"), "status", 1,
          "is_checkin", done ? 1 : 0, "checkin", !done, "cancel", !done, "change", false, "contract_id", l(ct, "id"), "class_id", c.get("id"),
          "title", t(ct, "name"), "valid_to", ct == null ? "" : day(l(ct, "to"))));
    }
    return pick(c, "id class_type class_name fee_type shop_id ptm_flag", "class_id", c.get("id"), "nickname", coach(l(c, "coach_id")), "avatar_url", "",
        "change", type == 2 && where("coaches", "shop_id", l(c, "shop_id")).size() > 1, "shop_name", shop(l(c, "shop_id")),
        "time", span(c), "time_sort", start, "date", date, "date_w", w, "apply_desc", apply.size() + "/" + l(c, "cap"),
        "apply_list", apply.isEmpty() ? null : apply);
  }

  JsonObject entranceList(JsonObject me, Map<String, String> p) {
    DateTimeFormatter dt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    LocalDateTime from, to;
    long shop = qn(p, "shop_id", 0);
    try { from = LocalDateTime.parse(q(p, "time_from"), dt); to = LocalDateTime.parse(q(p, "time_to"), dt); } catch (Exception e) { return err("时间格式错误"); }
    if (!is(me, "entrance_list")) return err("没有查看入场记录的权限");
    if (from.isAfter(to)) return err("开始时间不能晚于结束时间");
    return ok(o("list", arr(page(list("entrances").stream().filter(x -> {
      LocalDateTime t = today.plusDays(l(x, "day")).atStartOfDay().plusMinutes(l(x, "start"));
      return (shop <= 0 || l(x, "shop_id") == shop) && !t.isBefore(from) && !t.isAfter(to);
    }).sorted(LATEST), p).map(x -> {
      JsonObject m = member(l(x, "member_id"));
      return pick(x, "type", "time", at(x, 0), "member_avatar", url(t(m, "photo")), "member_name", t(m, "nickname"), "member_type", l(m, "type"),
          "member_sex", l(m, "sex"), "sale_name", sale(l(m, "sales_id")), "coach_name", coach(l(m, "coach_id")), "shop_name", shop(l(x, "shop_id")),
          "member_mobile", t(m, "mobile"));
    })), "search_conditions", o("shop_id", shop, "time_from", q(p, "time_from"), "time_to", q(p, "time_to"))));
  }

  // ---- web pages (UriConstants formats, h5/...) and QiNiu

  /** A small page showing what the request names; its links call the app's javaInterface bridge. */
  String web(String name, Map<String, String> p) {
    JsonObject me = find("staff", "id", tokens.getOrDefault(q(p, "token"), -1L)), m = member(qn(p, "member_id", -1)), card = card(m);
    String body = name.equals("mall") ? (l(find("malls", "brand_id", qn(p, "brand_id", -1)), "is_show") == 1 ? "商城" : "未开通商城")
        : me == null ? "登录已失效"
        : name.equals("statistic") ? mine(me).stream().map(x -> "<p><a href='javascript:javaInterface.jsGoAppMemberDetail(false,\"" + l(x, "id") + "\",1)'>"
            + t(x, "nickname") + "</a></p>").collect(Collectors.joining())
        : m == null ? "会员不存在"
        : "<p id='member'>" + l(m, "id") + " " + t(m, "nickname") + " " + t(m, "mobile") + " " + (card == null ? "无会籍卡" : t(card, "name") + " 至 " + day(l(card, "to")))
        + "</p>" + (name.equals("personal_order") ? "<p>" + shop(qn(p, "shop_id", 0)) + " " + coach(qn(p, "coach_id", 0)) + " " + q(p, "cat_id") + "/" + q(p, "mc_id")
        + "</p><a href='javascript:javaInterface.jsGoAppAppointList(\"" + today.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + "\")'>预约</a>"
        : "<a href='javascript:javaInterface.jsGoAppBack(true," + (name.equals("admission") ? 1 : 3) + ")'>完成</a>");
    return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + name + "</title></head><body><h3>" + name + "</h3>" + body + "</body></html>";
  }

  /** QiNiu form upload: multipart fields token, key, file (crc32 when the SDK checks it); answers {"hash","key"} with an X-Reqid as QiNiu does. */
  void upload(HttpExchange x) throws IOException {
    Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Content-Type")));
    Map<String, String> f = new HashMap<>();
    if (bm.find())
      for (String part : new String(read(x.getRequestBody()), L).split("--" + Pattern.quote(bm.group(1)))) {
        int h = part.indexOf("\r\n\r\n");
        Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
        if (nm.find()) f.put(nm.group(1), part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()));
      }
    byte[] b = f.getOrDefault("file", "").getBytes(L);
    CRC32 crc = new CRC32();
    crc.update(b);
    JsonObject r;
    int code = 400;
    synchronized (this) {
      // Only the token's presence in upTokens is checked. Neither the deadline written into its
      // policy nor its signature part is ever verified. QiNiu itself rejects an upload whose token
      // signature does not match or whose deadline has passed.
      String key = upTokens.get(q(f, "token"));
      if (key == null) { code = 401; r = o("error", "bad token"); }
      else if (f.containsKey("key") && !key.equals(new String(f.get("key").getBytes(L), U))) { code = 403; r = o("error", "key doesn't match with scope"); }
      else if (b.length == 0) r = o("error", "file is empty");
      else if (f.containsKey("crc32") && !f.get("crc32").equals("" + crc.getValue())) { code = 406; r = o("error", "crc32 not match"); }
      else { files.put(key, b); code = 200; r = o("hash", etag(b), "key", key); }
    }
    x.getResponseHeaders().set("X-Reqid", "standin-up-" + System.nanoTime());
    send(x, code, "application/json", G.toJson(r).getBytes(U));
  }

  /** QiNiu etag of a small file: url-safe base64 of 0x16 + sha1. */
  static String etag(byte[] b) {
    try {
      // The 0x16 prefix and a single SHA-1 over the whole body are used for a file of any size.
      // QiNiu computes its etag this way only for files of up to one 4 MB block. For larger files
      // it uses a 0x96 prefix followed by the SHA-1 of the concatenated per-block SHA-1 digests.
      byte[] r = new byte[21];
      r[0] = 0x16;
      System.arraycopy(MessageDigest.getInstance("SHA-1").digest(b), 0, r, 1, 20);
      return b64(r);
    } catch (Exception e) { throw new IllegalStateException(e); }
  }

  static String b64(byte[] b) { return Base64.getUrlEncoder().encodeToString(b); }

  /** A small solid PNG whose colour follows the key, for seeded avatars and photos. */
  static byte[] png(String key) throws IOException {
    BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, 0x404040 | key.hashCode() & 0xBFBFBF);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }
}

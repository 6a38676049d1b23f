// A plain stand-in for the game's servers: the account centre, the SDK's auth, order, pay-status,
// report and update servers, the game web page and the UC account server. One HTTPS server on
// 127.0.0.1:443 answers every host by path alone; its state lives in memory and is shared.
// Run: java stubs/server/StandInServer.java <keystore.p12>   (PKCS12, password "standin")

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.*;
import java.net.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    static final char[] PASSWORD = "standin".toCharArray();
    static final String APP_KEY = "standin-app-key-1001";
    static final String WEB = "/androidsongshu/web-mobile/";
    static final String ICON = "https://uc.giftcenter.example/gift/icon.png";
    static final String EXPIRED = "登录已失效，请重新登录";
    static final String DOWNLOAD = "https://update.example/download/game.apk";
    static final Map<String, String> PAGES = Map.of(
            "/wap/user/findPassword.do", "找回密码",
            "/pages/agreement.htm", "用户协议",
            "/idcard/tobind.do", "实名验证",
            "/test/test_openqq/demo.html", "支付",
            "/wap/index.do", "账号中心",
            WEB + "index.html", "游戏");
    static final SecureRandom RANDOM = new SecureRandom();

    /** An account-centre account; a new one takes the next userId and joins the accounts. */
    static class Account {
        String name, password, mobile, created = now(), lastLogin = created;
        int id = nextUserId++, age;
        boolean cardBound;

        Account(String name, String password, String mobile) {
            this.name = name;
            this.password = password;
            this.mobile = mobile;
            accounts.put(name, this);
        }
    }

    /** A gift: stock is what is left; an expired gift is never claimable. */
    static class Gift {
        final String id, name;
        final boolean expired;
        int stock;

        Gift(String id, String name, int stock, boolean expired) {
            this.id = id;
            this.name = name;
            this.stock = stock;
            this.expired = expired;
        }
    }

    /** An SDK order, unpaid until a test marks it paid. */
    static class Order {
        String id = String.format("SO%08d", nextOrder++), userID, money;
        boolean paid;
    }

    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, String> tokens = new HashMap<>();        // centre token -> userName
    static final Map<String, String> smsCodes = new HashMap<>();      // mobile -> last code
    static final Map<String, Gift> gifts = new LinkedHashMap<>();
    static final Map<String, Map<String, String>> claimed = new HashMap<>(); // userId -> giftId -> code
    static final Map<String, Integer> menuClicks = new HashMap<>();
    static final Map<String, Integer> ucUsers = new HashMap<>();      // UC sid -> SDK userID
    static final Map<String, String> suids = new HashMap<>();         // suid -> SDK userID
    static final Map<String, Order> orders = new HashMap<>();
    static final List<String> reports = new ArrayList<>();
    static final Map<String, Integer> hits = new HashMap<>();
    static int nextUserId = 10001, nextUcId = 50001, nextOrder = 1;
    static String lastOrderId = "", minVersion = "1.0.0", latestVersion = "1.0.0";
    static byte[] iconPng;

    public static void main(String[] args) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(args[0]), PASSWORD);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), 0xF5A623);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        iconPng = png.toByteArray();

        for (Gift g : List.of(new Gift("1", "新手礼包", 5, false), new Gift("2", "限量礼包", 1, false),
                new Gift("3", "过期礼包", 10, true))) {
            gifts.put(g.id, g);
        }
        new Account("phoneuser1", "pass123456", "13900000003");
        new Account("phoneuser2", "pass123456", "13900000003");

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // No executor is set, so one thread handles every request and the state needs no locks.
        server.createContext("/", StandInServer::handle);
        server.start();
        System.out.println("stand-in server on https://127.0.0.1:443");
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            // Split by hand: URI would read the host out of a doubled slash ("//pay/status.html").
            String uri = ex.getRequestURI().toString();
            int q = uri.indexOf('?');
            String path = (q < 0 ? uri : uri.substring(0, q)).replaceAll("/{2,}", "/");
            Map<String, String> p = new LinkedHashMap<>();
            parse(q < 0 ? null : uri.substring(q + 1), p);
            parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            System.out.println(ex.getRequestMethod() + " " + path);
            hits.merge(path, 1, Integer::sum);
            if (path.equals("/gift/icon.png")) {
                send(ex, 200, "image/png", iconPng);
            } else if (path.equals(WEB + "res/bgm.mp3")) {
                send(ex, 200, "audio/mpeg", Arrays.copyOf("ID3".getBytes(UTF_8), 2048));
            } else {
                String body = route(path, p);
                String type = body == null ? "text/plain" : body.startsWith("{") ? "application/json"
                        : body.startsWith("<") ? "text/html" : "text/plain";
                send(ex, body == null ? 404 : 200, type + "; charset=utf-8",
                        (body == null ? "not found" : body).getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(UTF_8));
        }
    }

    /** The answer for a path, or null for 404. */
    static String route(String path, Map<String, String> p) {
        Account user = byToken(p.get("token"));
        Order order = orders.get(p.get("orderId"));
        return switch (path) {
            // account centre
            case "/user/random.do" -> {
                String name = "yk" + digits6();
                while (accounts.containsKey(name)) {
                    name = "yk" + digits6();
                }
                yield ok(login(new Account(name, hex(4), ""), true));
            }
            case "/user/reg.do" -> accounts.containsKey(p.get("userName")) ? fail(0, "用户名已存在")
                    : ok(login(new Account(p.get("userName"), p.get("password"), ""), false));
            case "/user/login.do" -> {
                Account a = accounts.get(p.get("userName"));
                yield a == null ? fail(0, "用户不存在") : !a.password.equals(p.get("password")) ? fail(0, "密码错误")
                        : ok(login(a, false));
            }
            case "/user/token.do" -> user == null ? fail(-6, EXPIRED) : ok(login(user, false));
            case "/sms/sendVcode.do" -> {
                String mobile = p.getOrDefault("mobile", ""), code = digits6();
                if (!mobile.matches("1\\d{10}")) {
                    yield fail(0, "手机号格式错误");
                }
                smsCodes.put(mobile, code);
                System.out.println("SMS " + mobile + " " + code);
                yield ok(m());
            }
            case "/user/smsLogin.do" -> {
                String mobile = p.get("mobile");
                if (!codeMatches(mobile, p.get("vcode"))) {
                    yield fail(0, "验证码错误");
                }
                List<Account> same = withMobile(mobile);
                if (same.size() > 1) {
                    same.sort(Comparator.comparing((Account a) -> a.lastLogin).reversed());
                    List<Object> users = new ArrayList<>();
                    for (Account a : same) {
                        users.add(m("userId", a.id, "userName", a.name, "lastLoginTime", a.lastLogin));
                    }
                    yield json(m("code", 1, "msg", "请选择要登录的账号", "smsLoginType", 3,
                            "data", m("mobile", mobile, "users", users)));
                }
                Account a = same.isEmpty() ? new Account("m" + mobile.substring(3), hex(4), mobile) : same.get(0);
                yield json(m("code", 1, "msg", "成功", "smsLoginType", same.isEmpty() ? 1 : 2, "data", login(a, false)));
            }
            case "/user/userLogin.do" -> {
                Account a = accounts.get(p.get("userName"));
                yield a == null || !String.valueOf(a.id).equals(p.get("userId")) ? fail(0, "账号不存在") : ok(login(a, false));
            }
            case "/wap/user/bindMobile.do" -> {
                if (user == null || !codeMatches(p.get("mobile"), p.get("vcode"))) {
                    yield fail(0, user == null ? EXPIRED : "验证码错误");
                }
                user.mobile = p.get("mobile");
                yield ok(m());
            }
            case "/idcard/bind.do" -> {
                Account a = byId(p.get("uid"));
                if (a == null) {
                    yield fail(0, "用户不存在");
                }
                LocalDate birth = LocalDate.parse(p.get("cardNo").substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                a.age = Period.between(birth, LocalDate.now()).getYears();
                a.cardBound = true;
                yield json(m("code", 1, "msg", "实名认证成功", "data", realName(a)));
            }
            case "/sdk/gameUpdate.do" -> !"1001".equals(p.get("gameId")) ? fail(0, "游戏不存在")
                    : ok(m("isForce", lower(p.get("version"), minVersion) ? 1 : 0, "downloadUrl", DOWNLOAD,
                    "scrollDescs", List.of("欢迎来到游戏！", "健康游戏，快乐生活。"), "regType", "1,2,3"));
            case "/stat/exit.do" -> user == null ? fail(0, EXPIRED) : ok(m());
            case "/sdk/customer.do" -> ok(m("qq", "800012345", "tel", "400-000-0000"));
            case "/sdk/openFloat.do" -> {
                if (user == null) {
                    yield fail(0, EXPIRED);
                }
                String id = String.valueOf(user.id);
                int giftRed = gifts.values().stream().anyMatch(g -> giftState(g, id).equals("1")) ? 1 : 0;
                yield ok(m("menuSize", 3, "mainRed", 1, "menu", m(
                        "account", menu("https://uc.center.example/wap/index.do", "账号", "1", 0, "account"),
                        "gift", menu("", "礼包", "2", giftRed, "gift"),
                        "customer", menu("", "客服", "3", 0, "customer"))));
            }
            case "/sdk/statMenuClick.do" -> {
                System.out.println("MENU " + p.get("menuID") + " " + menuClicks.merge(p.get("menuID"), 1, Integer::sum));
                yield ok(m());
            }
            case "/gift/curGiftList.do", "/gift/getGiftList.do" -> {
                boolean all = path.equals("/gift/curGiftList.do");
                Map<String, String> mine = claimed.getOrDefault(p.get("userId"), Map.of());
                List<Object> list = new ArrayList<>();
                for (String id : all ? gifts.keySet() : mine.keySet()) {
                    list.add(giftJson(gifts.get(id), p.get("userId"), all ? "" : mine.get(id)));
                }
                yield ok(m("giftList", list));
            }
            case "/gift/getGift.do" -> {
                Gift g = gifts.get(p.get("giftId"));
                String state = g == null ? "" : giftState(g, p.get("userId"));
                if (!state.equals("1")) {
                    yield g == null ? fail(0, "礼包不存在") : json(m("code", 1, "msg",
                            state.equals("3") ? "已领取" : state.equals("2") ? "礼包已过期" : "礼包已领完",
                            "data", m("isLost", state)));
                }
                g.stock--;
                String code = "GIFT-" + hex(4).toUpperCase();
                claimed.computeIfAbsent(p.get("userId"), k -> new LinkedHashMap<>()).put(g.id, code);
                yield json(m("code", 1, "msg", "领取成功", "data", m("isLost", "4", "giftCode", code)));
            }
            case "/sms/sendUserInfo.do" -> {
                System.out.println("SMS-INFO " + p.get("mobile") + " " + p.get("userName"));
                yield ok(m());
            }

            // SDK servers
            case "/user/getToken" -> auth(p);
            case "/pay/getOrderID" -> order(p);
            case "/pay/cashier.html" -> order == null ? null : page("收银台", "订单 " + order.id + "，金额 " + order.money);
            case "/pay/status.html" -> order != null && order.paid ? "1" : "0";
            case "/pay/yinhu/jrttorder.html" -> payCheck(p);
            case "/reportLevel", "/reportDuration", "/reportLog" -> {
                report(path, p);
                yield json(m("state", p.getOrDefault("uid", "").isEmpty() ? "1" : "0"));
            }
            case "/log/levelFlow.html" -> {
                report(path, p);
                yield "success";
            }
            case "/api/deviceActive.html" -> json(m("state", 0));
            case "/api/checkGameUpdate.html" -> json(m("state", 1, "data", m(
                    "isUpdate", lower(p.get("gameVersion"), latestVersion) ? 1 : 0, "downloadUrl", DOWNLOAD,
                    "isForce", 0, "updateLog", "新版本 " + latestVersion, "gameVersion", latestVersion,
                    "sdkVersion", p.getOrDefault("sdkVersion", ""))));
            case WEB + "res/config.json" -> json(m("name", "songshu", "version", latestVersion));
            case "/uc/login" -> {
                String sid = hex(8);
                ucUsers.put(sid, nextUcId++);
                yield json(m("sid", sid));
            }

            // control endpoints for tests
            case "/standin/sms" -> smsCodes.getOrDefault(p.get("mobile"), "");
            case "/standin/pay" -> {
                if (order == null) {
                    yield null;
                }
                order.paid = true;
                yield "ok";
            }
            case "/standin/orders" -> lastOrderId;
            case "/standin/hits" -> String.valueOf(hits.getOrDefault(p.get("path"), 0));
            case "/standin/minVersion" -> {
                minVersion = p.get("v");
                yield "ok";
            }
            case "/standin/latest" -> {
                latestVersion = p.get("v");
                yield "ok";
            }
            case "/standin/reports" -> String.join("\n", reports);
            default -> PAGES.containsKey(path) ? page(PAGES.get(path), "这是" + PAGES.get(path) + "页面。") : null;
        };
    }

    /** SDK login check: a centre token or a UC {"token": sid}, signed with the app key. */
    static String auth(Map<String, String> p) {
        String ext = p.getOrDefault("extension", "");
        String sid = ext.replaceAll(".*\"token\"\\s*:\\s*\"([^\"]*)\".*", "$1");
        Account a = byToken(ext);
        Integer id = ext.startsWith("{") ? ucUsers.get(sid) : a == null ? null : a.id;
        boolean signed = md5("appID=" + p.get("appID") + "channelID=" + p.get("channelID") + "extension=" + ext
                + APP_KEY).equals(p.get("sign"));
        if (!signed || id == null) {
            return json(m("state", 0, "msg", signed ? "unknown login" : "sign error"));
        }
        String name = a == null ? "uc_" + sid.substring(0, 6) : a.name;
        suids.put("s" + id, String.valueOf(id));
        return json(m("state", 1, "data", m("userID", id, "sdkUserID", String.valueOf(id), "username", name,
                "sdkUserName", name, "token", hex(16), "extension", "", "suid", "s" + id)));
    }

    /** A new unpaid order for a user the auth server issued. */
    static String order(Map<String, String> p) {
        String userID = p.get("userID"), money = p.get("money");
        if (!md5("appID=" + p.get("appID") + "channelID=" + p.get("channelID") + "userID=" + userID
                + "productID=" + p.get("productID") + "money=" + money + APP_KEY).equals(p.get("sign"))) {
            return json(m("state", 0, "msg", "sign error"));
        }
        if (!suids.containsValue(userID)) {
            return json(m("state", 0, "msg", "unknown user"));
        }
        Order o = new Order();
        o.userID = userID;
        o.money = money;
        orders.put(o.id, o);
        lastOrderId = o.id;
        String ext = "2".equals(p.get("channelID"))
                ? json(m("amount", money, "userId", userID, "sign", md5(o.id + money + APP_KEY)))
                : "https://pay.game-sdk.example/pay/cashier.html?orderId=" + o.id;
        return json(m("state", 1, "data", m("orderID", o.id, "extension", ext)));
    }

    /** The SDK's paid check: sign over the params sorted by key as "k=v&..." plus the app key. */
    static String payCheck(Map<String, String> p) {
        TreeMap<String, String> sorted = new TreeMap<>(p);
        String sign = sorted.remove("sign");
        StringBuilder sb = new StringBuilder();
        sorted.forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
        if (!md5(sb + APP_KEY).equals(sign)) {
            return json(m("code", -1, "msg", "sign error"));
        }
        Order o = orders.get(p.get("orderId"));
        if (o == null || !o.userID.equals(suids.get(p.get("uid")))) {
            return json(m("code", 0, "msg", "order not found"));
        }
        return json(m("code", o.paid ? 1 : 0));
    }

    static void report(String path, Map<String, String> p) {
        String line = (path + " " + new TreeMap<>(p)).replace("\n", "\\n");
        reports.add(line);
        System.out.println("REPORT " + line);
    }

    static boolean codeMatches(String mobile, String code) {
        return smsCodes.containsKey(mobile) && smsCodes.get(mobile).equals(code);
    }

    static Account byToken(String token) {
        return accounts.get(tokens.get(token));
    }

    static Account byId(String id) {
        return accounts.values().stream().filter(a -> String.valueOf(a.id).equals(id)).findFirst().orElse(null);
    }

    static List<Account> withMobile(String mobile) {
        return new ArrayList<>(accounts.values().stream().filter(a -> a.mobile.equals(mobile)).toList());
    }

    static String issueToken(Account a) {
        String token = hex(16);
        tokens.put(token, a.name);
        return token;
    }

    /** The login "data" object; every login issues a fresh token and older ones stay valid. */
    static Map<String, Object> login(Account a, boolean withPassword) {
        a.lastLogin = now();
        List<Object> others = new ArrayList<>();
        for (Account o : withMobile(a.mobile)) {
            if (o != a && !a.mobile.isEmpty()) {
                others.add(m("userName", o.name, "token", issueToken(o)));
            }
        }
        Map<String, Object> d = m("userName", a.name, "token", issueToken(a), "userId", String.valueOf(a.id),
                "niceName", a.name, "email", "", "createdTime", a.created, "activeTime", a.lastLogin,
                "mobile", a.mobile);
        if (withPassword) {
            d.put("password", a.password);
        }
        d.putAll(realName(a));
        d.put("accounts", others);
        d.put("notices", List.of(m("id", "1", "startTime", "2024-01-01 00:00:00", "sdkNavId", "1")));
        return d;
    }

    /**
     * Real-name state: no card -> isBindCard 1; adult -> statusIDC 0 (no play-time check);
     * minor -> isBindCard 2 on Saturday/Sunday (holiday), else 3.
     */
    static Map<String, Object> realName(Account a) {
        boolean adult = a.cardBound && a.age >= 18;
        DayOfWeek day = LocalDate.now().getDayOfWeek();
        int isBindCard = !a.cardBound ? 1 : adult ? 0 : day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY ? 2 : 3;
        return m("isBindCard", isBindCard, "statusIDC", adult ? 0 : 1, "age", a.age);
    }

    /** isLost: "3" claimed by this user, "2" expired, "0" no stock, "1" claimable. */
    static String giftState(Gift g, String userId) {
        return claimed.getOrDefault(userId, Map.of()).containsKey(g.id) ? "3"
                : g.expired ? "2" : g.stock == 0 ? "0" : "1";
    }

    static Map<String, Object> giftJson(Gift g, String userId, String code) {
        return m("giftId", g.id, "giftName", g.name, "giftImg", ICON, "endTime", g.expired ? "2020-12-31" : "2030-12-31",
                "description", g.name + "：金币x100", "getDesc", "游戏内兑换礼包码",
                "surOpenTotal", String.valueOf(g.stock), "isLost", giftState(g, userId), "giftCode", code);
    }

    /** One floating-menu item, serialised to a JSON string as the app expects. */
    static String menu(String url, String title, String id, int isRed, String name) {
        return json(m("menuUrl", url, "menuName", title, "image", ICON, "menuID", id, "isRed", isRed,
                "title", title, "name", name));
    }

    /** True when version v is lower than min; a request without a version is never told to update. */
    static boolean lower(String v, String min) {
        return v != null && !v.isEmpty() && Arrays.compare(parts(v), parts(min)) < 0;
    }

    /** The first four numbers of a dotted version, missing or non-numeric ones as 0. */
    static int[] parts(String v) {
        return Arrays.stream((v + ".0.0.0").split("\\.")).limit(4)
                .mapToInt(n -> n.matches("\\d+") ? Integer.parseInt(n) : 0).toArray();
    }

    static String ok(Object data) {
        return json(m("code", 1, "msg", "成功", "data", data));
    }

    static String fail(int code, String msg) {
        return json(m("code", code, "msg", msg, "data", m()));
    }

    static String page(String title, String line) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + line + "</p></body></html>";
    }

    static Map<String, Object> m(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** JSON text of maps, lists, strings, numbers and booleans. */
    static String json(Object o) {
        if (o == null) {
            return "null";
        }
        if (o instanceof Number || o instanceof Boolean) {
            return o.toString();
        }
        if (o instanceof Map<?, ?> map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            map.forEach((k, v) -> j.add(json(k.toString()) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof List<?> list) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            list.forEach(v -> j.add(json(v)));
            return j.toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }

    /** Adds the pairs of an x-www-form-urlencoded string (query or body) to p. */
    static void parse(String s, Map<String, String> p) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (!pair.isEmpty()) {
                p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Random lowercase hex of the given number of bytes (tokens, sids, passwords, codes). */
    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String digits6() {
        return String.format("%06d", RANDOM.nextInt(1_000_000));
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}

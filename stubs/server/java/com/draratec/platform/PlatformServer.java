/*
 * Stand-in for the game platform's server (a game server, not rebuilt), for the start and the
 * tests. It answers the SDK's calls on a free loopback port, routing on the path alone, and keeps
 * its state in memory: accounts (guest, email, Google and Facebook), sessions, roles, codes sent
 * by SMS or mail (printed and kept), orders and the news. Every reply is JSON
 * {"code":int,"msg":string,"data":...}; code 1 is success. The web pay page is a billing service:
 * this server never pays an order by itself (see markPaid).
 * Start it with PlatformServer.start() and point the SDK at url() through the system property
 * "togame.server".
 */
package com.draratec.platform;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class PlatformServer {
    public static final int OK = 1;
    public static final int ERROR = 0;
    /** Answer of third_login when the provider's token is not accepted: sign in again. */
    public static final int SIGN_IN_AGAIN = 102;
    public static final int ORDER_NOT_PAID = 20;

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern TOKEN = Pattern.compile("[A-Za-z0-9._-]{8,}");

    /** One request as it reached the server: its path, headers (lower-case names) and fields. */
    public static class Request {
        public final String path;
        public final Map<String, String> headers;
        public final Map<String, String> fields;

        Request(String path, Map<String, String> headers, Map<String, String> fields) {
            this.path = path;
            this.headers = headers;
            this.fields = fields;
        }
    }

    static class Account {
        String uid;
        String username;
        String password;
        int reg_type;
        int group_id = 1;
        String session;
        boolean bound;
        boolean emailVerified;
        boolean phoneVerified;
        String email;
        String telephone;
        long time;
        String accesstoken;
        final Map<String, Map<String, String>> gifts = new HashMap<>();

        int state() {
            if (emailVerified && phoneVerified) return 13;
            if (phoneVerified) return 12;
            if (emailVerified) return 11;
            return bound ? 1 : 0;
        }

        Map<String, Object> json() {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("uid", uid);
            user.put("username", username);
            user.put("reg_type", reg_type);
            user.put("group_id", group_id);
            user.put("session", session);
            user.put("user_state", state());
            user.put("time", time);
            user.put("sign", md5(uid + ":" + session));
            user.put("accesstoken", accesstoken);
            return user;
        }
    }

    static class Order {
        String order_id;
        String productid;
        String pay_channel;
        boolean paid;

        Map<String, Object> json() {
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("order_id", order_id);
            order.put("status_msg", paid ? "已付款" : "待付款");
            return order;
        }
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final AtomicInteger nextUid = new AtomicInteger(10000);
    private final AtomicInteger nextOrder = new AtomicInteger(1);
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> guests = new HashMap<>();
    private final Map<String, Account> providers = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Map<String, Object>> roles = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    /** The pay channels served by customer_help: a Google Play channel and one paid on a web page. */
    public final List<Map<String, String>> payChannels = new ArrayList<>();
    /** The news, each with its time in seconds. */
    private final List<Long> newsTimes = new ArrayList<>();

    private PlatformServer(HttpServer server) {
        this.server = server;
        payChannels.add(channel("googleplay", "Google Play", "google"));
        payChannels.add(channel("mycard", "MyCard", "web"));
        newsTimes.add(System.currentTimeMillis() / 1000);
        server.createContext("/", this::handle);
    }

    /** Starts the server on a free loopback port and prints its URL. */
    public static PlatformServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        PlatformServer platform = new PlatformServer(http);
        http.start();
        System.out.println("platform server at " + platform.url());
        return platform;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests answered so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The last request to the path, or null. */
    public Request last(String path) {
        List<Request> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) return all.get(i);
        }
        return null;
    }

    /** The code last sent by SMS to a telephone or by mail to an address. */
    public synchronized String code(String to) {
        return codes.get(to);
    }

    /** What the web pay page does when the player pays: the order is paid. */
    public synchronized void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    private static Map<String, String> channel(String key, String name, String type) {
        Map<String, String> channel = new LinkedHashMap<>();
        channel.put("pay_key", key);
        channel.put("pay_name", name);
        channel.put("pay_type", type);
        channel.put("pay_img", "/img/" + key + ".png");
        return channel;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
        }
        Map<String, String> fields = parse(exchange.getRequestURI().getRawQuery());
        fields.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        String contentType = "application/json; charset=utf-8";
        String body;
        synchronized (this) {
            Object reply = route(path, fields, headers, sessions.get(headers.get("session")));
            if (reply instanceof String) {
                body = (String) reply;
                contentType = "text/html; charset=utf-8";
            } else {
                body = gson.toJson(reply);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        requests.add(new Request(path, headers, fields));
    }

    private Object route(String path, Map<String, String> f, Map<String, String> h, Account me) {
        switch (path) {
            case "/user/fast_reg": return fastReg(f);
            case "/user/login": return login(f);
            case "/user/register": return register(f);
            case "/user/third_login": return thirdLogin(f);
            case "/user/third_login_bind": return thirdLoginBind(f, me);
            case "/user/relogin": return relogin(f);
            case "/user/logout":
                if (me != null) sessions.remove(me.session);
                return reply(OK, "logged out", "");
            case "/user/state": return me == null ? noSession() : reply(OK, "ok", me.json());
            case "/user/bind": return bind(f, me);
            case "/user/change_pwd": return changePwd(f, me);
            case "/user/bind_email": return bindEmail(f, me);
            case "/user/phone_ver_bind": return me == null ? noSession() : sendSms(f.get("telephone"));
            case "/user/phone_bind": return phoneBind(f, me);
            case "/user/getpwd_email": return getPwdEmail(f);
            case "/user/phone_ver_pwd": return phoneVerPwd(f);
            case "/user/chpwd_by_phone": return chpwdByPhone(f);
            case "/tools/phone_code": return reply(OK, "ok", areaCodes());
            case "/game/open_app": return reply(OK, "game " + h.get("game-id") + " opened", null);
            case "/game/select_server": return empty(f.get("sid")) ? reply(ERROR, "sid is required", null) : reply(OK, "server " + f.get("sid") + " selected", null);
            case "/game/create_role": return createRole(f, me);
            case "/game/game_in": return gameIn(f, me);
            case "/game/customer_feedback": return feedback(f);
            case "/game/game_notice": return notices();
            case "/game/customer_help": return customerHelp();
            case "/game/gift": return gift(f, me);
            case "/cms/msgs": return msgs(f);
            case "/pay/submit_order": return submitOrder(f);
            case "/pay/googleplay_ver": return googleplayVer(f);
            case "/pay/order": return order(f);
            case "/pay/customer_survey": return orders.containsKey(f.get("order_id")) ? reply(OK, "ok", null) : reply(ERROR, "unknown order", null);
            case "/cms/news": case "/cms/qa": case "/cms/customer_chat": case "/active/lists": case "/pay/page":
                return "<html><body><h3>" + path + "</h3><p>" + f + "</p></body></html>";
            default: return reply(404, "unknown path " + path, null);
        }
    }

    private Map<String, Object> fastReg(Map<String, String> f) {
        String uuid = f.get("uuid");
        if (empty(uuid)) return reply(ERROR, "uuid is required", null);
        Account guest = guests.get(uuid);
        if (guest == null) {
            guest = newAccount(99, null);
            guest.username = "guest" + guest.uid;
            guests.put(uuid, guest);
        }
        return loggedIn(guest);
    }

    private Map<String, Object> login(Map<String, String> f) {
        Account account = byUsername(f.get("username"));
        if (account == null || account.password == null || !account.password.equals(f.get("password"))) {
            return reply(ERROR, "帳號或密碼錯誤", null);
        }
        return loggedIn(account);
    }

    private Map<String, Object> register(Map<String, String> f) {
        String username = f.get("username");
        if (empty(username) || !EMAIL.matcher(username).matches() || empty(f.get("password"))) {
            return reply(ERROR, "帳號須為信箱，密碼不可為空", null);
        }
        if (byUsername(username) != null) return reply(ERROR, "此帳號已被註冊", null);
        Account account = newAccount(1, null);
        account.username = username;
        account.password = f.get("password");
        account.email = username;
        account.bound = true;
        return loggedIn(account);
    }

    private Map<String, Object> thirdLogin(Map<String, String> f) {
        int regType = regType(f.get("type"));
        String token = f.get("token");
        if (regType < 0 || token == null || !TOKEN.matcher(token).matches()) {
            return reply(SIGN_IN_AGAIN, "請重新登入", null);
        }
        String key = f.get("type") + ":" + token;
        Account account = providers.get(key);
        if (account == null) {
            account = newAccount(regType, token);
            account.username = empty(f.get("email")) ? f.get("name") : f.get("email");
            account.bound = true;
            providers.put(key, account);
        }
        return loggedIn(account);
    }

    private Map<String, Object> thirdLoginBind(Map<String, String> f, Account me) {
        if (me == null) return noSession();
        String token = f.get("token");
        if (regType(f.get("type")) < 0 || token == null || !TOKEN.matcher(token).matches()) {
            return reply(SIGN_IN_AGAIN, "請重新登入", null);
        }
        String key = f.get("type") + ":" + token;
        Account owner = providers.get(key);
        if (owner != null && owner != me) return reply(ERROR, "此帳號已綁定其他遊戲帳號", null);
        providers.put(key, me);
        me.bound = true;
        return reply(OK, "綁定成功", me.json());
    }

    private Map<String, Object> relogin(Map<String, String> f) {
        Account account = accounts.get(f.get("uid"));
        if (account == null) return reply(ERROR, "帳號不存在", null);
        return loggedIn(account);
    }

    private Map<String, Object> bind(Map<String, String> f, Account me) {
        if (me == null) return noSession();
        String username = f.get("username");
        if (empty(username) || !EMAIL.matcher(username).matches() || empty(f.get("password"))) {
            return reply(ERROR, "帳號須為信箱，密碼不可為空", null);
        }
        if (byUsername(username) != null) return reply(ERROR, "此帳號已被註冊", null);
        me.username = username;
        me.email = username;
        me.password = f.get("password");
        me.bound = true;
        return reply(OK, "綁定成功", me.json());
    }

    private Map<String, Object> changePwd(Map<String, String> f, Account me) {
        if (me == null) return noSession();
        if (me.password == null || !me.password.equals(f.get("password"))) return reply(ERROR, "舊密碼錯誤", null);
        if (empty(f.get("passwordnew"))) return reply(ERROR, "新密碼不可為空", null);
        me.password = f.get("passwordnew");
        return reply(OK, "密碼已修改", null);
    }

    private Map<String, Object> bindEmail(Map<String, String> f, Account me) {
        if (me == null) return noSession();
        String email = f.get("email");
        if (empty(email) || !EMAIL.matcher(email).matches()) return reply(ERROR, "信箱格式錯誤", null);
        me.email = email;
        me.emailVerified = true;
        return reply(OK, "信箱已驗證", null);
    }

    private Map<String, Object> sendSms(String telephone) {
        if (empty(telephone)) return reply(ERROR, "請輸入手機號碼", null);
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(telephone, code);
        System.out.println("platform server: SMS to " + telephone + ": code " + code);
        return reply(OK, "驗證碼已寄出", null);
    }

    private Map<String, Object> phoneBind(Map<String, String> f, Account me) {
        if (me == null) return noSession();
        String telephone = f.get("telephone");
        if (empty(telephone) || !telephone.equals(codeOwner(telephone, f.get("ver_code")))) return reply(ERROR, "驗證碼錯誤", null);
        codes.remove(telephone);
        me.telephone = telephone;
        me.phoneVerified = true;
        return reply(OK, "手機已驗證", null);
    }

    private Map<String, Object> getPwdEmail(Map<String, String> f) {
        String email = f.get("email");
        Account account = null;
        for (Account a : accounts.values()) {
            if (email != null && email.equals(a.email)) account = a;
        }
        if (account == null) return reply(ERROR, "此信箱未綁定帳號", null);
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(email, code);
        System.out.println("platform server: mail to " + email + ": reset code " + code);
        return reply(OK, "重設密碼信件已寄出", new ArrayList<Object>());
    }

    private Map<String, Object> phoneVerPwd(Map<String, String> f) {
        if (byTelephone(f.get("telephone")) == null) return reply(ERROR, "此手機未綁定帳號", null);
        return sendSms(f.get("telephone"));
    }

    private Map<String, Object> chpwdByPhone(Map<String, String> f) {
        String telephone = f.get("telephone");
        Account account = byTelephone(telephone);
        if (account == null || !telephone.equals(codeOwner(telephone, f.get("ver_code")))) return reply(ERROR, "驗證碼錯誤", null);
        if (empty(f.get("password"))) return reply(ERROR, "新密碼不可為空", null);
        codes.remove(telephone);
        account.password = f.get("password");
        return reply(OK, "密碼已重設", null);
    }

    private Map<String, Object> createRole(Map<String, String> f, Account me) {
        if (empty(f.get("sid")) || empty(f.get("role_id"))) return reply(ERROR, "sid and role_id are required", null);
        Map<String, Object> role = role(me, f.get("sid"), f.get("role_id"));
        role.put("role_name", f.get("role_name"));
        role.put("remarks", f.get("remarks"));
        return reply(OK, "role created", role);
    }

    private Map<String, Object> gameIn(Map<String, String> f, Account me) {
        if (empty(f.get("sid")) || empty(f.get("role_id"))) return reply(ERROR, "sid and role_id are required", null);
        Map<String, Object> role = role(me, f.get("sid"), f.get("role_id"));
        role.put("role_name", f.get("role_name"));
        if (!empty(f.get("role_info"))) {
            JsonObject info = JsonParser.parseString(f.get("role_info")).getAsJsonObject();
            for (String key : info.keySet()) {
                role.put(key, info.get(key).isJsonNull() ? null : info.get(key).getAsString());
            }
        }
        return reply(OK, "role entered", role);
    }

    private Map<String, Object> role(Account me, String sid, String roleId) {
        String uid = me == null ? "" : me.uid;
        String key = uid + "/" + sid + "/" + roleId;
        Map<String, Object> role = roles.get(key);
        if (role == null) {
            role = new LinkedHashMap<>();
            role.put("uid", uid);
            role.put("sid", sid);
            role.put("role_id", roleId);
            for (String field : new String[]{"vip", "level", "tili", "money", "balance"}) role.put(field, "0");
            roles.put(key, role);
        }
        return role;
    }

    private Map<String, Object> feedback(Map<String, String> f) {
        if (empty(f.get("sid")) || empty(f.get("role_id"))) return reply(3, "sid and role_id are required", null);
        return reply(OK, "feedback received for " + f.get("role_id"), new HashMap<String, Object>());
    }

    private Map<String, Object> notices() {
        List<Map<String, String>> banners = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            Map<String, String> banner = new LinkedHashMap<>();
            banner.put("img_url", url() + "/img/notice" + i + ".png");
            banner.put("link_url", url() + "/active/lists?notice=" + i);
            banners.add(banner);
        }
        return reply(OK, "ok", banners);
    }

    private Map<String, Object> customerHelp() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> channel : payChannels) {
            Map<String, String> copy = new LinkedHashMap<>(channel);
            copy.put("pay_img", url() + channel.get("pay_img"));
            list.add(copy);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("pay_list", list);
        return reply(OK, "ok", data);
    }

    private Map<String, Object> gift(Map<String, String> f, Account me) {
        if (me == null) return noSession();
        String type = f.get("type");
        Map<String, String> gift = me.gifts.get(type);
        if (gift == null) {
            gift = new LinkedHashMap<>();
            gift.put("cdkey", Long.toString(Math.abs(random.nextLong()), 36).toUpperCase(Locale.ROOT));
            gift.put("gift_name", "禮包 " + type);
            me.gifts.put(type, gift);
        }
        return reply(OK, "ok", gift);
    }

    private Map<String, Object> msgs(Map<String, String> f) {
        long since = 0;
        try {
            since = Long.parseLong(f.get("timestr"));
        } catch (NumberFormatException ignored) {
        }
        int unread = 0;
        for (long time : newsTimes) {
            if (time > since) unread++;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("status", unread);
        return reply(OK, "ok", data);
    }

    private Map<String, Object> submitOrder(Map<String, String> f) {
        if (empty(f.get("amount")) || empty(f.get("pay_channel"))) return reply(ERROR, "amount and pay_channel are required", null);
        Order order = new Order();
        order.order_id = "T" + System.currentTimeMillis() + "-" + nextOrder.getAndIncrement();
        order.productid = f.get("productid");
        order.pay_channel = f.get("pay_channel");
        orders.put(order.order_id, order);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order", order.json());
        if (!order.pay_channel.contains("google")) {
            Map<String, String> form = new HashMap<>();
            form.put("url", url() + "/pay/page?order_id=" + order.order_id);
            data.put("form", form);
        }
        return reply(OK, "order created", data);
    }

    private Map<String, Object> googleplayVer(Map<String, String> f) {
        Order order = orders.get(f.get("order_id"));
        if (order == null) return reply(ERROR, "unknown order", null);
        String productId;
        try {
            String original = URLDecoder.decode(f.get("original"), "UTF-8");
            productId = JsonParser.parseString(original).getAsJsonObject().get("productId").getAsString();
        } catch (Exception e) {
            return reply(ERROR, "purchase data unreadable", null);
        }
        if (!productId.equals(order.productid)) return reply(ERROR, "purchase is not for this order", null);
        order.paid = true;
        return reply(OK, "order paid", order.json());
    }

    private Map<String, Object> order(Map<String, String> f) {
        Order order = orders.get(f.get("order_id"));
        if (order == null) return reply(ERROR, "unknown order", null);
        if (!order.paid) return reply(ORDER_NOT_PAID, "order not paid", order.json());
        return reply(OK, "order paid", order.json());
    }

    private Account newAccount(int regType, String token) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid.getAndIncrement());
        account.reg_type = regType;
        account.time = System.currentTimeMillis() / 1000;
        account.accesstoken = token;
        accounts.put(account.uid, account);
        return account;
    }

    private Map<String, Object> loggedIn(Account account) {
        if (account.session != null) sessions.remove(account.session);
        account.session = md5(account.uid + ":" + random.nextLong());
        if (account.accesstoken == null || account.reg_type == 99 || account.reg_type == 1) {
            account.accesstoken = md5("token:" + account.session);
        }
        sessions.put(account.session, account);
        return reply(OK, "登入成功", account.json());
    }

    private Account byUsername(String username) {
        for (Account account : accounts.values()) {
            if (username != null && username.equals(account.username) && account.password != null) return account;
        }
        return null;
    }

    private Account byTelephone(String telephone) {
        for (Account account : accounts.values()) {
            if (telephone != null && telephone.equals(account.telephone)) return account;
        }
        return null;
    }

    private String codeOwner(String to, String code) {
        return code != null && code.equals(codes.get(to)) ? to : null;
    }

    private static List<Map<String, String>> areaCodes() {
        List<Map<String, String>> list = new ArrayList<>();
        String[][] areas = {{"台灣", "886"}, {"香港", "852"}, {"澳門", "853"}, {"馬來西亞", "60"}};
        for (String[] area : areas) {
            Map<String, String> code = new LinkedHashMap<>();
            code.put("area", area[0]);
            code.put("val", area[1]);
            list.add(code);
        }
        return list;
    }

    private static int regType(String type) {
        if ("google".equals(type)) return 22;
        if ("facebook".equals(type)) return 2;
        return -1;
    }

    private static Map<String, Object> noSession() {
        return reply(ERROR, "請先登入", null);
    }

    private static Map<String, Object> reply(int code, String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in for the ME platform server's account and order endpoints that MECore calls (log in, trial accounts, fast
 * sign, phone registration, SMS codes, phone binding, password changes, balance, balance pay, charge orders and their
 * status) and for the SMS service and the pay gateways behind them. Registered by PlatformServer.start(). Accounts,
 * codes and orders live in memory; passwords arrive and are kept as md5. An SMS code is "sent" by printing it; a charge
 * order stays unpaid unless a test's own call marks it paid. The Alipay/bank pay page is plain HTML on loopback.
 */
package stub.platform;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class AccountApi {

    private static final class Account {
        String uid;
        String username;
        String mobile = "";
        String password = "";
        String token = "";
        boolean trial;
        int balance; // fen
    }

    private static final Map<String, Account> accounts = new HashMap<String, Account>(); // by username
    private static final Map<String, Account> byUid = new HashMap<String, Account>();
    private static final Map<String, Account> trials = new HashMap<String, Account>(); // by device id
    private static final Map<String, String> codes = new HashMap<String, String>(); // "type:mobile" → code
    private static final Map<String, String> sent = new HashMap<String, String>(); // mobile → last code sent
    private static final Map<String, String> orders = new HashMap<String, String>(); // order id → status
    private static final Random random = new Random();
    private static int nextUid = 200001;
    private static int nextName = 1;
    private static int nextOrder = 1;
    private static String payPage;

    private AccountApi() {
    }

    static void register(PlatformServer server) throws Exception {
        server.on("/user/login", AccountApi::login);
        server.on("/user/trial", AccountApi::trial);
        server.on("/user/fastSign", AccountApi::fastSign);
        server.on("/user/mobileRegist", AccountApi::mobileRegist);
        server.on("/sms/send", AccountApi::sendCode);
        server.on("/sms/verify", form -> checkCode(form, value(form, "type"), false));
        server.on("/user/bindPhone", AccountApi::bindPhone);
        server.on("/user/bindPhoneGuest", AccountApi::bindPhone);
        server.on("/user/forgetResetPwd", AccountApi::forgetResetPwd);
        server.on("/user/resetPwd", AccountApi::resetPwd);
        server.on("/user/info", AccountApi::info);
        server.on("/pay/balance", AccountApi::payBalance);
        server.on("/order/charge", AccountApi::charge);
        server.on("/order/info", AccountApi::orderInfo);
        payPage = server.page("/pay/page", AccountApi::payPage);
    }

    // ---- test hooks ----

    /** Adds a phone account with this (plain) password. */
    public static synchronized void addAccount(String phone, String password) throws Exception {
        Account a = newAccount(phone);
        a.mobile = phone;
        a.password = PlatformServer.md5(password);
    }

    /** The last SMS code sent to the phone, null if none. */
    public static synchronized String lastSmsCode(String phone) {
        return sent.get(phone);
    }

    /** Adds fen to the balance of the account with this user name. */
    public static synchronized void credit(String username, int fen) {
        accounts.get(username).balance += fen;
    }

    public static synchronized void markOrderPaid(String orderId) {
        orders.put(orderId, "1");
    }

    /** The gateway has not answered yet: the order's status stays "0". */
    public static synchronized void markOrderPending(String orderId) {
        orders.put(orderId, "0");
    }

    // ---- endpoints ----

    private static synchronized JSONObject login(Map<String, String> form) throws Exception {
        Account a = accounts.get(value(form, "username"));
        if (a == null || a.trial || !a.password.equals(value(form, "password"))) {
            return PlatformServer.fail(1005, "用户名或密码错误");
        }
        return loggedIn(a);
    }

    private static synchronized JSONObject trial(Map<String, String> form) throws Exception {
        Account a = trials.get(value(form, "deviceId"));
        if (a == null) {
            a = newAccount("guest" + nextName++);
            a.trial = true;
            trials.put(value(form, "deviceId"), a);
        }
        return loggedIn(a);
    }

    private static synchronized JSONObject fastSign(Map<String, String> form) throws Exception {
        Account a = newAccount("me" + (10000000 + nextName++));
        a.password = value(form, "password");
        return PlatformServer.ok(new JSONObject().put("username", a.username));
    }

    private static synchronized JSONObject mobileRegist(Map<String, String> form) throws Exception {
        String mobile = value(form, "mobile");
        if (accounts.containsKey(mobile)) return PlatformServer.fail(1006, "该手机号已注册");
        Account a = newAccount(mobile);
        a.mobile = mobile;
        a.password = value(form, "password");
        return loggedIn(a);
    }

    /** type 1: a code to bind a phone no account has; type 2: a code to reset the password of the phone's account. */
    private static synchronized JSONObject sendCode(Map<String, String> form) throws Exception {
        String mobile = value(form, "mobile");
        String type = value(form, "type");
        Account a = accounts.get(mobile);
        boolean registered = a != null && mobile.equals(a.mobile);
        if ("2".equals(type) && !registered) return PlatformServer.fail(1008, "该手机号未注册");
        if ("1".equals(type) && a != null) return PlatformServer.fail(1009, "该手机号已被绑定");
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(type + ":" + mobile, code);
        sent.put(mobile, code);
        System.out.println("[platform] SMS to " + mobile + ": 验证码 " + code);
        return PlatformServer.ok(null);
    }

    /** Checks the form's code against the last one of its mobile and this type; a used code is dropped. */
    private static synchronized JSONObject checkCode(Map<String, String> form, String type, boolean use) {
        String key = type + ":" + value(form, "mobile");
        if (!value(form, "code").equals(codes.get(key))) return PlatformServer.fail(1007, "验证码错误");
        if (use) codes.remove(key);
        return PlatformServer.ok(null);
    }

    /** Binds the form's mobile to the user, who then logs in by it; a guest also gets the form's password. */
    private static synchronized JSONObject bindPhone(Map<String, String> form) throws Exception {
        Account a = user(form);
        if (a == null) return invalidSession();
        String mobile = value(form, "mobile");
        if (accounts.containsKey(mobile)) return PlatformServer.fail(1009, "该手机号已被绑定");
        JSONObject checked = checkCode(form, "1", true);
        if (checked.optInt("errno") != 1000) return checked;
        if (form.containsKey("password")) {
            a.password = value(form, "password");
            trials.values().remove(a);
            a.trial = false;
        }
        accounts.remove(a.username);
        a.username = mobile;
        a.mobile = mobile;
        accounts.put(mobile, a);
        return PlatformServer.ok(userData(a));
    }

    private static synchronized JSONObject forgetResetPwd(Map<String, String> form) {
        Account a = accounts.get(value(form, "mobile"));
        if (a == null) return PlatformServer.fail(1008, "该手机号未注册");
        JSONObject checked = checkCode(form, "2", true);
        if (checked.optInt("errno") == 1000) a.password = value(form, "password");
        return checked;
    }

    private static synchronized JSONObject resetPwd(Map<String, String> form) throws Exception {
        Account a = user(form);
        if (a == null) return invalidSession();
        if (!a.password.equals(value(form, "oldPassword"))) return PlatformServer.fail(1010, "原密码错误");
        a.password = value(form, "newPassword");
        return PlatformServer.ok(userData(a));
    }

    private static synchronized JSONObject info(Map<String, String> form) throws Exception {
        Account a = user(form);
        return a == null ? invalidSession() : PlatformServer.ok(userData(a));
    }

    /** Pays the form's amount (fen) from the balance; answers the new balance (yuan), or when short the balance in fen as "talkingdata". */
    private static synchronized JSONObject payBalance(Map<String, String> form) throws Exception {
        Account a = user(form);
        if (a == null) return invalidSession();
        int amount = Integer.parseInt(value(form, "amount"));
        if (amount > a.balance) {
            return PlatformServer.fail(1011, "余额不足").put("data", new JSONObject().put("talkingdata", String.valueOf(a.balance)));
        }
        a.balance -= amount;
        return PlatformServer.ok(new JSONObject().put("amount", yuan(a.balance)));
    }

    /** A new unpaid order; Alipay and bank orders also get their pay page. */
    private static synchronized JSONObject charge(Map<String, String> form) throws Exception {
        if (user(form) == null) return invalidSession();
        String orderId = "ME" + (100000 + nextOrder++);
        orders.put(orderId, "2");
        JSONObject data = new JSONObject().put("orderid", orderId);
        String channel = value(form, "payChannel");
        if ("alipay".equals(channel) || "wangyin".equals(channel)) {
            data.put("payUrl", payPage + "?orderid=" + orderId);
        }
        return PlatformServer.ok(data);
    }

    /** status "1" paid, "0" not known yet, "2" unpaid (with its message). */
    private static synchronized JSONObject orderInfo(Map<String, String> form) throws Exception {
        String status = orders.get(value(form, "orderid"));
        if (status == null) return PlatformServer.fail(1012, "订单不存在");
        return PlatformServer.ok(new JSONObject().put("status", status)
                .put("errorMessage", "2".equals(status) ? "订单未支付" : ""));
    }

    // ---- helpers ----

    private static Account newAccount(String username) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.username = username;
        accounts.put(username, a);
        byUid.put(a.uid, a);
        return a;
    }

    private static JSONObject loggedIn(Account a) throws Exception {
        a.token = UUID.randomUUID().toString().replace("-", "");
        return PlatformServer.ok(userData(a));
    }

    /** The account whose uid and session token (me_sso) the form holds, null if none. */
    private static Account user(Map<String, String> form) {
        Account a = byUid.get(value(form, "uid"));
        return a != null && !a.token.isEmpty() && a.token.equals(value(form, "me_sso")) ? a : null;
    }

    private static JSONObject invalidSession() {
        return PlatformServer.fail(1004, "登录已失效，请重新登录");
    }

    private static JSONObject userData(Account a) throws Exception {
        return new JSONObject().put("uid", a.uid).put("username", a.username).put("mobile", a.mobile)
                .put("me_sso", a.token).put("amount", yuan(a.balance)).put("is_trial", a.trial ? "1" : "0");
    }

    private static String yuan(int fen) {
        return String.format(Locale.US, "%.2f", fen / 100.0);
    }

    private static String value(Map<String, String> form, String key) {
        String v = form.get(key);
        return v == null ? "" : v;
    }

    /** The gateways' pay page: the order and its state; a paid order tells the pay dialog through Atme.setPayStatus. */
    private static void payPage(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String orderId = query == null ? "" : query.replace("orderid=", "");
        String status;
        synchronized (AccountApi.class) {
            status = orders.get(orderId);
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body><p>订单 " + orderId
                + "</p><p>" + ("1".equals(status) ? "已支付</p><script>Atme.setPayStatus(1)</script>" : "未支付</p>")
                + "</body></html>";
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

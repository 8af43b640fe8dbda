/*
 * Stand-in for the ME platform server (frame login, frame orders, log endpoints; the account and order endpoints
 * come from AccountApi) and the payment gateways behind it. A JDK com.sun.net.httpserver server on loopback, on the
 * port of me.server.url in META-INF/atme_info_file.properties, the setting the game's MEConfig reads. Every reply is
 * {errno, errmsg, data} (errno 1000 = success), computed from the request and what the server holds in memory.
 */
package stub.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class PlatformServer {

    public interface Endpoint {
        /** Returns the whole {errno, errmsg, data} reply. */
        JSONObject handle(Map<String, String> form) throws Exception;
    }

    /** The games this server serves: product id → sign key (the values the game's MEGameConfig is given). */
    private static final Map<String, String> SIGN_KEYS = new HashMap<String, String>();

    static {
        SIGN_KEYS.put("YOUR_PRODUCT_ID", "YOUR_SIGN_KEY");
    }

    private static PlatformServer running;

    private final String base;
    private HttpServer http;
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<String, Endpoint>();
    private final Map<String, List<Map<String, String>>> logs = new HashMap<String, List<Map<String, String>>>();
    /** channel session ("platform:sid") → user {uid, name, token} */
    private final Map<String, JSONObject> channelUsers = new HashMap<String, JSONObject>();
    private int nextUid = 10001;
    private int nextOrder = 1;

    private PlatformServer(String base) {
        this.base = base;
    }

    /** Starts the server once per class loader on the configured port; later calls answer the running one. */
    public static synchronized PlatformServer start() {
        if (running != null) return running;
        try {
            Properties setting = new Properties();
            InputStream in = PlatformServer.class.getResourceAsStream("/META-INF/atme_info_file.properties");
            setting.load(in);
            in.close();
            String base = setting.getProperty("me.server.url");
            final PlatformServer server = new PlatformServer(base);
            final HttpServer http = server.http = HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(base).getPort()), 0);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "platform-stand-in");
                t.setDaemon(true);
                return t;
            }));
            http.createContext("/", server::serve);
            // The dispatcher thread inherits the daemon flag of the thread that starts it, so the server never
            // keeps a test JVM or the console alive.
            Thread starter = new Thread(http::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server.registerOwn();
            AccountApi.register(server);
            running = server;
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("platform stand-in cannot start (is the port of me.server.url in use?)", e);
        }
    }

    /** Serves path (relative to the base, e.g. "/frame/login") with endpoint; answers the endpoint it replaces. */
    public synchronized Endpoint on(String path, Endpoint endpoint) {
        return endpoints.put(path, endpoint);
    }

    /** Serves path (e.g. "/pay/page") with a handler of its own, for what is not an {errno, errmsg, data} reply; answers its URL. */
    String page(String path, HttpHandler handler) {
        http.createContext(path, handler);
        return base + path;
    }

    /** The forms received so far by a log endpoint ("/log/op", "/log/newRole", "/log/data"), oldest first. */
    public synchronized List<Map<String, String>> logs(String path) {
        List<Map<String, String>> list = logs.get(path);
        return list == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<Map<String, String>>(list);
    }

    public static JSONObject ok(JSONObject data) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("errno", 1000);
            reply.put("errmsg", "");
            reply.put("data", data == null ? new JSONObject() : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    public static JSONObject fail(int errno, String msg) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("errno", errno);
            reply.put("errmsg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    /** The sign key of a product id, null for a game this server does not know. */
    static String signKey(String game) {
        return SIGN_KEYS.get(game);
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private void registerOwn() {
        // data is the login JSON the game builds; sign = md5(data + sign key); channelParam holds the channel's
        // session id ("sid"). The same channel session always answers the same user.
        on("/frame/login", form -> {
            String data = value(form, "data");
            JSONObject login = data.isEmpty() ? new JSONObject() : new JSONObject(data);
            String key = signKey(login.optString("game"));
            if (key == null) return fail(1003, "未知的游戏");
            if (!md5(data + key).equals(value(form, "sign"))) return fail(1002, "签名错误");
            String channelParam = login.optString("channelParam");
            String sid = channelParam.isEmpty() ? "" : new JSONObject(channelParam).optString("sid");
            if (sid.isEmpty()) return fail(1004, "会话无效，请重新登录");
            String platform = login.optString("platform");
            JSONObject user = channelUsers.get(platform + ":" + sid);
            if (user == null) {
                int uid = nextUid++;
                user = new JSONObject();
                user.put("uid", String.valueOf(uid));
                user.put("name", platform + "_" + uid);
                channelUsers.put(platform + ":" + sid, user);
            }
            user.put("token", UUID.randomUUID().toString().replace("-", ""));
            return ok(new JSONObject(user.toString()));
        });
        // sign = md5(platform + game + zone + amount + uid + channelParam + time + sign key)
        on("/frame/getOrder", form -> {
            String key = signKey(value(form, "game"));
            if (key == null) return fail(1003, "未知的游戏");
            String sign = md5(value(form, "platform") + value(form, "game") + value(form, "zone")
                    + value(form, "amount") + value(form, "uid") + value(form, "channelParam")
                    + value(form, "time") + key);
            if (!sign.equals(value(form, "sign"))) return fail(1002, "签名错误");
            if (value(form, "uid").isEmpty()) return fail(1001, "缺少参数 uid");
            String orderId = value(form, "game") + "-" + value(form, "time") + "-" + nextOrder++;
            JSONObject channelRet = new JSONObject();
            channelRet.put("orderid", orderId);
            channelRet.put("platform", value(form, "platform"));
            channelRet.put("amount", value(form, "amount"));
            JSONObject data = new JSONObject();
            data.put("orderid", orderId);
            data.put("channelRet", channelRet.toString());
            return ok(data);
        });
        logEndpoint("/log/op", "opId", "operations");
        logEndpoint("/log/newRole", "gameUid", "gameRoleName");
        logEndpoint("/log/data", "data");
    }

    /** Keeps each upload that carries the named fields and answers how many this endpoint holds. */
    private void logEndpoint(final String path, final String... required) {
        on(path, form -> {
            for (String field : required) {
                if (value(form, field).isEmpty()) return fail(1001, "缺少参数 " + field);
            }
            List<Map<String, String>> list = logs.get(path);
            if (list == null) logs.put(path, list = new ArrayList<Map<String, String>>());
            list.add(form);
            return ok(new JSONObject().put("count", list.size()));
        });
    }

    private static String value(Map<String, String> form, String key) {
        String v = form.get(key);
        return v == null ? "" : v;
    }

    private void serve(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JSONObject reply;
        try {
            Map<String, String> form = parseForm(exchange.getRequestBody());
            synchronized (this) {
                Endpoint endpoint = endpoints.get(path);
                if (endpoint == null) {
                    status = 404;
                    reply = fail(404, "no such endpoint: " + path);
                } else {
                    reply = endpoint.handle(form);
                }
            }
        } catch (Exception e) {
            status = 500;
            reply = fail(500, String.valueOf(e));
        }
        try {
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseForm(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) buf.write(b, 0, n);
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }
}

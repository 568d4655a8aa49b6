// Stand-in for the app's server (not available here): answers every call of network.ApiService from
// memory, seeded from the data files in stubs/backend. Tests and the start launch it on 127.0.0.1.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class BackendServer {
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    /** Users by token; a buyer who never signed in is kept under "g:" + the device's qid. */
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    /** Every request as "METHOD /path?query", in arrival order. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger ids = new AtomicInteger(1000);

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void reset() {
        users.clear();
        orders.clear();
        files.clear();
        feedbacks.clear();
        requests.clear();
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public synchronized List<JsonObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Adds a signed-in user and answers its token. */
    public synchronized String addUser(String phone, boolean vip) {
        String token = "t" + ids.incrementAndGet();
        JsonObject user = guest();
        user.addProperty("phone", phone);
        user.addProperty("vip", vip);
        user.addProperty("endDateTime", vip ? "2099-12-31 23:59:59" : "");
        user.addProperty("showRefundBtn", vip);
        users.put(token, user);
        return token;
    }

    public synchronized JsonObject user(String token) {
        return users.get(token);
    }

    public synchronized List<JsonObject> orders() {
        return new ArrayList<>(orders.values());
    }

    /**
     * The payment provider's notice that an order string was paid: the order's owner becomes a member
     * for a year. Only tests call this; nothing in the stand-in pays by itself.
     */
    public synchronized boolean pay(String orderInfo) {
        JsonObject order = orders.get(orderInfo.substring(orderInfo.indexOf('=') + 1));
        if (order == null) return false;
        order.addProperty("paid", true);
        JsonObject user = users.get(order.get("owner").getAsString());
        user.addProperty("vip", true);
        user.addProperty("endDateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new java.util.Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000)));
        user.addProperty("showRefundBtn", true);
        return true;
    }

    private static JsonObject guest() {
        JsonObject user = new JsonObject();
        user.addProperty("phone", "");
        user.addProperty("vip", false);
        user.addProperty("endDateTime", "");
        user.addProperty("showRefundBtn", false);
        user.add("counter", new JsonObject());
        return user;
    }

    private JsonObject product(String productId) {
        JsonObject all = data("products.json").getAsJsonObject();
        if (all.getAsJsonObject("start").get("productId").getAsString().equals(productId)) return all.getAsJsonObject("start");
        for (String list : new String[]{"normal", "trial"}) {
            for (JsonElement p : all.getAsJsonObject(list).getAsJsonArray("list")) {
                if (p.getAsJsonObject().get("productId").getAsString().equals(productId)) return p.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        requests.add(ex.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
        try {
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/pages/")) {
                send(ex, 200, "text/html; charset=UTF-8", resource(path.substring(1)));
            } else if (path.startsWith("/download/")) {
                send(ex, 200, "application/vnd.android.package-archive", ("APK " + path).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/materials/")) {
                // a sticker's resource bundle; "m_gone" is one the server no longer has
                if (path.endsWith("m_gone")) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "application/octet-stream", ("MATERIAL " + path.substring(11)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", Filters.solid(path.substring(5)));
            } else if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (this) { file = files.get(path.substring(7)); }
                if (file == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "image/jpeg", file);
            } else {
                String token = ex.getRequestHeaders().getFirst("token");
                String qid = ex.getRequestHeaders().getFirst("qid");
                if ((token == null || token.isEmpty()) && qid != null) token = "g:" + qid;
                Object data = api(path, query(rawQuery), token == null ? "" : token, body,
                        ex.getRequestHeaders().getFirst("Content-Type"));
                JsonObject envelope = new JsonObject();
                if (data instanceof Failure) {
                    envelope.addProperty("code", ((Failure) data).code);
                    envelope.addProperty("msg", ((Failure) data).msg);
                    envelope.add("data", JsonNull.INSTANCE);
                } else {
                    envelope.addProperty("code", 200);
                    envelope.addProperty("msg", "ok");
                    envelope.add("data", (JsonElement) data);
                }
                send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A refused call: its code and message go into the envelope. */
    private static final class Failure {
        final int code;
        final String msg;

        Failure(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    /** The data of a call (a JsonElement), or a Failure. */
    private synchronized Object api(String path, Map<String, String> q, String token, byte[] body, String contentType) throws IOException {
        JsonObject user = users.get(token);
        switch (path) {
            case "/user/login": {
                JsonObject req = json(body).getAsJsonObject();
                // the one-click login stand-in's carrier token is the phone number itself
                String phone = req.has("loginToken") ? req.get("loginToken").getAsString() : "";
                if (phone.isEmpty()) return new Failure(400, "登录失败");
                for (Map.Entry<String, JsonObject> e : users.entrySet()) {
                    if (phone.equals(e.getValue().get("phone").getAsString())) return withToken(e.getValue(), e.getKey());
                }
                String newToken = addUser(phone, false);
                return withToken(users.get(newToken), newToken);
            }
            case "/user/logout":
                return JsonNull.INSTANCE;
            case "/user/cancel":
                if (user == null) return new Failure(401, "未登录");
                users.remove(token);
                return JsonNull.INSTANCE;
            case "/user/info":
                if (user == null) return new Failure(401, "未登录");
                return user;
            case "/config/app":
                return data("app_config.json");
            case "/config/common":
                return data("common_config.json");
            case "/config/check": {
                JsonObject result = new JsonObject();
                result.add("version", data("feature_config.json").getAsJsonObject().get("version"));
                return result;
            }
            case "/config/get":
                return data("feature_config.json");
            case "/app/update": {
                JsonObject update = data("update.json").getAsJsonObject();
                if (update.get("version").getAsString().equals(q.get("version"))) return JsonNull.INSTANCE;
                update.addProperty("apkUrl", url() + "download/" + update.get("version").getAsString() + ".apk");
                return update;
            }
            case "/feedback": {
                JsonObject req = json(body).getAsJsonObject();
                if (!req.has("content") || !req.has("tag")) return new Failure(400, "参数错误");
                feedbacks.add(req);
                return JsonNull.INSTANCE;
            }
            case "/template/list": {
                JsonArray all = data("templates.json").getAsJsonObject().getAsJsonArray("list");
                int page = Integer.parseInt(q.getOrDefault("page", "1"));
                int size = Integer.parseInt(q.getOrDefault("size", "20"));
                JsonArray out = new JsonArray();
                for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) out.add(all.get(i));
                return out;
            }
            case "/template/info": {
                for (JsonElement t : data("templates.json").getAsJsonObject().getAsJsonArray("list")) {
                    if (t.getAsJsonObject().get("id").getAsString().equals(q.get("templateId"))) {
                        return t.getAsJsonObject().get("compose");
                    }
                }
                return new Failure(404, "模板不存在");
            }
            case "/effect/stickers":
                return data("stickers.json");
            case "/template/demos": {
                // two sample pictures per feature, told apart by colour
                int seed = Math.abs(q.getOrDefault("code", "").hashCode());
                JsonArray demos = new JsonArray();
                for (int i = 0; i < 2; i++) {
                    JsonObject demo = new JsonObject();
                    demo.addProperty("imageUrl", url() + String.format("img/%06X-600x800.png", (seed * (i + 7)) & 0xFFFFFF));
                    demos.add(demo);
                }
                return demos;
            }
            case "/file/upload": {
                byte[] picture = multipartFile(body, contentType);
                if (picture == null) return new Failure(400, "没有文件");
                String name = "u" + ids.incrementAndGet() + ".jpg";
                files.put(name, picture);
                return new com.google.gson.JsonPrimitive(url() + "files/" + name);
            }
            case "/feature/usage":
                return usage(json(body).getAsJsonObject());
            case "/feature/counter": {
                if (user == null) return new Failure(401, "未登录");
                JsonObject counter = user.getAsJsonObject("counter");
                String code = q.get("code");
                counter.addProperty(code, (counter.has(code) ? counter.get(code).getAsInt() : 0) + 1);
                return JsonNull.INSTANCE;
            }
            case "/product/list":
                return data("products.json").getAsJsonObject().get("true".equals(q.get("trial")) ? "trial" : "normal");
            case "/product/info":
                return data("products.json").getAsJsonObject().get("start");
            case "/order/create": {
                JsonObject req = json(body).getAsJsonObject();
                JsonObject product = product(req.getAsJsonObject("params").get("productId").getAsString());
                if (product == null) return new Failure(404, "商品不存在");
                if (user == null && token.startsWith("g:")) users.put(token, guest());
                String orderId = "o" + ids.incrementAndGet();
                JsonObject order = new JsonObject();
                order.addProperty("orderId", orderId);
                order.addProperty("owner", token);
                order.addProperty("productName", product.get("productName").getAsString());
                order.addProperty("price", product.get("sellPrice").getAsString());
                order.addProperty("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                order.addProperty("paid", false);
                order.addProperty("subscribe", product.has("isSubscribe") && product.get("isSubscribe").getAsBoolean());
                orders.put(orderId, order);
                String payType = req.get("payType").getAsString();
                JsonObject payData = new JsonObject();
                payData.addProperty("needPay", true);
                payData.addProperty("payWayCode", payType.equals("1") ? "alipay" : "wepay");
                payData.addProperty("payData", "orderId=" + orderId);
                JsonObject result = new JsonObject();
                result.add("payData", payData);
                return result;
            }
            case "/order/list": {
                JsonArray list = new JsonArray();
                for (JsonObject order : orders.values()) {
                    if (order.get("owner").getAsString().equals(token)) list.add(order);
                }
                return list;
            }
            default:
                return new Failure(404, "no such call: " + path);
        }
    }

    private static JsonObject withToken(JsonObject user, String token) {
        JsonObject copy = user.deepCopy();
        copy.addProperty("token", token);
        return copy;
    }

    /** The "AI" result: the uploaded picture run through a filter chosen by the feature code. */
    private Object usage(JsonObject req) throws IOException {
        String imageUrl = req.has("imageUrl") ? req.get("imageUrl").getAsString() : "";
        String code = req.has("code") ? req.get("code").getAsString() : "";
        String name = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
        byte[] source = files.get(name);
        JsonObject result = new JsonObject();
        if (source == null) {
            result.addProperty("imageUrl", "");
            result.addProperty("errorCode", "图片不存在");
            return result;
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(source));
        if (image == null) {
            result.addProperty("imageUrl", "");
            result.addProperty("errorCode", "图片无法识别");
            return result;
        }
        BufferedImage out = Filters.apply(code, image);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, code.equals("image_seg") ? "png" : "jpg", bytes);
        String outName = "r" + ids.incrementAndGet() + (code.equals("image_seg") ? ".png" : ".jpg");
        files.put(outName, bytes.toByteArray());
        result.addProperty("imageUrl", url() + "files/" + outName);
        result.addProperty("errorCode", "");
        return result;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonElement json(byte[] body) {
        return body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }

    /** A data file; "{base}" in it stands for this server's address. */
    private JsonElement data(String name) {
        return JsonParser.parseString(new String(resource(name), StandardCharsets.UTF_8).replace("{base}", url()));
    }

    private static byte[] resource(String name) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name)) {
            if (in == null) throw new IllegalArgumentException("no data file " + name);
            return readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** The first part's content of a multipart/form-data body. */
    private static byte[] multipartFile(byte[] body, String contentType) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (start < 0) return null;
        start += 4;
        int end = indexOf(body, boundary, start);
        if (end < 2) return null;
        byte[] out = new byte[end - 2 - start];
        System.arraycopy(body, start, out, 0, out.length);
        return out;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("backend stand-in at " + backend.url());
        Thread.currentThread().join();
    }
}

/*
 * Stands in for the app's market API server (which can't be had here): a small HTTP server on
 * 127.0.0.1 that answers every path of com.js.uangcash.net.APIService from a JSON data file
 * (see sample-data.json: flags, currency unit, version, featured ads, banners, tags, products
 * with their "tag_ids"). Lists are filtered and paged for real; users (Facebook code or phone),
 * their tokens and their tracked products live in memory for the life of the server.
 */
package marketserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MarketServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Pattern PRODUCT = Pattern.compile("/api/v1/products/(\\d+)/");
    private static final Pattern TAG_PRODUCTS = Pattern.compile("/api/v1/tag/(\\d+)/products/");
    private static final Pattern USER = Pattern.compile("/api/v1/users/(\\d+)/");

    /** An HTTP error answer: its status and a message (sent as {"detail": message}). */
    private static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    /** A user, signed in with a Facebook code or a phone and password. */
    private static final class Account {
        final int uid;
        final String token = UUID.randomUUID().toString();
        final String phone;
        String password;
        Account(int uid, String phone, String password) { this.uid = uid; this.phone = phone; this.password = password; }
    }

    private final JsonObject data;
    private final Map<Integer, JsonObject> products = new LinkedHashMap<>(); // without "tag_ids"
    private final Map<Integer, List<Integer>> productTags = new HashMap<>();
    private final Map<Integer, JsonObject> tags = new LinkedHashMap<>();
    // Shared state, guarded by synchronized (this).
    private final Map<String, Account> byCode = new HashMap<>(), byPhone = new HashMap<>(), byToken = new HashMap<>();
    private final Map<Integer, LinkedList<Integer>> tracks = new HashMap<>(); // uid -> product ids, newest first
    private int nextUid = 1;
    private HttpServer server;
    private ExecutorService executor;

    private MarketServer(JsonObject data) throws IOException {
        this.data = data;
        for (String key : new String[] {"channel_status", "login", "currency_unit", "version", "feature", "banners", "tags", "products"})
            if (!data.has(key)) throw new IOException("data file lacks \"" + key + "\"");
        for (JsonElement t : data.getAsJsonArray("tags")) tags.put(t.getAsJsonObject().get("id").getAsInt(), t.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            int id = p.get("id").getAsInt();
            List<Integer> ids = new ArrayList<>();
            JsonElement tagIds = p.remove("tag_ids");
            if (tagIds != null) for (JsonElement t : tagIds.getAsJsonArray()) ids.add(t.getAsInt());
            products.put(id, p);
            productTags.put(id, ids);
        }
    }

    /** Loads the data file and serves it on a free port of 127.0.0.1. */
    public static MarketServer start(File dataFile) throws IOException {
        JsonObject data;
        try (Reader in = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, JsonObject.class);
        } catch (RuntimeException e) {
            throw new IOException("cannot read " + dataFile + ": " + e.getMessage(), e);
        }
        if (data == null) throw new IOException(dataFile + " is empty");
        MarketServer s = new MarketServer(data);
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "market-server"); t.setDaemon(true); return t; });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement body;
        try {
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            body = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), query, form, ex.getRequestHeaders().getFirst("Authorization"));
        } catch (Fail f) {
            status = f.status;
            JsonObject o = new JsonObject();
            o.addProperty("detail", f.getMessage());
            body = o;
        } catch (RuntimeException e) {
            status = 500;
            JsonObject o = new JsonObject();
            o.addProperty("detail", String.valueOf(e));
            body = o;
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private JsonElement route(String method, String path, Map<String, String> q, Map<String, String> form, String auth) {
        boolean get = method.equals("GET"), post = method.equals("POST");
        Matcher m;
        if (get && path.equals("/api/v1/channel/status/")) return data.get("channel_status");
        if (get && path.equals("/api/v1/channel/login/")) return data.get("login");
        if (get && path.equals("/api/v1/home/")) {
            JsonObject home = new JsonObject();
            home.add("currency_unit", data.get("currency_unit"));
            home.add("products", page(new ArrayList<>(products.values()), q));
            home.add("tags", wrap(tags.values()));
            home.add("banners", wrap(data.getAsJsonArray("banners")));
            home.add("version", data.get("version"));
            home.add("feature", data.get("feature"));
            return home;
        }
        if (get && path.equals("/api/v1/products/")) {
            String tag = q.getOrDefault("tag_id", "");
            List<JsonObject> list = tag.isEmpty() ? new ArrayList<>(products.values()) : productsOf(intValue("tag_id", tag));
            JsonObject o = new JsonObject();
            o.add("products", page(list, q));
            o.add("tags", wrap(tags.values()));
            return o;
        }
        if (post && (m = TAG_PRODUCTS.matcher(path)).matches()) {
            int tagId = Integer.parseInt(m.group(1));
            if (!tags.containsKey(tagId)) throw new Fail(404, "no tag " + tagId);
            JsonObject o = new JsonObject();
            o.add("tags", tags.get(tagId));
            o.add("products", page(productsOf(tagId), form));
            return o;
        }
        if (get && (m = PRODUCT.matcher(path)).matches()) return product(Integer.parseInt(m.group(1)));
        synchronized (this) {
            if (post && path.equals("/api/v1/users/facebook/login/")) {
                String code = form.getOrDefault("code", "");
                if (code.isEmpty()) throw new Fail(400, "code is required");
                Account a = byCode.get(code);
                if (a == null) byCode.put(code, a = newAccount(null, null));
                return userData(a);
            }
            if (get && (m = USER.matcher(path)).matches()) {
                Account a = account(auth);
                if (a.uid != Integer.parseInt(m.group(1))) throw new Fail(401, "token does not belong to user " + m.group(1));
                return userData(a);
            }
            if (path.equals("/api/v1/me/track/") && (get || post)) {
                // A track needs no user (it is then kept nowhere); the history does.
                Account user = post ? user(auth) : account(auth);
                LinkedList<Integer> mine = user == null ? new LinkedList<>() : tracks.computeIfAbsent(user.uid, k -> new LinkedList<>());
                if (post) {
                    int id = intValue("product_id", form.get("product_id"));
                    product(id); // 404 when unknown
                    mine.remove(Integer.valueOf(id));
                    mine.addFirst(id);
                    JsonObject o = new JsonObject();
                    o.addProperty("product_id", id);
                    return o;
                }
                JsonArray list = new JsonArray();
                for (int id : mine) {
                    JsonObject p = products.get(id), t = new JsonObject();
                    t.addProperty("product_id", id);
                    t.add("product_name", p.get("name"));
                    t.add("product_logo", p.get("images"));
                    t.add("scheme_url", p.get("scheme_url"));
                    list.add(t);
                }
                return wrap(list);
            }
            if (get && path.equals("/api/v1/upload/log/token/")) {
                account(auth);
                JsonObject o = new JsonObject();
                o.addProperty("access_key_id", "STS." + UUID.randomUUID().toString().replace("-", ""));
                o.addProperty("access_key_secret", UUID.randomUUID().toString().replace("-", ""));
                o.addProperty("security_token", UUID.randomUUID().toString());
                o.addProperty("expiration", Instant.now().plusSeconds(3600).toString());
                return o;
            }
            if (post && path.equals("/app/creditmarket/login/register")) {
                String phone = form.getOrDefault("phone", ""), password = form.getOrDefault("password", "");
                if (phone.isEmpty() || password.isEmpty()) return envelope(1, "phone and password are required", null);
                Account a = byPhone.get(phone);
                if (a == null) byPhone.put(phone, a = newAccount(phone, password));
                else a.password = password; // registering again resets the password
                return envelope(0, "ok", a);
            }
            if (post && path.equals("/app/creditmarket/login/phone")) {
                Account a = byPhone.get(form.getOrDefault("phone", ""));
                if (a == null || !a.password.equals(form.get("password"))) return envelope(1, "wrong phone or password", null);
                return envelope(0, "ok", a);
            }
        }
        throw new Fail(404, "no such path: " + method + " " + path);
    }

    // --- answers -------------------------------------------------------------------------------

    private JsonObject product(int id) {
        JsonObject p = products.get(id);
        if (p == null) throw new Fail(404, "no product " + id);
        return p;
    }

    private List<JsonObject> productsOf(int tagId) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Integer, JsonObject> e : products.entrySet())
            if (productTags.get(e.getKey()).contains(tagId)) list.add(e.getValue());
        return list;
    }

    /** {data: [page]} of the list, by the 1-based "page" and "page_size" (default 10) parameters. */
    private static JsonObject page(List<JsonObject> list, Map<String, String> params) {
        int size = intParam(params, "page_size", 10), page = intParam(params, "page", 1);
        if (size < 1 || page < 1) throw new Fail(400, "page and page_size must be positive");
        int from = (int) Math.min(list.size(), (long) (page - 1) * size), to = (int) Math.min(list.size(), (long) from + size);
        return wrap(list.subList(from, to));
    }

    private static JsonObject wrap(Iterable<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        for (JsonElement e : items) array.add(e);
        JsonObject o = new JsonObject();
        o.add("data", array);
        return o;
    }

    private static JsonObject userData(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", a.uid);
        o.addProperty("token", a.token);
        return o;
    }

    private static JsonObject envelope(int code, String msg, Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        JsonObject user = a == null ? null : userData(a);
        if (user != null) user.addProperty("phone", a.phone);
        o.add("data", user == null ? JsonNull.INSTANCE : user);
        return o;
    }

    // --- users (callers hold the lock) ----------------------------------------------------------

    private Account newAccount(String phone, String password) {
        Account a = new Account(nextUid++, phone, password);
        byToken.put(a.token, a);
        return a;
    }

    /** The account of an "Authorization: Token <token>" header, else 401. */
    private Account account(String auth) {
        Account a = user(auth);
        if (a == null) throw new Fail(401, "authentication required");
        return a;
    }

    /** The account of an "Authorization: Token <token>" header, else null. */
    private Account user(String auth) {
        String prefix = "Token ";
        return auth != null && auth.startsWith(prefix) ? byToken.get(auth.substring(prefix.length()).trim()) : null;
    }

    // --- request parsing -------------------------------------------------------------------------

    private static int intParam(Map<String, String> params, String name, int fallback) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? fallback : intValue(name, v);
    }

    private static int intValue(String name, String v) {
        try {
            return Integer.parseInt(v == null ? "" : v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, name + " must be a number, not \"" + v + "\"");
        }
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        try {
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new Fail(400, "malformed form or query: " + e.getMessage());
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

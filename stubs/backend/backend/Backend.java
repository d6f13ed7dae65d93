/*
 * Stand-in for the freight platform's REST backend, which can't be had here.
 * A small in-memory HTTP server (the JDK's com.sun.net.httpserver, org.json) that answers the
 * paths the carrier app calls as {code, desc, data}: code 0 for success, non-zero with a desc
 * for a refused request, HTTP 401 for a missing or unknown token. It also stands in for the
 * SMS gateway (codes are written to its log and kept for tests) and for the file store.
 * Seed data (what a consignor or the platform would have made) is read from seed.json beside it.
 * The routes of each area are in LoginApi, RecordsApi, UpdateApi, OrderApi, AccountApi and MoneyApi.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    /** The port that R.string.server_url names. */
    public static final int PORT = 8765;
    /** The client credential that the two login calls send (R.string.authorization). */
    public static final String CLIENT_AUTHORIZATION = "Basic Y2Fycmllci1hcHA6Y2Fycmllci1zZWNyZXQ=";

    /** A request the backend turns down: answered as {code, desc}. */
    public static class Refused extends RuntimeException {
        public final int code;

        public Refused(String desc) {
            this(1, desc);
        }

        public Refused(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    /** One request, as the handlers see it. */
    public static class Call {
        public String method;
        public String path;
        public Matcher match;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public JSONObject json = new JSONObject();
        public JSONArray jsonArray;
        public String authorization;
        /** The logged-in carrier's account, on routes that take a token. */
        public JSONObject user;

        /** The n-th group of the route's pattern. */
        public String group(int n) {
            return match.group(n);
        }

        /** A parameter from the query, the form or the JSON body, in that order; "" when absent. */
        public String param(String name) {
            if (query.containsKey(name)) return query.get(name);
            if (form.containsKey(name)) return form.get(name);
            return json.has(name) && !json.isNull(name) ? String.valueOf(json.opt(name)) : "";
        }

        public String required(String name, String what) {
            String v = param(name);
            if (v.trim().isEmpty()) throw new Refused(what + "不能为空");
            return v.trim();
        }
    }

    public interface Handler {
        /** Returns the answer's data (JSONObject, JSONArray, String, number or null). */
        Object handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String regex, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final Random random = new Random();
    private HttpServer server;
    private final int port;

    /** The seed data, read at start. */
    public final JSONObject seed;
    /** Carrier accounts by mobile. */
    public final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    /** Tokens handed out at login, to the mobile they belong to. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Last SMS code sent, by mobile and purpose ("mobile|purpose"). */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> lastSmsByMobile = new ConcurrentHashMap<>();
    /** Uploaded files by name. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public Backend(int port) throws Exception {
        this.port = port;
        String seedPath = System.getProperty("backend.seed", "stubs/backend/seed.json");
        String seedText = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        seed = new JSONObject(seedText);
        // the pictures the seed's records name (taken by others before this carrier came) are one plain placeholder
        byte[] picture = Files.readAllBytes(Paths.get(seedPath).resolveSibling("seed-picture.jpg"));
        Matcher named = Pattern.compile("/files/(seed-[\\w.-]+)").matcher(seedText);
        while (named.find()) files.put(named.group(1), picture);
        JSONArray carriers = seed.optJSONArray("carriers");
        for (int i = 0; carriers != null && i < carriers.length(); i++) {
            JSONObject account = new JSONObject(carriers.getJSONObject(i).toString());
            accounts.put(account.getString("mobile"), account);
        }
        LoginApi.register(this);
        RegisterApi.register(this);
        RecordsApi.register(this);
        OrderApi.register(this);
        AccountApi.register(this);
        MoneyApi.register(this);
        UpdateApi.register(this);
    }

    /** Adds a route: regex is matched against the whole path (no query). */
    public void route(String method, String regex, boolean auth, Handler handler) {
        routes.add(new Route(method, regex, auth, handler));
    }

    public static Backend start() throws Exception {
        return start(PORT);
    }

    public static Backend start(int port) throws Exception {
        Backend backend = new Backend(port);
        backend.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        backend.server.createContext("/", backend::serve);
        backend.server.start();
        log("backend listening on http://localhost:" + port);
        return backend;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
    }

    public static void log(String line) {
        System.out.println("[backend] " + line);
    }

    // ---- state helpers for the route classes ----

    public long nextId() {
        return ids.incrementAndGet();
    }

    /** Makes and "sends" an SMS code: written to the log, kept for the check and for tests. */
    public String sendSms(String mobile, String purpose) {
        if (mobile == null || !mobile.matches("1\\d{10}")) throw new Refused("手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile + "|" + purpose, code);
        lastSmsByMobile.put(mobile, code);
        log("SMS to " + mobile + " (" + purpose + "): " + code);
        return code;
    }

    /** The last SMS code sent to a mobile, for tests. */
    public String lastSms(String mobile) {
        return lastSmsByMobile.get(mobile);
    }

    /** Checks a code and uses it up; refuses a wrong or missing one. */
    public void checkSms(String mobile, String purpose, String code) {
        String sent = smsCodes.get(mobile + "|" + purpose);
        if (sent == null || !sent.equals(code)) throw new Refused(2, "验证码错误或已过期");
        smsCodes.remove(mobile + "|" + purpose);
    }

    /** Checks a code without using it up. */
    public boolean smsMatches(String mobile, String purpose, String code) {
        String sent = smsCodes.get(mobile + "|" + purpose);
        return sent != null && sent.equals(code);
    }

    /** Hands out a token for an account. */
    public String login(JSONObject account) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.getString("mobile"));
        return token;
    }

    public String fileUrl(String name) {
        return "http://localhost:" + port + "/files/" + name;
    }

    /** One page of rows, as data.content[], by the call's limit and page (1-based; 0 counts as 1). */
    public static JSONObject page(List<JSONObject> rows, Call call) throws JSONException {
        int limit = parseInt(call.param("limit"), 10);
        int page = Math.max(1, parseInt(call.param("page"), 1));
        JSONArray content = new JSONArray();
        int from = (page - 1) * limit;
        for (int i = from; i < rows.size() && i < from + limit; i++) content.put(rows.get(i));
        int totalPages = limit <= 0 ? 1 : (rows.size() + limit - 1) / limit;
        return new JSONObject()
                .put("content", content)
                .put("totalElements", rows.size())
                .put("totalPages", totalPages)
                .put("limit", limit)
                .put("page", page)
                .put("last", page >= totalPages);
    }

    /** The objects of a JSON array, in order (none for null). */
    public static List<JSONObject> rows(JSONArray array) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) rows.add(array.getJSONObject(i));
        return rows;
    }

    /** Puts a row first in a journal (newest first). */
    public static void prepend(JSONArray rows, JSONObject row) throws JSONException {
        for (int i = rows.length(); i > 0; i--) rows.put(i, rows.get(i - 1));
        rows.put(0, row);
    }

    /** The time now, as the platform writes it. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        String contentType = "application/json; charset=utf-8";
        byte[] raw = null;
        try {
            Call call = new Call();
            call.method = ex.getRequestMethod();
            call.path = ex.getRequestURI().getRawPath();
            call.authorization = ex.getRequestHeaders().getFirst("Authorization");
            parseForm(ex.getRequestURI().getRawQuery(), call.query);
            byte[] in = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            log(call.method + " " + ex.getRequestURI());
            if (call.path.startsWith("/files/") && call.method.equals("GET")) {
                raw = files.get(call.path.substring("/files/".length()));
                if (raw == null) {
                    status = 404;
                    raw = new byte[0];
                }
                contentType = "image/jpeg";
                body = null;
            } else if (call.path.equals("/api/platform/api/v1/aliyun-upload")) {
                body = answer(storeUpload(in, type));
            } else {
                if (type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(in, StandardCharsets.UTF_8), call.form);
                } else if (in.length > 0) {
                    String text = new String(in, StandardCharsets.UTF_8).trim();
                    if (text.startsWith("{")) call.json = new JSONObject(text);
                    else if (text.startsWith("[")) call.jsonArray = new JSONArray(text);
                }
                Route route = find(call);
                if (route == null) {
                    status = 404;
                    body = error(404, "no such path");
                } else if (route.auth && (call.user = userOf(call.authorization)) == null) {
                    status = 401;
                    body = error(401, "未登录或登录已过期");
                } else {
                    body = answer(route.handler.handle(call));
                }
            }
        } catch (Refused r) {
            body = error(r.code, r.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = error(500, String.valueOf(e));
        }
        if (body != null) {
            raw = body.getBytes(StandardCharsets.UTF_8);
            log("-> " + status + " " + (body.length() > 300 ? body.substring(0, 300) + "…" : body));
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, raw.length == 0 ? -1 : raw.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw);
        }
    }

    private Route find(Call call) {
        for (Route route : routes) {
            if (!route.method.equals(call.method)) continue;
            Matcher m = route.pattern.matcher(call.path);
            if (m.matches()) {
                call.match = m;
                return route;
            }
        }
        return null;
    }

    /** The account behind "token_type access_token", or null. */
    public JSONObject userOf(String authorization) {
        if (authorization == null) return null;
        String[] parts = authorization.trim().split("\\s+");
        String mobile = tokens.get(parts[parts.length - 1]);
        return mobile == null ? null : accounts.get(mobile);
    }

    private static String error(int code, String desc) {
        return "{\"code\":" + code + ",\"desc\":" + JSONObject.quote(desc) + "}";
    }

    private static String answer(Object data) throws JSONException {
        JSONObject out = new JSONObject().put("code", 0).put("desc", "成功");
        if (data != null) out.put("data", data);
        return out.toString();
    }

    /** Keeps the multipart part named "file" and answers its URL. */
    private String storeUpload(byte[] in, String type) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!m.find()) throw new Refused("上传失败");
        byte[] boundary = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(in, StandardCharsets.ISO_8859_1);
        String marker = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(marker))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"file\"")) continue;
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = nextId() + ".jpg";
            files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            return fileUrl(name);
        }
        throw new Refused("上传失败");
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // the app sends query values without encoding them
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

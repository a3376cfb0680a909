/*
 * Stand-in for the app's backend (CRM, sign-in, secondary-number and telecom-callback APIs, the
 * Qiniu-style form upload, the app-log collector and the static file hosts), which can't be
 * reached from here. A small HTTP server on this machine (JDK com.sun.net.httpserver) that works on
 * its own state: accounts, leads, customers, contacts and call records come from
 * stubs/backend/data.json; static files are served from stubs/backend/static (in .json/.html/.js/.css
 * files "{{host}}" becomes this server's address). Point the app at it with the system property
 * aike.backend=http://127.0.0.1:<port> (NetWorkConfig.host).
 * Start (after mvn -B -o -q compile): mvn -B -o -q exec:java -Dexec.mainClass=com.dravozo.stub.backend.BackendServer -Dexec.args="8080"
 */
package com.dravozo.stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private final File dir;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private File uploads;

    private JsonObject data;
    /** login token -> account */
    private final Map<String, JsonObject> sessions = new HashMap<>();
    /** upload token -> deadline (s) */
    private final Map<String, Long> uploadTokens = new HashMap<>();
    /** upload key -> {id, file_url, duration} */
    private final Map<String, JsonObject> uploaded = new HashMap<>();
    private final Map<Long, JsonObject> dialLogs = new HashMap<>();
    private long nextDialLogId = 1;
    private final List<JsonElement> appLogs = new ArrayList<>();
    private final List<JsonElement> pushReceipts = new ArrayList<>();
    private final List<JsonElement> fayeMessages = new ArrayList<>();
    private final List<Integer> hangUps = new ArrayList<>();
    private final Set<String> noRecording = new HashSet<>();

    public BackendServer(File dir) {
        this.dir = dir;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        uploads = Files.createTempDirectory("backend-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** This server's address, e.g. http://127.0.0.1:8080 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The app-log entries received, oldest first. */
    public synchronized List<JsonElement> appLogs() {
        return new ArrayList<>(appLogs);
    }

    /** The push receipts received, oldest first. */
    public synchronized List<JsonElement> pushReceipts() {
        return new ArrayList<>(pushReceipts);
    }

    /** The faye (PC batch-dial status) messages received, oldest first. */
    public synchronized List<JsonElement> fayeMessages() {
        return new ArrayList<>(fayeMessages);
    }

    /** A dial log as stored, or null. */
    public synchronized JsonObject dialLog(long id) {
        return dialLogs.get(id);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/backend");
        BackendServer s = new BackendServer(dir);
        s.start(port);
        System.out.println("backend stand-in on " + s.url() + " (run the app with -Daike.backend=" + s.url() + ")");
    }

    // ---------------------------------------------------------------- dispatch

    private static final class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                r = route(ex, ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), body);
            }
        } catch (Exception e) {
            r = json(500, obj("code", 500, "message", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.body);
        }
    }

    private Reply route(HttpExchange ex, String method, String path, Map<String, String> q, byte[] body) throws IOException {
        Matcher m;
        // sign-in (no login needed)
        if (path.equals("/api/sso/app/users/login")) {
            JsonObject b = parse(body).getAsJsonObject();
            JsonObject a = find("accounts", "phone", str(b, "phone"));
            if (a == null || !str(a, "password").equals(str(b, "password"))) return ok(100101, "账号或密码错误", null);
            return ok(0, "登录成功", login(a));
        }
        if (path.equals("/api/sso/app/users/phoneLogin")) {
            // The one-click sign-in stand-in hands out the device number as its token.
            JsonObject a = find("accounts", "phone", str(parse(body).getAsJsonObject(), "token"));
            if (a == null) return ok(100102, "该手机号未注册", null);
            return ok(0, "登录成功", login(a));
        }
        // collectors and uploads (no login needed)
        if (path.equals("/api/v1/app_log/add")) {
            appLogs.add(parse(body));
            return ok(0, "", null);
        }
        if (method.equals("POST") && path.equals("/")) return qiniuUpload(ex, body);
        if (method.equals("GET") && path.startsWith("/files/")) {
            File f = new File(uploads, path.substring(7));
            return f.isFile() && f.getParentFile().equals(uploads) ? new Reply(200, Files.readAllBytes(f.toPath()), "application/octet-stream") : notFound();
        }
        if (!path.startsWith("/api/")) return staticFile(path);

        // everything else needs a login
        JsonObject me = account(ex);
        boolean dx = path.startsWith("/api/dx/") && !path.startsWith("/api/dx/call_type/");
        if (me == null) return dx ? json(401, obj("error_code", 401, "message", "未登录")) : json(401, obj("code", 401, "message", "未登录"));
        int uid = me.get("id").getAsInt();

        if (path.equals("/api/v1/users/logout")) {
            sessions.remove(bearer(ex));
            return ok(0, "已退出", null);
        }
        if (path.equals("/api/v1/notifications/badge/reset")) {
            me.addProperty("unread", 0);
            return ok(0, "", obj("unread", 0));
        }
        if (path.equals("/api/v1/received")) {
            pushReceipts.add(parse(body));
            return ok(0, "", null);
        }
        if (path.equals("/api/v1/qiniu/upload_token")) {
            long effective = 3600;
            String policy = gson.toJson(obj("scope", "records:" + q.get("file_type"), "deadline", now() + effective));
            String token = "stub:" + hex(10) + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
            uploadTokens.put(token, now() + effective);
            return ok(0, "", obj("uptoken", token, "effective_time", effective));
        }
        if (path.equals("/api/v1/dial_logs/hang_up")) {
            hangUps.add(uid);
            return ok(0, "已通知", null);
        }
        if (method.equals("POST") && path.equals("/api/v1/dial_logs")) {
            JsonObject in = parse(body).getAsJsonObject().getAsJsonObject("dial_log");
            long id = nextDialLogId++;
            JsonObject log = in.deepCopy();
            log.addProperty("id", id);
            log.addProperty("user_id", uid);
            log.addProperty("organization_id", me.get("organization_id").getAsInt());
            dialLogs.put(id, log);
            String callerId = str(in, "caller_id");
            return ok(0, "", obj("dial_log", obj("id", id, "caller_id", callerId.matches("\\d+") ? Long.parseLong(callerId) : 0L,
                    "user_id", uid, "organization_id", me.get("organization_id").getAsInt(), "number", str(in, "phone_number"))));
        }
        if ((m = Pattern.compile("/api/v1/dial_logs/(\\d+)").matcher(path)).matches() && method.equals("PUT")) {
            JsonObject log = dialLogs.get(Long.parseLong(m.group(1)));
            if (log == null || log.get("user_id").getAsInt() != uid) return ok(100404, "通话记录不存在", null);
            JsonObject in = parse(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : in.getAsJsonObject("dial_log").entrySet()) log.add(e.getKey(), e.getValue());
            // audio ids join the log; "0" stands for no recording (the connected-state update sends it)
            if (in.has("audio_ids")) {
                JsonArray ids = log.has("audio_ids") ? log.getAsJsonArray("audio_ids") : new JsonArray();
                for (JsonElement e : in.getAsJsonArray("audio_ids")) if (!e.getAsString().equals("0") && !ids.contains(e)) ids.add(e);
                log.add("audio_ids", ids);
            }
            return ok(0, "", obj("dial_log", log));
        }
        if (path.equals("/api/v1/xiaohao/config")) return ok(0, "", obj("app_type", str(me, "app_type")));
        if (path.equals("/api/v1/float_info")) return floatInfo(q.get("phone"));
        if ((m = Pattern.compile("/api/v1/(contacts|common_contacts|leads|customers|common_customers|customer_commons)/([^/]+)").matcher(path)).matches()) {
            return crmRecord(m.group(1), m.group(2));
        }
        // secondary-number API
        if (path.equals("/api/midPhoneBind/call_numbers")) {
            JsonObject a = find("accounts", "id", q.get("user_id"));
            JsonArray list = new JsonArray();
            if (a != null && a.has("call_numbers")) for (JsonElement n : a.getAsJsonArray("call_numbers")) list.add(obj("primary_num", n.getAsString()));
            return ok(0, "", list);
        }
        if (path.equals("/api/midPhone/is_mid_phone")) {
            return ok(0, "", data.getAsJsonArray("mid_phones").contains(new com.google.gson.JsonPrimitive(String.valueOf(q.get("showNumber")))));
        }
        if (path.equals("/api/dx/call_type/is_pc_call_app")) {
            JsonObject a = find("accounts", "id", q.get("userId"));
            return ok(0, "", a != null && a.has("is_pc_call_app") && a.get("is_pc_call_app").getAsBoolean());
        }
        // telecom-callback (DX) API
        if (path.equals("/api/dx/call_records/connected_no_recording")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("dx_calls")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("user_id").getAsInt() == uid && !c.has("fileName") && !noRecording.contains(str(c, "callId")) && c.get("talkTime").getAsInt() > 0) {
                    JsonObject out = c.deepCopy();
                    out.remove("user_id");
                    list.add(out);
                }
            }
            return dxOk(list);
        }
        if ((m = Pattern.compile("/api/dx/call_records/([^/]+)/audio").matcher(path)).matches()) {
            JsonObject c = find("dx_calls", "callId", m.group(1));
            if (c == null || c.get("user_id").getAsInt() != uid) return json(200, obj("error_code", 404, "message", "通话不存在"));
            c.addProperty("fileName", str(parse(body).getAsJsonObject(), "fileName"));
            return dxOk(new com.google.gson.JsonPrimitive("ok"));
        }
        if (path.equals("/api/dx/call_records/no_recording")) {
            for (JsonElement e : parse(body).getAsJsonArray()) if (!e.isJsonNull()) noRecording.add(e.getAsString());
            return dxOk(new com.google.gson.JsonPrimitive("ok"));
        }
        if (path.equals("/api/dx/faye")) {
            fayeMessages.add(parse(body));
            return dxOk(new com.google.gson.JsonPrimitive("ok"));
        }
        if (path.equals("/api/dx/settings/incoming_pop_up")) return dxOk(me.get("incoming_pop_up"));
        if ((m = Pattern.compile("/api/dx/settings/incoming_pop_up/(enable|disable)").matcher(path)).matches()) {
            me.addProperty("incoming_pop_up", m.group(1).equals("enable"));
            return dxOk(new com.google.gson.JsonPrimitive(m.group(1)));
        }
        if (path.equals("/api/dx/settings/hang_up_write_follow_up")) return dxOk(me.get("hang_up_write_follow_up"));
        return notFound();
    }

    // ---------------------------------------------------------------- CRM look-ups

    private Reply crmRecord(String kind, String id) {
        switch (kind) {
            case "contacts": {
                JsonObject c = find("contacts", "id", id);
                if (c == null) return ok(100115, "联系人不存在", null);
                JsonObject cu = find("customers", "id", str(c, "customer_id"));
                if (cu != null && cu.get("common").getAsBoolean()) return ok(100112, "联系人在公海中", null);
                return ok(0, "", obj("contact", obj("id", c.get("id"), "name", str(c, "name"),
                        "customer", cu == null ? null : obj("id", cu.get("id"), "name", str(cu, "name")))));
            }
            case "common_contacts": {
                JsonObject c = find("contacts", "id", id);
                JsonObject cu = c == null ? null : find("customers", "id", str(c, "customer_id"));
                if (cu == null || !cu.get("common").getAsBoolean()) return ok(100115, "公海联系人不存在", null);
                return ok(0, "", obj("contact", obj("id", c.get("id"), "customer_id", cu.get("id"), "customer_name", str(cu, "name"), "name", str(c, "name"))));
            }
            case "leads": {
                JsonObject l = find("leads", "id", id);
                if (l == null) return ok(100115, "线索不存在", null);
                if (!l.get("visible").getAsBoolean()) return ok(100112, "无权查看该线索", null);
                return ok(0, "", obj("name", str(l, "name"), "customer_common_setting_id", null));
            }
            case "customers": {
                JsonObject cu = find("customers", "id", id);
                if (cu == null) return ok(100115, "客户不存在", null);
                if (cu.get("common").getAsBoolean()) return ok(100112, "客户在公海中", null);
                return ok(0, "", obj("name", str(cu, "name"), "customer_common_setting_id", null));
            }
            case "common_customers": {
                JsonObject cu = find("customers", "id", id);
                if (cu == null || !cu.get("common").getAsBoolean()) return ok(100115, "公海客户不存在", null);
                return ok(0, "", obj("name", str(cu, "name"), "customer_common_setting_id", str(cu, "customer_common_setting_id")));
            }
            default: {
                JsonObject s = find("customer_commons", "id", id);
                if (s == null) return ok(100115, "公海设置不存在", null);
                return ok(0, "", obj("follow_config", obj("enable_call", str(s, "enable_call"), "enable_revisit", str(s, "enable_revisit"))));
            }
        }
    }

    private Reply floatInfo(String phone) {
        JsonObject c = find("contacts", "phone", phone);
        if (c != null) {
            JsonObject cu = find("customers", "id", str(c, "customer_id"));
            return ok(0, "", obj("phone", phone, "entity_class", "Contact", "entity_id", str(c, "id"), "entity_name", str(c, "name"),
                    "customer_id", cu == null ? "" : str(cu, "id"), "customer_name", cu == null ? "" : str(cu, "name"),
                    "is_visible", cu == null || !cu.get("common").getAsBoolean()));
        }
        JsonObject cu = find("customers", "phone", phone);
        if (cu != null) {
            return ok(0, "", obj("phone", phone, "entity_class", "Customer", "entity_id", str(cu, "id"), "entity_name", str(cu, "name"),
                    "customer_id", str(cu, "id"), "customer_name", str(cu, "name"), "is_visible", !cu.get("common").getAsBoolean()));
        }
        JsonObject l = find("leads", "phone", phone);
        if (l != null) {
            return ok(0, "", obj("phone", phone, "entity_class", "Lead", "entity_id", str(l, "id"), "entity_name", str(l, "name"),
                    "customer_id", "", "customer_name", "", "is_visible", l.get("visible").getAsBoolean()));
        }
        return ok(0, "未找到", null);
    }

    // ---------------------------------------------------------------- Qiniu-style form upload

    private Reply qiniuUpload(HttpExchange ex, byte[] body) throws IOException {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct == null || !ct.contains("boundary=")) return qiniuError(400, 400, "not a form upload");
        Map<String, byte[]> parts = new HashMap<>();
        String fileName = parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), parts);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        // Any token this server did not hand out, or whose stored deadline has passed, gives 401.
        // The signature part is random hex and is never checked, and neither is the deadline
        // inside the encoded policy. Qiniu instead verifies the token's signature against the
        // account's secret key and reads the deadline from the policy.
        Long deadline = uploadTokens.get(token);
        if (deadline == null || deadline < now()) return qiniuError(401, 401, "invalid upload token");
        byte[] file = parts.get("file");
        if (file == null) return qiniuError(400, 400, "file is missing");
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : (fileName != null ? fileName : hex(12));
        // An existing key gives 614, as on Qiniu when the policy does not allow overwriting. Here
        // a key with any character other than a letter, digit, underscore, dot or hyphen (for
        // example one containing a slash) also gives 614, although Qiniu accepts such keys. The
        // character check also keeps the written file directly inside `uploads`.
        if (uploaded.containsKey(key) || !key.matches("[\\w.-]+")) return qiniuError(614, 614, "file exists");
        Files.write(new File(uploads, key).toPath(), file);
        JsonObject r = obj("id", uploaded.size() + 1, "file_url", url() + "/files/" + key, "duration", String.valueOf(durationSeconds(file)));
        uploaded.put(key, r);
        return json(200, r);
    }

    /** The error JSON the app reads from ResponseInfo.error: {"error": "{\"errCode\":…}"}. */
    private Reply qiniuError(int status, int errCode, String message) {
        return json(status, obj("error", gson.toJson(obj("errCode", errCode, "message", message))));
    }

    /** Length of a WAV (from its header) or an MP3 (size over the first frame's bit rate), in whole seconds. */
    static int durationSeconds(byte[] f) {
        if (f.length > 44 && new String(f, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
            int byteRate = (f[28] & 0xff) | (f[29] & 0xff) << 8 | (f[30] & 0xff) << 16 | (f[31] & 0xff) << 24;
            return byteRate > 0 ? (f.length - 44) / byteRate : 0;
        }
        int start = 0;
        if (f.length > 10 && f[0] == 'I' && f[1] == 'D' && f[2] == '3') start = 10 + ((f[6] & 0x7f) << 21 | (f[7] & 0x7f) << 14 | (f[8] & 0x7f) << 7 | (f[9] & 0x7f));
        int[] kbpsMpeg1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
        int[] kbpsMpeg2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
        for (int i = start; i + 2 < f.length; i++) {
            if ((f[i] & 0xff) == 0xff && (f[i + 1] & 0xe0) == 0xe0) {
                boolean mpeg1 = (f[i + 1] & 0x18) == 0x18;
                int kbps = (mpeg1 ? kbpsMpeg1 : kbpsMpeg2)[(f[i + 2] & 0xf0) >> 4];
                return kbps > 0 ? (int) ((f.length - i) * 8L / (kbps * 1000L)) : 0;
            }
        }
        return 0;
    }

    /** Fills name -> bytes; returns the file part's file name. */
    private static String parseMultipart(byte[] body, String boundary, Map<String, byte[]> parts) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String fileName = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delim, headStart);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (n.find()) {
                byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                parts.put(n.group(1), value);
                Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (fn.find()) fileName = fn.group(1);
            }
            pos = next;
        }
        return fileName;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- static files

    private Reply staticFile(String path) throws IOException {
        File root = new File(dir, "static").getCanonicalFile();
        File f = new File(root, path.equals("/") ? "index.html" : path).getCanonicalFile();
        if (!f.isFile() || !f.getPath().startsWith(root.getPath() + File.separator)) return notFound();
        String name = f.getName();
        String type = name.endsWith(".json") ? "application/json" : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".js") ? "application/javascript" : name.endsWith(".css") ? "text/css" : name.endsWith(".txt") ? "text/plain"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        byte[] bytes = Files.readAllBytes(f.toPath());
        if (name.matches(".*\\.(json|html|js|css)")) bytes = new String(bytes, StandardCharsets.UTF_8).replace("{{host}}", url()).getBytes(StandardCharsets.UTF_8);
        return new Reply(200, bytes, type);
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject login(JsonObject a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, a);
        return obj("token", token, "user_id", a.get("id"), "brand", str(a, "brand"), "corp_id", str(a, "corp_id"), "api_host", url());
    }

    private JsonObject account(HttpExchange ex) {
        String t = bearer(ex);
        return t == null ? null : sessions.get(t);
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7) : null;
    }

    private JsonObject find(String table, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : data.getAsJsonArray(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) return o;
        }
        return null;
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        return o;
    }

    private Reply ok(int code, String message, Object d) {
        return json(200, obj("code", code, "message", message, "data", d));
    }

    private Reply dxOk(Object d) {
        return json(200, obj("error_code", 0, "message", "", "data", d));
    }

    private Reply json(int status, JsonElement e) {
        return new Reply(status, gson.toJson(e).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private Reply notFound() {
        return new Reply(404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    private JsonElement parse(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}

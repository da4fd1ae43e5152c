/*
 * Stand-in for the POS cloud server, for local runs and tests: a small HTTP server (the JDK's
 * com.sun.net.httpserver, JSON through the app's Gson) bound to 127.0.0.1 that answers the addresses
 * ServerConstants builds.
 * It serves a shop's data from plain files in stubs/data (system property ls.stub.data points
 * elsewhere) and keeps what the app uploads in memory, answering later queries from what it holds.
 * The expiry (licence) address always refuses: it lists no active application.
 *
 *   StubServer.start(18080) ... StubServer.stop()                 (same JVM, e.g. a Robolectric run)
 * The app is pointed at it with -Dls.server.domain=127.0.0.1:18080 (read by ServerConstants).
 *
 * Data files (stubs/data):
 *   shops/<access_code>.json  {"userdata": <user data answer>, "applications": [{applicationcode, expirestime}]}
 *                             "{host}" in the file is replaced by the Host the request came to.
 *   version.xml               version document (ls.stub.version names another file, e.g. version.json);
 *                             "{host}" in it is replaced as in the shop files
 *   printers.json             supported printers [{type, pid, vid}]
 *   hardware.json             {"<system model>": <hardware entity>}
 *   sso/...                   files under the single-server address (ticket logos, upgrade packages)
 */
package com.LanlaVia.LS.stub;

import com.example.mylibrary.utils.GsonUtil;
import com.google.gson.Gson;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class StubServer {

    private static final Gson GSON = GsonUtil.creatserializeNullsGson();
    private static HttpServer server;

    // 上传的数据（内存）
    static final Map<String, Map<String, Object>> saleBills = new LinkedHashMap<>();//ticketcode -> bill
    static final List<Map<String, String>> changeDuties = new ArrayList<>();
    static final List<Map<String, String>> cancelledBills = new ArrayList<>();
    static final List<Map<String, String>> deviceBugs = new ArrayList<>();
    static final List<String> trackerPoints = new ArrayList<>();
    static final Map<String, byte[]> storedFiles = new LinkedHashMap<>();//oss path -> content
    static final Map<String, Map<String, String>> miletConfigs = new LinkedHashMap<>();//deviceuniquecode -> params

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("StubServer on 127.0.0.1:" + port + ", data " + dataDir().getAbsolutePath());
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static File dataDir() {
        return new File(System.getProperty("ls.stub.data", "stubs/data"));
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/oss/") && "PUT".equals(ex.getRequestMethod())) {
                // 对象存储：保存上传的文件内容
                byte[] file = readAll(ex.getRequestBody());
                synchronized (StubServer.class) {
                    storedFiles.put(path.substring("/oss/".length()), file);
                }
                System.out.println("StubServer PUT " + path + " " + file.length + " bytes");
                send(ex, 200, "text/plain", "ok");
                return;
            }
            Map<String, String> p = params(ex);
            String host = ex.getRequestHeaders().getFirst("Host");
            System.out.println("StubServer " + ex.getRequestMethod() + " " + path + " " + p.keySet());
            synchronized (StubServer.class) {
                route(ex, path, p, host);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, String path, Map<String, String> p, String host) throws IOException {
        if (path.equals("/ping.txt")) {
            send(ex, 200, "text/plain", "ok");
        } else if (path.equals("/pos/version.xml")) {
            String vf = System.getProperty("ls.stub.version");
            File f = vf != null ? new File(vf) : new File(dataDir(), "version.xml");
            send(ex, 200, "text/xml; charset=utf-8", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{host}", host));
        } else if (path.startsWith("/pos/hardware/")) {
            String model = URLDecoder.decode(path.substring("/pos/hardware/".length()), "UTF-8");
            Object hw = ((Map<?, ?>) readJson(new File(dataDir(), "hardware.json"))).get(model);
            Map<String, Object> vm = new LinkedHashMap<>();
            vm.put("success", hw != null ? 1 : 0);
            vm.put("data", hw);
            json(ex, 200, vm);
        } else if (path.equals("/pos/printconfig")) {
            Map<String, Object> vm = new LinkedHashMap<>();
            vm.put("success", "1");
            vm.put("data", readJson(new File(dataDir(), "printers.json")));
            json(ex, 200, vm);
        } else if (path.equals("/pos/savedevicebugsinfo")) {
            deviceBugs.add(p);
            json(ex, 200, ok(null));
        } else if (path.startsWith("/pos/tracker/")) {
            trackerPoints.add(decodeBase64(ex.getRequestURI().getPath().substring("/pos/tracker/".length())));
            json(ex, 200, ok(null));
        } else if (path.startsWith("/sso/") && !path.contains("..")) {
            sendFile(ex, new File(dataDir(), URLDecoder.decode(path.substring(1), "UTF-8")), "application/octet-stream");
        } else if (path.startsWith("/pos/")) {
            Map<String, Object> shop = shop(p.get("access_code"), host);
            if (shop == null) {
                // 未知的 access_code：HTTP 失败，调用方走 onFailed
                Map<String, Object> fail = new LinkedHashMap<>();
                fail.put("success", "0");
                fail.put("msg", "access_code无效");
                json(ex, 404, fail);
            } else {
                shopRoute(ex, path, p, shop);
            }
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    @SuppressWarnings("unchecked")
    private static void shopRoute(HttpExchange ex, String path, Map<String, String> p, Map<String, Object> shop) throws IOException {
        Map<String, Object> userdata = (Map<String, Object>) shop.get("userdata");
        switch (path) {
            case "/pos/userdata": {
                Map<String, Object> usermap = (Map<String, Object>) get(userdata, "basicmap", "usermap");
                usermap.put("requesttime", requestTime());
                json(ex, 200, userdata);
                break;
            }
            case "/pos/savemiletconfig":
                miletConfigs.put(p.get("deviceuniquecode"), p);
                json(ex, 200, ok(null));
                break;
            case "/pos/expirestime": {
                // 授权永不通过：列出的应用都不是有效状态
                List<Object> apps = new ArrayList<>();
                Object listed = shop.get("applications");
                if (listed instanceof List) {
                    for (Object o : (List<Object>) listed) {
                        Map<String, Object> app = new LinkedHashMap<>((Map<String, Object>) o);
                        app.put("status", "0");
                        apps.add(app);
                    }
                }
                json(ex, 200, apps);
                break;
            }
            case "/pos/savesalebills": {
                List<Object> saved = new ArrayList<>();
                for (Object o : (List<Object>) parseJson(decodeBase64(p.get("salebills")))) {
                    Map<String, Object> bill = (Map<String, Object>) o;
                    saleBills.put(str(bill.get("ticketcode")), bill);
                    saved.add(bill.get("ticketcode"));
                }
                json(ex, 200, ok(saved));
                break;
            }
            case "/pos/savechangeduty":
                changeDuties.add(p);
                json(ex, 200, ok(null));
                break;
            case "/pos/uploadcancelledbill":
                cancelledBills.add(p);
                json(ex, 200, ok(null));
                break;
            case "/pos/querychangedutydata": {
                // 交接班数据：只有一台终端、没有其它销售渠道，本机上传的单据都已在它自己的统计里，服务器这边没有别的销售
                Map<String, Object> summary = new LinkedHashMap<>();
                summary.put("countdetail", new ArrayList<Object>());
                summary.put("paydetail", new ArrayList<Object>());
                summary.put("skulist", new ArrayList<Object>());
                json(ex, 200, summary);
                break;
            }
            default:
                send(ex, 404, "text/plain", "not found");
        }
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", "1");
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    // 服务器时间，如 "Tue Jun 03 10:00:00 CST 2025"（Asia/Shanghai）
    static String requestTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return sdf.format(new Date());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> shop(String accessCode, String host) throws IOException {
        if (accessCode == null || !accessCode.matches("[A-Za-z0-9_\\-]+")) {
            return null;
        }
        File f = new File(new File(dataDir(), "shops"), accessCode + ".json");
        if (!f.isFile()) {
            return null;
        }
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        return (Map<String, Object>) parseJson(text.replace("{host}", host == null ? "" : host));
    }

    private static String str(Object o) {
        if (o == null) {
            return "";
        }
        return o instanceof Double ? plain((Double) o) : o.toString();
    }

    private static String plain(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static Object get(Map<String, Object> m, String... keys) {
        Object o = m;
        for (String k : keys) {
            o = o instanceof Map ? ((Map<?, ?>) o).get(k) : null;
        }
        return o;
    }

    private static String decodeBase64(String s) {
        if (s == null) {
            return "";
        }
        String t = s.replaceAll("\\s", "");
        byte[] b = (t.indexOf('-') >= 0 || t.indexOf('_') >= 0) ? Base64.getUrlDecoder().decode(t) : Base64.getDecoder().decode(t);
        return new String(b, StandardCharsets.UTF_8);
    }

    // ---- 请求参数：query string、x-www-form-urlencoded、multipart/form-data、JSON 对象 ----

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) {
            return p;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int n = part.indexOf("name=\"");
                if (head < 0 || n < 0 || n > head) {
                    continue;
                }
                String name = part.substring(n + 6, part.indexOf('"', n + 6));
                String value = part.substring(head + 4);
                p.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        } else if (text.trim().startsWith("{")) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) parseJson(text)).entrySet()) {
                p.put(String.valueOf(e.getKey()), str(e.getValue()));
            }
        } else {
            form(text, p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- 应答 ----

    private static void json(HttpExchange ex, int status, Object o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(o));
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(b);
            out.close();
        }
    }

    private static void sendFile(HttpExchange ex, File f, String type) throws IOException {
        if (f.isFile()) {
            send(ex, 200, type, Files.readAllBytes(f.toPath()));
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    private static Object readJson(File f) throws IOException {
        return parseJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    static Object parseJson(String s) {
        return GSON.fromJson(s, Object.class);
    }
}

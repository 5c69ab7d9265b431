// Stand-in for the app's servers (*.buildsite.example, *.homedesign.example, *.host.example), which can't be had:
// one in-memory HTTP server on a loopback port serving every host by path, with the {"code","message","data"} envelope.
package com.teltedor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    public static final int OK = 10000;

    /** One route: a method and a path pattern ({name} matches one segment). */
    interface Handler {
        Object handle(Call call) throws Exception;
    }

    private final HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /** Files the server stores and serves at their path. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final AccountService accounts = new AccountService(this);
    final ProjectService projects = new ProjectService(this);
    final SiteService site = new SiteService(this, projects);
    public final InspectionService inspections = new InspectionService(this, projects);
    public final RecordService records = new RecordService(this, projects);
    final WechatService wechat = new WechatService(this, projects);
    final LeadService leads = new LeadService(this);

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        accounts.register();
        projects.register();
        site.register();
        inspections.register();
        records.register();
        wechat.register();
        leads.register();
    }

    /** Starts a new server on a free loopback port and points the app's ApiClient at it. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.http.start();
        System.setProperty("api.server", server.url());
        return server;
    }

    public void stop() {
        http.stop(0);
        System.clearProperty("api.server");
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The bytes the server serves at a URL's path, or null. */
    public byte[] fileAt(String url) {
        return files.get(java.net.URI.create(url).getPath());
    }

    public ProjectService projects() {
        return projects;
    }

    public AccountService accounts() {
        return accounts;
    }

    /** What the server wrote to its log (e.g. each SMS it "sends"). */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    void log(String line) {
        log.add(line);
        System.out.println("[stand-in] " + line);
    }

    void route(String method, String path, Handler handler) {
        StringBuilder regex = new StringBuilder();
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(path.substring(last)));
        routes.add(new Object[]{method, Pattern.compile(regex.toString()), names, handler});
    }

    static JSONObject envelope(int code, String message, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code).put("message", message).put("data", data == null ? new JSONObject() : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    static JSONObject ok(Object data) {
        return envelope(OK, "ok", data);
    }

    static JSONObject fail(int code, String message) {
        return envelope(code, message, null);
    }

    @SuppressWarnings("unchecked")
    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            byte[] file = files.get(path);
            if (file != null && "GET".equals(exchange.getRequestMethod())) {
                call.send(200, "image/jpeg", file);
                return;
            }
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(path);
                if (route[0].equals(exchange.getRequestMethod()) && m.matches()) {
                    List<String> names = (List<String>) route[2];
                    for (int i = 0; i < names.size(); i++) {
                        call.params.put(names.get(i), m.group(i + 1));
                    }
                    Object result = ((Handler) route[3]).handle(call);
                    if (result instanceof byte[]) {
                        call.send(200, "image/png", (byte[]) result);
                    } else if (result != null) {
                        call.send(call.status, "application/json; charset=utf-8", result.toString().getBytes("UTF-8"));
                    }
                    return;
                }
            }
            call.send(404, "text/plain", ("no route " + path).getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            call.send(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    /** One request: its parameters (path, query, form, multipart), session and reply. */
    static class Call {
        final HttpExchange exchange;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, List<byte[]>> parts = new LinkedHashMap<>();
        final String session;
        byte[] body = new byte[0];
        int status = 200;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            Matcher m = Pattern.compile("sessionid=([^;\\s]+)").matcher(cookie == null ? "" : cookie);
            if (m.find()) {
                session = m.group(1);
            } else {
                session = UUID.randomUUID().toString();
                exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/");
            }
            readQuery(exchange.getRequestURI().getRawQuery());
            body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                readQuery(new String(body, "UTF-8"));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                readMultipart(type.substring(type.indexOf("boundary=") + 9));
            }
        }

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        JSONObject json() throws Exception {
            return new JSONObject(new String(body, "UTF-8"));
        }

        /** The bearer token of the request ("Bearer token", one space, as strict servers read it), or "". */
        String bearer() {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
        }

        private void readQuery(String query) throws IOException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private void readMultipart(String boundary) throws IOException {
            String text = new String(body, "ISO-8859-1");
            for (String part : text.split("--" + Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, split));
                if (!name.find()) {
                    continue;
                }
                byte[] content = part.substring(split + 4, part.length() - 2).getBytes("ISO-8859-1");
                if (!parts.containsKey(name.group(1))) {
                    parts.put(name.group(1), new ArrayList<byte[]>());
                }
                parts.get(name.group(1)).add(content);
            }
        }

        void send(int code, String type, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(code, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}

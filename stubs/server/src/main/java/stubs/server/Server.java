// Stand-in for every outside server the app talks to, on this machine only: the HTTP entry that
// hands each path to the backend (Backend), the taximeter service (Taximeter), the Google and other
// geocoding web services (Google), the licence registry (Runt), the socket server and operator entry
// (Sockets), and the photo store (here). Start: java -cp stubs/server/target/classes:$(cat
// stubs/server/target/classpath.txt) stubs.server.Server [httpPort] [socketPort] [data.json]
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {
    private static final Pattern API = Pattern.compile("^/[^/]+/api/([^/]+/[^/]+?)/?$");

    private final Store store;
    private final Backend backend;
    private final Taximeter taximeter;
    private final Google google;
    private final Runt runt;
    private final Sockets sockets;
    private final Map<String, byte[]> photos = new LinkedHashMap<>();

    Server(Store store, Sockets sockets) {
        this.store = store;
        this.sockets = sockets;
        this.backend = new Backend(store);
        this.taximeter = new Taximeter(store);
        this.google = new Google(store);
        this.runt = new Runt(store);
        // The operators' logos of the seed are in the photo store under the name their UrlImg gives.
        for (int i = 0; i < store.operators.length(); i++) {
            JSONObject op = store.operators.getJSONObject(i);
            if (op.has("Logo") && op.optString("UrlImg").startsWith("/drivers/"))
                photos.put(op.getString("UrlImg").substring("/drivers/".length()), Base64.getDecoder().decode(op.getString("Logo")));
        }
    }

    public static void main(String[] args) {
        try {
            start(args);
        } catch (Exception e) {
            System.err.println("Cannot start: " + e);
            System.exit(1);
        }
    }

    private static void start(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 8091;
        String dataPath = args.length > 2 ? args[2]
                : (new File("stubs/server/data.json").exists() ? "stubs/server/data.json" : "data.json");
        Store store = new Store(dataPath);
        store.base = "http://127.0.0.1:" + httpPort;
        Sockets sockets = new Sockets(store, socketPort);
        sockets.start();
        Server server = new Server(store, sockets);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        log("READY http://127.0.0.1:" + httpPort + " socket.io http://127.0.0.1:" + socketPort + " data " + dataPath);
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    private void handle(HttpExchange ex) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        Res res;
        byte[] body = new byte[0];
        try {
            body = readAll(ex.getRequestBody());
            Req req = new Req(method, URLDecoder.decode(path, "UTF-8"), rawQuery, body,
                    ex.getRequestHeaders().getFirst("Authorization"));
            synchronized (store) {
                res = route(req);
            }
        } catch (Bad e) {
            res = Res.text(e.status, e.getMessage());
        } catch (Exception e) {
            res = Res.text(500, String.valueOf(e));
        }
        String shown = rawQuery != null ? rawQuery : body.length == 0 ? "-"
                : path.startsWith("/drivers/") ? "<" + body.length + " bytes>"
                : new String(body, StandardCharsets.UTF_8).replaceAll("\\s*\\n\\s*", " ");
        log(method + " " + path + " " + shown + " " + res.status);
        try {
            ex.getResponseHeaders().set("Content-Type", res.type);
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            OutputStream out = ex.getResponseBody();
            out.write(res.body);
            out.close();
        } catch (Exception e) {
            log("ERROR answering " + path + ": " + e);
        }
        ex.close();
    }

    private Res route(Req req) throws Exception {
        String p = req.path;
        Matcher m = API.matcher(p);
        if (m.matches() && !p.startsWith("/maps/api/"))
            return backend.handle(m.group(1), req.params());
        if (p.startsWith("/taxisApi/"))
            return taximeter.handle(p.substring("/taxisApi".length()), req.json(), req.auth);
        if (p.startsWith("/consultamovil/publico/personas"))
            return runt.handle(req.json());
        if (p.startsWith("/drivers/") && p.length() > "/drivers/".length())
            return photo(req, p.substring("/drivers/".length()));
        if (p.equals("/operator/notify") && req.method.equals("POST"))
            return sockets.notifyDrivers(req.json());
        if (p.equals("/operator/state"))
            return Res.json(200, store.snapshot().put("sockets", sockets.count()));
        Res g = google.handle(p, req.params());
        return g != null ? g : Res.text(404, "No such path " + p);
    }

    // Photo store: PUT or POST /drivers/<name> keeps the raw bytes, GET /drivers/<name> gives them back.
    private Res photo(Req req, String name) {
        if (req.method.equals("PUT") || req.method.equals("POST")) {
            if (req.body.length == 0)
                return Res.text(400, "Empty photo");
            photos.put(name, req.body);
            return Res.json(200, new JSONObject().put("name", name).put("size", req.body.length)
                    .put("url", "/drivers/" + name));
        }
        byte[] b = photos.get(name);
        if (b == null)
            return Res.text(404, "No photo " + name);
        String n = name.toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : (n.endsWith(".jpg") || n.endsWith(".jpeg")) ? "image/jpeg" : "application/octet-stream";
        return new Res(200, type, b);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    static class Req {
        final String method, path, rawQuery, auth;
        final byte[] body;

        Req(String method, String path, String rawQuery, byte[] body, String auth) {
            this.method = method;
            this.path = path;
            this.rawQuery = rawQuery;
            this.body = body;
            this.auth = auth;
        }

        JSONObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty())
                return new JSONObject();
            try {
                return new JSONObject(text);
            } catch (Exception e) {
                throw new Bad(400, "Body is not a JSON object");
            }
        }

        // Query parameters, then the keys of a JSON body (the app sends GETs with a query, POSTs with JSON).
        JSONObject params() throws Exception {
            JSONObject p = new JSONObject();
            if (rawQuery != null)
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty())
                        continue;
                    int i = pair.indexOf('=');
                    String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                    p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            if (body.length > 0) {
                JSONObject j = json();
                for (String k : j.keySet())
                    p.put(k, j.get(k));
            }
            return p;
        }
    }

    static class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res text(int status, String text) {
            return new Res(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Res json(int status, Object json) {
            return new Res(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    // An error answer: thrown anywhere below route(), answered as plain text with its status.
    static class Bad extends RuntimeException {
        final int status;

        Bad(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    static String need(JSONObject p, String key) {
        if (!p.has(key) || p.isNull(key) || p.get(key).toString().isEmpty())
            throw new Bad(400, "Missing parameter " + key);
        return p.get(key).toString();
    }

    static double needDouble(JSONObject p, String key) {
        try {
            return Double.parseDouble(need(p, key));
        } catch (NumberFormatException e) {
            throw new Bad(400, "Parameter " + key + " is not a number");
        }
    }
}

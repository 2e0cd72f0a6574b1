/*
 * Stand-in for the servers the app calls (the game's API on the *.example hosts and the payment
 * gateway's hosts). Not the real servers: a small HTTPS server on 127.0.0.1:443 that the hosts file
 * stubs/hosts points every named host at (another loopback address where a hosts file given as
 * -Dstandin.hostsFile=... says so, for runs side by side). Its certificate is made at run time with keytool and
 * written to the trust store that the test and run JVMs are given (-Djavax.net.ssl.trustStore).
 * Each area adds its routes (path -> Handler); every answer is computed from the request and the
 * state the routes keep in memory.
 */
package com.quareto.standin;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves HTTPS on port 443 at the first address in the hosts file whose line does not end in "
 * localhost". The server uses a self-signed key that keytool creates once, next to the client
 * trust store. start registers every route, then a daemon thread accepts connections and gives
 * each one its own daemon thread, which reads requests on that socket until the stream ends, a
 * blank request line arrives or a "Connection: close" header is seen. Each request gets
 * lower-cased header names, a body read only by Content-Length, and params from the query and then
 * from a form-encoded body. dispatch picks the exact route or else the longest matching prefix.
 */
public final class StandInServer {

    public static final class Request {
        public String method, path, body;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();

        public String param(String name) { return params.get(name); }
        public String header(String name) { return headers.get(name.toLowerCase(Locale.ROOT)); }
    }

    public static final class Response {
        final int status; final String contentType; final String body; final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, String body) { this.status = status; this.contentType = contentType; this.body = body; }
        public static Response json(int status, String body) { return new Response(status, "application/json; charset=utf-8", body); }
        public static Response json(String body) { return json(200, body); }
        public static Response text(String body) { return new Response(200, "text/plain; charset=utf-8", body); }
        public Response header(String name, String value) { headers.put(name, value); return this; }
    }

    public interface Handler { Response handle(Request request) throws Exception; }

    private static final Map<String, Handler> exact = new ConcurrentHashMap<>();
    private static final Map<String, Handler> prefixes = new ConcurrentHashMap<>();
    private static ServerSocket serverSocket;

    private StandInServer() {}

    /** A route for a path; a path ending in "*" matches every path that starts with the rest. */
    public static void route(String path, Handler handler) {
        if (path.endsWith("*")) prefixes.put(path.substring(0, path.length() - 1), handler);
        else exact.put(path, handler);
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (serverSocket != null) return;
        Routes.registerAll();
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASSWORD.toCharArray());
        ssl.init(kmf.getKeyManagers(), null, null);
        serverSocket = ssl.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName(address()));
        Thread accept = new Thread(StandInServer::acceptLoop, "stand-in-server");
        accept.setDaemon(true);
        accept.start();
    }

    private static final String PASSWORD = "changeit";

    private static Path hostsFile() {
        return Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
    }

    /** The loopback address the hosts file maps the servers' names to (127.0.0.1 in stubs/hosts). */
    private static String address() throws IOException {
        for (String line : Files.readAllLines(hostsFile()))
            if (!line.startsWith("#") && !line.isBlank() && !line.trim().endsWith(" localhost")) return line.trim().split("\\s+")[0];
        return "127.0.0.1";
    }

    /** Makes the server key and the client trust store with keytool, once. */
    private static KeyStore keyStore() throws Exception {
        Path trust = Paths.get(System.getProperty("javax.net.ssl.trustStore", "target/standin/truststore.p12"));
        Path key = trust.resolveSibling("server.p12");
        if (!Files.exists(key) || !Files.exists(trust)) {
            Files.createDirectories(trust.toAbsolutePath().getParent());
            Files.deleteIfExists(key);
            Files.deleteIfExists(trust);
            StringBuilder san = new StringBuilder("SAN=ip:" + address());
            for (String line : Files.readAllLines(hostsFile())) {
                if (line.startsWith("#") || line.isBlank()) continue;
                String[] f = line.trim().split("\\s+");
                for (int i = 1; i < f.length; i++) san.append(",dns:").append(f[i]);
            }
            Path cert = trust.resolveSibling("server.cer");
            keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stand-in", "-ext", san.toString(), "-keystore", key.toString(), "-storetype", "PKCS12",
                    "-storepass", PASSWORD, "-keypass", PASSWORD);
            keytool("-exportcert", "-alias", "standin", "-keystore", key.toString(), "-storepass", PASSWORD, "-file", cert.toString());
            keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.toString(), "-keystore", trust.toString(),
                    "-storetype", "PKCS12", "-storepass", PASSWORD);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(key)) { ks.load(in, PASSWORD.toCharArray()); }
        return ks;
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
    }

    private static void acceptLoop() {
        while (true) {
            try {
                Socket s = serverSocket.accept();
                Thread t = new Thread(() -> serve(s), "stand-in-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                String requestLine = readLine(in);
                if (requestLine == null || requestLine.isEmpty()) return;
                Request req = new Request();
                // method is the first word, version the last; the target may hold raw spaces
                int first = requestLine.indexOf(' '), last = requestLine.lastIndexOf(' ');
                req.method = requestLine.substring(0, first);
                String target = requestLine.substring(first + 1, last);
                for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                    int c = line.indexOf(':');
                    if (c > 0) req.headers.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
                }
                byte[] body = readBody(in, req);
                req.body = new String(body, StandardCharsets.UTF_8);
                int q = target.indexOf('?');
                req.path = q < 0 ? target : target.substring(0, q);
                if (q >= 0) parseForm(target.substring(q + 1), req.params);
                if (String.valueOf(req.header("content-type")).startsWith("application/x-www-form-urlencoded"))
                    parseForm(req.body, req.params);
                Response res = dispatch(req);
                write(out, res);
                if ("close".equalsIgnoreCase(req.header("connection"))) return;
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static Response dispatch(Request req) {
        Handler h = exact.get(req.path);
        if (h == null) {
            String best = null;
            for (String p : prefixes.keySet()) if (req.path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
            if (best != null) h = prefixes.get(best);
        }
        if (h == null) return Response.json(404, "{\"error\":\"no route " + req.path + "\"}");
        try {
            return h.handle(req);
        } catch (Exception e) {
            return Response.json(500, "{\"error\":\"" + String.valueOf(e).replace('"', '\'') + "\"}");
        }
    }

    private static void write(OutputStream out, Response res) throws IOException {
        byte[] body = res.body.getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(res.status).append(res.status < 400 ? " OK" : " Error").append("\r\n")
                .append("Content-Type: ").append(res.contentType).append("\r\n")
                .append("Content-Length: ").append(body.length).append("\r\n");
        for (var e : res.headers.entrySet()) head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    /** Query and form fields: percent escapes and '+' decoded, raw UTF-8 and raw spaces in values kept. */
    static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            String k = e < 0 ? pair : pair.substring(0, e), v = e < 0 ? "" : pair.substring(e + 1);
            into.put(decode(k).trim(), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replaceAll("%(?![0-9A-Fa-f]{2})", "%25"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1; ) {
            if (c == '\n') return b.toString(StandardCharsets.UTF_8).replaceAll("\r$", "");
            b.write(c);
        }
        return b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Request req) throws IOException {
        String len = req.header("content-length");
        return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len));
    }
}

package backend;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * Stands in for the vendor's backend servers that the app fetches from: the two API hosts
 * ({@code Url.SERVER}, {@code Constants.SERVER}: {@code /cgi-bin/appserver/AppAction},
 * {@code CameraGwAction}, {@code OldManAction}, {@code UserAction}, {@code /hjdetail/app.jsp}),
 * the picture hosts ({@code Constants.PICTURE_SERVER}, {@code MyContants.IMAGE_SERVER}), the
 * reply page ({@code Constants.REPLY_SERVER}), the alarm-rule host ({@code Constants.ALERT_SERVER})
 * and the legacy firmware host ({@code MyContants.CAM_INFO_SERVER}). It answers them all on two
 * localhost ports: HTTPS ({@link #port()}, with the certificate in target/localhost.p12 that
 * tools/make-r.sh makes) for the https:// URLs, and plain HTTP ({@link #httpPort()}) for the two
 * that the app writes as http:// (the picture host and the legacy firmware host). All answers come
 * from the in-memory {@link Store}.
 *
 * <p>It is a small HTTP/1.1 server on JDK sockets rather than com.sun.net.httpserver, because that
 * server rejects (400) request lines with the raw '{', '}' and '|' that okhttp leaves in a query,
 * as in the scenes the app uploads (InsertOrUpdateModel).
 */
public final class Backend {

    /** The keystore with the localhost certificate (PKCS12, password "changeit"). */
    public static String keystore = System.getProperty("backend.keystore", "target/localhost.p12");

    /**
     * How the app encodes a login password before it sends it (the app's Encryption.encode). The
     * stand-in needs it only where it sets a password itself: GetPwd sends the user a new one by
     * SMS. By default it calls the app's own com.pb.camera.utils.Encryption.encode when that class
     * is on the class path, else it keeps the password as it is.
     */
    public static Function<String, String> passwordEncoding;

    public final Store store = new Store();
    private final Api api = new Api(store);
    private final Pages pages = new Pages(store);
    private final ServerSocket server, plainServer;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });

    private Backend(int port, int httpPort) throws IOException {
        server = tlsFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        plainServer = new ServerSocket(httpPort, 50, InetAddress.getLoopbackAddress());
        for (ServerSocket s : new ServerSocket[]{server, plainServer}) {
            Thread accept = new Thread(() -> accept(s), "backend-accept");
            accept.setDaemon(true);
            accept.start();
        }
    }

    /** Starts the stand-in on the HTTPS and HTTP ports (0 for a free one). */
    public static Backend start(int port, int httpPort) throws IOException {
        return new Backend(port, httpPort);
    }

    /** Starts the stand-in on free ports. */
    public static Backend start() throws IOException {
        return start(0, 0);
    }

    /** The HTTPS port. */
    public int port() {
        return server.getLocalPort();
    }

    /** The plain HTTP port. */
    public int httpPort() {
        return plainServer.getLocalPort();
    }

    /**
     * "localhost:port" of HTTPS, the value for Url.SERVER, Constants.SERVER,
     * Constants.ALERT_SERVER, Constants.PICTURE_SERVER and Constants.REPLY_SERVER.
     */
    public String host() {
        return "localhost:" + port();
    }

    /** "localhost:port" of plain HTTP, the value for MyContants.IMAGE_SERVER and MyContants.CAM_INFO_SERVER. */
    public String httpHost() {
        return "localhost:" + httpPort();
    }

    public void stop() {
        try {
            server.close();
            plainServer.close();
        } catch (IOException e) {
            // already closed
        }
        pool.shutdownNow();
    }

    /** The last SMS code sent to the phone (Getcode), or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            Store.Sms sms = store.sms.get(phone);
            return sms == null ? null : sms.code;
        }
    }

    /** The last SMS text sent to the phone (a code, or a new password from GetPwd), or null. */
    public String lastSms(String phone) {
        synchronized (store) {
            List<String> sent = store.smsSent.get(phone);
            return sent == null || sent.isEmpty() ? null : sent.get(sent.size() - 1);
        }
    }

    /** A device reports a switch state: "0" normal, anything else triggered (see {@link Store#deviceEvent}). */
    public void deviceEvent(String dids, String sw) {
        synchronized (store) {
            store.deviceEvent(dids, sw);
        }
    }

    /** A device goes on or off line. */
    public void setOnline(String dids, boolean online) {
        synchronized (store) {
            Store.Device d = store.device(dids);
            if (d == null) throw new IllegalArgumentException("unknown device " + dids);
            d.online = online;
        }
    }

    /** An environment device reports its readings, e.g. val_pm, val_tmp, val_hum, val_lit. */
    public void reportEnvironment(String dids, Map<String, String> readings) {
        synchronized (store) {
            store.reportEnvironment(dids, readings);
        }
    }

    /** Customer service answers a feedback (SubmitUserAdvice) by its id. */
    public void replyFeedback(String feedbackId, String text) {
        synchronized (store) {
            for (Store.Feedback f : store.feedback) {
                if (f.id.equals(feedbackId)) {
                    f.reply = text;
                    f.replyTime = Store.now();
                    f.read = false;
                    return;
                }
            }
            throw new IllegalArgumentException("unknown feedback " + feedbackId);
        }
    }

    public static void main(String[] args) throws Exception {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443,
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Backend stand-in on https://" + backend.host() + " (Url.SERVER, Constants.SERVER,"
                + " Constants.ALERT_SERVER, Constants.PICTURE_SERVER, Constants.REPLY_SERVER) and http://"
                + backend.httpHost() + " (MyContants.IMAGE_SERVER, MyContants.CAM_INFO_SERVER)");
        new CountDownLatch(1).await();
    }

    static String encodePassword(String password) {
        if (passwordEncoding == null) {
            try {
                java.lang.reflect.Method encode = Class.forName("com.pb.camera.utils.Encryption", true,
                        Backend.class.getClassLoader()).getMethod("encode", String.class);
                encode.invoke(null, "");
                passwordEncoding = p -> {
                    try {
                        return (String) encode.invoke(null, p);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                };
            } catch (ReflectiveOperationException | LinkageError e) {
                System.out.println("[backend] app's Encryption.encode not usable (" + e + "), passwords kept as they are");
                passwordEncoding = p -> p;
            }
        }
        return passwordEncoding.apply(password);
    }

    // ---- HTTP ----

    private static SSLServerSocketFactory tlsFactory() throws IOException {
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, "changeit".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            // The first provider's TLS (Conscrypt under Robolectric, else the JDK's). The engine
            // sets up the provider's TLS classes now, while the providers are as they are.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            context.createSSLEngine();
            return context.getServerSocketFactory();
        } catch (IOException e) {
            throw new IOException("cannot read the keystore " + keystore + " (made by tools/make-r.sh)", e);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void accept(ServerSocket listener) {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                pool.execute(() -> serve(socket, listener == server));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** One request per connection. */
    private void serve(Socket socket, boolean https) {
        try {
            socket.setSoTimeout(30000);
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null) return;
            String host = null;
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("host")) host = line.substring(colon + 1).trim();
            }
            String[] parts = requestLine.split(" ");
            String base = (https ? "https://" : "http://") + (host == null ? host() : host);
            Pages.Page page = parts.length < 3 ? new Pages.Page(400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8))
                    : !"GET".equals(parts[0]) ? new Pages.Page(405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8))
                    : answer(parts[1], base);
            String shown = "image/png".equals(page.type) ? "" : new String(page.body, StandardCharsets.UTF_8).replaceAll("\\s+", " ");
            System.out.println("[backend] " + requestLine + " -> " + page.status + " " + shown.substring(0, Math.min(shown.length(), 160)));
            OutputStream out = socket.getOutputStream();
            String head = "HTTP/1.1 " + page.status + (page.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + page.type
                    + "\r\nContent-Length: " + page.body.length + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(page.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            if (!(e instanceof IOException)) e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // gone
            }
        }
    }

    private Pages.Page answer(String target, String base) {
        int mark = target.indexOf('?');
        String path = mark < 0 ? target : target.substring(0, mark);
        Map<String, String> q = query(mark < 0 ? "" : target.substring(mark + 1));
        if (path.startsWith("/cgi-bin/appserver/")) {
            String json = api.handle(path.substring("/cgi-bin/appserver/".length()), q, base);
            if (json != null) return new Pages.Page(200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            return new Pages.Page(404, "application/json;charset=utf-8",
                    "{\"errcode\":\"-1\",\"errmsg\":\"no such function\"}".getBytes(StandardCharsets.UTF_8));
        }
        Pages.Page page = pages.handle(path, q);
        return page != null ? page : new Pages.Page(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** The parameters as the app's builders write them: raw or percent-encoded, first one wins. */
    static Map<String, String> query(String query) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!q.containsKey(key)) q.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String v) {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return v;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) return line.size() == 0 ? null : line.toString("UTF-8");
            if (c != '\r') line.write(c);
            if (line.size() > 65536) throw new IOException("line too long");
        }
        return line.toString("UTF-8");
    }
}

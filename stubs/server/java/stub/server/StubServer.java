package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend: one HTTPS server (JDK HttpsServer only) on 127.0.0.1 ports 443
 * and 1080, serving m/test/mtest/gateway.service.example through the hosts file and trust store
 * given to the JVM (-Djdk.net.hosts.file=stubs/server/hosts
 * -Djavax.net.ssl.trustStore=stubs/server/trust.p12). Every path goes to one handler that reads
 * the form parameters, finds the endpoint registered under the request's tradeId and writes its
 * {@link Reply}. Endpoints live per area in *Api classes, each registering itself in
 * {@link #registerAll}; shared state is in {@link Store}.
 */
public final class StubServer {

    public static final String HOST = "127.0.0.1";
    public static final int[] PORTS = {443, 1080};
    public static final String SESSION_COOKIE = "STUBSID";
    private static final String STORE_PASSWORD = "changeit";

    /** One endpoint. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static StubServer instance;

    private final Store store = new Store();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
    private final List<HttpsServer> servers = new ArrayList<HttpsServer>();

    private StubServer() {
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized StubServer start() {
        if (instance == null) {
            StubServer s = new StubServer();
            s.registerAll();
            try {
                s.listen();
            } catch (Exception e) {
                throw new IllegalStateException("stub server could not start: " + e, e);
            }
            instance = s;
        }
        return instance;
    }

    public Store store() {
        return store;
    }

    /**
     * Registers the endpoint answering tradeId (a later registration replaces an earlier one); a
     * request without tradeId goes to the endpoint registered under its path (e.g. "/x/pay.jsp").
     */
    public void register(String tradeId, Handler handler) {
        handlers.put(tradeId, handler);
    }

    /** The endpoint registered under tradeId, else null. */
    public Handler handler(String tradeId) {
        return handlers.get(tradeId);
    }

    private void registerAll() {
        PubApi.register(this);
        AccountApi.register(this);
        CardApi.register(this);
        SavingsApi.register(this);
        TradeApi.register(this);
        SztApi.register(this);
        BraceletApi.register(this);
        PersonalApi.register(this);
        PasswordApi.register(this);
        RiskApi.register(this);
    }

    // ---- HTTPS ----

    private void listen() throws Exception {
        final SSLContext ssl = sslContext();
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private int n;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server-" + (++n));
                t.setDaemon(true);
                return t;
            }
        });
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        InetAddress local = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        for (int port : PORTS) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(local, port), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", handler);
            server.setExecutor(executor);
            servers.add(server);
        }
        // The dispatcher threads take their daemon flag from the thread that starts them, so a
        // daemon thread starts them: the server never keeps the JVM alive.
        final Exception[] failure = new Exception[1];
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (HttpsServer server : servers) {
                        server.start();
                    }
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        }, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private static SSLContext sslContext() throws Exception {
        File file = keystoreFile();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(file);
        try {
            ks.load(in, STORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** -Dstub.server.keystore, else stubs/server/keystore.p12, else beside the trust store. */
    private static File keystoreFile() {
        String prop = System.getProperty("stub.server.keystore");
        if (prop != null) {
            return new File(prop);
        }
        File f = new File("stubs/server/keystore.p12");
        if (!f.isFile()) {
            String trust = System.getProperty("javax.net.ssl.trustStore");
            if (trust != null) {
                File beside = new File(new File(trust).getAbsoluteFile().getParentFile(), "keystore.p12");
                if (beside.isFile()) {
                    return beside;
                }
            }
        }
        return f;
    }

    // ---- one exchange ----

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String contentType;
        String text;
        byte[] binary = null;
        Store.Session session = null;
        try {
            byte[] bodyBytes = readAll(exchange.getRequestBody());
            Map<String, String> params = new LinkedHashMap<String, String>();
            Map<String, Store.Upload> files = new LinkedHashMap<String, Store.Upload>();
            parseQuery(exchange.getRequestURI().getRawQuery(), params);
            String ct = exchange.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
                Multipart.parse(bodyBytes, ct, params, files);
            } else if (bodyBytes.length > 0) {
                parseQuery(new String(bodyBytes, StandardCharsets.ISO_8859_1), params);
            }
            session = session(exchange.getRequestHeaders().getFirst("Cookie"));
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') >= 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    host, params, files, session, store);
            Reply reply = dispatch(request);
            contentType = reply.contentType();
            text = reply.render(request.tradeId());
            binary = reply.rawBytes();
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            System.err.println("[stub-server] " + exchange.getRequestURI() + " failed: " + sw);
            status = 500;
            contentType = "text/plain; charset=UTF-8";
            text = sw.toString();
        }
        byte[] out = binary != null ? binary : text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (session != null) {
            exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session.id + "; Path=/");
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        try {
            os.write(out);
        } finally {
            os.close();
        }
    }

    private Reply dispatch(Request request) throws Exception {
        String tradeId = request.tradeId();
        if (request.path.startsWith("/upload/")) {
            // a file kept by an upload endpoint, fetched by its address
            Store.Upload u = store.upload(request.path.substring("/upload/".length()));
            return u == null ? Reply.bytes("text/plain", new byte[0]) : Reply.bytes(u.contentType, u.data);
        }
        if (tradeId == null || tradeId.isEmpty()) {
            // a few calls (the pay gateway) carry no tradeId: they are registered under their path
            tradeId = request.path;
            if (!handlers.containsKey(tradeId)) {
                return Reply.fail("E400", "缺少交易代码 tradeId");
            }
        }
        Handler h = handlers.get(tradeId);
        if (h == null) {
            System.err.println("[stub-server] no endpoint for tradeId " + tradeId + " (" + request.path + ")");
            return Reply.fail("E404", "暂不支持的交易：" + tradeId);
        }
        try {
            return h.handle(request);
        } catch (Request.NotSignedIn e) {
            return Reply.sessionTimeout();
        }
    }

    private Store.Session session(String cookieHeader) {
        if (cookieHeader != null) {
            for (String part : cookieHeader.split(";")) {
                String p = part.trim();
                if (p.startsWith(SESSION_COOKIE + "=")) {
                    Store.Session s = store.session(p.substring(SESSION_COOKIE.length() + 1));
                    if (s != null) {
                        return s;
                    }
                }
            }
        }
        return store.newSession();
    }

    static void parseQuery(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}

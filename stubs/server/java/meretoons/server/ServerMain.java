// Stand-in for the servers the app and its ad SDK call (the *.example hosts): one process answering
// http on port 80 and https on port 443 of this machine, handing each request to the handler of the
// host its Host header names. Run: java -cp CLASSES:gson.jar meretoons.server.ServerMain DATA_DIR [LOG_FILE]
package meretoons.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ServerMain {
    /** The hosts of the app's own calls; AD_HOST is the ad SDK's server. */
    static final String[] APP_HOSTS = {"app.example", "api.example", "comics.example",
            "cartoon-app.example", "ads.app.example", "ads.banner-host.example"};
    static final String AD_HOST = "adserver.example";
    /** The ad networks' tracking hosts the network stand-ins (stubs/java) call: recorded in the log, answered 200. */
    static final String[] TRACKING_HOSTS = {"applovin.example", "mopub.example"};
    // Password of data/server.p12 (the https key, with every host above as a subject name).
    private static final char[] KEY_PASSWORD = "changeit".toCharArray();

    private static PrintStream log = System.out;

    public static void main(String[] args) throws Exception {
        File dataDir = new File(args[0]);
        if (args.length > 1) {
            log = new PrintStream(new FileOutputStream(args[1]), true, "UTF-8");
        }
        Map<String, HttpHandler> handlers = new HashMap<>();
        AppServer appServer = new AppServer(dataDir);
        for (String host : APP_HOSTS) {
            handlers.put(host, appServer);
        }
        handlers.put(AD_HOST, new AdServer(dataDir.toPath()));
        for (String host : TRACKING_HOSTS) {
            handlers.put(host, exchange -> send(exchange, 200, "text/plain", "OK".getBytes(UTF_8)));
        }
        HttpHandler dispatcher = exchange -> dispatch(handlers, exchange);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(dataDir, "server.p12"))));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", dispatcher);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        log("READY", "http 80, https 443, data " + dataDir.getAbsolutePath());
    }

    private static SSLContext sslContext(File keyStoreFile) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEY_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Logs the request with its body, then gives it, body restored, to the handler of its host.
     */
    private static void dispatch(Map<String, HttpHandler> handlers, HttpExchange exchange) {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            log("REQ", exchange.getRequestMethod() + " " + url(exchange) + " " + new String(body, UTF_8));
            exchange.setStreams(new ByteArrayInputStream(body), null);
            HttpHandler handler = handlers.get(host(exchange));
            if (handler == null) {
                send(exchange, 404, "text/plain", ("Unknown host " + host(exchange)).getBytes(UTF_8));
            } else {
                handler.handle(exchange);
            }
        } catch (Exception e) {
            log("ERR", url(exchange) + " " + e);
            e.printStackTrace();
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
            } catch (IOException | RuntimeException ignored) {
                // the answer had already begun
            }
        } finally {
            exchange.close();
        }
    }

    /** The Host header without its port, lower case. */
    public static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            return "";
        }
        int colon = host.indexOf(':');
        return (colon < 0 ? host : host.substring(0, colon)).toLowerCase(Locale.ROOT);
    }

    public static String url(HttpExchange exchange) {
        return (exchange instanceof HttpsExchange ? "https://" : "http://") + host(exchange) + exchange.getRequestURI();
    }

    /** Sends a whole answer and logs it (JSON in full, anything else by type and size). */
    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        log("RES", status + " " + (contentType.startsWith("application/json")
                ? new String(body, UTF_8) : contentType + " " + body.length + " bytes"));
    }

    /**
     * One line per event: time, kind (READY, REQ, RES, SMS, ERR) and text, line breaks flattened.
     * An SMS line reads "SMS NUMBER SENDER TEXT".
     */
    public static synchronized void log(String kind, String text) {
        log.println(LocalTime.now() + " " + kind + " " + text.replace('\r', ' ').replace('\n', ' '));
    }
}

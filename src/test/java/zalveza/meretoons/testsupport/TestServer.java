package zalveza.meretoons.testsupport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server of stubs/server (meretoons.server.ServerMain, compiled into target/classes),
 * started once per test JVM as its own process: an https server inside the Robolectric sandbox
 * resets its connections. Plain JDK, so it works the same from any class loader. Also reads the
 * server's log (target/server.log): one line per event, "TIME REQ METHOD URL BODY",
 * "TIME RES STATUS ANSWER", "TIME SMS NUMBER SENDER TEXT".
 */
public final class TestServer {

    public static final File LOG = new File("target/server.log");
    // Shared by every sandbox's copy of this class.
    private static final String STARTED = "meretoons.testserver.started";
    private static final String API = "https://api.example/app/webroot/jsonapi/";

    private TestServer() {
    }

    /** Starts the server unless this JVM already did; returns once it listens on 80 and 443. */
    public static synchronized void start() {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        if (listening()) {
            throw new IllegalStateException("Port 80 is taken: stop the server holding it first");
        }
        try {
            Files.deleteIfExists(LOG.toPath());
            String classPath = new File("target/classes").getAbsolutePath() + File.pathSeparator + gsonJar();
            Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath,
                    "meretoons.server.ServerMain", "stubs/server/data", LOG.getPath())
                    .redirectErrorStream(true).redirectOutput(new File("target/server.out")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            long end = System.currentTimeMillis() + 30000;
            while (!listening() || !log().stream().anyMatch(line -> line.contains(" READY "))) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    process.destroy();
                    throw new IllegalStateException("The stand-in server did not start, see target/server.out");
                }
                Thread.sleep(100);
            }
            System.setProperty(STARTED, "true");
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs the number in through the server's login and code calls, as the app does; returns the token. */
    public static String login(String number) {
        start();
        String token = value(post(API + "login.php", "{\"deviceId\":\"test\",\"msisdn\":\"" + number + "\"}"), "tokenId");
        String answer = post(API + "verifyOtp.php", "{\"tokenId\":\"" + token + "\",\"otp\":\"" + lastOtp(number)
                + "\",\"referredBy\":\"NA\"}");
        if (!"y".equals(value(answer, "registerStatus"))) {
            throw new IllegalStateException("Login of " + number + " failed: " + answer);
        }
        return token;
    }

    /** The text of the last SMS the server sent to the number, or null. */
    public static String lastSms(String number) {
        String text = null;
        for (String line : log()) {
            String[] parts = line.split(" ", 5);
            if (parts.length == 5 && parts[1].equals("SMS") && parts[2].equals(number)) {
                text = parts[4];
            }
        }
        return text;
    }

    /** The one-time code of the last SMS to the number (its digits), or null. */
    public static String lastOtp(String number) {
        String sms = lastSms(number);
        return sms == null ? null : sms.replaceAll("[^0-9]", "");
    }

    /** The body of the last request whose path ends with path ("" for a GET), or null. */
    public static String lastBody(String path) {
        String[] request = lastRequest(path);
        return request == null ? null : request[4];
    }

    /** The URL, query included, of the last request whose path ends with path, or null. */
    public static String lastUrl(String path) {
        String[] request = lastRequest(path);
        return request == null ? null : request[3];
    }

    /** How many requests had a path ending with path. */
    public static int count(String path) {
        return requests(path).size();
    }

    private static String[] lastRequest(String path) {
        List<String[]> requests = requests(path);
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }

    private static List<String[]> requests(String path) {
        List<String[]> requests = new ArrayList<>();
        for (String line : log()) {
            String[] parts = line.split(" ", 5);
            if (parts.length == 5 && parts[1].equals("REQ") && parts[3].split("\\?")[0].endsWith(path)) {
                requests.add(parts);
            }
        }
        return requests;
    }

    public static List<String> log() {
        try {
            return LOG.exists() ? Files.readAllLines(LOG.toPath()) : new ArrayList<>();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The jar (or folder) gson is loaded from. */
    private static String gsonJar() {
        String resource = "com/google/gson/Gson.class";
        String url = TestServer.class.getClassLoader().getResource(resource).toString();
        if (url.startsWith("jar:")) {
            return new File(URI.create(url.substring(4, url.indexOf("!/")))).getPath();
        }
        return new File(URI.create(url.substring(0, url.length() - resource.length()))).getPath();
    }

    private static String post(String url, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(url, e);
        }
    }

    private static String value(String json, String key) {
        Matcher matcher = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }
}

/*
 * Stand-in for the app market that SoftUpdateService asks for updates (the real market can't be
 * had). It serves the APK files it is given on loopback: the package name and versionCode of each
 * come from Debian's aapt ("aapt dump badging"). GET /market?packageName=P answers, in the
 * values-style XML that SoftUpdateUtil reads, the version and download address of P (404 when it
 * has no such package); GET /apk/P.apk serves the file.
 * Run: java -cp <classes> market.MarketServer PORT FILE.apk...
 */
package market;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarketServer {
    private static final Pattern BADGING =
            Pattern.compile("package: name='([^']+)' versionCode='(\\d+)'");
    private final Map<String, File> apks = new HashMap<>();
    private final Map<String, Integer> versions = new HashMap<>();
    private final HttpServer server;

    public MarketServer(int port, File... apkFiles) throws IOException {
        for (File apk : apkFiles) {
            Process aapt = new ProcessBuilder("aapt", "dump", "badging", apk.getAbsolutePath())
                    .redirectErrorStream(true).start();
            try (BufferedReader out = new BufferedReader(new InputStreamReader(aapt.getInputStream()))) {
                Matcher m = BADGING.matcher(out.readLine());
                if (!m.find()) {
                    throw new IOException("not an APK: " + apk);
                }
                apks.put(m.group(1), apk);
                versions.put(m.group(1), Integer.valueOf(m.group(2)));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/market", this::answerQuery);
        server.createContext("/apk/", this::serveApk);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answerQuery(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String pkg = query != null && query.startsWith("packageName=") ? query.substring(12) : "";
        if (!versions.containsKey(pkg)) {
            send(exchange, 404, new byte[0]);
            return;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String xml = "<resources>\n<string name=\"version\">" + versions.get(pkg) + "</string>\n"
                + "<string name=\"downloadAddr\">http://" + host + "/apk/" + pkg + ".apk</string>\n</resources>\n";
        send(exchange, 200, xml.getBytes(StandardCharsets.UTF_8));
    }

    private void serveApk(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/apk/".length());
        File apk = apks.get(name.replaceAll("\\.apk$", ""));
        if (apk == null) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, Files.readAllBytes(apk.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File[] files = new File[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            files[i - 1] = new File(args[i]);
        }
        new MarketServer(Integer.parseInt(args[0]), files);
    }
}

package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the house-ads server ads.example (HTTPS) that the discovery tab reads.
 * GET /manager/getTodayAds.php answers {"result":"OK","list":[...]} with the JSON array of the
 * list file it is given (read on every request; entries have title, smallTitle, content, type,
 * link, and icon/picture as URL-encoded paths). Any other GET /manager/PATH serves that file from
 * the list file's folder (the cards' icons and pictures), or 404. It prints each request. HTTPS
 * uses stubs/standin/standin.p12, which the test and start JVMs trust (javax.net.ssl.trustStore).
 * Usage: java -cp ... standin.AdsServer LIST.json [--port 443]
 */
public class AdsServer {
    public final int port;
    public final File list;
    /** Every request line received ("GET /path?query"), in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpsServer server;

    public AdsServer(File list, int port) {
        this.list = list;
        this.port = port;
    }

    /** An HTTPS server on the port with the stand-ins' certificate, not yet started. */
    static HttpsServer https(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(MessageServer.KEYSTORE)) {
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return https;
    }

    static void send(HttpExchange x, int status, byte[] body, String type) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(body);
        }
    }

    public void start() throws Exception {
        server = https(port);
        server.createContext("/", this::reply);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void reply(HttpExchange x) throws IOException {
        String line = x.getRequestMethod() + " " + x.getRequestURI();
        requests.add(line);
        System.out.println("ads server: " + line);
        String path = x.getRequestURI().getPath();
        if (path.equals("/manager/getTodayAds.php")) {
            String items = new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8).trim();
            send(x, 200, ("{\"result\":\"OK\",\"list\":" + items + "}").getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        File dir = list.getAbsoluteFile().getParentFile();
        File f = new File(dir, path.startsWith("/manager/") ? path.substring("/manager/".length()) : "");
        if (path.startsWith("/manager/") && f.isFile() && f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            String type = f.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
            send(x, 200, Files.readAllBytes(f.toPath()), type);
        } else {
            send(x, 404, new byte[0], "text/plain");
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 443;
        File list = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[++i]);
            else list = new File(args[i]);
        }
        if (list == null) {
            System.err.println("usage: standin.AdsServer LIST.json [--port 443]");
            System.exit(2);
        }
        new AdsServer(list, port).start();
        System.out.println("ads server on " + port + " (https), list " + list);
    }
}

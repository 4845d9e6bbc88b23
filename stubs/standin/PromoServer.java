package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the promo-code server api.example (HTTPS): a licence check, so it always refuses.
 * GET /setpromocode.php?code=... answers {"result":"failed"} for every code, and it prints each
 * request. HTTPS uses stubs/standin/standin.p12 (see AdsServer).
 * Usage: java -cp ... standin.PromoServer [--port 443]
 */
public class PromoServer {
    public final int port;
    /** Every request line received ("GET /path?query"), in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpsServer server;

    public PromoServer(int port) {
        this.port = port;
    }

    public void start() throws Exception {
        server = AdsServer.https(port);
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
        System.out.println("promo server: " + line);
        AdsServer.send(x, 200, "{\"result\":\"failed\"}".getBytes(StandardCharsets.UTF_8), "application/json");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length == 2 && args[0].equals("--port") ? Integer.parseInt(args[1]) : 443;
        new PromoServer(port).start();
        System.out.println("promo server on " + port + " (https), refuses every code");
    }
}

/*
 * Stand-in for the stats server (https://user.stats-host.example), which can't be had here; JDK only.
 * Start: java -cp target/classes statsserver.StatsServer PORT APPID=SECRET [APPID=SECRET ...]
 * It listens on 127.0.0.1, recomputes each report's sign as the library makes it, prints one line
 * a report and answers JSON: code 0 accepted, 1 bad sign, 2 unknown appID.
 */
package statsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StatsServer implements HttpHandler {
    /** Released once for every report answered, for a caller that waits on them. */
    public static final Semaphore REPORTS = new Semaphore(0);

    private final Map<String, String> secrets;

    private StatsServer(Map<String, String> secrets) {
        this.secrets = secrets;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> secrets = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            secrets.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/statistics/", new StatsServer(secrets));
        server.start();
        System.out.println("stats server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String[] parts;
        if (path.equals("/statistics/device.do")) {
            parts = new String[]{form.get("appID"), form.get("channelId"), "deviceLaunch", form.get("ext")};
        } else if (path.equals("/statistics/action.do")) {
            parts = new String[]{form.get("appID"), form.get("channelId"), form.get("uid"), form.get("type"), form.get("ext")};
        } else {
            answer(exchange, 404, "{\"code\":404,\"message\":\"no such path\"}");
            return;
        }
        String secret = secrets.get(form.get("appID"));
        boolean signOk = secret != null && sign(String.join("&", parts), secret).equals(form.get("sign"));
        System.out.println(path + " type=" + form.get("type") + " appID=" + form.get("appID") + " uid=" + form.get("uid")
                + " sign " + (signOk ? "ok" : "bad") + " ext=" + form.get("ext"));
        if (secret == null) {
            answer(exchange, 200, "{\"code\":2,\"message\":\"unknown appID\"}");
        } else if (!signOk) {
            answer(exchange, 200, "{\"code\":1,\"message\":\"bad sign\"}");
        } else {
            answer(exchange, 200, "{\"code\":0,\"message\":\"accepted\"}");
        }
        REPORTS.release();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** HMAC-SHA1 over the text with key secret + "&", in Base64: the library's signing contract. */
    public static String sign(String text, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((secret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

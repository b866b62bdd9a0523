// Stand-in for the game's score server (www.cardgames.example/submitscore.php); not the real one.
// It keeps the scores it is sent in memory and answers each with the player's place among them.
// Start it with: java stubs/ScoreServer.java PORT
// and point the phone at it through the JVM's proxy settings:
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    private static final List<Integer> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/submitscore.php", ScoreServer::submit);
        server.start();
        System.out.println("Score server stand-in listening on 127.0.0.1:" + args[0]);
    }

    private static void submit(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            reply(exchange, 405, "POST only");
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
            }
        }
        String imei = form.get("imei"), name = form.get("name");
        int score;
        try {
            score = Integer.parseInt(form.get("score"));
        } catch (NumberFormatException e) {
            reply(exchange, 400, "bad score");
            return;
        }
        if (imei == null || name == null) {
            reply(exchange, 400, "imei and name are needed");
            return;
        }
        int place = 1, count;
        synchronized (scores) {
            scores.add(score);
            for (int other : scores) {
                if (other > score) place++;
            }
            count = scores.size();
        }
        reply(exchange, 200, name + " is number " + place + " of " + count + " with " + score + "\n");
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

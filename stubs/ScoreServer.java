/*
 * Stand-in for the game's score server (the host in GameCanvas's scorecard URL), not the real
 * service. It keeps scores in memory, starting from scores.txt beside this file.
 *
 *   java stubs/ScoreServer.java 8081 [stubs/scores.txt]
 *
 * The game reaches it as its HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8081.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {
    // name::email::country::score, best first
    private static final List<String> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/scores.txt"))) {
            if (!line.trim().isEmpty()) {
                add(line.trim());
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/backend/globalhighscore1.asp", ex -> reply(ex, list()));
        server.createContext("/backend/submitscore.asp", ex -> {
            String data = param(ex, "data");
            if (data == null || data.split("::", -1).length != 4 || !data.matches(".*::-?\\d+")) {
                reply(ex, "Bad score");
            } else {
                add(data);
                reply(ex, "Score received. Thank you!");
            }
        });
        server.start();
        System.out.println("score server on 127.0.0.1:" + args[0]);
    }

    private static synchronized void add(String entry) {
        int score = score(entry);
        int i = 0;
        while (i < scores.size() && score(scores.get(i)) >= score) {
            i++;
        }
        scores.add(i, entry);
    }

    private static int score(String entry) {
        return Integer.parseInt(entry.substring(entry.lastIndexOf("::") + 2));
    }

    // The ten best as GameCanvas.parseScores reads them: entries ended by "~~", then '{' and the count.
    private static synchronized String list() {
        StringBuilder out = new StringBuilder();
        int count = Math.min(10, scores.size());
        for (int i = 0; i < count; i++) {
            String entry = scores.get(i);
            out.append(entry, 0, entry.indexOf("::")).append(' ').append(score(entry)).append("~~");
        }
        return out.append('{').append(count).toString();
    }

    private static String param(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void reply(HttpExchange ex, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.ISO_8859_1);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

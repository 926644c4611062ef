/*
 * Stands in for the online translation service that TranslationFetcher asks for a word's
 * translations when the dictionary has none (setting R.string.translate_url).
 * GET /translate?from=ar&to=hi&text=<word> answers text/plain UTF-8, one translation a line, looked
 * up in word_pairs.tsv (Arabic TAB Hindi, one pair a line) in either direction.
 * Start: java stubs/server/TranslationServer.java <port> [pairs file], from the project folder.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranslationServer {

    public static HttpServer start(int port, String pairsFile) throws Exception {
        List<String> pairs = Files.readAllLines(Paths.get(pairsFile), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/translate", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String part : (raw == null ? "" : raw).split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    query.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            int from = "hi".equals(query.get("from")) ? 1 : 0;
            String text = query.getOrDefault("text", "").trim();
            StringBuilder body = new StringBuilder();
            for (String line : pairs) {
                String[] pair = line.split("\t");
                if (pair.length == 2 && pair[from].equals(text)) {
                    body.append(pair[1 - from]).append('\n');
                }
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server/word_pairs.tsv");
        System.out.println("Translation stand-in on http://127.0.0.1:" + args[0] + "/translate");
    }
}

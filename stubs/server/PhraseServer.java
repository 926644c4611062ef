/*
 * Stand-in for the example-sentence site that PhraseActivity reads (R.string.phrase_url).
 * GET /<src>/<dst>/<word> answers an HTML page with the sentence pairs of phrases.tsv (first line:
 * the language code of each column) whose <src> sentence holds the word, in the span markup that
 * PhraseActivity's parser splits, the word marked "tm-p-em"; none found gives a page without pairs.
 * Start from the repository root: java stubs/server/PhraseServer.java <port>
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhraseServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/phrases.tsv"), StandardCharsets.UTF_8)) {
            rows.add(line.split("\t"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, rows));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<String[]> rows) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/", 4);
        List<String> langs = Arrays.asList(rows.get(0));
        if (path.length < 4 || !langs.contains(path[1]) || !langs.contains(path[2]) || path[3].isEmpty()) {
            send(exchange, 404, "<html><body>Not found</body></html>");
            return;
        }
        int src = langs.indexOf(path[1]), dst = langs.indexOf(path[2]);
        String word = path[3];
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        int n = 0;
        for (String[] row : rows.subList(1, rows.size())) {
            if (row[src].contains(word)) {
                page.append("<div><span><sup>").append(++n).append("</sup><span class=\"\">")
                        .append(spans(row[src], word)).append("</span></span> ")
                        .append("<span><span class=\"nobold\">").append(spans(row[dst], null))
                        .append("</span></span></div>");
            }
        }
        send(exchange, 200, page.append("</body></html>").toString());
    }

    /** The text in "tm-p-" spans, each occurrence of word (if any) in a "tm-p-em" span. */
    private static String spans(String text, String word) {
        StringBuilder out = new StringBuilder("<span class=\"tm-p-\">");
        int from = 0;
        for (int at; word != null && (at = text.indexOf(word, from)) >= 0; from = at + word.length()) {
            out.append(escape(text.substring(from, at))).append("</span><span class=\"tm-p-em\">")
                    .append(escape(word)).append("</span><span class=\"tm-p-\">");
        }
        return out.append(escape(text.substring(from))).append("</span>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String html) throws IOException {
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

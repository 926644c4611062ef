/*
 * Stands for the backup server that BackupManager names by the address 203.0.113.7 (the string
 * backup_server points the app here). POST /files/setData.php stores the multipart upload (parts
 * mail, lang, backup_zip) under its package and e-mail; GET /files_backup/<package>/<email>.zip
 * hands it back, 404 when there is none. Standalone: java stubs/server/BackupServer.java <port>
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

public class BackupServer {
    private final Map<String, byte[]> backups = new ConcurrentHashMap<>();
    private final HttpServer server;

    public BackupServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/files/setData.php", this::upload);
        server.createContext("/files_backup/", this::download);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        Map<String, String> parts = new HashMap<>();
        if (exchange.getRequestMethod().equals("POST") && at >= 0) {
            String boundary = "\r\n--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
            String body = "\r\n" + new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (end < 0 || name < 0 || name > end) continue;
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(end + 4));
            }
        }
        String mail = parts.get("mail"), lang = parts.get("lang"), zip = parts.get("backup_zip");
        if (mail == null || lang == null || zip == null) {
            send(exchange, 400, "missing part".getBytes(ISO_8859_1));
            return;
        }
        backups.put(lang + "/" + mail + ".zip", zip.getBytes(ISO_8859_1));
        send(exchange, 200, "OK".getBytes(ISO_8859_1));
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] zip = backups.get(exchange.getRequestURI().getPath().substring("/files_backup/".length()));
        if (zip == null) send(exchange, 404, "no backup".getBytes(ISO_8859_1));
        else send(exchange, 200, zip);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        new BackupServer(Integer.parseInt(args[0]));
        System.out.println("backup server on 127.0.0.1:" + args[0]);
    }
}

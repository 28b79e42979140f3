// Stand-in for the promo dialog server that app.dialog.DialogManager asks at its fixed host: a
// small working replacement on loopback. Clients reach it through the JVM's http.proxyHost and
// http.proxyPort settings. It answers the dialog list of an app and a nation from a data file, one
// dialog a line: app_code|nation_code|key|viewKind|viewDay|viewCount|viewDelay|notApp|okText|cancelText|siteUrl
// ('#' starts a comment), and serves each dialog's page.
package dialogserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves GET requests under /dialog2/ on a system-chosen loopback port, rereading the data file
 * for each request so edits apply without a restart. The list request bumps the counter and
 * answers the fields after the first two of every line whose app and nation match the query,
 * '|'-joined, or "-2" when none match. A path /dialog2/<app>/<key>.html answers a page linking to
 * that dialog's siteUrl; anything else gets 404.
 */
public class DialogServer {
    private final Path dataFile;
    private final HttpServer server;
    private int listRequests = 0;

    /** Starts on a free loopback port. */
    public DialogServer(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/dialog2/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** How many dialog lists were asked for. */
    public synchronized int listRequests() {
        return listRequests;
    }

    /** Points this JVM's HTTP clients at the server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        server.stop(0);
    }

    private List<String[]> dialogs() throws IOException {
        List<String[]> dialogs = new ArrayList<>();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                dialogs.add(line.split("\\|", -1));
            }
        }
        return dialogs;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        int status = 200;
        if (path.equals("/dialog2/get_app_dialog_list.php")) {
            synchronized (this) {
                listRequests++;
            }
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            List<String> fields = new ArrayList<>();
            for (String[] dialog : dialogs()) {
                if (dialog[0].equals(params.get("app_code")) && dialog[1].equals(params.get("nation_code"))) {
                    for (int i = 2; i < dialog.length; i++) {
                        fields.add(dialog[i]);
                    }
                }
            }
            body = fields.isEmpty() ? "-2" : String.join("|", fields);
        } else {
            String[] parts = path.split("/");
            String page = null;
            if (parts.length == 4 && parts[3].endsWith(".html")) {
                String key = parts[3].substring(0, parts[3].length() - 5);
                for (String[] dialog : dialogs()) {
                    if (dialog[0].equals(parts[2]) && dialog[2].equals(key)) {
                        page = "<html><body><a href=\"" + dialog[10] + "\">" + key + "</a></body></html>";
                    }
                }
            }
            if (page == null) {
                status = 404;
                page = "not found";
            }
            body = page;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

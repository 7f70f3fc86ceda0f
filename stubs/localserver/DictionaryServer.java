// Stand-in for the dictionary site and the FCM push endpoint: a small local HTTP server that
// answers the site's two scripts from entries.txt beside it and takes push POSTs with 200.
package localserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictionaryServer {
    public static final String AUTOCOMPLETE = "/cgi-bin/app/praharaj/autocomplete.py";
    public static final String QUERY = "/cgi-bin/app/praharaj_query.py";
    public static final String PUSH = "/fcm/send";

    /** The bodies of the pushes received, oldest first. */
    public final List<String> pushes = Collections.synchronizedList(new ArrayList<>());
    private final List<String[]> entries = new ArrayList<>();
    private final HttpServer server;

    private DictionaryServer(int port) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                DictionaryServer.class.getResourceAsStream("entries.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // headword, page, then one column per sense
                if (!line.isEmpty()) entries.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(AUTOCOMPLETE, exchange -> reply(exchange, "application/json",
                autocomplete(params(exchange).getOrDefault("term", ""))));
        server.createContext(QUERY, exchange -> {
            Map<String, String> params = params(exchange);
            reply(exchange, "text/html", query(params.getOrDefault("qs", ""),
                    "exact".equals(params.get("matchtype"))));
        });
        server.createContext(PUSH, exchange -> {
            pushes.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(exchange, "application/json", "{\"success\":1}");
        });
    }

    /** Starts on loopback; port 0 takes a free one. */
    public static DictionaryServer start(int port) throws IOException {
        DictionaryServer dictionaryServer = new DictionaryServer(port);
        dictionaryServer.server.start();
        return dictionaryServer;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String autocomplete(String term) {
        List<Map<String, String>> values = new ArrayList<>();
        for (String[] entry : entries) {
            if (!term.isEmpty() && entry[0].startsWith(term)) {
                values.add(Collections.singletonMap("value", entry[0]));
            }
        }
        return new Gson().toJson(values);
    }

    /** exact: entries whose headword is the word; else entries whose headword or text has it. */
    private String query(String word, boolean exact) {
        StringBuilder html = new StringBuilder("<html><body>");
        int number = 1;
        for (String[] entry : entries) {
            boolean match = exact ? entry[0].equals(word) : String.join(" ", entry).contains(word);
            if (word.isEmpty() || !match) continue;
            html.append("<div class=\"hw_result\"><nmb>").append(number++).append(")</nmb> <a>")
                    .append(entry[0]).append(" p.").append(entry[1]).append("</a><blockquote>");
            for (int i = 2; i < entry.length; i++) {
                html.append("<span>").append(i - 1).append(") ").append(entry[i]).append("</span> ");
            }
            html.append("</blockquote></div>");
        }
        return html.append("</body></html>").toString();
    }

    /** The request line arrives as raw UTF-8 bytes, or percent-encoded. */
    private static Map<String, String> params(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return params;
        raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

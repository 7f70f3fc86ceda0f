// Stand-in for the dictionary site and the FCM push endpoint: a small local HTTP server that
// answers the site's two scripts from entries.txt beside it and takes push POSTs with 200.
package localserver;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads requests itself: the app sends the query word as raw UTF-8 bytes in the request line,
 * which the JDK's HttpServer refuses.
 */
public class DictionaryServer {
    public static final String AUTOCOMPLETE = "/cgi-bin/app/praharaj/autocomplete.py";
    public static final String QUERY = "/cgi-bin/app/praharaj_query.py";
    public static final String PUSH = "/fcm/send";

    /** The bodies of the pushes received, oldest first. */
    public final List<String> pushes = Collections.synchronizedList(new ArrayList<>());
    private final List<String[]> entries = new ArrayList<>();
    private final ServerSocket socket;

    private DictionaryServer(int port) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                DictionaryServer.class.getResourceAsStream("entries.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // headword, page, then one column per sense
                if (!line.isEmpty()) entries.add(line.split("\t"));
            }
        }
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts on loopback; port 0 takes a free one. */
    public static DictionaryServer start(int port) throws IOException {
        DictionaryServer server = new DictionaryServer(port);
        Thread acceptor = new Thread(server::accept, "dictionary-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread handler = new Thread(() -> handle(client));
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket client) {
        try (Socket c = client; InputStream in = c.getInputStream(); OutputStream out = c.getOutputStream()) {
            String[] requestLine = readLine(in).split(" ");
            int length = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] body = in.readNBytes(length);
            String target = requestLine.length > 1 ? requestLine[1] : "/";
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> params = params(q < 0 ? "" : target.substring(q + 1));
            if (path.equals(AUTOCOMPLETE)) {
                reply(out, 200, "application/json", autocomplete(params.getOrDefault("term", "")));
            } else if (path.equals(QUERY)) {
                reply(out, 200, "text/html", query(params.getOrDefault("qs", ""), "exact".equals(params.get("matchtype"))));
            } else if (path.equals(PUSH)) {
                // Any body is kept and answered 200 with only a success count, and no header but
                // Content-Length is read, while FCM's legacy send endpoint also checks the
                // Authorization key and reports failures and per-token results.
                pushes.add(new String(body, StandardCharsets.UTF_8));
                reply(out, 200, "application/json", "{\"success\":1}");
            } else {
                reply(out, 404, "text/plain", "Not found");
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no request
        }
    }

    /** A line of the request head, decoded as UTF-8. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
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
                html.append("<span>").append(entry[i]).append("</span> ");
            }
            html.append("</blockquote></div>");
        }
        return html.append("</body></html>").toString();
    }

    /** Query values arrive as raw UTF-8 or percent-encoded. */
    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(OutputStream out, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: " + type + "; charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }
}

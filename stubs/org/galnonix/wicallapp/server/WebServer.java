package org.galnonix.wicallapp.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the app's web server, which can't be had here, on the JDK's HTTP server.
 * add.php (signup) and update.php (usage figures) need email and deviceid, else 400;
 * schedule.php takes a recording with its call details. Each accepted post is appended to the
 * data file as one line "page name=value&..."; an uploaded file is saved beside the data file.
 * Run: java -cp target/classes org.galnonix.wicallapp.server.WebServer PORT DATAFILE
 */
public class WebServer {

    public static void main(String[] args) throws IOException {
        start(new InetSocketAddress(Integer.parseInt(args[0])), new File(args[1]));
    }

    public static HttpServer start(InetSocketAddress address, final File data) throws IOException {
        HttpServer server = HttpServer.create(address, 0);
        for (final String page : new String[] { "add.php", "update.php", "schedule.php" }) {
            server.createContext("/" + page, exchange -> {
                Map<String, String> fields = parse(exchange, data.getAbsoluteFile().getParentFile());
                boolean known = fields.containsKey("email") && fields.containsKey("deviceid");
                int status = page.equals("schedule.php") || known ? 200 : 400;
                if (status == 200)
                    record(data, page, fields);
                byte[] answer = (status == 200 ? "OK" : "email and deviceid are required").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            });
        }
        server.start();
        return server;
    }

    private static synchronized void record(File data, String page, Map<String, String> fields) throws IOException {
        StringBuilder line = new StringBuilder(page).append(' ');
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (line.charAt(line.length() - 1) != ' ')
                line.append('&');
            line.append(e.getKey()).append('=').append(e.getValue());
        }
        try (Writer w = Files.newBufferedWriter(data.toPath(), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
            w.write(line.append('\n').toString());
        }
    }

    /** The form fields of a url-encoded or multipart post; a file field's value is its saved path. */
    static Map<String, String> parse(HttpExchange exchange, File folder) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> fields = new LinkedHashMap<String, String>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
                    .getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, boundary, 0);
            while (at >= 0) {
                int start = at + boundary.length + 2;
                int next = indexOf(body, boundary, start);
                if (next < 0)
                    break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                String name = attribute(headers, "name");
                String filename = attribute(headers, "filename");
                int contentEnd = next - 2;
                if (filename != null) {
                    File saved = new File(folder, new File(filename).getName());
                    try (FileOutputStream out = new FileOutputStream(saved)) {
                        out.write(body, headersEnd + 4, contentEnd - headersEnd - 4);
                    }
                    fields.put(name, saved.getPath());
                } else {
                    fields.put(name, new String(body, headersEnd + 4, contentEnd - headersEnd - 4, StandardCharsets.UTF_8));
                }
                at = next;
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0)
            i = headers.indexOf(";" + key + "=\"");
        if (i < 0)
            return null;
        int start = i + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}

package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * STAND-IN for the vendor's bookclub API, which cannot be had here: a small HTTP server on
 * 127.0.0.1 answering GET /bookclub?requested-location=CC with a JSON array of the entries of a
 * data file (tab-separated: location, title, author) whose location is CC. The file is read on
 * each request.
 *
 * Usage: BookclubServer PORT [DATA_FILE] (default stubs/server/bookclub.tsv)
 */
public class BookclubServer {

    public static HttpServer start(int port, final Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/bookclub", exchange -> {
            String location = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String parameter : query == null ? new String[0] : query.split("&")) {
                String[] pair = parameter.split("=", 2);
                if (pair.length == 2 && pair[0].equals("requested-location")) {
                    location = URLDecoder.decode(pair[1], "UTF-8");
                }
            }
            StringBuilder json = new StringBuilder("[");
            for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
                String[] fields = line.split("\t");
                if (fields.length == 3 && fields[0].equals(location)) {
                    json.append(json.length() > 1 ? "," : "").append("{\"location\":").append(quote(fields[0]))
                            .append(",\"title\":").append(quote(fields[1])).append(",\"author\":").append(quote(fields[2])).append('}');
                }
            }
            byte[] body = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]),
                Paths.get(args.length > 1 ? args[1] : "stubs/server/bookclub.tsv"));
        System.out.println("Bookclub stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}

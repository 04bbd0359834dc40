// Stand-in for the NOTAM server, which can't be had here: answers GET /notams/CODE with the
// NOTAMs of notams.txt whose A) location is CODE (an empty answer when there are none).
// Start: java stubs/notamserver/NotamServer.java [port] [file]
package notamserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotamServer {

    static final Pattern LOCATION = Pattern.compile("A\\)\\s*(\\w+)");

    public static HttpServer start(int port, String file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/notams/", exchange -> {
            String code = exchange.getRequestURI().getPath().substring("/notams/".length());
            StringBuilder found = new StringBuilder();
            for (String notam : Files.readString(Paths.get(file)).split("\\n\\s*\\n")) {
                Matcher location = LOCATION.matcher(notam);
                if (location.find() && location.group(1).equalsIgnoreCase(code)) {
                    found.append(notam.trim()).append("\n\n");
                }
            }
            byte[] body = found.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8571;
        start(port, args.length > 1 ? args[1] : "stubs/notamserver/notams.txt");
        System.out.println("NOTAM server stand-in on http://localhost:" + port + "/notams/");
    }
}

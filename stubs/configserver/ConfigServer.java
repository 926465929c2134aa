// Stand-in for the ad config server (which can't be had here): a small HTTP server on 127.0.0.1
// that answers POST /qwe/wodrsd with the config JSON file it is given, read anew for each request.
// Start it with: java -cp target/classes configserver.ConfigServer <config.json> [port]
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigServer {
    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private ConfigServer(final Path configFile, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/qwe/wodrsd", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                byte[] answer = new byte[0];
                int status = 405;
                if ("POST".equals(exchange.getRequestMethod())) {
                    requests.add(body);
                    System.out.println("[ConfigServer] request " + body);
                    answer = Files.readAllBytes(configFile);
                    status = 200;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        server.start();
    }

    /** Starts serving configFile; port 0 takes a free port. */
    public static ConfigServer start(Path configFile, int port) throws IOException {
        return new ConfigServer(configFile, port);
    }

    /** The URL that ConfigSyncTask posts to, for the ads.config.url setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/qwe/wodrsd";
    }

    /** The bodies of the POST requests answered so far. */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ConfigServer server = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("[ConfigServer] serving " + args[0] + " at " + server.url());
    }
}

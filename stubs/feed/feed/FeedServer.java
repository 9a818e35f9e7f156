/*
 * Stand-in for the closures feed's web server, which no machine here reaches: serves one file,
 * read anew for each request, as UTF-8 text on a loopback port. The app reads it when the
 * system property bordeaux.feed holds its address.
 *
 * java stubs/feed/feed/FeedServer.java stubs/feed/sample.csv 8089
 */
package feed;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FeedServer {

    /** Port 0 takes a free one; the server's address tells which. */
    public static HttpServer start(int port, Path file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        start(port, Paths.get(args[0]));
        System.out.println("Feed on http://127.0.0.1:" + port + "/");
    }
}

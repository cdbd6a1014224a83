/*
 * Stand-in for the call-show content server (http://app.callshow.example/leidian/NAME.gif), which
 * can't be had: a small HTTP server on this machine that serves the placeholder GIFs below
 * stubs/callshow (leidian/NAME.gif). The app reaches it as its HTTP proxy, set by
 * http.proxyHost/http.proxyPort, so the urls in the code stay as they are. A path with no file
 * answers 404.
 */
package callshow;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CallShowGifServer {

    private final HttpServer server;

    public CallShowGifServer(int port, final File root) throws IOException {
        // Binding to the loopback address lets only clients on this machine reach it, such as the
        // app through its proxy settings, unlike the public host named in the app's urls.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A proxy request names the whole url; its path picks the file.
                File file = new File(root, exchange.getRequestURI().getPath());
                boolean found = file.isFile();
                byte[] body = found ? Files.readAllBytes(file.toPath())
                        : "Not Found".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", found ? "image/gif" : "text/plain");
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                exchange.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Arguments: port (default 18321) and the folder that holds leidian/ (default stubs/callshow).
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18321;
        File root = new File(args.length > 1 ? args[1] : "stubs/callshow");
        new CallShowGifServer(port, root);
        System.out.println("Serving " + root.getAbsolutePath() + " on 127.0.0.1:" + port);
    }
}

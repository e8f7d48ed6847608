/*
 * Serves test files from a single JDK HttpServer bound to the loopback address on a port the
 * system picks. get lazily creates the one shared instance. put stores bytes under a path in a
 * concurrent map and returns a link with the real port. The handler looks up each request's path
 * in that map and answers 200 with the bytes, or 404 with no body.
 */
package obvino.obvino_sign.core;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpServer;

/** An HTTP server on 127.0.0.1 that serves the bytes a test puts under a path; 404 otherwise. */
public final class TestServer {
    private static TestServer instance;

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private TestServer() throws IOException {
        // Port 0 lets the system choose a free port, which url reads back; the second 0 asks for
        // the default backlog.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Only the path is matched, so a query string is ignored: /a.png?x=1 serves /a.png.
            byte[] body = files.get(exchange.getRequestURI().getPath());
            if (body == null) {
                // A length of -1 declares that no response body follows.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        // A cached thread pool lets requests be handled concurrently, for example while several
        // downloads run at once.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized TestServer get() {
        if (instance == null) {
            try {
                instance = new TestServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** Serves body at path and returns its link. */
    public String put(String path, byte[] body) {
        files.put(path, body);
        return url(path);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}

/*
 * Stand-in of the file host and the URL shortener that the mod talks to (marumasign.uploadUrl and
 * marumasign.shortenUrl), on the JDK's HTTP server at 127.0.0.1. It keeps each uploaded file in
 * memory and answers its link, serves kept files back, makes short links and redirects them.
 */
package marumasign.filehost;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class FileHost {

    private static final byte[] HEADERS_END = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

    private final HttpServer server;
    private final AtomicInteger uploads = new AtomicInteger();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> shortLinks = new CopyOnWriteArrayList<>();

    private FileHost(final int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/upload", this::upload);
        server.createContext("/f/", this::serve);
        server.createContext("/shorten", this::shorten);
        server.createContext("/s/", this::redirect);
        server.start();
    }

    /** Starts the server on the port; 0 picks a free one. */
    public static FileHost start(final int port) throws IOException {
        return new FileHost(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for marumasign.uploadUrl. */
    public String uploadUrl() {
        return base() + "/upload";
    }

    /** The value for marumasign.shortenUrl. */
    public String shortenUrl() {
        return base() + "/shorten";
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + port();
    }

    /** Keeps the fileToUpload part of a multipart form and answers the link that serves it. */
    private void upload(final HttpExchange exchange) throws IOException {
        final String type = exchange.getRequestHeaders().getFirst("Content-Type");
        final int at = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(exchange.getRequestMethod()) || at < 0) {
            answer(exchange, 400, "Bad request");
            return;
        }
        final byte[] body = exchange.getRequestBody().readAllBytes();
        final byte[] boundary = ("--" + type.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1);
        // Each part runs from the end of its headers to the CRLF before the next boundary.
        for (int start = indexOf(body, boundary, 0); start >= 0; ) {
            final int next = indexOf(body, boundary, start + boundary.length);
            if (next < 0) break;
            final int headersEnd = indexOf(body, HEADERS_END, start);
            final String headers = new String(body, start, Math.max(0, headersEnd - start), StandardCharsets.UTF_8);
            if (headersEnd > 0 && headersEnd < next && headers.contains("name=\"fileToUpload\"")) {
                final int from = headersEnd + 4;
                final byte[] content = java.util.Arrays.copyOfRange(body, from, next - 2);
                final String name = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                final String file = name.isEmpty() || name.equals(headers) ? "file" : name;
                final int number = uploads.incrementAndGet();
                // Kept under the decoded path that serve looks up; the link carries it encoded.
                files.put(number + "/" + file, content);
                answer(exchange, 200, base() + "/f/" + number + "/"
                        + URLEncoder.encode(file, StandardCharsets.UTF_8).replace("+", "%20"));
                return;
            }
            start = next;
        }
        answer(exchange, 400, "No fileToUpload part");
    }

    private void serve(final HttpExchange exchange) throws IOException {
        final byte[] content = files.get(exchange.getRequestURI().getPath().substring(3));
        if (content == null) {
            answer(exchange, 404, "Not found");
            return;
        }
        exchange.sendResponseHeaders(200, content.length);
        exchange.getResponseBody().write(content);
        exchange.close();
    }

    /** ?format=simple&amp;url=LONG answers a short link that redirects to LONG. */
    private void shorten(final HttpExchange exchange) throws IOException {
        final String query = exchange.getRequestURI().getRawQuery();
        String url = null;
        for (final String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("url=")) url = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
        }
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            answer(exchange, 400, "Error: Please enter a valid URL to shorten");
            return;
        }
        final int number;
        synchronized (shortLinks) {
            shortLinks.add(url);
            number = shortLinks.size();
        }
        answer(exchange, 200, base() + "/s/" + number);
    }

    private void redirect(final HttpExchange exchange) throws IOException {
        int index = -1;
        try {
            index = Integer.parseInt(exchange.getRequestURI().getPath().substring(3)) - 1;
        } catch (final NumberFormatException e) {
            // Not a short link: answered as one that does not exist.
        }
        if (index < 0 || index >= shortLinks.size()) {
            answer(exchange, 404, "Not found");
            return;
        }
        exchange.getResponseHeaders().set("Location", shortLinks.get(index));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void answer(final HttpExchange exchange, final int status, final String text) throws IOException {
        final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static int indexOf(final byte[] data, final byte[] pattern, final int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++) {
                if (data[i + k] != pattern[k]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Runs the server until the process ends: java -jar stub-file-host-4.0.0.jar PORT */
    public static void main(final String[] args) throws IOException {
        final FileHost host = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("File host on 127.0.0.1:" + host.port());
        System.out.println("-Dmarumasign.uploadUrl=" + host.uploadUrl());
        System.out.println("-Dmarumasign.shortenUrl=" + host.shortenUrl());
    }
}

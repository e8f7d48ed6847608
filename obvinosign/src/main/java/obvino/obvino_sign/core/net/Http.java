/*
 * Provides HTTP helpers: downloads with a size cap and an optional look at the first 16 bytes, a
 * multipart upload of a file to a configurable host, and link shortening through several services
 * tried in order. Every request goes through open(), which accepts only http and https, converts
 * the address to an ASCII URI, and sets timeouts and a user agent. readLimited caps every body
 * read, and readText turns a response into trimmed text or an IOException that carries the status.
 */
package obvino.obvino_sign.core.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class Http {

    /**
     * Default download cap of 10 MiB, covering the head bytes and the body together.
     */
    public static final int MAX_SIZE = 10 * 1024 * 1024;

    /**
     * Upload cap of 200 MiB, checked against the file length before any connection is made.
     */
    public static final long MAX_UPLOAD_SIZE = 200L * 1024 * 1024;

    private static final String USER_AGENT = "Mozilla/5.0 (MarumaSign)";

    /**
     * Read on every call, so the system property can change the upload host at runtime.
     */
    private static String uploadEndpoint() {
        return System.getProperty("marumasign.uploadUrl", "https://catbox.moe/user/api.php");
    }

    private static final String[] SHORTENERS = {
            "https://is.gd/create.php?format=simple&url=",
            "https://v.gd/create.php?format=simple&url=",
            "https://tinyurl.com/api-create.php?url=",
            "https://da.gd/s?url="
    };

    /**
     * An override replaces the whole list with one base and adds the simple text format query.
     */
    private static String[] shorteners() {
        String override = System.getProperty("marumasign.shortenUrl");
        return override == null ? SHORTENERS : new String[]{override + "?format=simple&url="};
    }

    private Http() {
    }

    public interface HeadCheck {
        // head holds up to 16 bytes read before the body; length is how many are valid.
        boolean accept(byte[] head, int length);
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * toASCIIString percent-encodes non-ASCII characters so URLs with international text can be
     * opened. Connect timeout is 5 s and read timeout is 10 s.
     */
    private static HttpURLConnection open(String address) throws IOException {
        if (!isHttpUrl(address)) {
            // Only http(s) URLs are allowed.
            throw new IOException("Unsupported protocol scheme in URL: " + address);
        }

        String ascii;
        try {
            ascii = new URI(address).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IOException("Invalid URL: " + address);
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(ascii).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("User-Agent", USER_AGENT);
        return connection;
    }

    /**
     * Loops because a read may return fewer bytes than asked; a 10-byte body yields a 10-byte
     * array instead of 16.
     */
    private static byte[] readHead(InputStream input, int size) throws IOException {
        byte[] head = new byte[size];
        int filled = 0;
        while (filled < size) {
            int read = input.read(head, filled, size - filled);
            if (read < 0) {
                break;
            }

            filled += read;
        }

        return filled == size ? head : Arrays.copyOf(head, filled);
    }

    /**
     * Throws as soon as the running total passes the limit, so a body of exactly limit bytes is
     * accepted.
     */
    private static byte[] readLimited(InputStream input, int limit) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];

        int total = 0;
        int len;
        while ((len = input.read(buffer)) != -1) {
            total += len;
            if (total > limit) {
                throw new IOException("Content size exceeds the limit of " + limit + " bytes.");
            }

            output.write(buffer, 0, len);
        }

        return output.toByteArray();
    }

    public static byte[] download(String url) throws IOException {
        return download(url, null);
    }

    // null when checked rejects the body after reading only its header.
    public static byte[] download(String url, HeadCheck checked) throws IOException {
        return download(url, checked, MAX_SIZE);
    }

    // null when checked rejects the body after reading only its header.
    public static byte[] download(String url, HeadCheck checked, int limit) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            connection.setRequestMethod("GET");
            connection.setRequestProperty(
                    "Accept",
                    "image/png, image/gif, image/jpeg, */*;q=0.5"
            );
            // Any status outside 200 to 299 below becomes an IOException carrying the status code.
            connection.connect();

            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status);
            }

            InputStream input = connection.getInputStream();
            try {
                byte[] head = new byte[0];
                if (checked != null) {
                    // The head is read before the Content-Length check, so a rejected body returns
                    // null without a size error.
                    head = readHead(input, 16);
                    if (!checked.accept(head, head.length)) {
                        return null;
                    }
                }

                // getContentLength is -1 when the length is unknown, which passes here;
                // readLimited then enforces the cap while reading.
                if (connection.getContentLength() > limit) {
                    throw new IOException("Content size exceeds the limit of " + limit + " bytes.");
                }

                // The body limit leaves room for the head, so the result stays within the limit;
                // with 10,485,760 and a 16-byte head, the body may hold 10,485,744 bytes.
                byte[] body = readLimited(input, limit - head.length);
                if (head.length == 0) {
                    return body;
                }

                byte[] whole = new byte[head.length + body.length];
                System.arraycopy(head, 0, whole, 0, head.length);
                System.arraycopy(body, 0, whole, head.length, body.length);
                return whole;
            } finally {
                input.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads the error stream for non-2xx responses, and that stream may be null. Up to 64 KiB is
     * read and trimmed, and a non-2xx status throws with the body in the message.
     */
    private static String readText(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        InputStream input = status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();

        if (input == null) {
            throw new IOException("HTTP " + status);
        }

        String body;
        try {
            body = new String(readLimited(input, 64 * 1024), StandardCharsets.UTF_8).trim();
        } finally {
            input.close();
        }

        if (status / 100 != 2) {
            throw new IOException("HTTP " + status + ": " + body);
        }

        return body;
    }

    // Uploads the file as multipart form data to the configured host and returns
    // the URL in the response, which must be an http(s) URL.
    public static String upload(File file) throws IOException {
        long size = file.length();
        if (size > MAX_UPLOAD_SIZE) {
            throw new IOException("File size exceeds the limit of " + MAX_UPLOAD_SIZE + " bytes.");
        }

        // Quotes and line breaks are removed so the file name cannot end the quoted header value
        // or start a new header line.
        String fileName = file.getName().replace("\"", "").replace("\r", "").replace("\n", "");
        String boundary = "----MarumaSign" + Long.toHexString(System.nanoTime());
        String crlf = "\r\n";

        // Two form parts: a reqtype field set to fileupload, then the file part, whose raw bytes
        // go between head and tail.
        byte[] head = ("--" + boundary + crlf
                + "Content-Disposition: form-data; name=\"reqtype\"" + crlf
                + crlf
                + "fileupload" + crlf
                + "--" + boundary + crlf
                + "Content-Disposition: form-data; name=\"fileToUpload\"; filename=\"" + fileName + "\"" + crlf
                + "Content-Type: application/octet-stream" + crlf
                + crlf).getBytes(StandardCharsets.UTF_8);

        byte[] tail = (crlf + "--" + boundary + "--" + crlf).getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = open(uploadEndpoint());
        try {
            // The long read timeout allows the host to process a large upload before it answers.
            connection.setReadTimeout(120000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // The declared length must equal the bytes written, so the file must keep the size
            // measured above while it is copied.
            connection.setFixedLengthStreamingMode(head.length + size + tail.length);

            OutputStream output = connection.getOutputStream();
            try {
                output.write(head);

                InputStream input = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[65536];
                    int len;
                    while ((len = input.read(buffer)) >= 0) {
                        output.write(buffer, 0, len);
                    }
                } finally {
                    input.close();
                }

                output.write(tail);
            } finally {
                output.close();
            }

            String result = readText(connection);
            if (!isHttpUrl(result)) {
                throw new IOException("Unexpected response: " + result);
            }

            return result;
        } finally {
            connection.disconnect();
        }
    }

    // Tries each shortener in turn and returns the first short link.
    public static String shorten(String url) throws IOException {
        IOException failed = null;
        for (String base : shorteners()) {
            try {
                return shorten(base, url);
            } catch (IOException e) {
                failed = e;
            }
        }

        throw failed != null ? failed : new IOException("No URL shortener is available");
    }

    private static String shorten(String base, String url) throws IOException {
        // The long URL is form-encoded so its own query characters do not mix with the service's
        // query.
        HttpURLConnection connection = open(base + URLEncoder.encode(url, "UTF-8"));
        try {
            connection.setRequestMethod("GET");

            String result = readText(connection);
            // Accept only a short, single-line http(s) URL.
            if (!isHttpUrl(result) || result.length() > 64 || result.indexOf(' ') >= 0 || result.indexOf('\n') >= 0) {
                throw new IOException("Unexpected response: " + result);
            }

            return result;
        } finally {
            connection.disconnect();
        }
    }
}

/*
 * Queues download requests, runs them on a daemon thread pool up to a limit the caller sets, and
 * reports each outcome through a Callback on the worker thread. A worker downloads with a head
 * check that accepts still or animated images and glTF models. Images become DecodedImage frames
 * after size limits are checked. Models become GltfScene objects whose companion files share one
 * byte budget, and a null download is reported as media. Callers add work with request and must
 * then call pump to start it; isBusy reflects both the queue and the running downloads.
 */
package obvino.obvino_sign.core.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.anim.AnimationFrame;
import obvino.obvino_sign.core.anim.ApngDecoder;
import obvino.obvino_sign.core.anim.DecodedAnimation;
import obvino.obvino_sign.core.anim.GifDecoder;
import obvino.obvino_sign.core.gltf.GltfLoader;
import obvino.obvino_sign.core.gltf.GltfScene;
import obvino.obvino_sign.core.media.Ffmpeg;
import obvino.obvino_sign.core.net.Http;

/**
 * Downloads images and models on a daemon pool and decodes them.
 */
public final class ImageLoader {

    /** Rejects a decompression bomb before it becomes a multi-GB allocation. */
    private static final int MAX_STATIC_SIZE = 4096;
    /**
     * Animations are capped per side and by frame count, since every frame is stored as a full
     * width times height ARGB array.
     */
    private static final int MAX_ANIMATION_SIZE = 2048;
    private static final int MAX_ANIMATION_FRAMES = 512;

    /**
     * 64 MiB (67108864 bytes) is the cap for a model download and, through ModelResources or
     * fileResources, for the model plus all of its companion files together.
     */
    public static final int MAX_MODEL_SIZE = 64 * 1024 * 1024;

    private static final class Request {
        final String url;
        final Callback callback;

        Request(final String url, final Callback callback) {
            this.url = url;
            this.callback = callback;
        }
    }

    /** Called on a worker thread. */
    public interface Callback {
        void onLoaded(DecodedImage image);

        void onModel(GltfScene model);

        /**
         * Called when the download returns no content, which load treats as an address to be
         * played as media rather than decoded as an image or model.
         */
        void onMedia();

        /**
         * Called after any exception or error during download or decoding, including a failed size
         * limit.
         */
        void onFailed();
    }

    /**
     * A lock-free queue, so request can be called from any thread while workers are polling it.
     */
    private final Queue<Request> queue = new ConcurrentLinkedQueue<>();
    /**
     * Counts submitted tasks until they finish. pump increments it before submitting, and the
     * task's finally block decrements it, so the count drops even when load throws.
     */
    private final AtomicInteger activeDownloads = new AtomicInteger(0);
    /**
     * A cached pool creates threads on demand, so the maxThreads passed to pump is the only bound
     * on concurrency; daemon threads keep the JVM from waiting on downloads at exit.
     */
    private final ExecutorService executor =
            Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(final Runnable runnable) {
                    final Thread thread = new Thread(runnable);
                    thread.setDaemon(true);
                    thread.setName("MarumaSign-ImageLoader");
                    return thread;
                }
            });

    /**
     * Only enqueues; nothing starts until pump is called.
     */
    public void request(final String url, final Callback callback) {
        this.queue.add(new Request(url, callback));
    }

    /** True while requests are queued or downloads are running. */
    public boolean isBusy() {
        return !this.queue.isEmpty() || this.activeDownloads.get() > 0;
    }

    /** Starts queued downloads up to {@code maxThreads} concurrent. */
    public void pump(final int maxThreads) {
        // Example: with maxThreads 2, no active downloads and five queued requests, two tasks
        // start and three stay queued until a later pump call.
        while (this.activeDownloads.get() < maxThreads) {
            final Request request = this.queue.poll();
            if (request == null) {
                break;
            }
            this.activeDownloads.incrementAndGet();
            this.executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImageLoader.load(request);
                    } finally {
                        ImageLoader.this.activeDownloads.decrementAndGet();
                    }
                }
            });
        }
    }

    private static void load(final Request request) {
        final String url = request.url;
        MarumaSign.LOGGER.info("Start: " + url);
        try {
            // A one-element array lets the anonymous head check record whether the head looked
            // like an image; load reads that flag again after the download returns.
            final boolean[] image = new boolean[1];
            // The head check accepts images, binary glTF and JSON-looking glTF, and the downloaded
            // body is capped at MAX_MODEL_SIZE bytes.
            final byte[] content = Http.download(url, new Http.HeadCheck() {
                @Override
                public boolean accept(final byte[] head, final int count) {
                    image[0] = isSupportedImage(head, count);
                    return image[0] || GltfLoader.isGlb(head, count)
                            || GltfLoader.looksLikeJson(head, count);
                }
            }, MAX_MODEL_SIZE);
            // A null result is passed on as media. Calling isAvailable first runs Ffmpeg's
            // one-time executable search on this worker thread; its return value is not used here.
            if (content == null) {
                Ffmpeg.isAvailable();
                request.callback.onMedia();
                return;
            }
            if (image[0]) {
                // Images get a tighter 10 MiB cap than the 64 MiB download limit that applies to
                // models.
                if (content.length > 10 * 1024 * 1024) {
                    throw new IOException("Content size exceeds the limit of 10485760 bytes.");
                }
                request.callback.onLoaded(decode(content));
                return;
            }
            // Anything the head check accepted that is not an image is decoded as a glTF model.
            request.callback.onModel(model(url, content));
        } catch (final Exception e) {
            MarumaSign.LOGGER.info("Failure: " + url + " (" + e + ")");
            request.callback.onFailed();
        } catch (final Throwable t) {
            MarumaSign.LOGGER.error("Unexpected error while loading " + url, t);
            request.callback.onFailed();
        }
    }

    public static boolean isModel(final byte[] head, final int count) {
        return GltfLoader.isGlb(head, count) || GltfLoader.looksLikeJson(head, count);
    }

    /**
     * The downloaded bytes already count toward the model budget, so companion files may add only
     * the bytes that remain.
     */
    public static GltfScene model(final String url, final byte[] content) throws IOException {
        return scene(content, new ModelResources(url, content.length));
    }

    public static GltfScene model(final File file) throws IOException {
        // The size is checked before reading, so an oversized file is never loaded into memory.
        if (file.length() > MAX_MODEL_SIZE) {
            throw new IOException(
                    "Content size exceeds the limit of " + MAX_MODEL_SIZE + " bytes.");
        }
        return scene(Files.readAllBytes(file.toPath()), fileResources(file));
    }

    private static GltfScene scene(final byte[] content, final GltfLoader.Resources resources)
            throws IOException {
        final GltfScene scene = new GltfScene(GltfLoader.load(content, resources));
        scene.restBounds();
        return scene;
    }

    /**
     * Resolves companion files relative to the model file's directory and counts their sizes
     * against a budget that starts at the model file's own length.
     */
    public static GltfLoader.Resources fileResources(final File file) {
        return new GltfLoader.Resources() {
            private long total = file.length();

            @Override
            public byte[] load(final String uri) throws IOException {
                // Both paths are made canonical after URL decoding. A uri such as ../other.bin, or
                // its percent-encoded form, therefore resolves outside base and fails the
                // startsWith test.
                final File base = file.getAbsoluteFile().getParentFile().getCanonicalFile();
                final File target = new File(
                        base, URLDecoder.decode(uri, "UTF-8")).getCanonicalFile();
                if (!target.toPath().startsWith(base.toPath())) {
                    throw new IOException("Unsupported resource location: " + uri);
                }
                // Example: a 60 MiB .gltf plus a 5 MiB .bin brings total to 65 MiB, which is over
                // the 64 MiB limit, so the exception is thrown before the .bin is read.
                this.total += target.length();
                if (this.total > MAX_MODEL_SIZE) {
                    throw new IOException(
                            "Content size exceeds the limit of " + MAX_MODEL_SIZE + " bytes.");
                }
                return Files.readAllBytes(target.toPath());
            }
        };
    }

    /** One budget covers every companion file so a gltf cannot bypass the limit. */
    private static final class ModelResources implements GltfLoader.Resources {
        private final URL base;
        private long total;

        /**
         * loaded is the size of the main model, so the budget starts partly used.
         */
        ModelResources(final String url, final long loaded) throws IOException {
            this.base = new URL(url);
            this.total = loaded;
        }

        @Override
        public byte[] load(final String uri) throws IOException {
            // Relative uris resolve against the model's URL, and any result whose protocol is not
            // http or https is rejected.
            final URL resolved = new URL(this.base, uri);
            final String protocol = resolved.getProtocol();
            if (!"http".equals(protocol) && !"https".equals(protocol)) {
                throw new IOException("Unsupported resource location: " + uri);
            }
            // Example: after a 10 MiB model, remaining is 54 MiB and becomes the download cap.
            // Because total is never negative, remaining never exceeds MAX_MODEL_SIZE, so the int
            // cast cannot overflow.
            final long remaining = MAX_MODEL_SIZE - this.total;
            if (remaining <= 0) {
                throw new IOException(
                        "Content size exceeds the limit of " + MAX_MODEL_SIZE + " bytes.");
            }
            final byte[] content = Http.download(resolved.toString(), null, (int) remaining);
            this.total += content.length;
            return content;
        }
    }

    /**
     * Decodes downloaded bytes into a frame set. Throws {@link IOException} for
     * anything unsafe or unreadable so the caller can treat it as "not an image".
     */
    public static DecodedImage decode(final byte[] content) throws IOException {
        if (content == null) {
            throw new IOException("No content");
        }
        final DecodedAnimation decoded;
        // GIF is tested first, then APNG; everything else, including plain PNG, goes to ImageIO.
        if (isGif(content)) {
            decoded = GifDecoder.read(content);
        } else if (isApng(content)) {
            decoded = ApngDecoder.read(content);
        } else {
            return decodeStatic(content);
        }
        final int width = decoded.getWidth();
        final int height = decoded.getHeight();
        final List<AnimationFrame> src = decoded.getFrames();
        final int count = src.size();
        // An empty frame list or a non-positive size is rejected along with oversized input, so a
        // returned animation has at least one frame and a positive size.
        if (count == 0 || width <= 0 || height <= 0
                || width > MAX_ANIMATION_SIZE || height > MAX_ANIMATION_SIZE
                || count > MAX_ANIMATION_FRAMES) {
            throw new IOException("Animation exceeds safety limits"
                    + " (max " + MAX_ANIMATION_SIZE + "x" + MAX_ANIMATION_SIZE
                    + ", " + MAX_ANIMATION_FRAMES + " frames)");
        }
        final int[][] frames = new int[count][];
        final int[] delays = new int[count];
        for (int i = 0; i < count; i++) {
            final AnimationFrame frame = src.get(i);
            // Pixel arrays and delays are taken frame by frame as the decoder reports them, and
            // delays keep the decoder's unit.
            frames[i] = frame.getPixels();
            delays[i] = frame.getDelay();
        }
        return new DecodedImage(width, height, frames, delays, decoded.getRepetitions());
    }

    /** Decodes a still image with ImageIO. */
    private static DecodedImage decodeStatic(final byte[] content) throws IOException {
        final BufferedImage bufferedImage;
        try {
            // ImageIO.read returns null when no installed reader recognises the data, and it can
            // throw runtime exceptions on malformed input; both cases become IOException.
            bufferedImage = ImageIO.read(new ByteArrayInputStream(content));
        } catch (final RuntimeException e) {
            throw new IOException("Not an image", e);
        }
        if (bufferedImage == null) {
            throw new IOException("Not an image");
        }
        return fromBufferedImage(bufferedImage);
    }

    public static DecodedImage fromBufferedImage(final BufferedImage bufferedImage)
            throws IOException {
        final int width = bufferedImage.getWidth();
        final int height = bufferedImage.getHeight();
        // Width and height are checked before getRGB allocates the width times height pixel array.
        if (width <= 0 || height <= 0 || width > MAX_STATIC_SIZE || height > MAX_STATIC_SIZE) {
            throw new IOException("Image exceeds safety limits (max " + MAX_STATIC_SIZE + "x"
                    + MAX_STATIC_SIZE + ")");
        }
        // getRGB returns default-ARGB pixels row by row with scansize width, so pixel (x, y) is at
        // index y * width + x.
        final int[] pixels = bufferedImage.getRGB(0, 0, width, height, null, 0, width);
        // A still image is stored as one frame with delay 1 and repetitions 0.
        return new DecodedImage(width, height, new int[][]{pixels}, new int[]{1}, 0);
    }

    /** Reads a bundled resource; falls back to a magenta pixel when it cannot be read. */
    public static DecodedImage readResource(final String path) {
        try {
            // getResourceAsStream gives null for a missing resource, and that case goes down the
            // same IOException path as a read failure.
            final InputStream stream = ImageLoader.class.getResourceAsStream(path);
            if (stream == null) {
                throw new IOException("Resource not found: " + path);
            }
            try {
                return fromBufferedImage(ImageIO.read(stream));
            } finally {
                stream.close();
            }
        } catch (final IOException e) {
            MarumaSign.LOGGER.error("Failed to load resource: " + path, e);
            // A 1x1 opaque magenta frame in ARGB, shaped like a still image from
            // fromBufferedImage.
            return new DecodedImage(
                    1, 1, new int[][]{{0xFFFF00FF}}, new int[]{1}, 0);
        }
    }

    /**
     * Tests the received head against four signatures in turn (PNG, GIF, JPEG, BMP); each count
     * guard keeps its test within the bytes actually received.
     */
    public static boolean isSupportedImage(final byte[] head, final int count) {
        if (count >= 8 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N'
                && head[3] == 'G') {
            return true;
        }
        // Only the prefix GIF8 is required here, while isGif demands exactly GIF87a or GIF89a. A
        // head that passes this check but fails isGif is decoded by ImageIO instead.
        if (count >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F'
                && head[3] == '8') {
            return true;
        }
        if (count >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8
                && (head[2] & 0xFF) == 0xFF) {
            return true;
        }
        return count >= 2 && head[0] == 'B' && head[1] == 'M';
    }

    public static boolean isGif(final byte[] bytes) {
        if (bytes == null || bytes.length < 6) {
            return false;
        }
        final String header = new String(bytes, 0, 6, StandardCharsets.US_ASCII);
        return header.equals("GIF89a") || header.equals("GIF87a");
    }

    /** PNG magic then an {@code acTL} chunk must appear before {@code IDAT}. */
    public static boolean isApng(final byte[] bytes) {
        if (bytes == null || bytes.length < 8) {
            return false;
        }
        for (int i = 0; i < 8; i++) {
            if (bytes[i] != PNG_SIGNATURE[i]) {
                return false;
            }
        }
        int pos = 8;
        // Each PNG chunk is a 4-byte big-endian length, a 4-byte type, the data and a 4-byte CRC.
        // Example: an IHDR chunk of length 13 at pos 8 moves pos to 8 + 8 + 13 + 4 = 33.
        while (pos + 8 <= bytes.length) {
            final int length = ((bytes[pos] & 0xFF) << 24) | ((bytes[pos + 1] & 0xFF) << 16)
                    | ((bytes[pos + 2] & 0xFF) << 8) | (bytes[pos + 3] & 0xFF);
            // A length with the top bit set reads as negative and ends the scan.
            if (length < 0) {
                return false;
            }
            final String type = new String(bytes, pos + 4, 4, StandardCharsets.US_ASCII);
            if (type.equals("acTL")) {
                return true;
            }
            // Reaching image data without an animation control chunk means the file is a plain
            // PNG.
            if (type.equals("IDAT")) {
                return false;
            }
            pos += 8 + length + 4;
        }
        return false;
    }

    /**
     * isApng compares this byte by byte with the first eight bytes of the content.
     */
    private static final byte[] PNG_SIGNATURE = {
            (byte) 0x89, (byte) 0x50, (byte) 0x4E, (byte) 0x47,
            (byte) 0x0D, (byte) 0x0A, (byte) 0x1A, (byte) 0x0A
    };
}

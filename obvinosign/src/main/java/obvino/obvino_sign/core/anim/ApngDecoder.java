/*
 * Parses APNG chunks in one pass, collecting the header, the chunks every frame needs, and each
 * frame's control fields and compressed data, then composes the frames in order onto one shared
 * canvas. The canvas carries state between frames: each frame draws onto whatever the previous
 * frame's disposal left, its snapshot is taken, and only then is its own dispose op applied. read
 * is the only entry point, and it turns reads past the end of the content or of a chunk body into
 * IOException.
 */
package obvino.obvino_sign.core.anim;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * Decodes an animated PNG into full-canvas ARGB frames. Each frame's data (IDAT or fdAT) is
 * rebuilt into a plain PNG with the file's own header chunks and decoded by ImageIO, then
 * composed onto the canvas by the frame's fcTL: offset, blend op (source or over) and dispose op
 * (none, background or previous).
 */
public final class ApngDecoder {

    /**
     * decode checks input against this, and framePixels writes it at the start of every rebuilt
     * frame PNG.
     */
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    /**
     * Values of the fcTL dispose and blend bytes; the remaining value of each (none, source) takes
     * the default path in decode.
     */
    private static final int DISPOSE_BACKGROUND = 1;
    private static final int DISPOSE_PREVIOUS = 2;
    private static final int BLEND_OVER = 1;

    /** One frame control with its image data. */
    private static final class Frame {
        int width;
        int height;
        int x;
        int y;
        int delay;
        int dispose;
        int blend;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    private ApngDecoder() {
    }

    /**
     * Relative reads past the buffer end throw BufferUnderflowException, and indexed reads or
     * writes past a chunk body throw IndexOutOfBoundsException; both become IOException here.
     */
    public static DecodedAnimation read(final byte[] content) throws IOException {
        try {
            return decode(content);
        } catch (final IndexOutOfBoundsException | java.nio.BufferUnderflowException e) {
            throw new IOException("Truncated APNG", e);
        }
    }

    private static DecodedAnimation decode(final byte[] content) throws IOException {
        // Checking the length first makes a file shorter than the signature fail as not a PNG
        // rather than with an index error.
        for (int i = 0; i < SIGNATURE.length; i++) {
            if (content.length <= i || content[i] != SIGNATURE[i]) throw new IOException("Not a PNG");
        }
        final ByteBuffer in = ByteBuffer.wrap(content);
        in.position(8);
        byte[] header = null;
        int width = 0;
        int height = 0;
        int plays = 0;
        // Chunks before the first image data that every frame PNG needs, such as PLTE and tRNS.
        final ByteArrayOutputStream shared = new ByteArrayOutputStream();
        final List<Frame> frames = new ArrayList<>();
        // The frame that following data chunks belong to; it stays null until the first fcTL.
        Frame current = null;
        // Turns true at the first IDAT, after which unknown chunks are no longer copied into
        // shared, so only chunks ahead of the image data go into each frame PNG.
        boolean seenData = false;

        // 12 bytes is the smallest chunk: length, type and CRC with an empty body; if fewer remain
        // the loop ends and those trailing bytes are ignored.
        while (in.remaining() >= 12) {
            final int length = in.getInt();
            final byte[] typeBytes = new byte[4];
            in.get(typeBytes);
            final String type = new String(typeBytes, StandardCharsets.US_ASCII);
            // The body plus its 4-byte CRC must fit in what is left; a length above 2^31 - 1 reads
            // as negative and also fails here.
            if (length < 0 || length > in.remaining() - 4) throw new IOException("Truncated APNG");
            final byte[] body = new byte[length];
            in.get(body);
            in.getInt(); // CRC
            final ByteBuffer b = ByteBuffer.wrap(body);
            switch (type) {
                // The whole IHDR body is kept, so framePixels can copy it for each frame with only
                // the size changed.
                case "IHDR" -> {
                    header = body;
                    width = b.getInt(0);
                    height = b.getInt(4);
                }
                // Only the second field, the play count, is kept; frames are counted from the fcTL
                // chunks instead.
                case "acTL" -> plays = b.getInt(4);
                // fcTL fields read by offset: width, height, x and y at 4 to 16, the delay
                // fraction at 20 and 22, and the dispose and blend bytes at 24 and 25.
                case "fcTL" -> {
                    current = new Frame();
                    current.width = b.getInt(4);
                    current.height = b.getInt(8);
                    current.x = b.getInt(12);
                    current.y = b.getInt(16);
                    final int num = b.getShort(20) & 0xFFFF;
                    // Example: num 3 and den 25 give 3 * 1000 / 25 = 120 ms; num 1 with den 0
                    // gives 1000 / 100 = 10 ms.
                    final int den = b.getShort(22) & 0xFFFF;
                    // A zero denominator means hundredths of a second.
                    current.delay = num * 1000 / (den == 0 ? 100 : den);
                    // Used as read, so any dispose value other than 1 or 2 acts as none, and any
                    // blend value other than 1 acts as source.
                    current.dispose = body[24];
                    current.blend = body[25];
                    // Added at once, before any data has arrived; removeIf later drops the frame
                    // if no data follows.
                    frames.add(current);
                }
                case "IDAT" -> {
                    seenData = true;
                    // Image data without a frame control before it is the default image only,
                    // not part of the animation.
                    if (current != null) current.data.write(body, 0, body.length);
                }
                // fdAT is IDAT data behind a 4-byte sequence number.
                case "fdAT" -> {
                    // With a body shorter than 4 bytes the write length is negative and throws
                    // IndexOutOfBoundsException, which read reports as a truncated APNG.
                    if (current != null) current.data.write(body, 4, body.length - 4);
                }
                // Jumping to the limit ends the loop, so bytes after IEND are never parsed.
                case "IEND" -> in.position(in.limit());
                default -> {
                    // Chunks met before the first IDAT are re-encoded unchanged into shared, with
                    // a freshly computed CRC.
                    if (!seenData) chunk(shared, type, body);
                }
            }
        }
        // A positive header size is required before the canvas is allocated.
        if (header == null || width <= 0 || height <= 0) throw new IOException("Invalid PNG header");
        // For example, a trailing fcTL with no IDAT or fdAT after it.
        frames.removeIf(frame -> frame.data.size() == 0);
        if (frames.isEmpty()) throw new IOException("APNG has no frames");

        // Starts fully transparent (all zeros) and is reused across every frame.
        final int[] canvas = new int[width * height];
        final byte[] sharedChunks = shared.toByteArray();
        final List<AnimationFrame> out = new ArrayList<>();
        for (int index = 0; index < frames.size(); index++) {
            final Frame frame = frames.get(index);
            // Decodes the frame's own rectangle to ARGB before anything on the canvas changes.
            final int[] pixels = framePixels(header, sharedChunks, frame);
            // The snapshot is taken before drawing, so dispose-to-previous restores the canvas as
            // it was before this frame.
            final int[] previous = frame.dispose == DISPOSE_PREVIOUS ? canvas.clone() : null;
            for (int y = 0; y < frame.height; y++) {
                final int cy = frame.y + y;
                // Parts of the frame that fall outside the canvas are clipped pixel by pixel.
                if (cy < 0 || cy >= height) continue;
                for (int x = 0; x < frame.width; x++) {
                    final int cx = frame.x + x;
                    if (cx < 0 || cx >= width) continue;
                    // pixels has a row stride of frame.width, matching the scansize framePixels
                    // passes to getRGB.
                    final int source = pixels[y * frame.width + x];
                    final int at = cy * width + cx;
                    canvas[at] = frame.blend == BLEND_OVER ? over(source, canvas[at]) : source;
                }
            }
            // The clone keeps emitted frames from changing; it is taken before disposal, so
            // disposal only shapes what the next frame draws onto.
            out.add(new AnimationFrame(canvas.clone(), frame.delay));
            // Disposing to previous on the first frame clears it, as the format says.
            if (frame.dispose == DISPOSE_BACKGROUND || (previous != null && index == 0)) {
                clear(canvas, width, height, frame);
            } else if (previous != null) {
                // Puts back the canvas saved before this frame was drawn.
                System.arraycopy(previous, 0, canvas, 0, canvas.length);
            }
        }
        return new DecodedAnimation(width, height, out, plays);
    }

    /**
     * Sets the frame's rectangle, clipped to the canvas, to transparent 0 and leaves the rest of
     * the canvas as it is.
     */
    private static void clear(final int[] canvas, final int width, final int height, final Frame frame) {
        for (int y = Math.max(0, frame.y); y < Math.min(height, frame.y + frame.height); y++) {
            for (int x = Math.max(0, frame.x); x < Math.min(width, frame.x + frame.width); x++) {
                canvas[y * width + x] = 0;
            }
        }
    }

    /** Source-over of two non-premultiplied ARGB colours. */
    private static int over(final int source, final int destination) {
        // Example: source 0x80FF0000 over opaque blue 0xFF0000FF gives outA 128 + 255 * 127 / 255
        // = 255, red 255 * 128 / 255 = 128 and blue 255 * 255 * 127 / 255 / 255 = 127, so
        // 0xFF80007F.
        final int sa = source >>> 24;
        if (sa == 255) return source;
        if (sa == 0) return destination;
        final int da = destination >>> 24;
        // The result alpha is sa plus the part of da that shows through, da * (1 - sa), on a
        // 0..255 scale.
        final int outA = sa + da * (255 - sa) / 255;
        if (outA == 0) return 0;
        int result = outA << 24;
        for (int shift = 0; shift <= 16; shift += 8) {
            final int s = (source >> shift) & 0xFF;
            final int d = (destination >> shift) & 0xFF;
            // Each channel is weighted by its effective alpha, then divided by outA to return to
            // non-premultiplied form; integer division truncates.
            final int c = (s * sa + d * da * (255 - sa) / 255) / outA;
            // Clamps rounding overshoot so a channel cannot spill into the next byte.
            result |= Math.min(255, c) << shift;
        }
        return result;
    }

    /** Decodes one frame's data as a PNG of the frame's own size. */
    private static int[] framePixels(final byte[] header, final byte[] shared, final Frame frame)
            throws IOException {
        // Rejects empty or negative sizes before a PNG is built for them.
        if (frame.width <= 0 || frame.height <= 0) throw new IOException("Invalid APNG frame size");
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(SIGNATURE);
        // Cloned so the shared header stays unchanged for later frames; only width and height
        // change, and the remaining IHDR fields come from the file.
        final byte[] ihdr = header.clone();
        ByteBuffer.wrap(ihdr).putInt(0, frame.width).putInt(4, frame.height);
        chunk(png, "IHDR", ihdr);
        // The shared chunks, such as PLTE and tRNS, sit between IHDR and IDAT, where PNG expects
        // them.
        png.write(shared);
        // All of the frame's IDAT or fdAT payloads go into one IDAT; the compressed stream runs on
        // across chunks, so joining the payloads is enough.
        chunk(png, "IDAT", frame.data.toByteArray());
        chunk(png, "IEND", new byte[0]);
        // A null result means no ImageIO reader accepted the rebuilt bytes.
        final BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
        if (image == null) throw new IOException("Unreadable APNG frame");
        // getRGB converts whatever colour model the PNG has to default ARGB.
        return image.getRGB(0, 0, frame.width, frame.height, null, 0, frame.width);
    }

    /**
     * Writes the PNG chunk layout: a big-endian length (ByteBuffer's default order), the type, the
     * body, then a CRC-32 over type and body.
     */
    private static void chunk(final ByteArrayOutputStream out, final String type, final byte[] body) {
        final byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        final CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        final ByteBuffer head = ByteBuffer.allocate(8).putInt(body.length).put(typeBytes);
        out.write(head.array(), 0, 8);
        out.write(body, 0, body.length);
        // getValue holds the unsigned CRC in a long; the int cast keeps its low 32 bits for
        // writing.
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}

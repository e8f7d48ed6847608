/*
 * Reads a GIF through one cursor, pos, that every helper advances, so blocks must be consumed
 * strictly in file order. decode walks the blocks, keeping the latest graphic control values until
 * the next image uses and resets them, and draws each image onto one canvas shared across frames.
 * After each frame's snapshot, that frame's disposal method prepares the canvas for the next
 * image. read is the only entry point, and running past the data becomes IOException.
 */
package obvino.obvino_sign.core.anim;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of a GIF into full-canvas ARGB pixels: LZW image data, global and local
 * palettes, transparency, interlacing, disposal, frame delays and the NETSCAPE loop count.
 */
public final class GifDecoder {

    /**
     * Disposal method values from the graphic control flags; 0 and 1 leave the canvas as drawn.
     */
    private static final int DISPOSE_BACKGROUND = 2;
    private static final int DISPOSE_PREVIOUS = 3;

    private final byte[] data;
    /**
     * The read cursor shared by u8, palette, skipBlocks, lzw and decode.
     */
    private int pos;

    private GifDecoder(final byte[] data) {
        this.data = data;
    }

    public static DecodedAnimation read(final byte[] content) throws IOException {
        try {
            return new GifDecoder(content).decode();
        } catch (final IndexOutOfBoundsException e) {
            throw new IOException("Truncated GIF", e);
        }
    }

    private int u8() {
        // The explicit check throws IndexOutOfBoundsException at the end of the data, which read
        // reports as a truncated GIF.
        if (pos >= data.length) throw new IndexOutOfBoundsException("end of data");
        return data[pos++] & 0xFF;
    }

    private int u16() {
        // Little-endian: Java evaluates operands left to right, so the first byte read is the low
        // one; bytes 0x40 0x01 give 320.
        return u8() | (u8() << 8);
    }

    /**
     * Three bytes per entry, red, green and blue, made fully opaque.
     */
    private int[] palette(final int size) {
        final int[] colors = new int[size];
        for (int i = 0; i < size; i++) {
            colors[i] = 0xFF000000 | (u8() << 16) | (u8() << 8) | u8();
        }
        return colors;
    }

    /** Skips data sub-blocks up to and including the zero-length terminator. */
    private void skipBlocks() {
        for (int size = u8(); size > 0; size = u8()) {
            // May jump past the end of the data; the next u8 then throws.
            pos += size;
        }
    }

    private DecodedAnimation decode() throws IOException {
        // 13 bytes cover the 6-byte signature and version plus the 7-byte logical screen
        // descriptor; the version bytes are skipped without a check.
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("Not a GIF");
        }
        pos = 6;
        final int width = u16();
        final int height = u16();
        final int packed = u8();
        u8(); // background colour index; disposal to background clears to transparent
        u8(); // pixel aspect ratio
        if (width <= 0 || height <= 0) throw new IOException("Invalid GIF size");
        // The table size is 2 << n: n = 0 gives 2 entries and n = 7 gives 256, three bytes each.
        final int[] global = (packed & 0x80) != 0 ? palette(2 << (packed & 7)) : null;

        final List<AnimationFrame> frames = new ArrayList<>();
        // Starts transparent and is shared by all frames.
        final int[] canvas = new int[width * height];
        // No NETSCAPE extension means the animation plays once.
        int repetitions = 1;
        // Graphic control state kept until the next image descriptor; transparent -1 means no
        // index is transparent.
        int delay = 0;
        int disposal = 0;
        int transparent = -1;

        // Data that ends without a trailer simply stops the loop.
        while (pos < data.length) {
            final int block = u8();
            if (block == 0x3B) break; // trailer
            if (block == 0x21) {
                final int label = u8();
                // Graphic control extension.
                if (label == 0xF9) {
                    final int size = u8();
                    // The start is saved so the declared block size is honoured even when it isn't
                    // the usual 4.
                    final int start = pos;
                    final int flags = u8();
                    delay = u16();
                    final int index = u8();
                    // The disposal method is bits 2 to 4 of flags; the transparent index only
                    // counts when bit 0 is set.
                    disposal = (flags >> 2) & 7;
                    transparent = (flags & 1) != 0 ? index : -1;
                    pos = start + size;
                    // Consumes any further sub-blocks plus the terminator.
                    skipBlocks();
                } else if (label == 0xFF) {
                    final int size = u8();
                    // min keeps the String constructor in bounds on short data; the identifier and
                    // its 3-byte code are compared as one 11-character string.
                    final String id = new String(data, pos, Math.min(size, data.length - pos),
                            java.nio.charset.StandardCharsets.US_ASCII);
                    pos += size;
                    if (id.startsWith("NETSCAPE2.0") || id.startsWith("ANIMEXTS1.0")) {
                        // next is computed first, so pos lands after each sub-block whatever its
                        // contents.
                        for (int length = u8(); length > 0; length = u8()) {
                            final int next = pos + length;
                            // Sub-block id 1 carries the loop count; the short-circuit means the
                            // id byte is only read when at least 3 bytes are there.
                            if (length >= 3 && u8() == 1) {
                                // Example: loops 2 gives 3 plays; loops 0 gives 0, forever.
                                final int loops = u16();
                                // The count is how many times the animation repeats after its
                                // first play; 0 repeats forever.
                                repetitions = loops == 0 ? 0 : loops + 1;
                            }
                            pos = next;
                        }
                    } else {
                        skipBlocks();
                    }
                } else {
                    skipBlocks();
                }
            } else if (block == 0x2C) {
                // Image descriptor: position and size within the canvas, then flags.
                final int left = u16();
                final int top = u16();
                final int w = u16();
                final int h = u16();
                final int flags = u8();
                // A local table overrides the global one for this image only.
                final int[] colors = (flags & 0x80) != 0 ? palette(2 << (flags & 7)) : global;
                final boolean interlaced = (flags & 0x40) != 0;
                final int minCodeSize = u8();
                // One palette index per pixel, w * h of them in stored row order.
                final byte[] indices = lzw(minCodeSize, w * h);

                // Saved before drawing, so disposal method 3 puts back the canvas as it was before
                // this image.
                final int[] previous = disposal == DISPOSE_PREVIOUS ? canvas.clone() : null;
                for (int row = 0; row < h; row++) {
                    // Interlaced images store their rows out of order; interlacedRow maps the
                    // stored row to its image row.
                    final int y = top + (interlaced ? interlacedRow(row, h) : row);
                    // Rows past the canvas are skipped, though their indices were still decoded; a
                    // column past the width ends the row, since every later column is past it too.
                    if (y >= height) continue;
                    for (int x = 0; x < w; x++) {
                        final int cx = left + x;
                        if (cx >= width) break;
                        final int index = indices[row * w + x] & 0xFF;
                        // Transparent or out-of-palette pixels leave the canvas pixel as it was,
                        // and with no palette at all nothing is drawn.
                        if (index == transparent || colors == null || index >= colors.length) continue;
                        canvas[y * width + cx] = colors[index];
                    }
                }
                // Delays are in hundredths of a second; like browsers, 0 and 1 show for 100 ms.
                frames.add(new AnimationFrame(canvas.clone(), delay <= 1 ? 100 : delay * 10));

                // left and top come from u16 and are never negative, so only the far edges need
                // clipping to the canvas.
                if (disposal == DISPOSE_BACKGROUND) {
                    for (int y = top; y < Math.min(height, top + h); y++) {
                        for (int x = left; x < Math.min(width, left + w); x++) {
                            canvas[y * width + x] = 0;
                        }
                    }
                } else if (previous != null) {
                    // Puts back the canvas saved before this image was drawn.
                    System.arraycopy(previous, 0, canvas, 0, canvas.length);
                }
                // A graphic control extension applies to the next image only.
                delay = 0;
                disposal = 0;
                transparent = -1;
            } else {
                // Any other introducer byte is an error, because a block of unknown layout can't
                // be skipped.
                throw new IOException("Unknown GIF block: " + block);
            }
        }
        if (frames.isEmpty()) throw new IOException("GIF has no image");
        return new DecodedAnimation(width, height, frames, repetitions);
    }

    /** The canvas row of the n-th stored row of an interlaced image: passes 8, 8+4, 4+2, 2+1. */
    private static int interlacedRow(final int n, final int h) {
        // Example h = 10: pass 1 has 2 rows (0, 8), pass 2 has 1 (4), pass 3 has 2 (2, 6) and the
        // rest, 5, are 1, 3, 5, 7 and 9; stored row 3 maps to (3 - 2 - 1) * 4 + 2 = 2.
        final int pass1 = (h + 7) / 8;
        final int pass2 = (h + 3) / 8;
        final int pass3 = (h + 1) / 4;
        if (n < pass1) return n * 8;
        if (n < pass1 + pass2) return (n - pass1) * 8 + 4;
        if (n < pass1 + pass2 + pass3) return (n - pass1 - pass2) * 4 + 2;
        return (n - pass1 - pass2 - pass3) * 2 + 1;
    }

    /**
     * Decodes variable-width LZW codes from the data sub-blocks into count palette indices. Data
     * that ends early leaves the rest at index 0.
     */
    private byte[] lzw(final int minCodeSize, final int count) throws IOException {
        // The cap keeps the clear code, end code and first new code below 4096, with starting
        // codes of at most 12 bits; code size 11 gives clear 2048 and 12-bit codes.
        if (minCodeSize < 1 || minCodeSize > 11) throw new IOException("Invalid LZW code size");
        final byte[] out = new byte[count];
        final int clear = 1 << minCodeSize;
        final int end = clear + 1;
        // A 4096-entry dictionary for 12-bit codes: prefix links each code to the code of its
        // string minus the last byte, suffix holds that last byte, and first holds the string's
        // first byte.
        final short[] prefix = new short[4096];
        final byte[] suffix = new byte[4096];
        final byte[] first = new byte[4096];
        // Room for the longest string plus the one extra byte pushed for a code being defined.
        final byte[] stack = new byte[4097];
        // Root codes are one-byte strings; prefix -1 marks the end of a chain.
        for (int i = 0; i < clear; i++) {
            prefix[i] = -1;
            suffix[i] = (byte) i;
            first[i] = (byte) i;
        }
        // Codes start one bit wider than the root size: code size 2 gives clear 4, end 5, first
        // new code 6 and 3-bit codes.
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        int old = -1;
        int written = 0;
        int bits = 0;
        int buffer = 0;
        int blockLeft = 0;
        boolean ended = false;

        while (!ended) {
            // Fills the bit buffer least-significant bit first, reading each sub-block's length
            // byte as it is reached.
            while (bits < codeSize) {
                if (blockLeft == 0) {
                    blockLeft = u8();
                    // A zero-length sub-block means the terminator was reached without an end
                    // code; it is consumed and decoding stops with what it has.
                    if (blockLeft == 0) {
                        ended = true;
                        break;
                    }
                }
                buffer |= u8() << bits;
                bits += 8;
                blockLeft--;
            }
            if (ended) break;
            // The next code is the lowest codeSize bits of the buffer.
            final int code = buffer & ((1 << codeSize) - 1);
            buffer >>>= codeSize;
            bits -= codeSize;

            // Clear resets the width and the next code; old entries above it are overwritten as
            // codes are redefined.
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) {
                skipBlocksAfter(blockLeft);
                return out;
            }
            int top = 0;
            int current = code;
            // The first code after a clear, or at the start, must be a root; it is written
            // directly and adds no entry.
            if (old == -1) {
                if (code >= clear) throw new IOException("Invalid LZW code");
                if (written < count) out[written++] = suffix[code];
                old = code;
                continue;
            }
            // A code equal to next is the one about to be defined; anything beyond it can't be
            // decoded.
            if (code >= next) {
                if (code > next) throw new IOException("Invalid LZW code");
                // The code being defined now: the previous string plus its own first byte.
                stack[top++] = first[old];
                current = old;
            }
            // Walks the chain back to the root, pushing bytes from last to first.
            while (current >= clear) {
                stack[top++] = suffix[current];
                current = prefix[current];
            }
            stack[top++] = suffix[current];
            // The root byte is the string's first byte and becomes the suffix of the new entry.
            final byte head = suffix[current];
            // Popping reverses the stack into forward order; bytes beyond count are dropped.
            while (top > 0 && written < count) {
                out[written++] = stack[--top];
            }
            // With all 4096 codes in use no entry is added and the width stays at 12 until a
            // clear.
            if (next < 4096) {
                prefix[next] = (short) old;
                suffix[next] = head;
                first[next] = first[old];
                next++;
                // The width grows when next reaches 2^codeSize: at 3 bits, adding entry 7 makes
                // next 8 and codes become 4 bits.
                if (next == (1 << codeSize) && codeSize < 12) codeSize++;
            }
            old = code;
        }
        // Reached only after the terminator; pixels never written stay at index 0.
        return out;
    }

    /** After the end code: skips what is left of the current sub-block and the rest of them. */
    private void skipBlocksAfter(final int blockLeft) {
        // Skips the rest of the current sub-block, then skipBlocks consumes the remaining ones
        // through the terminator, leaving pos at the next block introducer.
        pos += blockLeft;
        skipBlocks();
    }
}

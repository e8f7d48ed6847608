/*
 * Builds image files in memory for tests. image fills a BufferedImage from a repeating ARGB
 * pattern, png and gif encode through ImageIO, and apng writes the PNG signature and chunks
 * itself. apng emits IHDR and acTL, then for each frame an fcTL followed by IDAT for the first
 * frame or fdAT for the rest, all numbered from one sequence counter, and ends with IEND. deflate
 * supplies each frame's compressed scanlines, and chunk frames every chunk with its length, type
 * and CRC. IOExceptions from ImageIO are rethrown unchecked.
 */
package obvino.obvino_sign.core;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/** Pictures the tests write: PNG through ImageIO, animated GIF through ImageIO's GIF writer, APNG by hand. */
public final class Pictures {
    private Pictures() {
    }

    public static BufferedImage image(int width, int height, int... argb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // Pixels are filled row by row, cycling through argb: image(3, 2, RED, BLUE) gives RED
        // BLUE RED on the first row and BLUE RED BLUE on the second. An empty argb makes the
        // modulo throw ArithmeticException.
        for (int i = 0; i < width * height; i++) image.setRGB(i % width, i / width, argb[i % argb.length]);
        return image;
    }

    public static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** An animated GIF; delays in hundredths of a second, loops as in the NETSCAPE extension. */
    public static byte[] gif(BufferedImage[] frames, int[] delays, int loops) {
        try {
            // Takes the first GIF writer ImageIO offers; each frame gets its own metadata, built
            // from that frame's image type.
            ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
                writer.setOutput(stream);
                writer.prepareWriteSequence(null);
                for (int i = 0; i < frames.length; i++) {
                    IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(frames[i]), null);
                    String format = meta.getNativeMetadataFormatName();
                    IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                    IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                    // Each frame gets a graphic control block with no disposal method, no
                    // transparency and its own delay.
                    control.setAttribute("disposalMethod", "none");
                    control.setAttribute("userInputFlag", "FALSE");
                    control.setAttribute("transparentColorFlag", "FALSE");
                    control.setAttribute("delayTime", Integer.toString(delays[i]));
                    control.setAttribute("transparentColorIndex", "0");
                    root.appendChild(control);
                    IIOMetadataNode apps = new IIOMetadataNode("ApplicationExtensions");
                    IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
                    app.setAttribute("applicationID", "NETSCAPE");
                    app.setAttribute("authenticationCode", "2.0");
                    // NETSCAPE sub-block: the byte 1, then the loop count as a little-endian
                    // 16-bit value. A loops value of 0 writes 0, 0, which GIF readers take as
                    // looping forever, and counts above 65535 keep only their low 16 bits.
                    app.setUserObject(new byte[] {1, (byte) loops, (byte) (loops >> 8)});
                    apps.appendChild(app);
                    root.appendChild(apps);
                    // setFromTree merges the added nodes into the writer's default metadata for
                    // its native format.
                    meta.setFromTree(format, root);
                    writer.writeToSequence(new IIOImage(frames[i], null, meta), null);
                }
                writer.endWriteSequence();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** One APNG frame: its pixels at an offset, delay in tenths of a second, dispose and blend ops. */
    public record Frame(BufferedImage image, int x, int y, int tenths, int dispose, int blend) {
    }

    /** An APNG whose first frame is also the default image. */
    public static byte[] apng(int width, int height, int plays, Frame... frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        // IHDR body: width, height, bit depth 8 and colour type 6 (RGBA); compression, filter and
        // interlace stay 0 from the 13-byte zeroed buffer.
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 6).array());
        // acTL holds the frame count and the play count, and under APNG a play count of 0 means
        // repeat forever.
        chunk(out, "acTL", ByteBuffer.allocate(8).putInt(frames.length).putInt(plays).array());
        // fcTL and fdAT chunks share one counter starting at 0. With three frames the chunks run
        // fcTL 0, IDAT (unnumbered), fcTL 1, fdAT 2, fcTL 3, fdAT 4.
        int sequence = 0;
        for (int i = 0; i < frames.length; i++) {
            Frame f = frames[i];
            // The delay is tenths over a fixed denominator of 10, so tenths = 5 means half a
            // second. The frame size comes from the frame's own image, and x, y place it on the
            // canvas.
            chunk(out, "fcTL", ByteBuffer.allocate(26).putInt(sequence++).putInt(f.image.getWidth())
                    .putInt(f.image.getHeight()).putInt(f.x).putInt(f.y).putShort((short) f.tenths)
                    .putShort((short) 10).put((byte) f.dispose).put((byte) f.blend).array());
            byte[] data = deflate(f.image);
            // The first frame's data goes in IDAT, which makes it the default image as well, so a
            // reader without APNG support shows that frame alone.
            if (i == 0) {
                chunk(out, "IDAT", data);
            } else {
                // fdAT carries the same deflated stream with its sequence number in front.
                chunk(out, "fdAT", ByteBuffer.allocate(4 + data.length).putInt(sequence++).put(data).array());
            }
        }
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static byte[] deflate(BufferedImage image) {
        // Each scanline is a filter byte (0, none) followed by 4 bytes per pixel, so a 3x2 image
        // needs 2 × 13 = 26 bytes.
        ByteBuffer raw = ByteBuffer.allocate(image.getHeight() * (1 + image.getWidth() * 4));
        for (int y = 0; y < image.getHeight(); y++) {
            raw.put((byte) 0);
            for (int x = 0; x < image.getWidth(); x++) {
                int c = image.getRGB(x, y);
                // getRGB returns ARGB but PNG stores R, G, B, A, so the alpha from the top byte is
                // written last.
                raw.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.array());
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) out.write(buffer, 0, deflater.deflate(buffer));
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        // Chunk layout: a 4-byte big-endian length of the body only, the 4-byte type, the body,
        // then a CRC-32 over the type and body.
        out.writeBytes(ByteBuffer.allocate(8).putInt(body.length).put(name).array());
        out.writeBytes(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

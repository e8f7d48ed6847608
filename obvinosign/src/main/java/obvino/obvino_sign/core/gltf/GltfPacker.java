/*
 * Turns a glTF JSON document plus its external resources into one GLB byte array. Every referenced
 * buffer is appended to one binary blob at 4-byte-aligned offsets. Then every bufferView is
 * redirected to buffer 0 with its offset shifted by where its source buffer landed. Images given
 * by URI are appended after that as extra views, numbered after the existing ones. Finally the GLB
 * header, a space-padded JSON chunk and, only if any bytes were collected, a zero-padded binary
 * chunk are written little-endian.
 */
package obvino.obvino_sign.core.gltf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import obvino.obvino_sign.core.util.Json;

/**
 * Packs a glTF into a single .glb: images and buffers referenced by URI are
 * embedded in the binary chunk.
 */
public final class GltfPacker {

    /**
     * GLB header magic and chunk type tags. ByteBuffer writes them little-endian.
     */
    private static final int GLB_MAGIC = 0x46546C67;
    private static final int CHUNK_JSON = 0x4E4F534A;
    private static final int CHUNK_BIN = 0x004E4942;

    private GltfPacker() { }

    /**
     * @param json       the glTF document as bytes
     * @param resources  supplies the bytes for every URI the document references
     */
    public static byte[] pack(byte[] json, GltfLoader.Resources resources) throws IOException {
        Map<String, Object> root;
        try {
            // Copied into a LinkedHashMap so keys can be replaced while their order is kept in the
            // output. Any parse failure or non-object root becomes an IOException.
            root = new LinkedHashMap<>(Json.object(Json.parse(new String(json, StandardCharsets.UTF_8))));
        } catch (RuntimeException e) {
            throw new IOException("Invalid glTF: " + e, e);
        }
        if (!root.containsKey("asset")) {
            throw new IOException("Not a glTF file");
        }

        ByteArrayOutputStream bin = new ByteArrayOutputStream();
        // A buffer without a uri adds no bytes, but it still gets an offset: the current end of
        // the blob. Example: a 10-byte buffer 0 lands at 0, and buffer 1 lands at 12 after two
        // padding bytes.
        List<Object> buffers = Json.array(root, "buffers");
        int[] bufferOffset = new int[buffers.size()];
        for (int i = 0; i < bufferOffset.length; i++) {
            String uri = Json.string(Json.object(buffers.get(i)), "uri", null);
            bufferOffset[i] = append(bin, uri == null ? new byte[0] : GltfLoader.resource(uri, resources));
        }

        // Rebuild the views so every buffer ends up as the single embedded chunk.
        List<Object> views = new ArrayList<>();
        for (Object item : Json.array(root, "bufferViews")) {
            Map<String, Object> view = new LinkedHashMap<>(Json.object(item));
            // A missing buffer key counts as buffer 0. Indices outside the collected buffers are
            // rejected before any offset is looked up.
            int buffer = Json.integer(view, "buffer", 0);
            if (buffer < 0 || buffer >= bufferOffset.length) {
                throw new IOException("Invalid buffer view");
            }
            view.put("buffer", 0.0);
            // Example: a view at byteOffset 100 in a buffer placed at 12 becomes byteOffset 112 in
            // buffer 0.
            view.put("byteOffset", (double) (Json.integer(view, "byteOffset", 0) + bufferOffset[buffer]));
            views.add(view);
        }

        // Images referenced by URI are embedded as new buffer views
        List<Object> images = new ArrayList<>();
        for (Object item : Json.array(root, "images")) {
            Map<String, Object> image = new LinkedHashMap<>(Json.object(item));
            String uri = Json.string(image, "uri", null);
            if (uri != null) {
                byte[] data = GltfLoader.resource(uri, resources);
                Map<String, Object> view = new LinkedHashMap<>();
                view.put("buffer", 0.0);
                view.put("byteOffset", (double) append(bin, data));
                view.put("byteLength", (double) data.length);
                image.remove("uri");
                // The new view's index is views.size() before the add below, so it matches the
                // slot the view takes.
                image.put("bufferView", (double) views.size());
                if (!image.containsKey("mimeType")) {
                    // Detected from the data only when the document gives no mimeType.
                    image.put("mimeType", mimeType(data));
                }
                views.add(view);
            }
            images.add(image);
        }

        Map<String, Object> buffer = new LinkedHashMap<>();
        buffer.put("byteLength", (double) bin.size());
        List<Object> packedBuffers = new ArrayList<>();
        packedBuffers.add(buffer);
        // When no bytes were collected, the buffers key is removed entirely instead of declaring a
        // zero-length buffer.
        if (bin.size() > 0) {
            root.put("buffers", packedBuffers);
        } else {
            root.remove("buffers");
        }
        // Empty lists leave the original key untouched.
        if (!views.isEmpty()) {
            root.put("bufferViews", views);
        }
        if (!images.isEmpty()) {
            root.put("images", images);
        }

        // GLB chunks must be 4-byte multiples, so JSON is padded with spaces and binary data with
        // zeros.
        byte[] jsonBytes = pad(Json.write(root).getBytes(StandardCharsets.UTF_8), (byte) ' ');
        byte[] binBytes = pad(bin.toByteArray(), (byte) 0);
        // 12 header bytes, an 8-byte JSON chunk header, then the optional binary chunk. Example:
        // 100 JSON bytes and 40 binary bytes give 12+8+100+8+40 = 168.
        int total = 12 + 8 + jsonBytes.length + (binBytes.length > 0 ? 8 + binBytes.length : 0);
        ByteBuffer out = ByteBuffer.allocate(total).order(ByteOrder.LITTLE_ENDIAN);
        // Container version 2, followed by the total length that was just computed.
        out.putInt(GLB_MAGIC).putInt(2).putInt(total);
        out.putInt(jsonBytes.length).putInt(CHUNK_JSON).put(jsonBytes);
        if (binBytes.length > 0) {
            out.putInt(binBytes.length).putInt(CHUNK_BIN).put(binBytes);
        }
        return out.array();
    }

    /** Buffer views start on a 4-byte boundary; returns the aligned offset. */
    private static int append(ByteArrayOutputStream bin, byte[] data) {
        // Pads with zero bytes up to the next multiple of 4, for example from size 10 to 12, and
        // returns that offset.
        while ((bin.size() & 3) != 0) {
            bin.write(0);
        }
        int offset = bin.size();
        bin.write(data, 0, data.length);
        return offset;
    }

    private static byte[] pad(byte[] data, byte fill) {
        // Addition binds tighter than &, so this rounds the length up to a multiple of 4 (5
        // becomes 8). An already aligned array is returned unchanged.
        int size = data.length + 3 & ~3;
        if (size == data.length) {
            return data;
        }
        byte[] out = new byte[size];
        System.arraycopy(data, 0, out, 0, data.length);
        for (int i = data.length; i < size; i++) {
            out[i] = fill;
        }
        return out;
    }

    /**
     * Checks only the leading bytes. Anything not matched is labelled PNG.
     */
    private static String mimeType(byte[] data) {
        if (data.length >= 3 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8) {
            return "image/jpeg";
        }
        if (data.length >= 12 && data[0] == 'R' && data[1] == 'I' && data[8] == 'W' && data[9] == 'E') {
            return "image/webp";
        }
        if (data.length >= 12 && (data[0] & 0xFF) == 0xAB && data[1] == 'K' && data[2] == 'T' && data[3] == 'X') {
            return "image/ktx2";
        }
        return "image/png";
    }
}

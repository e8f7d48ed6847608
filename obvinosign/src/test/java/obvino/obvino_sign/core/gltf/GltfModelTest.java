/*
 * Builds a small glTF model in memory, a textured unit quad with an optional rotation animation,
 * and sends it through the sign loader, the scene's posing, the software preview, the packer and
 * the loader's refusals. binary and gltf must agree on layout: the JSON's bufferViews name the
 * byte offsets that binary writes, so a change to one needs the same change in the other. embedded
 * inlines the buffer and the picture as base64 data URIs, so the model is one self-contained file;
 * the packing test writes companion files beside the model instead. Signs are made through
 * MarumaSign with a URL served by TestServer, and TestPlatform ticks until loading ends.
 */
package obvino.obvino_sign.core.gltf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.Pictures;
import obvino.obvino_sign.core.TestPlatform;
import obvino.obvino_sign.core.TestServer;
import obvino.obvino_sign.core.image.ImageLoader;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.sign.TextureEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Models on signs, and the model parts of the menu and of Place: load, draw as batches, animate, preview, pack. */
class GltfModelTest {
    /**
     * Four ARGB pixels, row by row, for the 2x2 texture; the first test expects the loaded
     * texture's pixels to equal this array exactly.
     */
    private static final int[] TEXTURE = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF};

    /**
     * JUnit gives each test a fresh temporary directory here for the .gltf, .bin and .png files it
     * writes.
     */
    @TempDir
    Path folder;

    /** A unit quad (two triangles, UVs) and, when animated, a rotation channel on its node. */
    private static byte[] binary(boolean animated) {
        // Each size is the sum of the sections written below: 48 bytes of positions (4 x 3
        // floats), 32 of UVs (4 x 2 floats) and 12 of indices (6 shorts) make 92, and the
        // animation adds 8 bytes of key times and 32 of quaternions for 132. glTF binary data is
        // little-endian, hence the byte order.
        ByteBuffer b = ByteBuffer.allocate(animated ? 132 : 92).order(ByteOrder.LITTLE_ENDIAN);
        // Corner positions (0,0,0), (1,0,0), (1,1,0), (0,1,0), which match the accessor's min
        // [0,0,0] and max [1,1,0].
        b.putFloat(0).putFloat(0).putFloat(0).putFloat(1).putFloat(0).putFloat(0)
                .putFloat(1).putFloat(1).putFloat(0).putFloat(0).putFloat(1).putFloat(0);
        // UVs in corner order with v flipped, so corner 0 at y=0 samples v=1.
        b.putFloat(0).putFloat(1).putFloat(1).putFloat(1).putFloat(1).putFloat(0).putFloat(0).putFloat(0);
        // Indices 0,1,2 and 0,2,3 split the quad into two triangles that share the 0-2 diagonal.
        b.putShort((short) 0).putShort((short) 1).putShort((short) 2)
                .putShort((short) 0).putShort((short) 2).putShort((short) 3);
        if (animated) {
            // Key times 0 and 1, then rotations as x,y,z,w quaternions: the identity, then
            // (0,0,s,s), a quarter turn about z.
            float s = (float) Math.sqrt(0.5);
            b.putFloat(0).putFloat(1).putFloat(0).putFloat(0).putFloat(0).putFloat(1)
                    .putFloat(0).putFloat(0).putFloat(s).putFloat(s);
        }
        return b.array();
    }

    /**
     * extra is spliced in right after asset, so it must end with a comma, as the
     * extensionsRequired test shows; an empty string adds nothing. Each bufferView's offset and
     * length mirror binary's layout, and the componentType codes are glTF's 5126 for float and
     * 5123 for unsigned short.
     */
    private static String gltf(String bufferUri, int length, String imageUri, boolean animated, String extra) {
        return "{\"asset\":{\"version\":\"2.0\"}," + extra
                + "\"buffers\":[{\"uri\":\"" + bufferUri + "\",\"byteLength\":" + length + "}],"
                + "\"bufferViews\":[{\"buffer\":0,\"byteOffset\":0,\"byteLength\":48},"
                + "{\"buffer\":0,\"byteOffset\":48,\"byteLength\":32},{\"buffer\":0,\"byteOffset\":80,\"byteLength\":12}"
                + (animated ? ",{\"buffer\":0,\"byteOffset\":92,\"byteLength\":8},{\"buffer\":0,\"byteOffset\":100,\"byteLength\":32}" : "")
                + "],\"accessors\":[{\"bufferView\":0,\"componentType\":5126,\"count\":4,\"type\":\"VEC3\","
                + "\"min\":[0,0,0],\"max\":[1,1,0]},{\"bufferView\":1,\"componentType\":5126,\"count\":4,\"type\":\"VEC2\"},"
                + "{\"bufferView\":2,\"componentType\":5123,\"count\":6,\"type\":\"SCALAR\"}"
                + (animated ? ",{\"bufferView\":3,\"componentType\":5126,\"count\":2,\"type\":\"SCALAR\",\"min\":[0],\"max\":[1]},"
                + "{\"bufferView\":4,\"componentType\":5126,\"count\":2,\"type\":\"VEC4\"}" : "")
                + "],\"images\":[{\"uri\":\"" + imageUri + "\"}],\"textures\":[{\"source\":0}],"
                + "\"materials\":[{\"pbrMetallicRoughness\":{\"baseColorTexture\":{\"index\":0}}}],"
                + "\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0,\"TEXCOORD_0\":1},\"indices\":2,\"material\":0}]}],"
                + "\"nodes\":[{\"mesh\":0}],\"scenes\":[{\"nodes\":[0]}],\"scene\":0"
                + (animated ? ",\"animations\":[{\"samplers\":[{\"input\":3,\"output\":4}],"
                + "\"channels\":[{\"sampler\":0,\"target\":{\"node\":0,\"path\":\"rotation\"}}]}]" : "")
                + "}";
    }

    /**
     * A base64 data URI lets buffers and pictures travel inside the JSON itself.
     */
    private static String dataUri(String type, byte[] bytes) {
        return "data:" + type + ";base64," + Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] png() {
        return Pictures.png(Pictures.image(2, 2, TEXTURE));
    }

    private static byte[] embedded(boolean animated, String extra) {
        byte[] bin = binary(animated);
        // bin.length is passed as byteLength, so it follows the animated flag: 92 or 132.
        return gltf(dataUri("application/octet-stream", bin), bin.length, dataUri("image/png", png()), animated, extra)
                .getBytes(StandardCharsets.UTF_8);
    }

    /** The model's texture cell holding the picture: the atlas keeps cell 0 white for plain materials. */
    private static GltfModel.Texture pictureCell(GltfModel model) {
        return model.texture(model.textureCount() - 1);
    }

    @Test
    void aSignShowsTheModelAsBatchesWithItsTexture() throws IOException {
        TestPlatform platform = TestPlatform.get();
        // Null resources work here because embedded holds everything as data URIs.
        byte[] glb = GltfPacker.pack(embedded(false, ""), null);
        String url = TestServer.get().put("/quad.glb", glb);

        SignImage image = MarumaSign.sign(url + "|0|0|0|1|1|0|0|0");
        // Ticks until the entry leaves LOADING, whether it loaded or failed; isLoaded then tells
        // which.
        platform.tickUntil(url, 20000, () -> image.textureEntry().state() != TextureEntry.LOADING);
        assertTrue(image.isLoaded());

        SignImage.Batch[] batches = image.batches(0f, false, 1.0);
        assertEquals(1, batches.length);
        SignImage.Batch batch = batches[0];
        // Two triangles, four corners each.
        assertEquals(8, batch.vertexCount);
        // Batch vertices are read with a stride of five floats, x and y first, to find the extent
        // that was drawn.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < batch.vertexCount; i++) {
            minX = Math.min(minX, batch.vertices[i * 5]);
            maxX = Math.max(maxX, batch.vertices[i * 5]);
            minY = Math.min(minY, batch.vertices[i * 5 + 1]);
            maxY = Math.max(maxY, batch.vertices[i * 5 + 1]);
        }
        // The quad is fitted to the block.
        assertEquals(0f, minX, 1e-4);
        assertEquals(1f, maxX, 1e-4);
        assertEquals(0f, minY, 1e-4);
        assertEquals(1f, maxY, 1e-4);
        TestPlatform.Texture texture = (TestPlatform.Texture) batch.texture;
        assertEquals(2, texture.width);
        assertArrayEquals(TEXTURE, texture.pixels);
    }

    @Test
    void theAnimationMovesTheVerticesAndThePreviewShowsTheModel() throws IOException {
        // This time a .gltf file on disk, so ImageLoader.model loads from a file that has
        // everything inlined.
        File file = folder.resolve("spin.gltf").toFile();
        Files.write(file.toPath(), embedded(true, ""));
        GltfScene scene = ImageLoader.model(file);
        assertTrue(scene.isAnimated());
        assertEquals(2, scene.model().triangleCount());

        // An identity 4x4 placement, so only the pose changes the emitted positions.
        float[] placement = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        // One output array per group, sized from group 0 alone, which fits a model with one group.
        float[][] start = {new float[scene.groups()[0].vertexCount() * GltfScene.STRIDE]};
        float[][] later = {new float[start[0].length]};
        int[][] colors = {new int[scene.groups()[0].vertexCount()]};
        // Each emit follows its pose, so start holds the pose at time 0 and later the pose at 0.5.
        // Halfway between the identity and the quarter turn the corners have moved, so the arrays
        // differ.
        scene.pose(0f);
        scene.emit(placement, start, colors);
        scene.pose(0.5f);
        scene.emit(placement, later, colors);
        assertFalse(java.util.Arrays.equals(start[0], later[0]));

        // A 64x64 render at time 0; any pixel with non-zero alpha shows that the quad was drawn.
        BufferedImage preview = GltfPreview.render(scene, 0f, 64);
        boolean drawn = false;
        for (int pixel : preview.getRGB(0, 0, 64, 64, null, 0, 64)) drawn |= (pixel >>> 24) != 0;
        assertTrue(drawn);
    }

    @Test
    void aTranslucentSurfaceOnAnEmptyPreviewKeepsItsColour() {
        // A 2x2 frame of all-zero pixels with depth cleared to negative infinity, as for an empty
        // preview.
        int[] frame = new int[4];
        float[] depth = new float[4];
        java.util.Arrays.fill(depth, Float.NEGATIVE_INFINITY);
        // Four corners of five floats each, spanning -1..1 in x and y, so the square covers the
        // whole 2x2 frame.
        float[] corners = {-1, -1, 0, 0, 0, 1, -1, 0, 0, 0, 1, 1, 0, 0, 0, -1, 1, 0, 0, 0};
        GltfPreview.draw(frame, depth, 2, corners, new int[] {-1, -1, -1, -1}, 4, 1, 1, new int[] {0x80FF0000}, true);
        // The translucent colour lands unchanged, alpha included, instead of being mixed with the
        // frame's zero pixels.
        assertArrayEquals(new int[] {0x80FF0000, 0x80FF0000, 0x80FF0000, 0x80FF0000}, frame);
    }

    @Test
    void aGltfWithCompanionFilesPacksIntoAGlbThatLoadsTheSameModel() throws IOException {
        // The companion files sit beside quad.gltf and its JSON names them by relative URI; 92 is
        // the length of binary(false).
        Files.write(folder.resolve("quad.bin"), binary(false));
        Files.write(folder.resolve("skin.png"), png());
        File file = folder.resolve("quad.gltf").toFile();
        Files.write(file.toPath(), gltf("quad.bin", 92, "skin.png", false, "").getBytes(StandardCharsets.UTF_8));

        GltfModel original = ImageLoader.model(file).model();
        // fileResources supplies the companion bytes that the packer takes into the GLB.
        byte[] glb = GltfPacker.pack(Files.readAllBytes(file.toPath()), ImageLoader.fileResources(file));
        assertTrue(GltfLoader.isGlb(glb, glb.length));
        // The packed model needs no companion file.
        GltfModel packed = GltfLoader.load(glb, null);

        // The same triangle count and the same picture pixels show that the packed file lost
        // neither geometry nor texture.
        assertEquals(original.triangleCount(), packed.triangleCount());
        assertArrayEquals(pictureCell(original).pixels, pictureCell(packed).pixels);
    }

    @Test
    void modelsBreakingTheLoadersRulesAreRefused() throws IOException {
        // A required extension the loader lacks makes the load fail, and the message names that
        // extension.
        IOException required = assertThrows(IOException.class, () -> GltfLoader.load(
                embedded(false, "\"extensionsRequired\":[\"KHR_draco_mesh_compression\"],"), null));
        assertTrue(required.getMessage().contains("KHR_draco_mesh_compression"));

        // outside.bin exists, so the refusal comes from the ../ path leaving the model's folder,
        // not from a missing file.
        Path inner = Files.createDirectories(folder.resolve("inner"));
        Files.write(folder.resolve("outside.bin"), binary(false));
        File file = inner.resolve("escape.gltf").toFile();
        Files.write(file.toPath(), gltf("../outside.bin", 92, dataUri("image/png", png()), false, "")
                .getBytes(StandardCharsets.UTF_8));
        IOException outside = assertThrows(IOException.class, () -> ImageLoader.model(file));
        assertTrue(outside.getMessage().contains("Unsupported resource location"), outside.getMessage());
    }
}

/*
 * Serves pictures from TestServer, turns their links into signs with MarumaSign.sign and ticks
 * TestPlatform until loading ends. It then inspects the textures that the platform received.
 * texturesMadeBy isolates the textures made by one load by counting the platform's texture list
 * before and after that load. The tests cover still PNGs, GIF and APNG frame order, timing and
 * loop counts, the shared error placeholder, and texture release when the cache is cleared. Signs
 * are cached by their text, so each test puts its picture under a path of its own.
 */
package obvino.obvino_sign.core.sign;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.Pictures;
import obvino.obvino_sign.core.TestPlatform;
import obvino.obvino_sign.core.TestServer;
import obvino.obvino_sign.core.image.DecodedImage;
import obvino.obvino_sign.core.image.ImageLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Pictures on signs: a sign's link becomes textures, through MarumaSign as an adapter drives it. */
class SignPictureTest {
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;
    private static final int GREEN = 0xFF00FF00;

    private final TestPlatform platform = TestPlatform.get();
    private final TestServer server = TestServer.get();

    @BeforeAll
    static void makePlaceholders() {
        // The first sign lookup makes the loading, error and speaker placeholders.
        TestPlatform.get();
        // This URL is never put on the server; the lookup is made only for the placeholders it
        // creates.
        MarumaSign.sign(TestServer.get().url("/placeholders.png") + "|0|0|0|1|1|0|0|0");
    }

    private SignImage load(String url) {
        SignImage image = MarumaSign.sign(url + "|0|0|0|1|1|0|0|0");
        platform.tickUntil(url, 20000, () -> image.textureEntry().state() != TextureEntry.LOADING);
        return image;
    }

    /** The textures the platform was given while loading url, in order. */
    private List<TestPlatform.Texture> texturesMadeBy(String url) {
        // Both reads hold the platform's monitor. subList's view is copied into a new list, so
        // textures added later do not appear in the result.
        int before;
        synchronized (platform) {
            before = platform.textures.size();
        }
        load(url);
        synchronized (platform) {
            return new ArrayList<>(platform.textures.subList(before, platform.textures.size()));
        }
    }

    @Test
    void stillPictureBecomesATextureWithItsPixels() {
        // The pixels include a half-transparent white and a fully transparent zero, so the exact
        // comparison shows that alpha is kept as given.
        BufferedImage picture = Pictures.image(3, 2, RED, GREEN, BLUE, 0x80FFFFFF, 0xFF123456, 0);
        SignImage image = load(server.put("/still.png", Pictures.png(picture)));

        assertTrue(image.isLoaded());
        TestPlatform.Texture texture = (TestPlatform.Texture) image.texture();
        assertEquals(3, texture.width);
        assertEquals(2, texture.height);
        assertArrayEquals(picture.getRGB(0, 0, 3, 2, null, 0, 3), texture.pixels);
        // The same text is one cached sign.
        assertSame(image, MarumaSign.sign(image.spec.url + "|0|0|0|1|1|0|0|0"));
    }

    @Test
    void gifFramesComeInOrderWithTheirTiming() throws Exception {
        BufferedImage second = Pictures.image(4, 4, RED);
        second.setRGB(1, 1, BLUE);
        // Pictures.gif gets the delays 20 and 50 and the value 2; these come back below as 200,
        // 500 and 3.
        byte[] gif = Pictures.gif(new BufferedImage[] {Pictures.image(4, 4, RED), second}, new int[] {20, 50}, 2);

        List<TestPlatform.Texture> frames = texturesMadeBy(server.put("/anim.gif", gif));
        assertEquals(2, frames.size());
        // Index 5 is pixel (1,1) in a row of 4 (1 x 4 + 1). The second frame is red with blue
        // there, so each texture holds a full frame.
        assertEquals(RED, frames.get(0).pixels[5]);
        assertEquals(BLUE, frames.get(1).pixels[5]);
        assertEquals(RED, frames.get(1).pixels[0]);

        DecodedImage decoded = ImageLoader.decode(gif);
        // Delays come back ten times larger: 20 becomes 200 and 50 becomes 500.
        assertArrayEquals(new int[] {200, 500}, decoded.delays);
        // Two loops after the first play.
        assertEquals(3, decoded.repetitions);
    }

    @Test
    void apngFramesAreComposedWithTheirBlendAndTiming() throws Exception {
        // A 4x4 canvas holding a full green frame, then a 2x2 half-transparent red frame placed at
        // (2,2) over the bottom-right quarter.
        byte[] apng = Pictures.apng(4, 4, 0,
                new Pictures.Frame(Pictures.image(4, 4, GREEN), 0, 0, 1, 0, 0),
                new Pictures.Frame(Pictures.image(2, 2, 0x80FF0000), 2, 2, 3, 0, 1));

        List<TestPlatform.Texture> frames = texturesMadeBy(server.put("/anim.png", apng));
        assertEquals(2, frames.size());
        // Index 15 is (3,3), inside the second frame's patch; index 0 lies outside it and stays
        // green in frame 2.
        assertEquals(GREEN, frames.get(0).pixels[15]);
        assertEquals(GREEN, frames.get(1).pixels[0]);
        // Half-transparent red over green.
        int blended = frames.get(1).pixels[15];
        // Alpha 0x80 mixes about half and half: red near 0x80, green near 0x7F, blue 0, and fully
        // opaque. The 0x70 bounds leave room for rounding.
        assertEquals(0xFF, blended >>> 24);
        assertTrue(((blended >> 16) & 0xFF) > 0x70 && ((blended >> 8) & 0xFF) > 0x70 && (blended & 0xFF) == 0,
                Integer.toHexString(blended));

        DecodedImage decoded = ImageLoader.decode(apng);
        assertArrayEquals(new int[] {100, 300}, decoded.delays);
        assertEquals(0, decoded.repetitions);
    }

    @Test
    void failuresShowTheErrorPlaceholder() {
        // Never put on the server and read before any tick, so this texture is the loading
        // placeholder.
        SignImage loading = MarumaSign.sign(server.url("/never-served.png") + "|0|0|0|1|1|0|0|0");
        Object loadingTexture = loading.texture();

        SignImage missing = load(server.url("/missing.png"));
        // The three failures are a path never served, bytes that are no picture, and a PNG 4097
        // pixels wide.
        SignImage notPicture = load(server.put("/text.png", "hello, no picture".getBytes()));
        SignImage tooLarge = load(server.put("/wide.png", Pictures.png(Pictures.image(4097, 1, RED))));

        for (SignImage image : new SignImage[] {missing, notPicture, tooLarge}) {
            assertEquals(TextureEntry.ERROR, image.textureEntry().state());
            // All three failures give the one error placeholder texture, and it differs from the
            // loading placeholder.
            assertSame(missing.texture(), image.texture());
        }
        assertNotSame(loadingTexture, missing.texture());
    }

    @Test
    void clearCacheReleasesTheTexturesItMade() {
        TestPlatform.Texture texture = texturesMadeBy(server.put("/cleared.png",
                Pictures.png(Pictures.image(2, 2, BLUE)))).get(0);
        SignImage error = load(server.url("/missing-too.png"));

        // Textures are checked only after 21 further ticks, so the release may come on a later
        // tick rather than inside clearCache.
        MarumaSign.signs().clearCache();
        for (int i = 0; i < 21; i++) platform.tick();

        assertTrue(texture.released);
        // The error placeholder survives the clear.
        assertFalse(((TestPlatform.Texture) error.texture()).released);
    }
}

/*
 * Drives the menu through UiRoot's input methods at scale 2, as a platform adapter would, so every
 * design coordinate becomes a 2x2 block of pixels. Each test starts with the player in a world and
 * the menu open. Each ends by closing the menu and taking any pending sign text, so no state leaks
 * into the next test. The tests cover pasting and placing a link, browsing a folder, Place's error
 * statuses, settings saved to the config file, painting and closing the window, and the English
 * fallback. Work on the menu's worker or the sign loader is waited for with tickUntil.
 */
package obvino.obvino_sign.core.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import obvino.obvino_sign.core.Lang;
import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.Pictures;
import obvino.obvino_sign.core.TestPlatform;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The menu, its settings and Place (with links) through UiRoot as an adapter drives it, at scale 2. */
class MenuTest {
    private final TestPlatform platform = TestPlatform.get();
    private UiRoot ui;

    @TempDir
    Path folder;

    @BeforeEach
    void open() {
        // Place checks inWorld, so tests start inside a world.
        platform.inWorld = true;
        MarumaSign.openMenu();
        ui = MarumaSign.ui();
        assertTrue(ui.isOpen());
    }

    @AfterEach
    void close() {
        // A test may already have closed the menu; takePendingWrite clears any text that Place
        // left behind.
        if (ui.isOpen()) platform.closeUi();
        MarumaSign.takePendingWrite();
    }

    /** A press and release at a point of the 548x380 design surface. */
    private void click(int x, int y) {
        // Doubles for scale 2 and adds 1 to hit the middle of the 2x2 block: design point (100,
        // 76) becomes pixel (201, 153).
        ui.mousePressed(x * 2 + 1, y * 2 + 1);
        ui.mouseReleased(x * 2 + 1, y * 2 + 1);
    }

    private void type(String text) {
        for (char c : text.toCharArray()) ui.charTyped(c);
    }

    private void replaceFieldText(int x, int y, String text) {
        // The click focuses the field, Ctrl+A selects its text, and typing replaces the selection;
        // an empty text just clears the field.
        click(x, y);
        ui.keyPressed(Key.A, Key.MOD_CTRL);
        type(text);
    }

    private void waitWhileBusy() {
        platform.tickUntil("the menu's worker", 20000, () -> !ui.mainPage().isBusy());
    }

    @Test
    void aLinkPastedAndPlacedBecomesThePendingSignText() {
        // The spaces before the link and the newline after it test that pasting trims them.
        platform.clipboard = "  http://127.0.0.1:1/pic.png\n";
        replaceFieldText(100, 76, "");
        ui.keyPressed(Key.V, Key.MOD_CTRL);
        ui.keyPressed(Key.A, Key.MOD_CTRL);
        // Select all and copy back, so the clipboard shows the field's trimmed content.
        ui.keyPressed(Key.C, Key.MOD_CTRL);
        assertEquals("http://127.0.0.1:1/pic.png", platform.clipboard);

        // Enter places the source; the pending write appears only after ticks, hence the wait for
        // hasPendingWrite.
        ui.keyPressed(Key.ENTER, 0);
        platform.tickUntil("the placed text", 20000, MarumaSign::hasPendingWrite);

        assertFalse(ui.isOpen());
        assertEquals(Lang.get("text.write_mode"), platform.lastMessage().substring(platform.lastMessage().indexOf("\u00A7a") + 2));
        String[] lines = MarumaSign.takePendingWrite();
        // The link plus its suffix is split over four sign lines that join back into the whole
        // text.
        assertEquals("http://127.0.0.1:1/pic.png|0|0|0|1|1|0|0|0", String.join("", lines));
        assertEquals(4, lines.length);
        // Taking the pending write sends the done message.
        assertTrue(platform.lastMessage().endsWith(Lang.get("text.write_done")));
    }

    @Test
    void browsingAFolderAndOpeningAPictureSetsTheSourceAndItsPreview() throws Exception {
        Files.createDirectory(folder.resolve("inner"));
        File picture = folder.resolve("red.png").toFile();
        Files.write(picture.toPath(), Pictures.png(Pictures.image(5, 3, 0xFFFF0000)));
        Files.writeString(folder.resolve("notes.txt"), "not listed");

        click(300, 76);
        // The folder path is typed at (100, 48) and Enter lists its contents; notes.txt is written
        // to check that it gets no row.
        replaceFieldText(100, 48, folder.toString());
        ui.keyPressed(Key.ENTER, 0);
        // Rows: inner/ then red.png; a double click on the second opens it.
        click(100, 67 + 16 + 8);
        click(100, 67 + 16 + 8);

        assertEquals(picture.getAbsolutePath(), ui.mainPage().getSource());
        assertEquals(folder.toString(), MarumaSign.config().getLastDirectory());
        // The preview loads in the background, so the test polls the pixel until it shows the
        // picture's red.
        platform.tickUntil("the preview", 20000, () -> previewPixel() == 0xFFFF0000);

        File dropped = folder.resolve("dropped.png").toFile();
        ui.filesDropped(List.of(dropped));
        // dropped.png is never written, yet dropping it still sets the source from its path.
        assertEquals(dropped.getAbsolutePath(), ui.mainPage().getSource());
    }

    private int previewPixel() {
        TestPlatform.Texture texture = (TestPlatform.Texture) ui.texture();
        // Design point (450, 166) scaled by 2 gives row 332 and column 900 in the row-major pixel
        // array.
        return texture.pixels[(166 * 2) * texture.width + 450 * 2];
    }

    @Test
    void placeReportsErrorsAndKeepsTheMenuOpen() {
        // A source of only spaces counts as no source.
        replaceFieldText(100, 76, "   ");
        ui.mainPage().place();
        assertEquals(Lang.get("ui.status.no_source"), ui.mainPage().statusText());

        ui.mainPage().setSource("http://127.0.0.1:1/pic.png");
        platform.inWorld = false;
        ui.mainPage().place();
        assertEquals(Lang.get("ui.status.not_in_world"), ui.mainPage().statusText());

        // Too long for four lines of 80, and no shortener answers.
        platform.inWorld = true;
        // The property is cleared in finally, so later tests do not inherit the dead shortener.
        System.setProperty("marumasign.shortenUrl", "http://127.0.0.1:1/shorten");
        try {
            // A prefix of 19 characters, 400 x's and .png make 423 characters, more than four
            // lines of 80 (320).
            ui.mainPage().setSource("http://127.0.0.1:1/" + "x".repeat(400) + ".png");
            ui.mainPage().place();
            waitWhileBusy();
        } finally {
            System.clearProperty("marumasign.shortenUrl");
        }
        assertTrue(ui.isOpen());
        assertFalse(MarumaSign.hasPendingWrite());
        // Whatever the error, the status is not ready, the menu stays open and nothing is pending.
        assertFalse(ui.mainPage().statusText().equals(Lang.get("ui.status.ready")));
    }

    @Test
    void settingsAreKeptInTheConfigFile() throws Exception {
        // The field at (170, 256) takes MaxThreads; the config file is read right after, so
        // settings are written as they change.
        replaceFieldText(170, 256, "12");
        // mouseScrolled gets raw pixels (340, 568), not click's doubled-plus-one mapping; one step
        // of -1 yields Volume 95.
        ui.mouseScrolled(170 * 2, 284 * 2, -1);
        File file = new File(platform.gameDirectory, "config/obvino_sign.json");
        String json = Files.readString(file.toPath());
        assertTrue(json.contains("\"MaxThreads\":12"), json);
        assertTrue(json.contains("\"Volume\":95"), json);

        // Waits for the sign loader to go idle before pressing the clear-cache button at (280,
        // 256).
        platform.tickUntil("idle loader", 20000, () -> !MarumaSign.signs().isBusy());
        click(280, 256);
        assertEquals(Lang.get("ui.status.cache_cleared"), ui.mainPage().statusText());
    }

    @Test
    void theWindowIsPaintedAtItsScaleAndClosesByEscapeOrItsButton() {
        TestPlatform.Texture texture = (TestPlatform.Texture) ui.texture();
        // The window texture is the design size at scale 2.
        assertEquals(UiRoot.WIDTH * 2, texture.width);
        assertEquals(UiRoot.HEIGHT * 2, texture.height);
        Set<Integer> colors = new HashSet<>();
        for (int pixel : texture.pixels) colors.add(pixel);
        // More than 20 distinct colours shows that the window was really painted and not filled
        // with one colour.
        assertTrue(colors.size() > 20);

        ui.keyPressed(Key.ESCAPE, 0);
        assertFalse(ui.isOpen());
        // The window's texture counts as released only after 21 ticks, as with clearCache for
        // signs.
        for (int i = 0; i < 21; i++) platform.tick();
        assertTrue(texture.released);

        MarumaSign.openMenu();
        // The click lands 5 design units right of closeX and 5 below CLOSE_Y, inside the close
        // button.
        int x = Theme.closeX(UiRoot.WIDTH) + 5;
        click(x, Theme.CLOSE_Y + 5);
        assertFalse(ui.isOpen());
    }

    @Test
    void anUnknownLanguageFallsBackToEnglish() {
        // The language is restored to en_us in finally, so other tests keep English.
        platform.language = "xx_yy";
        try {
            MarumaSign.chat("text.write_done");
            assertTrue(platform.lastMessage().endsWith("The picture was written onto the sign."));
            assertEquals("Place", Lang.get("ui.place"));
        } finally {
            platform.language = "en_us";
        }
    }
}

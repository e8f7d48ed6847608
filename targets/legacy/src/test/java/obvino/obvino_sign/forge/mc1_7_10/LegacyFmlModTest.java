/*
 * Starts the 1.7.10 host game inside this JVM with Entry as the mod and drives it step by step.
 * After checking the platform and the written config, it presses key 48, sets a link and places
 * it, then presses the use key so a sign is placed and filled. Every game action goes through
 * game.onGame and every check through game.await. System.out is copied into a buffer so the mod's
 * chat lines can be asserted, and the original stream is put back in finally after the game stops.
 */
package obvino.obvino_sign.forge.mc1_7_10;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.MainPage;
import obvino.obvino_sign.forge.HostGame;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.tileentity.TileEntitySign;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Boot's LegacyFmlMod started by the 1.7.10 host example, in this test's own JVM (the mod starts once
 * per JVM): the start, the menu key, and a placed link written into the next sign.
 */
class LegacyFmlModTest {

    /**
     * Its length fixes how the sign text is cut: with the nine SignSpec numbers the text is
     * exactly 40 characters, the four lines of 10 asserted below.
     */
    private static final String LINK = "http://127.0.0.1:1/x.png";

    @TempDir
    Path gameDir;

    private final ByteArrayOutputStream stdout = new ByteArrayOutputStream();

    @Test
    void startsOpensTheMenuAndWritesAPlacedLinkIntoTheNextSign() throws Exception {
        PrintStream console = System.out;
        // Each byte goes to both the real console and the buffer, so output still shows while the
        // test can search it; the stream flushes automatically.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                stdout.write(b);
            }
        }, true));
        // The copy is installed before HostGame.start, so lines printed during the start also
        // reach the buffer.
        HostGame game = HostGame.start("1.7.10", Entry.class, gameDir);
        Minecraft mc = game.mc();
        try {
            // Start: the core runs on this version's platform and has written its config.
            assertEquals("1.7.10", MarumaSign.platform().minecraftVersion());
            assertEquals("forge", MarumaSign.platform().loaderName());
            assertTrue(Files.isRegularFile(gameDir.resolve("config/obvino_sign.json")));

            // Menu key: B (48) opens the MarumaSign screen.
            game.onGame(() -> KeyBinding.func_74507_a(48));
            game.await("the menu opens", () -> mc.field_71462_r instanceof UiScreen);

            // Place: the link goes into write mode and the menu closes; then the use key places a
            // sign, and its edit screen gets the four lines and closes.
            game.onGame(() -> {
                MainPage page = MarumaSign.ui().mainPage();
                page.setSource(LINK);
                page.place();
            });
            // The key is pressed only after the menu has closed and a write is pending, so the
            // placed sign is the one that receives the link.
            game.await("write mode after placing", () -> mc.field_71462_r == null && MarumaSign.hasPendingWrite());
            game.onGame(() -> KeyBinding.func_74507_a(mc.field_71474_y_2.field_74313_G.func_151463_i()));
            // All three must hold together: no screen in field_71462_r, at least one entry in
            // field_147482_g, and the pending write used up.
            game.await("the sign is written", () -> mc.field_71462_r == null
                    && !mc.field_71441_e.field_147482_g.isEmpty() && !MarumaSign.hasPendingWrite());

            // The read runs through onGame and its result is cast to TileEntitySign; the first
            // entry is taken as the placed sign.
            TileEntitySign sign = (TileEntitySign) game.onGame(() -> mc.field_71441_e.field_147482_g.get(0));
            // The 40 characters of "http://127.0.0.1:1/x.png|0|0|0|1|1|0|0|0" in four lines of 10.
            assertArrayEquals(new String[] {"http://127", ".0.0.1:1/x", ".png|0|0|0", "|1|1|0|0|0"},
                    sign.field_145915_a);
            // The buffer is decoded as UTF-8 only after all game steps, so both messages must
            // already have been printed.
            String chat = stdout.toString("UTF-8");
            assertTrue(chat.contains("Edit a sign to write the picture onto it."), chat);
            assertTrue(chat.contains("The picture was written onto the sign."), chat);
        } finally {
            game.stop();
            System.setOut(console);
        }
    }
}

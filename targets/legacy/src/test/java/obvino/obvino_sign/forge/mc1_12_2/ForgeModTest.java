/*
 * Writes an options.txt binding the MarumaSign key to code 49, then starts the host at 1.12.2 with
 * this package's Entry. It checks the reported version and the config file, presses 49 on the game
 * thread and waits for a UiScreen. Next it sets the link on the main page and places it, and waits
 * for write mode with the screen closed. It then presses the key code of
 * mc.field_71474_y_2.field_74313_G, waits until a tile entity exists and no write is pending, and
 * compares the first sign's four lines with the spec text.
 */
package obvino.obvino_sign.forge.mc1_12_2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
 * Boot's ForgeMod started by the host example at 1.12.2, in this test's own JVM (the mod starts once per
 * JVM): the start, the menu key saved in options.txt, and a placed link written into the next sign.
 */
class ForgeModTest {

    /**
     * 24 characters. With the sign spec text appended, the written text is 40 characters, which
     * fills four lines of 10.
     */
    private static final String LINK = "http://127.0.0.1:1/x.png";

    @TempDir
    Path gameDir;

    @Test
    void startsOpensTheMenuWithTheSavedKeyAndWritesAPlacedLinkIntoTheNextSign() throws Exception {
        // N (49 in LWJGL 2's key codes) instead of B.
        Files.writeString(gameDir.resolve("options.txt"), "key_MarumaSign:49\n");
        // Entry is resolved in this test's package, so the target started is the one for 1.12.2.
        HostGame game = HostGame.start("1.12.2", Entry.class, gameDir);
        Minecraft mc = game.mc();
        try {
            assertEquals("1.12.2", MarumaSign.platform().minecraftVersion());
            // The config file exists right after start, which shows the mod ran its start-up.
            assertTrue(Files.isRegularFile(gameDir.resolve("config/obvino_sign.json")));

            // The same code 49 as in options.txt, so the menu opening shows the saved binding was
            // read rather than the default one.
            game.onGame(() -> KeyBinding.func_74507_a(49));
            game.await("the menu opens", () -> mc.field_71462_r instanceof UiScreen);

            game.onGame(() -> {
                MainPage page = MarumaSign.ui().mainPage();
                page.setSource(LINK);
                page.place();
            });
            // Placing must close the screen and leave a write pending. Both are checked in one
            // condition, on the game thread.
            game.await("write mode after placing", () -> mc.field_71462_r == null && MarumaSign.hasPendingWrite());
            game.onGame(() -> KeyBinding.func_74507_a(mc.field_71474_y_2.field_74313_G.func_151463_i()));
            // Done only when a tile entity exists and the pending write has been used up.
            game.await("the sign is written", () -> mc.field_71462_r == null
                    && !mc.field_71441_e.field_147482_g.isEmpty() && !MarumaSign.hasPendingWrite());

            // The first entry of field_147482_g is taken as the written sign. Its lines are then
            // read on the test thread.
            TileEntitySign sign = (TileEntitySign) game.onGame(() -> mc.field_71441_e.field_147482_g.get(0));
            String[] lines = new String[4];
            for (int i = 0; i < 4; i++) {
                lines[i] = sign.field_145915_a_3[i].func_150260_c();
            }
            assertArrayEquals(new String[] {"http://127", ".0.0.1:1/x", ".png|0|0|0", "|1|1|0|0|0"}, lines);
        } finally {
            // Always quits the game, even when an assertion above fails, so the loop thread is not
            // left running.
            game.stop();
        }
    }
}

/*
 * Starts one NeoForge 1.21.1 client for the whole class in @BeforeAll. The self-test folder, a
 * join target on an unused port and an options.txt that binds the menu key to N are all set before
 * the mod is constructed. The three tests share that client: one checks the platform, one checks
 * that N opens the menu and B does not, and one waits for the self-test's join. The key test puts
 * the client back on a TitleScreen with no player.
 */
package obvino.obvino_sign.modern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import obvino.obvino_sign.boot.NeoForgeMod;
import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.Platform;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** NeoForge 1.21.1 (Mojang names): the start, the saved menu key, and the self-test's join. */
class NeoForgeTest {

    @TempDir
    static Path folder;

    private static Minecraft mc;
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        // Nothing listens on this port; only the address that reaches ConnectScreen is checked.
        port = Game.unusedPort();
        // These properties and options.txt must exist before Game.start, because the mod is
        // constructed inside that call.
        System.setProperty("marumasign.selftest", new File(folder.toFile(), "selftest").getPath());
        System.setProperty("marumasign.selftest.server", "127.0.0.1:" + port);
        // The saved binding puts the menu key on key.keyboard.n in place of B.
        Files.writeString(folder.resolve("options.txt"), "key_MarumaSign:key.keyboard.n\n");
        mc = Game.start("1.21.1", folder.toFile(), NeoForgeMod::new);
        assertTrue(Game.runUntil(mc, MarumaSign::isInitialized, 5000), "core started");
    }

    @Test
    void neoForgeModStartsTheTargetAndTheCore() {
        Platform platform = MarumaSign.platform();
        assertEquals("obvino.obvino_sign.neoforge.mc1_21_1.PlatformImpl", platform.getClass().getName());
        assertEquals("1.21.1", platform.minecraftVersion());
        assertEquals("neoforge", platform.loaderName());
    }

    @Test
    void theKeySavedInOptionsOpensTheMenuAndBDoesNot() throws Exception {
        // Matched by class name, without importing the menu's screen class.
        BooleanSupplier menuOpen = () -> mc.screen != null
                && mc.screen.getClass().getName().equals("obvino.obvino_sign.neoforge.mc1_21_1.UiScreen");
        mc.player = new LocalPlayer();
        mc.setScreen(null);
        KeyMapping.click(InputConstants.getKey("key.keyboard.b"));
        // B gets 500 ms of task runs, and a false result means the menu stayed closed.
        assertFalse(Game.runUntil(mc, menuOpen, 500), "B opened the menu");
        KeyMapping.click(InputConstants.getKey("key.keyboard.n"));
        // The saved N binding gets the usual 5000 ms.
        assertTrue(Game.runUntil(mc, menuOpen, 5000), "the saved key opened the menu");
        // Back on the title screen with no player, where the self-test's join starts.
        mc.player = null;
        mc.setScreen(new TitleScreen());
    }

    @Test
    void selfTestJoinsTheGivenServerFromTheTitleScreen() throws Exception {
        // The self-test waits 60 ticks outside a world before its first join.
        assertTrue(Game.runUntil(mc, () -> ConnectScreen.lastAddress() != null, 15000), "join reached ConnectScreen");
        ServerAddress address = ConnectScreen.lastAddress();
        assertEquals("127.0.0.1", address.getHost());
        assertEquals(port, address.getPort());
    }
}

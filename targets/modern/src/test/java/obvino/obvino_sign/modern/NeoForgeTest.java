package obvino.obvino_sign.modern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import obvino.obvino_sign.boot.NeoForgeMod;
import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 and 9 on NeoForge 1.21.1 (Mojang names): the start, and the self-test's join. */
class NeoForgeTest {

    @TempDir
    static Path folder;

    private static Minecraft mc;
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        port = Game.unusedPort();
        System.setProperty("marumasign.selftest", new File(folder.toFile(), "selftest").getPath());
        System.setProperty("marumasign.selftest.server", "127.0.0.1:" + port);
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
    void selfTestJoinsTheGivenServerFromTheTitleScreen() throws Exception {
        // The self-test waits 60 ticks outside a world before its first join.
        assertTrue(Game.runUntil(mc, () -> ConnectScreen.lastAddress() != null, 15000), "join reached ConnectScreen");
        ServerAddress address = ConnectScreen.lastAddress();
        assertEquals("127.0.0.1", address.getHost());
        assertEquals(port, address.getPort());
    }
}

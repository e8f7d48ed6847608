package obvino.obvino_sign.modern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import obvino.obvino_sign.boot.ForgeMod;
import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1 on Forge 1.20.1 (SRG names), and the self-test join's title screen rule. */
class ForgeStartTest {

    @TempDir
    Path gameDirectory;

    @Test
    void forgeModStartsTheTargetAndTheCore() throws Exception {
        Minecraft mc = Game.start("1.20.1", gameDirectory.toFile(), ForgeMod::new);
        assertTrue(Game.runUntil(mc, MarumaSign::isInitialized, 5000), "core started");

        Platform platform = MarumaSign.platform();
        assertEquals("obvino.obvino_sign.forge.mc1_20_1.PlatformImpl", platform.getClass().getName());
        assertEquals("1.20.1", platform.minecraftVersion());
        assertEquals("forge", platform.loaderName());
        assertTrue(new File(gameDirectory.toFile(), "config/obvino_sign.json").isFile());
        // The menu key was added to the options' key list.
        assertEquals("MarumaSign", mc.f_91066_.f_92059_[mc.f_91066_.f_92059_.length - 1].getName());

        // A join is refused away from the title screen, and reaches ConnectScreen from it.
        int port = Game.unusedPort();
        mc.m_91152_(null);
        assertFalse(platform.selfTestJoin("127.0.0.1", port));
        assertNull(ConnectScreen.lastAddress());
        mc.m_91152_(new TitleScreen());
        assertTrue(platform.selfTestJoin("127.0.0.1", port));
        ServerAddress address = ConnectScreen.lastAddress();
        assertEquals("127.0.0.1", address.getHost());
        assertEquals(port, address.getPort());
    }
}

/*
 * Starts a 1.20.1 client through Game with ForgeMod as the loader's mod entry. It checks, in
 * order, that the core picks the Forge 1.20.1 PlatformImpl, writes its config and appends its key;
 * that selfTestJoin connects only from a TitleScreen; and that clicking B in a world with no
 * screen opens the mod's UiScreen. Calls on Minecraft keep their SRG names as they stand. The join
 * checks run before a LocalPlayer is set, which happens only just before the key click.
 */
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

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Forge 1.20.1 (SRG names): the start and key B; the self-test join's title screen rule. */
class ForgeStartTest {

    @TempDir
    Path gameDirectory;

    @Test
    void forgeModStartsTheTargetAndTheCore() throws Exception {
        Minecraft mc = Game.start("1.20.1", gameDirectory.toFile(), ForgeMod::new);
        // Initialization is polled while the client's queued tasks are run, for up to 5000 ms.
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
        // The port comes from unusedPort, so nothing answers there; with a null screen the call
        // returns false and no ConnectScreen address is recorded.
        mc.m_91152_(null);
        assertFalse(platform.selfTestJoin("127.0.0.1", port));
        assertNull(ConnectScreen.lastAddress());
        // From a TitleScreen the same call returns true, and ConnectScreen.lastAddress holds the
        // given host and port.
        mc.m_91152_(new TitleScreen());
        assertTrue(platform.selfTestJoin("127.0.0.1", port));
        ServerAddress address = ConnectScreen.lastAddress();
        assertEquals("127.0.0.1", address.getHost());
        assertEquals(port, address.getPort());

        // In a world with no screen shown, a click of B opens the menu.
        mc.f_91074_ = new LocalPlayer();
        // The LocalPlayer is set on the line before, and the screen is cleared here so the click
        // meets no open screen.
        mc.m_91152_(null);
        KeyMapping.m_90835_(InputConstants.m_84851_("key.keyboard.b"));
        // The click is handled while the queued tasks run, so the open screen is polled by class
        // name for up to 5000 ms.
        assertTrue(Game.runUntil(mc, () -> mc.f_91080_ != null
                && mc.f_91080_.getClass().getName().equals("obvino.obvino_sign.forge.mc1_20_1.UiScreen"), 5000),
                "B opened the menu");
    }
}

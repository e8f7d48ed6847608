/*
 * Opens a connecting screen for the given host and port, with a fresh title screen as its parent.
 * It does so only when func_213250_au is null and the current screen is the title or disconnected
 * screen, and returns whether it started.
 */
package obvino.obvino_sign.forge.mc1_16_5;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.ConnectingScreen;
import net.minecraft.client.gui.screen.DisconnectedScreen;
import net.minecraft.client.gui.screen.MainMenuScreen;
import net.minecraft.client.gui.screen.Screen;

/** Connects to a server from the title or disconnected screen. */
final class Join {
    private Join() {}

    static boolean start(Minecraft mc, String host, int port) {
        Screen current = mc.field_71462_r_2;
        if (mc.func_213250_au() != null || !(current instanceof MainMenuScreen || current instanceof DisconnectedScreen)) {
            return false;
        }
        mc.func_147108_a(new ConnectingScreen(new MainMenuScreen(), mc, host, port));
        return true;
    }
}

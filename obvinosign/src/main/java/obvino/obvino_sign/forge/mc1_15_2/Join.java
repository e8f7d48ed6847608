/*
 * Starts a server connection for the self test, but only when func_213250_au is null and the
 * current screen is the main menu or the disconnected screen. It then opens a ConnectingScreen
 * with a fresh main menu as parent and returns true; otherwise it changes nothing and returns
 * false.
 */
package obvino.obvino_sign.forge.mc1_15_2;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.ConnectingScreen;
import net.minecraft.client.gui.screen.DisconnectedScreen;
import net.minecraft.client.gui.screen.MainMenuScreen;
import net.minecraft.client.gui.screen.Screen;

final class Join {
    private Join() {
    }

    static boolean start(Minecraft mc, String host, int port) {
        Screen screen = mc.field_71462_r_2;
        if (mc.func_213250_au() == null
                && (screen instanceof MainMenuScreen || screen instanceof DisconnectedScreen)) {
            mc.func_147108_a(new ConnectingScreen(new MainMenuScreen(), mc, host, port));
            return true;
        }
        return false;
    }
}

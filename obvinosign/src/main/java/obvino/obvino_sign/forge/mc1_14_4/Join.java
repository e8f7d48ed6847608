/*
 * Opens a connecting screen to host and port only when func_213250_au() is null and the current
 * screen is the main menu or a disconnected screen, passing a fresh MainMenuScreen along.
 * Otherwise it returns false and does nothing.
 */
package obvino.obvino_sign.forge.mc1_14_4;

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
        if (mc.func_213250_au() != null
            || (!(screen instanceof MainMenuScreen)
                && !((Object)screen instanceof DisconnectedScreen))) {
            return false;
        }
        mc.func_147108_a(new ConnectingScreen(new MainMenuScreen(), mc, host, port));
        return true;
    }
}

/*
 * Starts a self-test server connection by swapping in a ConnectingScreen, and reports whether it
 * did.
 */
package obvino.obvino_sign.forge.mc1_16_1;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.ConnectingScreen;
import net.minecraft.client.gui.screen.DisconnectedScreen;
import net.minecraft.client.gui.screen.MainMenuScreen;
import net.minecraft.client.gui.screen.Screen;

/** セルフテスト用のサーバー接続 */
final class Join {
    private Join() { }

    /** 未接続でメインメニューか切断画面を表示中に限り接続を開始する。それ以外は触らない */
    static boolean start(Minecraft mc, String host, int port) {
        Screen screen = Mc.screen(mc);
        if (mc.func_213250_au() != null) return false;
        if (!(screen instanceof MainMenuScreen) && !(screen instanceof DisconnectedScreen)) {
            return false;
        }
        // A fresh MainMenuScreen is passed instead of the current screen, which may be a
        // DisconnectedScreen.
        mc.func_147108_a(new ConnectingScreen(new MainMenuScreen(), mc, host, port));
        return true;
    }
}

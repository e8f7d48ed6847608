/*
 * Starts a connection to a given host and port for the self test by finding, through reflection, a
 * static ConnectScreen method whose first parameters are Screen, Minecraft and ServerAddress, and
 * invoking it.
 */
package obvino.obvino_sign.forge.mc1_21_4;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

/** 自己テスト用のサーバ接続。 */
final class Join {

    private Join() {
    }

    /**
     * タイトル画面か切断画面の時に、{@link ConnectScreen} の静的な接続メソッドを探して呼ぶ。
     *
     * @return 開始できたら {@code true}
     */
    static boolean start(Minecraft mc, String host, int port) {
        Screen current = mc.screen;
        // Refuses while an overlay is shown, or when the current screen is neither the title
        // screen nor the disconnected screen.
        if (mc.getOverlay() != null || !(current instanceof TitleScreen || current instanceof DisconnectedScreen)) {
            return false;
        }
        // The first matching method in getMethods order is used; the API does not fix the order of
        // that array.
        for (Method method : ConnectScreen.class.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers()) && params.length >= 3
                    && params[0] == Screen.class && params[1] == Minecraft.class
                    && params[2] == ServerAddress.class) {
                Object[] args = new Object[params.length];
                // A new title screen is passed as the Screen argument.
                args[0] = new TitleScreen();
                args[1] = mc;
                args[2] = ServerAddress.parseString(host + ":" + port);
                // Extra boolean parameters get false; extra parameters of any other type are left
                // null.
                for (int i = 3; i < params.length; i++) {
                    if (params[i] == boolean.class) {
                        args[i] = Boolean.FALSE;
                    }
                }
                Reflect.invoke(method, null, args);
                return true;
            }
        }
        return false;
    }
}

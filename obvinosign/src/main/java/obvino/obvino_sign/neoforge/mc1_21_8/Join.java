/*
 * Begins a server connection for the self test. It finds, by reflection, a ConnectScreen static
 * method whose first parameters are Screen, Minecraft and ServerAddress, and calls it with a fresh
 * TitleScreen as the parent.
 */
package obvino.obvino_sign.neoforge.mc1_21_8;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

/**
 * 接続処理。タイトル画面か切断画面にいるとき、{@link ConnectScreen} の静的メソッドのうち
 * 先頭の引数が {@code Screen, Minecraft, ServerAddress} のものを反射で探して呼ぶ。
 * 残りの {@code boolean} 引数は {@code false} で埋める。
 */
final class Join {

    private Join() {
    }

    /** @return 接続処理を開始できた場合は {@code true} */
    static boolean start(Minecraft mc, String host, int port) {
        Screen current = Mc.screen(mc);
        // Refuses while an overlay is showing, and on any screen other than the title or
        // disconnected screen, including when no screen is open.
        if (mc.getOverlay() != null || (!(current instanceof TitleScreen)
                && !(current instanceof DisconnectedScreen))) {
            return false;
        }
        // getMethods lists public methods only; the first static match is invoked and no other
        // candidate is tried.
        for (Method method : ConnectScreen.class.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers())
                    || params.length < 3
                    || params[0] != Screen.class
                    || params[1] != Minecraft.class
                    || params[2] != ServerAddress.class) {
                continue;
            }
            Object[] args = new Object[params.length];
            args[0] = new TitleScreen();
            args[1] = mc;
            // For example, host "localhost" and port 25565 are parsed as "localhost:25565".
            args[2] = ServerAddress.parseString(host + ":" + port);
            // Trailing parameters that aren't boolean are left null.
            for (int i = 3; i < params.length; i++) {
                if (params[i] == boolean.class) {
                    args[i] = false;
                }
            }
            Reflect.invoke(method, null, args);
            return true;
        }
        // Reached only when no public static method has the required leading parameter types.
        return false;
    }
}

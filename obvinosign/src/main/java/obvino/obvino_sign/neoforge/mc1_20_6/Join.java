/*
 * Starts a server connection from the title or disconnected screen by reflectively calling a
 * static ConnectScreen method. The method is picked by its first three parameter types, not by its
 * name or its trailing parameters.
 */
package obvino.obvino_sign.neoforge.mc1_20_6;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

final class Join {
    private Join() {
    }

    static boolean start(Minecraft mc, String host, int port) {
        Screen screen = mc.screen;
        // Returns false while an overlay is shown or when any other screen is open.
        if (mc.getOverlay() != null || !(screen instanceof TitleScreen
            || screen instanceof DisconnectedScreen)) {
            return false;
        }
        // 接続用の static メソッドを先頭 3 引数 (Screen, Minecraft, ServerAddress) で探し、
        // 残りの boolean 引数は false で埋める。
        for (Method method : ConnectScreen.class.getMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers()) || parameters.length < 3
                || parameters[0] != Screen.class
                || parameters[1] != Minecraft.class
                || parameters[2] != ServerAddress.class) {
                continue;
            }
            Object[] arguments = new Object[parameters.length];
            // A new TitleScreen is passed as the parent screen of the connect call.
            arguments[0] = new TitleScreen();
            arguments[1] = mc;
            arguments[2] = ServerAddress.parseString(host + ":" + port);
            // Extra parameters that are not boolean stay null.
            for (int i = 3; i < parameters.length; i++) {
                if (parameters[i] == boolean.class) {
                    arguments[i] = Boolean.FALSE;
                }
            }
            Reflect.invoke(method, null, arguments);
            // The first matching method in getMethods order is called. False below means no method
            // matched.
            return true;
        }
        return false;
    }
}

/*
 * Starts a connection to host:port from the title or disconnected screen. It calls the static
 * connect method of ConnectScreen, found by reflection, and reports whether the call was made.
 */
package obvino.obvino_sign.forge.mc1_17_1;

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

    /**
     * タイトル画面か切断画面にいるときだけサーバへの接続を始める。
     * ConnectScreen の static な接続開始メソッドを引数の型で探し、残りの boolean 引数は false で呼ぶ。
     */
    static boolean start(Minecraft mc, String host, int port) {
        Screen screen = mc.f_91080_;
        // mc.m_91265_() must be null and the screen must match; in any other state, false is
        // returned without searching.
        if (mc.m_91265_() == null
                && (screen instanceof TitleScreen || screen instanceof DisconnectedScreen)) {
            // Methods are matched on their first three parameter types only, so overloads with
            // extra trailing parameters are accepted, and the first match in getMethods order is
            // the one invoked.
            for (Method method : ConnectScreen.class.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (Modifier.isStatic(method.getModifiers()) && types.length >= 3 && types[0] == Screen.class
                        && types[1] == Minecraft.class && types[2] == ServerAddress.class) {
                    Object[] arguments = new Object[types.length];
                    // A new TitleScreen is passed as the screen to return to, not the current
                    // screen.
                    arguments[0] = new TitleScreen();
                    arguments[1] = mc;
                    // The address is parsed from host and port joined by a colon; port 25565 with
                    // host h gives the string h:25565.
                    arguments[2] = ServerAddress.m_171864_(host + ":" + port);
                    // Extra boolean parameters get false; extra parameters of any other type stay
                    // null.
                    for (int i = 3; i < types.length; i++) {
                        if (types[i] == boolean.class) {
                            arguments[i] = Boolean.FALSE;
                        }
                    }
                    Reflect.invoke(method, null, arguments);
                    return true;
                }
            }
            // No matching static method was found, so false is returned with no connection
            // attempt.
            return false;
        }
        return false;
    }
}

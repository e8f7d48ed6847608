/*
 * Starts a connection to host:port by using reflection to find a public static method on
 * ConnectScreen whose first three parameters are Screen, Minecraft and ServerAddress, and then
 * calling the first such method found. Any extra boolean parameters get false, and all other extra
 * parameters get null.
 */
package obvino.obvino_sign.forge.mc1_20_1;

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
 * サーバーへの参加。ConnectScreen の static 接続メソッドを引数型で探して呼ぶ。
 * タイトル画面か切断画面にいて、未接続のときだけ動く。
 */
final class Join {

    private Join() {
    }

    static boolean start(final Minecraft mc, final String host, final int port) {
        final Screen screen = mc.f_91080_;
        // Returns false without acting when m_91265_ returns non-null, or when the current screen
        // is neither a TitleScreen nor a DisconnectedScreen.
        if (mc.m_91265_() != null
                || (!(screen instanceof TitleScreen) && !(screen instanceof DisconnectedScreen))) {
            return false;
        }
        for (final Method method : ConnectScreen.class.getMethods()) {
            final Class<?>[] t = method.getParameterTypes();
            // The length check comes before indexing, so methods with fewer than three parameters
            // are skipped safely.
            if (!Modifier.isStatic(method.getModifiers())
                    || t.length < 3 || t[0] != Screen.class
                    || t[1] != Minecraft.class || t[2] != ServerAddress.class) {
                continue;
            }
            final Object[] args = new Object[t.length];
            args[0] = new TitleScreen();
            args[1] = mc;
            // Host and port are joined for parsing, so host "a" and port 25565 give "a:25565".
            args[2] = ServerAddress.m_171864_(host + ":" + port);
            for (int i = 3; i < t.length; i++) {
                if (t[i] == boolean.class) {
                    args[i] = Boolean.FALSE;
                }
                // boolean 以外の残りの引数は null のまま
            }
            Reflect.invoke(method, null, args);
            return true;
        }
        // If no method matches, nothing is invoked and false is returned.
        return false;
    }
}

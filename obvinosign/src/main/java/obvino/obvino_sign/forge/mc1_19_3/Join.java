/*
 * Starts a connection to host:port by finding, through reflection, a public static ConnectScreen
 * method whose first three parameters are Screen, Minecraft and ServerAddress, and calling the
 * first one found. It returns false when mc.m_91265_() is non-null, when the current screen is
 * neither the title nor the disconnected screen, or when no method matches.
 */
package obvino.obvino_sign.forge.mc1_19_3;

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
 * サーバーへの直接接続。ConnectScreen の静的な開始メソッドをリフレクションで探して呼ぶ。
 */
final class Join {

    private Join() {
    }

    /** 接続を開始した時だけ true。 */
    static boolean start(Minecraft mc, String host, int port) {
        Screen screen = mc.f_91080_;
        if (mc.m_91265_() != null
                || !(screen instanceof TitleScreen || screen instanceof DisconnectedScreen)) {
            return false;
        }
        for (Method m : ConnectScreen.class.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (!Modifier.isStatic(m.getModifiers())
                    || types.length < 3
                    || types[0] != Screen.class
                    || types[1] != Minecraft.class
                    || types[2] != ServerAddress.class) {
                continue;
            }
            // Extra parameters are filled by type: booleans get false and all others stay null. A
            // new TitleScreen is passed as the Screen argument.
            Object[] args = new Object[types.length];
            args[0] = new TitleScreen();
            args[1] = mc;
            args[2] = ServerAddress.m_171864_(host + ":" + port);
            for (int i = 3; i < types.length; i++) {
                if (types[i] == boolean.class) {
                    args[i] = Boolean.FALSE;
                }
            }
            Reflect.invoke(m, null, args);
            return true;
        }
        return false;
    }
}

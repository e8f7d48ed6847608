/*
 * Connects to a server for self-tests. It searches ConnectScreen's public static methods by
 * reflection and calls the first one whose parameters begin with Screen, Minecraft and
 * ServerAddress.
 */
package obvino.obvino_sign.forge.mc1_21_5;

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
 * 自己テスト用のサーバ接続。
 *
 * <p>{@code ConnectScreen} の静的な接続メソッドを反射で探して呼ぶ。</p>
 */
final class Join {

    private Join() {
    }

    /**
     * オーバーレイがなく、タイトル画面か切断画面にいるときだけ接続を始める。
     * 先頭 3 引数が {@code Screen, Minecraft, ServerAddress} の静的メソッドを使い、
     * 残りの boolean 引数には {@code false} を渡す。
     *
     * @param mc クライアントのシングルトン
     * @param host ホスト名か IP
     * @param port ポート番号
     * @return 接続を始めたら {@code true}
     */
    static boolean start(final Minecraft mc, final String host, final int port) {
        final Screen screen = mc.screen;
        // Connects only when no overlay is showing and the current screen is the title screen or
        // the disconnected screen; otherwise it returns false.
        if (mc.getOverlay() != null || !(screen instanceof TitleScreen || screen instanceof DisconnectedScreen)) {
            return false;
        }
        // getMethods() lists public methods only, and the first one that matches is used.
        for (final Method method : ConnectScreen.class.getMethods()) {
            final Class<?>[] types = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers())
                    || types.length < 3
                    || types[0] != Screen.class
                    || types[1] != Minecraft.class
                    || types[2] != ServerAddress.class) {
                continue;
            }
            final Object[] arguments = new Object[types.length];
            // A new title screen is passed as the screen to go back to.
            arguments[0] = new TitleScreen();
            arguments[1] = mc;
            // The address is parsed from host:port; for example, "localhost" and 25565 become
            // "localhost:25565".
            arguments[2] = ServerAddress.parseString(host + ":" + port);
            for (int i = 3; i < types.length; i++) {
                // Extra boolean parameters get false; extra parameters of any other type stay
                // null.
                if (types[i] == boolean.class) {
                    arguments[i] = Boolean.FALSE;
                }
            }
            // The method is static, so the receiver is null.
            Reflect.invoke(method, null, arguments);
            return true;
        }
        return false;
    }
}

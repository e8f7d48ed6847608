/*
 * Begins a server connection from the title or disconnected screen. It scans the public static
 * methods of ConnectScreen for one whose first three parameters are Screen, Minecraft and
 * ServerAddress, fills them in, and calls the first match through Reflect.
 */
package obvino.obvino_sign.neoforge.mc1_20_4;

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
 * サーバーへ接続する。{@code ConnectScreen} の静的な接続メソッドをリフレクションで探して呼ぶ。
 * 見つからなければ false。
 */
final class Join {

    private Join() {}

    /**
     * タイトル画面か切断画面にいるときだけ接続を始める。
     */
    static boolean start(Minecraft mc, String host, int port) {
        // A loading overlay blocks the attempt.
        if (mc.getOverlay() != null) return false;
        Screen current = mc.screen;
        if (!(current instanceof TitleScreen) && !(current instanceof DisconnectedScreen)) return false;
        // getMethods lists public methods only, including inherited ones; the first match that
        // fits is used.
        for (Method method : ConnectScreen.class.getMethods()) {
            // (Screen, Minecraft, ServerAddress, ...) を取る静的メソッドを探す
            Class<?>[] types = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers())) continue;
            if (types.length < 3 || types[0] != Screen.class || types[1] != Minecraft.class) continue;
            if (types[2] != ServerAddress.class) continue;
            Object[] args = new Object[types.length];
            // A fresh TitleScreen is passed as the screen to return to.
            args[0] = new TitleScreen();
            args[1] = mc;
            // For example, host "localhost" and port 25565 become "localhost:25565".
            args[2] = ServerAddress.parseString(host + ":" + port);
            // Any extra boolean parameters get false, and every other extra parameter is left
            // null.
            for (int i = 3; i < args.length; i++) {
                // 残りの boolean 引数は false、それ以外は null のまま
                if (types[i] == boolean.class) {
                    args[i] = Boolean.FALSE;
                }
            }
            Reflect.invoke(method, null, args);
            // true means a matching method was called, not that the connection succeeded.
            return true;
        }
        return false;
    }
}

/*
 * Starts a connection to a server by finding a static method on ConnectScreen whose first three
 * parameters are Screen, Minecraft and ServerAddress, then calling it by reflection. Any further
 * parameters get false when boolean and null otherwise, so the lookup does not depend on the exact
 * parameter list. It runs only from the title or disconnected screen and reports through its
 * boolean result whether the call was made.
 */
package obvino.obvino_sign.forge.mc1_19_2;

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
 * サーバーへの自動参加を {@link ConnectScreen} の静的メソッドを
 * 反射呼び出しして実現する.
 */
final class Join {
    private Join() {
    }

    /**
     * 指定サーバーへの参加を開始する.
     *
     * <p>未接続でタイトル画面か切断画面にいるときだけ開始し, 開始できたら {@code true} を返す.
     */
    static boolean start(Minecraft client, String address, int port) {
        Screen current = client.f_91080_;
        // Returns false when m_91265_ is non-null or when any other screen is showing.
        if (client.m_91265_() != null || !(current instanceof TitleScreen || current instanceof DisconnectedScreen)) {
            return false;
        }
        // (Screen, Minecraft, ServerAddress, ...) を取る静的メソッドを接続開始メソッドとみなす.
        Method connect = null;
        for (Method method : ConnectScreen.class.getMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            // getMethods lists only public methods; the first match wins, and the order of that
            // array is not specified.
            if (!Modifier.isStatic(method.getModifiers()) || parameters.length < 3 || parameters[0] != Screen.class || parameters[1] != Minecraft.class || parameters[2] != ServerAddress.class) {
                continue;
            }
            connect = method;
            break;
        }
        if (connect == null) {
            return false;
        }
        Object[] arguments = new Object[connect.getParameterCount()];
        // A new TitleScreen is passed as the first argument, whatever screen is current.
        arguments[0] = new TitleScreen();
        arguments[1] = client;
        // Host and port are joined with a colon, so localhost and 25565 give localhost:25565,
        // before being handed to m_171864_.
        arguments[2] = ServerAddress.m_171864_(address + ':' + port);
        // 残りの boolean 引数は false, それ以外は null のまま渡す.
        for (int index = 3; index < arguments.length; index++) {
            if (connect.getParameters()[index].getType() == boolean.class) {
                arguments[index] = Boolean.FALSE;
            }
        }
        Reflect.invoke(connect, null, arguments);
        return true;
    }
}

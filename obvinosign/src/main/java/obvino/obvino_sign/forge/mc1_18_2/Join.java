/*
 * Connects to a server from the title or disconnected screen by finding, through reflection, a
 * static ConnectScreen method whose first three parameters are Screen, Minecraft and
 * ServerAddress, then invoking it.
 */
package obvino.obvino_sign.forge.mc1_18_2;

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

    private Join() {}

    static boolean start(Minecraft mc, String host, int port) {
        Screen screen = mc.f_91080_;
        // Returns false when m_91265_ is non-null or the current screen is neither a TitleScreen
        // nor a DisconnectedScreen.
        if (mc.m_91265_() != null || !(screen instanceof TitleScreen || screen instanceof DisconnectedScreen)) return false;

        // getMethods has no fixed order, so if several methods match, whichever comes first is
        // used.
        for (Method method : ConnectScreen.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers()) && types.length >= 3
                    && types[0] == Screen.class && types[1] == Minecraft.class
                    && types[2] == ServerAddress.class) {
                Object[] arguments = new Object[types.length];
                arguments[0] = new TitleScreen();
                arguments[1] = mc;
                // Example: host localhost and port 25565 are parsed as localhost:25565.
                arguments[2] = ServerAddress.m_171864_(host + ":" + port);
                // Extra boolean parameters get false; any other extra parameter stays null.
                for (int i = 3; i < types.length; i++) if (types[i] == boolean.class) {
                    arguments[i] = Boolean.FALSE;
                }
                Reflect.invoke(method, null, arguments);
                return true;
            }
        }
        return false;
    }
}

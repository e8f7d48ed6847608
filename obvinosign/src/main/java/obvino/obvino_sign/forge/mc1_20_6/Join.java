/*
 * Starts a server connection for the selftest. It searches by reflection for a public static
 * ConnectScreen method whose first three parameters are a screen, the client and a server address.
 * It calls the first such method with a new title screen as the parent.
 */
package obvino.obvino_sign.forge.mc1_20_6;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

/** Joins a server from the title or disconnected screen through ConnectScreen's static start method. */
final class Join {
    private Join() {
    }

    static boolean start(Minecraft mc, String host, int port) {
        Screen screen = mc.screen;
        // Returns false while an overlay is shown or when the current screen is neither the title
        // nor the disconnected screen.
        if (mc.getOverlay() != null || !(screen instanceof TitleScreen || screen instanceof DisconnectedScreen)) {
            return false;
        }
        for (Method method : ConnectScreen.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers()) || types.length < 3
                    || types[0] != Screen.class || types[1] != Minecraft.class
                    || types[2] != ServerAddress.class) {
                continue;
            }
            // Trailing boolean parameters are set to false; any other extra parameter stays null.
            Object[] arguments = new Object[types.length];
            arguments[0] = new TitleScreen();
            arguments[1] = mc;
            // Host and port are joined as "host:port" and parsed, so "localhost" and 25565 give
            // "localhost:25565".
            arguments[2] = ServerAddress.parseString(host + ":" + port);
            for (int i = 3; i < types.length; i++) {
                if (types[i] == boolean.class) {
                    arguments[i] = Boolean.FALSE;
                }
            }
            Reflect.invoke(method, null, arguments);
            return true;
        }
        // Reached only when no public method matches.
        return false;
    }
}

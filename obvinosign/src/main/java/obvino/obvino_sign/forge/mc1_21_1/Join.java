package obvino.obvino_sign.forge.mc1_21_1;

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
 * Joins a server through {@code ConnectScreen}'s static starter, found by
 * reflection, from the title or disconnected screen.
 */
final class Join {

    private Join() {
    }

    /**
     * Start joining {@code host:port}; {@code false} when not on the title or
     * disconnected screen, or when no matching starter exists.
     */
    static boolean start(Minecraft mc, String host, int port) {
        Screen screen = mc.screen;
        // Refuses while an overlay is showing or when any other screen is open.
        if (mc.getOverlay() != null || (!(screen instanceof TitleScreen) && !(screen instanceof DisconnectedScreen))) {
            return false;
        }

        // Only public methods are searched, and the first match is used.
        for (Method method : ConnectScreen.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers())
                    || types.length < 3
                    || types[0] != Screen.class
                    || types[1] != Minecraft.class
                    || types[2] != ServerAddress.class) {
                continue;
            }
            // Extra parameters that are not boolean stay null.
            Object[] arguments = new Object[types.length];
            // A fresh title screen serves as the parent screen.
            arguments[0] = new TitleScreen();
            arguments[1] = mc;
            // Host and port are joined as "host:port" before parsing.
            arguments[2] = ServerAddress.parseString(host + ":" + port);
            // Any further boolean parameters are passed as false.
            for (int i = 3; i < types.length; i++) {
                if (types[i] == boolean.class) arguments[i] = false;
            }
            Reflect.invoke(method, null, arguments);
            return true;
        }
        return false;
    }
}

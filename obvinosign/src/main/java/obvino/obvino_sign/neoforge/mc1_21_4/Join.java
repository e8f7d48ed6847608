/*
 * Starts a server connection from the title or disconnected screen by reflectively calling a
 * public static ConnectScreen method whose first three parameters are Screen, Minecraft and
 * ServerAddress. Returns false when an overlay is showing, another screen is open or no method
 * matches; otherwise it invokes the first match found and returns true.
 */
package obvino.obvino_sign.neoforge.mc1_21_4;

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
 * Starts a multiplayer connection through vanilla's static connect
 * helper, found by its parameter types.
 */
final class Join {
    private Join() {
    }

    static boolean start(Minecraft mc, String host, int port) {
        Screen screen = mc.screen;
        // && binds tighter than ||, so this reads: overlay present, or the screen is neither title
        // nor disconnected.
        if (mc.getOverlay() != null || !(screen instanceof TitleScreen)
                && !(screen instanceof DisconnectedScreen)) {
            return false;
        }
        // getMethods has no fixed order; the loop stops at the first matching signature.
        for (Method method : ConnectScreen.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers())
                    || types.length < 3
                    || types[0] != Screen.class
                    || types[1] != Minecraft.class
                    || types[2] != ServerAddress.class) {
                continue;
            }
            // Extra boolean parameters get false and other extra parameters stay null; a
            // four-parameter form ending in boolean receives false.
            Object[] arguments = new Object[types.length];
            arguments[0] = new TitleScreen();
            arguments[1] = mc;
            // Host and port are joined with a colon and parsed as one address.
            arguments[2] = ServerAddress.parseString(host + ":" + port);
            for (int i = 3; i < types.length; i++) {
                if (types[i] == boolean.class) {
                    arguments[i] = Boolean.FALSE;
                }
            }
            Reflect.invoke(method, null, arguments);
            return true;
        }
        return false;
    }
}

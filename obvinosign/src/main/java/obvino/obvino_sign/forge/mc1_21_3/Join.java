/*
 * Starts a multiplayer connection from the title or disconnected screen. It finds ConnectScreen's
 * static connect method by reflection and calls it with a fresh title screen as the parent.
 */
package obvino.obvino_sign.forge.mc1_21_3;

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

    static boolean start(Minecraft mc, String host, int port) {
        Screen screen = mc.screen;
        boolean atTitle = screen instanceof TitleScreen
                || screen instanceof DisconnectedScreen;
        // Refuses while an overlay is shown or any other screen is open, and returns false.
        if (mc.getOverlay() != null || !atTitle) {
            return false;
        }
        // Uses the first public static method whose first three parameters are Screen, Minecraft
        // and ServerAddress. Extra boolean parameters get false and other extra parameters stay
        // null. For host h and port 25565 the address string is h:25565.
        for (Method method : ConnectScreen.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers())
                    || types.length < 3
                    || types[0] != Screen.class
                    || types[1] != Minecraft.class
                    || types[2] != ServerAddress.class) {
                continue;
            }
            Object[] arguments = new Object[types.length];
            arguments[0] = new TitleScreen();
            arguments[1] = mc;
            arguments[2] = ServerAddress.parseString(host + ":" + port);
            for (int i = 3; i < types.length; i++) {
                if (types[i] == boolean.class) {
                    arguments[i] = Boolean.FALSE;
                }
            }
            Reflect.invoke(method, null, arguments);
            return true;
        }
        // Also returns false when no method matches.
        return false;
    }
}

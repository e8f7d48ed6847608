/*
 * Starts a connection to a host and port from the title or disconnected screen by finding
 * ConnectScreen's static start method reflectively, so no exact signature is needed. It reports
 * whether a connection attempt was launched.
 */
package obvino.obvino_sign.neoforge.mc1_21_3;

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
		// Refuses while an overlay such as a loading screen is up or any other screen is open.
		if (mc.getOverlay() != null || !(screen instanceof TitleScreen
				|| screen instanceof DisconnectedScreen)) {
			return false;
		}
		for (Method method : ConnectScreen.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			// Accepts the first public static method whose first three parameters are Screen,
			// Minecraft and ServerAddress; extra boolean parameters get false and any others stay
			// null.
			if (!Modifier.isStatic(method.getModifiers()) || types.length < 3 || types[0] != Screen.class
					|| types[1] != Minecraft.class || types[2] != ServerAddress.class) {
				continue;
			}
			Object[] arguments = new Object[types.length];
			arguments[0] = new TitleScreen();
			arguments[1] = mc;
			// Host h with port 25565 becomes the string "h:25565" before parsing.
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

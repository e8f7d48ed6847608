/*
 * Starts a connection to a server from the title or disconnected screen. It finds the game's
 * static connect method on ConnectScreen through reflection and calls it.
 */
package obvino.obvino_sign.forge.mc1_21_8;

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
    // Refuses, returning false, while an overlay is shown or any other screen is open.
    if (mc.getOverlay() != null || !(screen instanceof TitleScreen || screen instanceof DisconnectedScreen)) {
      return false;
    }
    // Finds the static connect method by its leading parameter types; any trailing
    // boolean flags are passed as false.
    for (Method method : ConnectScreen.class.getMethods()) {
      Class<?>[] types = method.getParameterTypes();
      if (!Modifier.isStatic(method.getModifiers())
          || types.length < 3
          || types[0] != Screen.class
          || types[1] != Minecraft.class
          || types[2] != ServerAddress.class) {
        continue;
      }
      // Parameters past the third that are not boolean stay null; the parent screen passed is a
      // fresh TitleScreen and the address is host and port joined by a colon.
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
    // Reached when no public static method matches.
    return false;
  }
}

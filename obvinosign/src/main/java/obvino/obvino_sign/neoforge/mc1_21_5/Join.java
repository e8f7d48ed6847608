/*
 * Starts a connection to a server for automated checks without depending on the name of
 * ConnectScreen's connect method. start returns false when an overlay is showing, when the screen
 * is neither a title nor a disconnected screen, or when no static ConnectScreen method takes
 * Screen, Minecraft and ServerAddress as its first three parameters. Otherwise it invokes the
 * first match it finds and returns true.
 */
package obvino.obvino_sign.neoforge.mc1_21_5;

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
 * 自動検証用に、タイトル画面か切断画面からサーバーへ接続する。
 */
final class Join {
  private Join() {
  }

  static boolean start(Minecraft mc, String host, int port) {
    Screen screen = mc.screen;
    if (mc.getOverlay() != null || !(screen instanceof TitleScreen || screen instanceof DisconnectedScreen)) {
      return false;
    }
    // ConnectScreenの静的な接続開始メソッドを、名前ではなく引数の型で探す
    for (Method method : ConnectScreen.class.getMethods()) {
      Class<?>[] types = method.getParameterTypes();
      if (Modifier.isStatic(method.getModifiers()) && types.length >= 3 && types[0] == Screen.class
        && types[1] == Minecraft.class && types[2] == ServerAddress.class) {
        // For example, a method taking (Screen, Minecraft, ServerAddress, X, boolean) is called
        // with (new TitleScreen, mc, address, null, false).
        Object[] arguments = new Object[types.length];
        arguments[0] = new TitleScreen();
        arguments[1] = mc;
        // For example, host "localhost" and port 25565 are parsed from "localhost:25565".
        arguments[2] = ServerAddress.parseString(host + ":" + port);
        for (int i = 3; i < types.length; i++) {
          if (types[i] == boolean.class) {
            // 残りのboolean引数はfalse、それ以外はnullのまま
            arguments[i] = Boolean.FALSE;
          }
        }
        Reflect.invoke(method, null, arguments);
        return true;
      }
    }
    return false;
  }
}

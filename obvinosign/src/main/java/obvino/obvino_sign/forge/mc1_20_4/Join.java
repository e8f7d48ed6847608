/*
 * Starts a server connection for self-tests. It takes the first static public method of
 * ConnectScreen whose first three parameters are Screen, Minecraft and ServerAddress, and invokes
 * it with a fresh TitleScreen as the first argument.
 */
package obvino.obvino_sign.forge.mc1_20_4;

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
 * 自己テスト用のサーバー接続。{@link ConnectScreen} の接続開始メソッドをリフレクションで探して呼ぶ。
 */
final class Join {

  private Join() {}

  /** タイトル画面か切断画面の上にある時だけ動く。 */
  static boolean start(Minecraft mc, String host, int port) {
    Screen screen = mc.f_91080_;
    // Also refuses while mc.m_91265_() is non-null.
    if (mc.m_91265_() != null || !(screen instanceof TitleScreen || screen instanceof DisconnectedScreen)) {
      return false;
    }
    for (Method method : ConnectScreen.class.getMethods()) {
      Class<?>[] types = method.getParameterTypes();
      if (!Modifier.isStatic(method.getModifiers())
          || types.length < 3
          || types[0] != Screen.class
          || types[1] != Minecraft.class
          || types[2] != ServerAddress.class) continue;
      Object[] args = new Object[types.length];
      args[0] = new TitleScreen();
      args[1] = mc;
      // For example, host "localhost" and port 25565 give the string "localhost:25565".
      args[2] = ServerAddress.m_171864_(host + ":" + port);
      // Any extra boolean parameter gets false; any other extra parameter is left null.
      for (int i = 3; i < types.length; i++) {
        if (types[i] == boolean.class) args[i] = Boolean.FALSE;
      }
      Reflect.invoke(method, null, args);
      return true;
    }
    // With no matching method, no connection is attempted and the result is false.
    return false;
  }
}

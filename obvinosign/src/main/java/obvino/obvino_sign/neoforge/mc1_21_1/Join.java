/*
 * Starts a connection to a given host and port from the title or disconnected screen. It finds
 * ConnectScreen's static start method by its parameter types and invokes it by reflection.
 */
package obvino.obvino_sign.neoforge.mc1_21_1;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

/** サーバー一覧を開かずに指定サーバーへ接続を始める。
 * ConnectScreen の静的な開始メソッドを実行時に引数型で探して呼ぶ。以降の接続処理は vanilla の ConnectScreen が担う。
 */
final class Join {
	private Join() {
	}

	/**
	 * 接続を始める。開始できたら true。
	 * タイトル画面か切断画面で、オーバーレイが無いときだけ行う。
	 */
	static boolean start(Minecraft mc, String host, int port) {
		Screen screen = mc.screen;
		boolean atTitle = mc.getOverlay() == null
				&& (screen instanceof TitleScreen || screen instanceof DisconnectedScreen);
		if (!atTitle) {
			return false;
		}
		// (Screen, Minecraft, ServerAddress, ...) を受ける静的メソッドを名前に頼らず探す。
		for (Method m : ConnectScreen.class.getMethods()) {
			Class<?>[] p = m.getParameterTypes();
			if (!Modifier.isStatic(m.getModifiers()) || p.length < 3
					|| p[0] != Screen.class || p[1] != Minecraft.class
					|| p[2] != ServerAddress.class) {
				continue;
			}
			Object[] args = new Object[p.length];
			// A fresh title screen is passed as the parent screen.
			args[0] = new TitleScreen();
			args[1] = mc;
			// Host and port are joined as host:port before parsing; for example, port 25565 gives
			// host:25565.
			args[2] = ServerAddress.parseString(host + ":" + port);
			// 後続の boolean 引数は false にする。
			for (int i = 3; i < p.length; i++) {
				// Parameters after the third that are not boolean stay null.
				if (p[i] == boolean.class) args[i] = Boolean.FALSE;
			}
			Reflect.invoke(m, null, args);
			return true;
		}
		// Reached when no method matches, and no connection is started.
		return false;
	}
}

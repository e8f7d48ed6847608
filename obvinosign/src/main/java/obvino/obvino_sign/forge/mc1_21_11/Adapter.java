/*
 * Drives the mod from a daemon timer that fires every 50 ms and queues tick onto the Minecraft
 * thread; the pending flag keeps at most one queued tick waiting. The first tick that finds game
 * options initializes MarumaSign with this loader's platform and registers the menu key. Later
 * ticks reinstall the sign renderers and item models, advance MarumaSign, open the menu on key
 * presses and push pending sign text into an open sign editor.
 */
package obvino.obvino_sign.forge.mc1_21_11;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.util.OptionsFile;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

// Minecraft 側の定期処理とメニューキーの登録。
// タイマーから描画スレッドへ tick を投げる
public final class Adapter {
	private static final long INTERVAL = 50;
	private static final int KEY_B = 66;

	private static final AtomicBoolean started = new AtomicBoolean();
	private static final AtomicBoolean pending = new AtomicBoolean();
	private static String loaderName;
	private static boolean active;
	private static boolean initialized;
	private static KeyMapping openMenu;

	private Adapter() {}

	public static void start(String myLoaderName) {
		// Only the first call starts the timer; later calls return at once.
		if (!started.compareAndSet(false, true)) return;

		loaderName = myLoaderName;
		new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
			@Override
			public void run() {
				var mc = Minecraft.getInstance();
				if (mc == null) return;
				if (!pending.compareAndSet(false, true)) return;
				mc.execute(() -> tick());
			}
		}, INTERVAL, INTERVAL);
	}

	private static void tick() {
		// Cleared first, so the timer can queue the next tick while this one is still running.
		pending.set(false);

		Minecraft mc = Minecraft.getInstance();

		if (!initialized) {
			if (mc.options == null) return;
			initialized = true;
			// If MarumaSign was already initialized, active stays false and every later tick
			// returns early.
			if (MarumaSign.isInitialized()) return;
			MarumaSign.init(new PlatformImpl(loaderName));
			active = true;
			registerKey(mc);
		}
		if (!active) return;

		// 看板とアイテムの描画差し替えは毎 tick 確認する
		SignRendererBase.install(mc);
		SignItems.install(mc);

		MarumaSign.tick();

		// Forge のときだけ視点角度を調整する
		if (mc.player != null && "forge".equals(loaderName))
			Mc.avoidExactAngles(mc);

		while (openMenu.consumeClick()) {
			if (mc.player != null && Mc.screen(mc) == null)
				MarumaSign.openMenu();
		}

		// 書き込み待ちの本文を看板編集画面へ直接詰めてスクリーンを閉じる
		if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
			String[] pendingWrite = MarumaSign.takePendingWrite();
			if (pendingWrite != null)
				Mc.fillSign(Mc.screen(mc), pendingWrite);
			Mc.setScreen(mc, null);
		}
	}

	private static void registerKey(Minecraft mc) {
		openMenu = Mc.newKey("MarumaSign", KEY_B);

		KeyMapping[] current = mc.options.keyMappings;
		KeyMapping[] extended = new KeyMapping[current.length + 1];
		System.arraycopy(current, 0, extended, 0, current.length);
		extended[current.length] = openMenu;
		// The field that holds the current array is found by its value and replaced with a copy
		// one slot longer that ends with the menu key.
		Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);

		String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
		if (saved != null && !saved.isEmpty()) {
			try {
				// A saved binding that fails to parse is ignored, and the default B key stays.
				openMenu.setKey(InputConstants.getKey(saved));
			} catch (RuntimeException ignored) {
			}
		}

		KeyMapping.resetMapping();
	}
}

/*
 * A daemon timer queues tick onto the client's main thread every 50 ms, and pending allows only
 * one queued tick at a time. The first tick that finds options loaded starts the core and
 * registers the menu key. Later ticks reinstall the sign model wrappers, run the core, open the
 * menu on key presses and pass pending sign text to an open sign edit screen.
 */
package obvino.obvino_sign.adapter;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.util.OptionsFile;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Minecraft とコアを繋ぐ入口。定期的にメインスレッドで tick を実行する。
 */
public final class Adapter {
	private static final long INTERVAL = 50L; // 20 回 / 秒

	/**
	 * Default key code for the menu binding, used until a saved binding replaces it.
	 */
	private static final int KEY_B = 66;

	private static final AtomicBoolean started = new AtomicBoolean();
	/**
	 * The timer sets this when it queues a tick, and tick clears it when it starts, so a busy main
	 * thread never builds a backlog of ticks.
	 */
	private static final AtomicBoolean pending = new AtomicBoolean();

	private static String loaderName;
	private static KeyMapping openMenu;
	private static boolean active;
	/**
	 * Set once options exist; active becomes true only if this adapter performed the core init.
	 */
	private static boolean initialized;

	private Adapter() {
	}

	/**
	 * Minecraft の準備が整うまで待てるよう、Timer から tick をメインスレッドへ投げる。
	 */
	public static void start(String loader) {
		// Only the first call schedules anything; later calls, even with another loader name, are
		// ignored.
		if (!started.compareAndSet(false, true)) return;
		loaderName = loader;
		// The daemon thread does not keep the JVM alive on exit.
		new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
			@Override
			public void run() {
				Minecraft mc = Minecraft.getInstance();
				if (mc == null) return;
				if (!pending.compareAndSet(false, true)) return;
				mc.execute(Adapter::tick);
			}
		}, INTERVAL, INTERVAL);
	}

	private static void tick() {
		// Cleared first so the timer can queue the next tick even when this one returns early.
		pending.set(false);
		Minecraft mc = Minecraft.getInstance();
		if (!initialized) {
			// Options not loaded yet: initialized stays false, so the next tick retries.
			if (mc.options == null) return;
			initialized = true;
			// If the core was initialised elsewhere, active stays false and every later tick
			// returns at once.
			if (MarumaSign.isInitialized()) return;
			MarumaSign.init(new PlatformImpl(loaderName));
			active = true;
			registerKey(mc);
		}
		if (!active) return;
		SignRendererBase.install(mc);
		SignItems.install(mc);
		MarumaSign.tick();
		// After this Forge-only call, all queued menu key presses are drained; presses made
		// without a player or while a screen is open are discarded.
		if (mc.player != null && "forge".equals(loaderName)) Mc.avoidExactAngles(mc);
		while (openMenu.consumeClick()) if (mc.player != null && Mc.screen(mc) == null) MarumaSign.openMenu();
		if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
			String[] lines = MarumaSign.takePendingWrite();
			if (lines != null) Mc.fillSign(Mc.screen(mc), lines);
			// The edit screen is closed even when takePendingWrite returned null.
			Mc.setScreen(mc, null);
		}
	}

	/**
	 * キーを options の keyMappings に追加し、保存済みの割り当てを読み戻す。
	 */
	private static void registerKey(Minecraft mc) {
		openMenu = Mc.newKey("MarumaSign", KEY_B);
		KeyMapping[] current = mc.options.keyMappings;
		KeyMapping[] extended = new KeyMapping[current.length + 1];
		System.arraycopy(current, 0, extended, 0, current.length);
		extended[current.length] = openMenu;
		// The options field is found as the one holding the current array, then replaced with a
		// copy that has the new key appended.
		Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);
		// 保存済みの割り当てがあれば適用する (無ければ既定のキーのまま)
		String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
		// An unknown saved key name makes getKey throw; the exception is ignored and the default
		// key stays.
		if (saved != null && !saved.isEmpty()) try {
			openMenu.setKey(InputConstants.getKey(saved));
		} catch (RuntimeException ignored) {
		}
		// Runs after setKey so the key lookup reflects the loaded binding.
		KeyMapping.resetMapping();
	}
}

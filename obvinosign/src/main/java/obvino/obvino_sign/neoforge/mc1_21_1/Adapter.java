/*
 * Starts the core once and drives it from a daemon timer: every 50 ms the timer posts tick to the
 * client's main thread, with at most one tick queued at a time. The first tick that finds the
 * options loaded initializes the core, registers the menu key and marks the adapter active. Later
 * ticks run the renderer and item installs again, tick the core, open the menu on key presses and
 * hand pending sign lines to an open sign edit screen.
 */
package obvino.obvino_sign.neoforge.mc1_21_1;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.util.OptionsFile;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

/** core を起動し、Timer から定期的にメインスレッドへ tick 処理を送る。 */
public final class Adapter {
	/** tick 間隔（ミリ秒）。 */
	private static final long INTERVAL = 50L;
	/** 既定のメニューキー（Bキー）。 */
	private static final int KEY_B = 66;

	/**
	 * Guards start so that a second call does nothing.
	 */
	private static final AtomicBoolean started = new AtomicBoolean();
	/**
	 * True while a tick is queued on the main thread; it keeps the timer from piling up tasks when
	 * the main thread is slow.
	 */
	private static final AtomicBoolean pending = new AtomicBoolean();
	private static String loaderName;
	private static boolean active;
	private static boolean initialized;
	private static KeyMapping openMenu;

	private Adapter() {}

	public static void start(String loader) {
		if (!started.compareAndSet(false, true)) return;
		loaderName = loader;
		Timer timer = new Timer("MarumaSign-Tick", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Minecraft mc = Minecraft.getInstance();
				if (mc != null && pending.compareAndSet(false, true)) mc.execute(Adapter::tick);
			}
		}, INTERVAL, INTERVAL);
	}

	private static void tick() {
		// Cleared first so the next timer firing can queue another tick even if this one returns
		// early.
		pending.set(false);
		Minecraft mc = Minecraft.getInstance();
		if (!initialized) {
			if (mc.options == null) return;
			initialized = true;
			// initialized is set before this check, so if the core was already initialized
			// elsewhere, active stays false and every later tick returns at once.
			if (MarumaSign.isInitialized()) return;
			MarumaSign.init(new PlatformImpl(loaderName));
			active = true;
			registerKey(mc);
		}
		if (!active) return;
		SignRendererBase.install(mc);
		SignItems.install(mc);
		MarumaSign.tick();
		if (mc.player != null && "forge".equals(loaderName)) Mc.avoidExactAngles(mc);
		// Drains every queued press; the menu opens only with a player in the world and no other
		// screen open.
		while (openMenu.consumeClick()) {
			if (mc.player != null && Mc.screen(mc) == null) MarumaSign.openMenu();
		}
		// 書き込み待ちの行があれば看板編集画面へ書き込み、画面を閉じる
		if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
			String[] lines = MarumaSign.takePendingWrite();
			if (lines != null) Mc.fillSign(Mc.screen(mc), lines);
			// The edit screen is closed even when takePendingWrite returns null.
			Mc.setScreen(mc, null);
		}
	}

	private static void registerKey(Minecraft mc) {
		openMenu = Mc.newKey("MarumaSign", KEY_B);
		Options options = mc.options;
		KeyMapping[] current = options.keyMappings;
		// The options' key array is replaced by a copy with one more slot, written back into
		// whichever field holds the current array.
		KeyMapping[] extended = new KeyMapping[current.length + 1];
		System.arraycopy(current, 0, extended, 0, current.length);
		extended[current.length] = openMenu;
		Reflect.set(Reflect.fieldHolding(options, current), options, extended);
		// A saved binding replaces the default B; a value that fails to parse is ignored and B
		// stays.
		String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
		if (saved != null && !saved.isEmpty()) {
			try {
				openMenu.setKey(InputConstants.getKey(saved));
			} catch (RuntimeException ignored) {
			}
		}
		// Rebuilds the key lookup so the new mapping and its key take effect.
		KeyMapping.resetMapping();
	}
}

/*
 * Drives the client-side loop. A daemon timer posts tick onto the Minecraft thread every 50 ms,
 * and the pending flag keeps at most one such post queued at a time. The first tick that finds
 * options loaded marks itself initialized. It then starts the core with a PlatformImpl and
 * registers the menu key, unless the core is already initialized; in that case this path stays
 * inactive for good. Each active tick reinstalls the renderer and item-model wrappers, ticks the
 * core, handles menu key presses, and writes pending sign text into an open sign editor.
 */
package obvino.obvino_sign.neoforge.mc1_21_10;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.util.OptionsFile;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class Adapter {

	/**
	 * Timer delay and period in milliseconds, used for both the first run and the repeat.
	 */
	private static final long INTERVAL = 50L;
	/**
	 * Default key code for the menu key, passed to Mc.newKey.
	 */
	private static final int KEY_B = 66;

	private static final AtomicBoolean started = new AtomicBoolean();
	/**
	 * True while a tick is queued on the game thread but has not yet run.
	 */
	private static final AtomicBoolean pending = new AtomicBoolean();
	private static String loaderName;
	private static boolean active;
	private static boolean initialized;
	private static KeyMapping openMenu;

	private Adapter() {
	}

	/** 接続口を始動する。すでに走っていれば何もしない。 */
	public static void start(final String loader) {
		// Only the first call gets past here, so repeated starts never create a second timer.
		if (!started.compareAndSet(false, true)) {
			return;
		}
		loaderName = loader;
		final Timer timer = new Timer("MarumaSign-Tick", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				final Minecraft mc = Minecraft.getInstance();
				// The compare-and-set stops the timer from piling up ticks when the game thread is
				// slower than 50 ms.
				if (mc != null && pending.compareAndSet(false, true)) {
					mc.execute(Adapter::tick);
				}
			}
		}, INTERVAL, INTERVAL);
	}

	private static void tick() {
		// Cleared first so the timer can queue the next tick while this one is still running.
		pending.set(false);
		final Minecraft mc = Minecraft.getInstance();
		if (!initialized) {
			if (mc.options == null) {
				return;
			}
			// Set before the core check, so the check and the key registration run at most once.
			initialized = true;
			if (MarumaSign.isInitialized()) {
				// すでに別の経路で初期化済みなら、ここでの初期化は行わない。
				return;
			}
			MarumaSign.init(new PlatformImpl(loaderName));
			active = true;
			registerKey(mc);
		}
		if (!active) {
			return;
		}
		SignRendererBase.install(mc);
		SignItems.install(mc);
		MarumaSign.tick();
		// Forge のときだけ視点角度の調整を行う。
		if (mc.player != null && "forge".equals(loaderName)) {
			Mc.avoidExactAngles(mc);
		}
		// Drains every queued press; presses in a world with some screen already open are consumed
		// without opening the menu.
		while (openMenu.consumeClick()) {
			if (mc.player != null && Mc.screen(mc) == null) {
				MarumaSign.openMenu();
			}
		}
		if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
			final String[] lines = MarumaSign.takePendingWrite();
			if (lines != null) {
				Mc.fillSign(Mc.screen(mc), lines);
			}
			// The editor is closed whenever pending text was taken, even when takePendingWrite
			// returned null.
			Mc.setScreen(mc, null);
		}
	}

	private static void registerKey(final Minecraft mc) {
		openMenu = Mc.newKey("MarumaSign", KEY_B);
		final KeyMapping[] current = mc.options.keyMappings;
		final KeyMapping[] extended = new KeyMapping[current.length + 1];
		System.arraycopy(current, 0, extended, 0, current.length);
		extended[current.length] = openMenu;
		// Finds the options field that holds the current array and replaces it with a copy one
		// element longer that ends with the new key.
		Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);
		final String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
		// A saved binding that InputConstants rejects is dropped, which leaves the default key.
		if (saved != null && !saved.isEmpty()) {
			try {
				openMenu.setKey(InputConstants.getKey(saved));
			} catch (final RuntimeException ignored) {
			}
		}
		// Rebuilds the key lookup so the newly added mapping and its restored key take effect.
		KeyMapping.resetMapping();
	}
}

/*
 * Runs a daemon timer that every 50 ms queues one tick onto the game thread, with a flag keeping
 * at most one tick queued at a time. The first tick that finds the game options loaded initializes
 * the core once with a PlatformImpl, appends a menu key to the options' key list and restores that
 * key's saved binding. Each later tick keeps the sign renderer wrappers in place, advances the
 * core, turns presses of the menu key into menu openings, and writes any pending sign lines into
 * an open sign edit screen before closing it.
 */
package obvino.obvino_sign.neoforge.mc1_21_3;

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
 * ModLoader 非依存のアダプタ本体。Entry から {@link #start} で起動され、
 * 以降は 50ms 間隔の tick でゲーム状態を監視して各ブリッジを駆動する。
 */
public final class Adapter {
	private Adapter() {
	}

	/**
	 * Milliseconds used both as the first delay and as the repeat period.
	 */
	private static final long INTERVAL = 50L;
	/**
	 * Default key code given to the menu key before any saved binding is applied.
	 */
	private static final int KEY_B = 66;

	private static final AtomicBoolean started = new AtomicBoolean();
	/**
	 * True from the moment a tick is queued until it starts running, so the timer skips its runs
	 * while the game thread is behind.
	 */
	private static final AtomicBoolean pending = new AtomicBoolean();
	private static String loaderName;
	/**
	 * Set only when this adapter itself initialized the core; otherwise every tick returns early.
	 */
	private static boolean active;
	/**
	 * Set once the options exist, whether or not the core was initialized here, so the setup
	 * branch runs once.
	 */
	private static boolean initialized;
	private static KeyMapping openMenu;

	public static void start(String loader) {
		if (!started.compareAndSet(false, true)) {
			return;
		}
		loaderName = loader;
		// A daemon thread does not keep the JVM alive after the game exits.
		new java.util.Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
			@Override
			public void run() {
				Minecraft mc = Minecraft.getInstance();
				if (mc == null || !pending.compareAndSet(false, true)) {
					return;
				}
				mc.execute(Adapter::tick);
			}
		}, INTERVAL, INTERVAL);
	}

	private static void tick() {
		// Cleared first so the timer can queue the next tick while this one runs.
		pending.set(false);
		Minecraft mc = Minecraft.getInstance();
		if (!initialized) {
			// Options not yet created: retry on the next tick without marking setup done.
			if (mc.options == null) {
				return;
			}
			initialized = true;
			// Another caller already initialized the core, so this adapter stays inactive.
			if (MarumaSign.isInitialized()) {
				return;
			}
			MarumaSign.init(new PlatformImpl(loaderName));
			active = true;
			registerKey(mc);
		}
		if (!active) {
			return;
		}
		// Each install returns without change while its wrapper is present, so calling it every
		// tick rewraps a renderer that was replaced.
		SignRendererBase.install(mc);
		SignItems.install(mc);
		MarumaSign.tick();
		if (mc.player != null && "forge".equals(loaderName)) {
			Mc.avoidExactAngles(mc);
		}
		// Drains every queued press; a press only opens the menu when a player exists and no
		// screen is showing.
		while (openMenu.consumeClick()) {
			if (mc.player != null && Mc.screen(mc) == null) {
				MarumaSign.openMenu();
			}
		}
		// The lines are copied into the screen before it is closed; when the core yields null, the
		// screen is still closed.
		if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
			String[] lines = MarumaSign.takePendingWrite();
			if (lines != null) {
				Mc.fillSign(Mc.screen(mc), lines);
			}
			Mc.setScreen(mc, null);
		}
	}

	private static void registerKey(Minecraft mc) {
		openMenu = Mc.newKey("MarumaSign", KEY_B);
		// The options expose a fixed array, so a copy one element longer is built and written back
		// reflectively into whichever field holds the current array.
		KeyMapping[] current = mc.options.keyMappings;
		KeyMapping[] extended = new KeyMapping[current.length + 1];
		System.arraycopy(current, 0, extended, 0, current.length);
		extended[current.length] = openMenu;
		Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);
		// The key was added after the options were created, so its stored binding is read from the
		// options file under key_MarumaSign.
		String saved = OptionsFile.read(mc.gameDirectory, "key_" + "MarumaSign");
		if (saved != null && !saved.isEmpty()) {
			try {
				// An unparsable stored name throws and is ignored, leaving the default key.
				openMenu.setKey(InputConstants.getKey(saved));
			} catch (RuntimeException ignored) {
			}
		}
		// Rebuilds the key lookup so the new mapping starts receiving presses.
		KeyMapping.resetMapping();
	}
}

/*
 * Starts a daemon timer that every 50 ms queues tick onto the game's own executor, and the pending
 * flag keeps at most one such tick queued at a time. The first tick that finds f_91066_ set
 * initializes MarumaSign with a PlatformImpl and registers the menu key. Later ticks install the
 * sign renderers, advance MarumaSign, open the menu on key presses and write any pending text into
 * an open sign editor. If MarumaSign was already initialized elsewhere, active stays false and
 * every later tick returns at once.
 */
package obvino.obvino_sign.forge.mc1_19_4;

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
	private static final long INTERVAL = 50L;
	private static final int KEY_B = 66;

	private static final AtomicBoolean started = new AtomicBoolean();
	private static final AtomicBoolean pending = new AtomicBoolean();
	private static String loaderName;

	private static boolean active;
	private static boolean initialized;
	private static KeyMapping openMenu;

	private Adapter() {
	}

	public static void start(String loader) {
		// Only the first call starts the timer and records the loader name; later calls return at
		// once.
		if (!started.compareAndSet(false, true)) {
			return;
		}

		loaderName = loader;
		new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
			@Override
			public void run() {
				Minecraft mc = Minecraft.m_91087_();
				if (mc != null && pending.compareAndSet(false, true)) {
					mc.execute(Adapter::tick);
				}
			}
		}, INTERVAL, INTERVAL);
	}

	private static void tick() {
		// Cleared before the work, so an exception later in the tick cannot leave it set and block
		// every later tick.
		pending.set(false);

		Minecraft mc = Minecraft.m_91087_();
		if (!initialized) {
			if (mc.f_91066_ == null) {
				return;
			}
			initialized = true;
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

		SignRendererBase.install(mc);
		SignItems.install(mc);
		MarumaSign.tick();

		if (mc.f_91074_ != null && "forge".equals(loaderName)) {
			Mc.avoidExactAngles(mc);
		}

		// Drains every queued press; a press made with no player or with a screen open is consumed
		// without opening the menu.
		while (openMenu.m_90859_()) {
			if (mc.f_91074_ != null && Mc.screen(mc) == null) {
				MarumaSign.openMenu();
			}
		}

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

		KeyMapping[] current = mc.f_91066_.f_92059_;
		KeyMapping[] extended = new KeyMapping[current.length + 1];
		System.arraycopy(current, 0, extended, 0, current.length);
		extended[current.length] = openMenu;
		Reflect.set(Reflect.fieldHolding(mc.f_91066_, current), mc.f_91066_, extended);

		String saved = OptionsFile.read(mc.f_91069_, "key_MarumaSign");
		if (saved != null && !saved.isEmpty()) {
			try {
				openMenu.m_90848_(InputConstants.m_84851_(saved));
			} catch (RuntimeException ignored) {
			}
		}
		KeyMapping.m_90854_();
	}
}

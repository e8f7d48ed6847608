package obvino.obvino_sign.neoforge.mc26_3;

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
 * The Minecraft side of the shared core, driven by a daemon timer thread.
 *
 * <p>Every 50 ms the timer queues at most one tick on the client thread through
 * {@link Minecraft#execute}; the core's work then runs on that thread.
 */
public final class Adapter {
    private Adapter() {
    }

    /**
     * Milliseconds, used as both the first delay and the period of the timer.
     */
    private static final long INTERVAL = 50;
    /**
     * Default key code for the menu key; a binding saved in the options file replaces it in
     * registerKey.
     */
    private static final int KEY_B = 66;

    private static final AtomicBoolean started = new AtomicBoolean();
    private static final AtomicBoolean pending = new AtomicBoolean();
    private static String loaderName;
    /**
     * Stays false if the core was set up before this adapter's first tick; every later tick then
     * returns early.
     */
    private static boolean active;
    private static boolean initialized;
    private static KeyMapping openMenu;

    /**
     * Starts the tick timer. Safe to call more than once.
     *
     * @param loader the loader name reported as the current platform
     */
    public static void start(String loader) {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        loaderName = loader;
        var timer = new Timer("MarumaSign-Tick", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                var mc = Minecraft.getInstance();
                if (mc != null && pending.compareAndSet(false, true)) {
                    mc.execute(Adapter::tick);
                }
            }
        }, INTERVAL, INTERVAL);
    }

    private static void tick() {
        // Cleared first, so a tick that returns early or throws still lets the timer queue the
        // next one.
        pending.set(false);
        var mc = Minecraft.getInstance();
        if (!initialized) {
            // Options are not ready yet; initialized stays false so the next tick tries again.
            if (mc.options == null) {
                return;
            }
            initialized = true;
            // The core is already set up, so this adapter never registers its key and stays
            // inactive.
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
        // Called every tick; it returns early once all sign item models are wrapped and wraps them
        // again after the model map is replaced.
        SignItems.install(mc);
        MarumaSign.tick();
        if (mc.player != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(mc);
        }
        // All queued clicks are drained; presses made while a screen is open are dropped, not kept
        // for later.
        while (openMenu.consumeClick()) {
            if (mc.player != null && Mc.screen(mc) == null) {
                MarumaSign.openMenu();
            }
        }
        // A pending write is taken only while a sign edit screen is open, and that screen is
        // closed even when no lines come back.
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            var lines = MarumaSign.takePendingWrite();
            if (lines != null) {
                Mc.fillSign(Mc.screen(mc), lines);
            }
            Mc.setScreen(mc, null);
        }
    }

    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);

        // Append the key to the options' key list by setting the field directly,
        // then restore any binding saved in the options file.
        var current = mc.options.keyMappings;
        // The array is replaced with one that is one longer, and the options field whose value is
        // the current array is found and pointed at it.
        var grown = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, grown, 0, current.length);
        grown[current.length] = openMenu;
        Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, grown);

        String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
        // An empty or unparsable saved key leaves the default binding in place.
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.setKey(InputConstants.getKey(saved));
            } catch (RuntimeException ignored) {
            }
        }
        // Rebuilds the key lookup so the new mapping and its restored binding take effect.
        KeyMapping.resetMapping();
    }
}

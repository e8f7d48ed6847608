package obvino.obvino_sign.forge.mc1_21_10;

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
 * The Forge-side entry point and per-tick loop. A daemon {@link TimerTask} queues one tick at a
 * time onto the client thread.
 */
public final class Adapter {
    /** The client tick rate, in milliseconds. */
    private static final long INTERVAL = 50L;

    /**
     * Default key code for the menu mapping, created as a KEYSYM key in Mc.newKey.
     */
    private static final int KEY_B = 66;

    /**
     * started lets start() launch the timer only once; pending keeps at most one tick queued on
     * the client thread.
     */
    private static final AtomicBoolean started = new AtomicBoolean();
    private static final AtomicBoolean pending = new AtomicBoolean();

    private static String loaderName;
    private static boolean active;
    private static boolean initialized;
    private static KeyMapping openMenu;

    private Adapter() {
    }

    /**
     * Starts the per-tick loop. Only the first call has any effect.
     *
     * @param loader the loader name
     */
    public static void start(String loader) {
        // compareAndSet lets exactly one caller through, even when calls race.
        if (!started.compareAndSet(false, true)) {
            return;
        }
        loaderName = loader;
        // The daemon flag keeps this timer thread from holding the JVM open after the client
        // exits.
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            @Override
            public void run() {
                Minecraft mc = Minecraft.getInstance();
                // Skip while no client instance exists, or while the previous tick is still
                // queued, so ticks never pile up.
                if (mc == null || !pending.compareAndSet(false, true)) {
                    return;
                }
                mc.execute(new Runnable() {
                    @Override
                    public void run() {
                        tick();
                    }
                });
            }
        }, INTERVAL, INTERVAL);
    }

    private static void tick() {
        // Cleared first so the timer can queue the next tick even if this one returns early.
        pending.set(false);
        Minecraft mc = Minecraft.getInstance();
        if (!initialized) {
            // The client is not fully built yet; retry next tick without marking anything
            // initialized.
            if (mc.options == null) {
                return;
            }
            // Set before the check so it runs once; an adapter that stays inactive never retries.
            initialized = true;
            // Someone else already set up the core, so this adapter stays inactive.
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
        // Both installs run every tick; each returns early while its wrapper is in place and wraps
        // again if an unwrapped one appears.
        SignRendererBase.install(mc);
        SignItems.install(mc);
        MarumaSign.tick();
        if (mc.player != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(mc);
        }
        // Drain every queued press; presses made outside a world or over an open screen are
        // dropped.
        while (openMenu.consumeClick()) {
            if (mc.player != null && Mc.screen(mc) == null) {
                MarumaSign.openMenu();
            }
        }
        // A pending write waits until a sign edit screen is open; the screen closes even when no
        // lines are taken.
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) {
                Mc.fillSign(Mc.screen(mc), lines);
            }
            Mc.setScreen(mc, null);
        }
    }

    /** Registers the menu-opening key in the live keyMappings array, then rebuilds the lookup map. */
    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        KeyMapping[] current = mc.options.keyMappings;
        // Grow by one; current must be read first, because the field is found by holding this very
        // array.
        KeyMapping[] extended = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);
        // Restore a binding saved in options.txt, if any.
        String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
        // An empty or unparsable saved key leaves the default binding.
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.setKey(InputConstants.getKey(saved));
            } catch (RuntimeException ignored) {
            }
        }
        // Rebuild the key lookup so the added mapping and any restored binding take effect.
        KeyMapping.resetMapping();
    }
}

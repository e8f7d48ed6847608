/*
 * Drives the mod from a background timer that passes each tick to the client thread. The first
 * tick that finds the game's options starts the core, registers the menu key and marks the adapter
 * active. Later ticks install the sign renderers and item models, advance the core, open the menu
 * on key presses and finish pending sign writes.
 */
package obvino.obvino_sign.neoforge.mc1_21_11;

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
 * Connects the core to the game: drives the tick on the client thread,
 * registers the menu key and installs the renderers.
 */
public final class Adapter {

    /** Tick period in milliseconds. */
    private static final long INTERVAL = 50L;
    private static final int KEY_B = 66;

    private static final AtomicBoolean started = new AtomicBoolean();
    /**
     * Set when a tick is queued and cleared when it runs, so at most one tick waits on the client
     * thread, however far behind it falls.
     */
    private static final AtomicBoolean pending = new AtomicBoolean();

    private static String loaderName;
    private static boolean active;
    private static boolean initialized;
    private static KeyMapping openMenu;

    private Adapter() {}

    /** Starts the tick timer; later calls do nothing. */
    public static void start(String loader) {
        if (!started.compareAndSet(false, true)) return;
        loaderName = loader;
        // The timer is a daemon, so it does not keep the JVM alive; it first runs after 50 ms and
        // then every 50 ms.
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            @Override
            public void run() {
                Minecraft mc = Minecraft.getInstance();
                // getInstance can be null before the client exists.
                if (mc == null || !pending.compareAndSet(false, true)) return;
                mc.execute(Adapter::tick);
            }
        }, INTERVAL, INTERVAL);
    }

    /**
     * Client-thread tick. Initialization waits here until the game's
     * Options exist.
     */
    private static void tick() {
        pending.set(false);
        Minecraft mc = Minecraft.getInstance();
        if (!initialized) {
            if (mc.options == null) return;
            initialized = true;
            // If the core was already initialized elsewhere, active stays false and every later
            // tick returns at the next check.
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
        // Drains every queued press of the menu key; the menu opens only while a player exists and
        // no screen is shown.
        while (openMenu.consumeClick()) {
            if (mc.player != null && Mc.screen(mc) == null) MarumaSign.openMenu();
        }
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) Mc.fillSign(Mc.screen(mc), lines);
            // The sign screen is closed even when takePendingWrite returned null.
            Mc.setScreen(mc, null);
        }
    }

    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        // Append the key to the options' key list.
        KeyMapping[] current = mc.options.keyMappings;
        KeyMapping[] extended = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        // Writes the longer array back through the options field that currently holds the old
        // array.
        Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);

        // Restore the saved binding, then rebuild the key lookup.
        String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
        if (saved != null && !saved.isEmpty()) {
            // A saved name that InputConstants cannot parse leaves the default key in place.
            try { openMenu.setKey(InputConstants.getKey(saved)); } catch (RuntimeException ignored) {}
        }
        KeyMapping.resetMapping();
    }
}

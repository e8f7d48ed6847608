/*
 * Drives the mod from a daemon timer: every 50 ms the timer queues one tick on the game thread
 * unless one is still queued. The tick initializes the core and the open-menu key once the options
 * exist. After that it installs the renderer wrappers, advances the core, opens the menu on key
 * presses and completes pending sign writes. The static fields other than the two atomic flags are
 * touched only inside tick, which runs on the game thread.
 */
package obvino.obvino_sign.forge.mc1_20_6;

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
 * Per-tick driver. A background timer requests a tick on the {@link Minecraft#execute}
 * queue, at most one pending at a time, and the game thread runs it.
 */
public final class Adapter {
    /**
     * Timer period in milliseconds, also used as the first delay.
     */
    private static final long INTERVAL = 50L;
    /**
     * GLFW code for the letter B, the menu key's default binding.
     */
    private static final int KEY_B = 66;

    private static final AtomicBoolean started = new AtomicBoolean();
    private static final AtomicBoolean pending = new AtomicBoolean();

    private static String loaderName;
    private static boolean active;
    private static boolean initialized;
    private static KeyMapping openMenu;

    private Adapter() {
    }

    /** Starts the per-tick timer; called by the loader's startup entry. */
    public static void start(String loader) {
        // Later start calls return here, so only one timer is ever created.
        if (!started.compareAndSet(false, true)) {
            return;
        }
        loaderName = loader;
        new Timer("MarumaSign-Tick", true)
                .schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Minecraft mc = Minecraft.getInstance();
                        // The flag keeps at most one tick queued; while the game thread is busy,
                        // timer runs are skipped instead of piling up.
                        if (mc == null || !pending.compareAndSet(false, true)) {
                            return;
                        }
                        mc.execute(() -> tick());
                    }
                }, INTERVAL, INTERVAL);
    }

    private static void tick() {
        // Cleared first so the timer can queue the next tick while this one runs.
        pending.set(false);
        Minecraft mc = Minecraft.getInstance();
        if (!initialized) {
            // Until the options exist, initialization is retried on each tick.
            if (mc.options == null) {
                return;
            }
            initialized = true;
            // If the core was already initialized elsewhere, this adapter still marks itself
            // initialized but stays inactive, so every later tick returns early.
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
        // Runs every tick; SignItems.install leaves its own wrappers in place, so repeating it
        // only wraps a renderer or shaper that was replaced.
        SignRendererBase.install(mc);
        SignItems.install(mc);
        MarumaSign.tick();
        if (mc.player != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(mc);
        }
        // Drains every queued press; the menu opens only with a player present and no screen
        // shown.
        while (openMenu.consumeClick()) {
            if (mc.player != null && Mc.screen(mc) == null) {
                MarumaSign.openMenu();
            }
        }
        // The lines go into the open sign editor, which is then closed; it is closed even when
        // takePendingWrite returns null.
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) {
                Mc.fillSign(Mc.screen(mc), lines);
            }
            Mc.setScreen(mc, null);
        }
    }

    /** Adds the open-menu key to the options list and restores its saved binding. */
    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        KeyMapping[] current = mc.options.keyMappings;
        KeyMapping[] extended = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        // The options field that holds the key array is found by its current value and set to the
        // extended copy.
        Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);
        // A name that getKey rejects with a runtime exception is ignored, and the default B
        // binding stays.
        String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.setKey(InputConstants.getKey(saved));
            } catch (RuntimeException ignored) {
            }
        }
        // Rebuilds the key lookup so the added mapping and its binding take effect.
        KeyMapping.resetMapping();
    }
}

/*
 * Boots and drives MarumaSign on the client. start launches a daemon timer that queues one tick
 * onto the client thread every 50 ms. The pending flag keeps ticks from piling up when the client
 * thread falls behind. The first tick that finds options loaded initializes the core and registers
 * the menu key. Later ticks install the sign hooks, advance the core, handle menu key presses and
 * push any pending sign text into an open sign editor.
 */
package obvino.obvino_sign.neoforge.mc26_1;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.util.OptionsFile;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** Drives MarumaSign from a background timer that queues ticks on the client thread. */
public final class Adapter {

    /**
     * Tick period in milliseconds, used as both the first delay and the repeat interval.
     */
    private static final long INTERVAL = 50L;
    /**
     * GLFW key code for B, the default menu binding.
     */
    private static final int KEY_B = 66;

    private static final AtomicBoolean started = new AtomicBoolean();
    private static final AtomicBoolean pending = new AtomicBoolean();
    private static String loaderName;
    /**
     * True only when this adapter itself ran MarumaSign.init. If the core was already initialized,
     * every tick returns early.
     */
    private static boolean active;
    private static boolean initialized;
    private static KeyMapping openMenu;

    private Adapter() {}

    /** Starts the background scheduler. Safe to call multiple times. */
    public static void start(String loader) {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        loaderName = loader;
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            @Override
            public void run() {
                Minecraft mc = Minecraft.getInstance();
                // Queue at most one tick at a time.
                if (mc != null && pending.compareAndSet(false, true)) {
                    mc.execute(() -> tick());
                }
            }
        }, INTERVAL, INTERVAL);
    }

    private static void tick() {
        // Cleared first so the timer can queue the next tick even when this one returns early.
        pending.set(false);
        Minecraft mc = Minecraft.getInstance();
        if (!initialized) {
            if (mc.options == null) {
                return;
            }
            // Set before the isInitialized check, so initialization is attempted only once. If the
            // core was already initialized, active stays false for good.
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
        if (mc.player != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(mc);
        }

        // Drains all queued presses so they do not carry over to later ticks.
        while (openMenu.consumeClick()) {
            // Only open when no other screen is showing.
            if (mc.player != null && Mc.screen(mc) == null) {
                MarumaSign.openMenu();
            }
        }

        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) {
                Mc.fillSign(Mc.screen(mc), lines);
            }
            // The editor is closed even when takePendingWrite returned null.
            Mc.setScreen(mc, null);
        }
    }

    /**
     * Appends the menu key to the options' key list and restores its saved
     * binding from the options file.
     */
    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        KeyMapping[] current = mc.options.keyMappings;
        KeyMapping[] extended = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        // The options field is located by the array it currently holds, not by name, and is
        // pointed at the extended copy.
        Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);
        String saved = OptionsFile.read(
                mc.gameDirectory, "key_MarumaSign");
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.setKey(InputConstants.getKey(saved));
            } catch (RuntimeException ignored) {
                // Keep the default binding when the saved value cannot map.
            }
        }
        // Rebuilds KeyMapping's key lookup so the new mapping and any restored binding take
        // effect.
        KeyMapping.resetMapping();
    }
}

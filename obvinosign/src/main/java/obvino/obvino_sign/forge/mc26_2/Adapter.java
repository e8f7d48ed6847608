/*
 * Runs the mod's client tick: a daemon timer fires every 50 ms and queues one tick onto the
 * Minecraft thread through mc.execute, and the pending flag keeps at most one tick queued at a
 * time. The first tick that finds options loaded starts the core with a PlatformImpl and registers
 * the menu key. Later ticks install the sign model wrappers, advance the core, handle menu key
 * presses and apply any pending sign write to an open sign-edit screen.
 */
package obvino.obvino_sign.forge.mc26_2;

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
 * Minecraft tick loop. Minecraft is driven by its owning thread, so the loop
 * runs in a timer that schedules each tick onto that thread.
 */
public final class Adapter {

    private static final long INTERVAL = 50L;
    private static final int KEY_B = 66;

    /**
     * Guards start so that repeated calls create only one timer.
     */
    private static final AtomicBoolean started = new AtomicBoolean();
    /**
     * Set when a tick is queued and cleared when it runs, so a slow client thread never builds up
     * a backlog of ticks.
     */
    private static final AtomicBoolean pending = new AtomicBoolean();

    private static String loaderName;
    private static boolean active;
    private static boolean initialized;

    private static KeyMapping openMenu;

    private Adapter() {}

    public static void start(String loader) {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        loaderName = loader;
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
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
        pending.set(false);
        Minecraft mc = Minecraft.getInstance();
        if (!initialized) {
            if (mc.options == null) {
                return;
            }
            initialized = true;
            // Initialization is tried only once; if the core reports it is already initialized,
            // active stays false and every later tick returns early.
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
        // Drains every queued press, and the menu opens only while a player exists and no screen
        // is showing.
        while (openMenu.consumeClick()) {
            if (mc.player != null && Mc.screen(mc) == null) {
                MarumaSign.openMenu();
            }
        }
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) {
                Mc.fillSign(Mc.screen(mc), lines);
            }
            // The screen closes even when takePendingWrite returns null.
            Mc.setScreen(mc, null);
        }
    }

    /**
     * Registers the menu key by appending it to the options' key mappings and
     * restores its saved binding from the options file.
     */
    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        KeyMapping[] current = mc.options.keyMappings;
        KeyMapping[] extended = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);

        // An absent, empty or unparsable saved binding keeps the default key.
        String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.setKey(InputConstants.getKey(saved));
            } catch (RuntimeException ignored) {
            }
        }
        // Rebuilds the key lookup so the appended mapping and its restored binding take effect.
        KeyMapping.resetMapping();
    }
}

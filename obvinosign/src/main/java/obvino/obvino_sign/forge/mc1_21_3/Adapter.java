/*
 * Starts the core sign feature inside the client. A daemon timer fires every 50 ms and queues one
 * tick onto the Minecraft client thread. The first tick that finds options loaded initialises the
 * core and adds the key binding. Each later tick re-installs the sign renderers, drives the core,
 * and handles menu clicks and pending sign writes. The timer thread only schedules ticks; all
 * other static state is used inside tick on the client thread.
 */
package obvino.obvino_sign.forge.mc1_21_3;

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
    /**
     * Guards start so that repeated calls create only one timer.
     */
    private static final AtomicBoolean started = new AtomicBoolean();
    /**
     * Set when a tick is queued and cleared when it runs, so a slow client thread holds at most
     * one queued tick instead of a backlog.
     */
    private static final AtomicBoolean pending = new AtomicBoolean();
    private static String loaderName;
    private static boolean active;
    private static boolean initialized;
    private static KeyMapping openMenu;

    private Adapter() {
    }

    public static void start(final String loader) {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        loaderName = loader;
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            @Override
            public void run() {
                final Minecraft mc = Minecraft.getInstance();
                if (mc == null || !pending.compareAndSet(false, true)) {
                    return;
                }
                mc.execute(() -> tick());
            }
        }, INTERVAL, INTERVAL);
    }

    private static void tick() {
        pending.set(false);
        final Minecraft mc = Minecraft.getInstance();
        if (!initialized) {
            if (mc.options == null) {
                return;
            }
            // This is marked before the core check, so if the core was already initialised
            // elsewhere this adapter stays inactive and never registers its key.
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

        // Both installs skip work when their wrapper is already in place, so calling them every
        // tick only re-wraps renderers that were replaced.
        SignRendererBase.install(mc);
        SignItems.install(mc);

        MarumaSign.tick();

        if (mc.player != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(mc);
        }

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
            Mc.setScreen(mc, null);
        }
    }

    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        KeyMapping[] current = mc.options.keyMappings;
        KeyMapping[] extended = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        // The options field holding the key array is found by its current value and swapped for
        // the extended copy. A saved binding under key_MarumaSign then replaces the default; an
        // unparsable value keeps the default.
        Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);
        String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.setKey(InputConstants.getKey(saved));
            } catch (RuntimeException ignored) {
            }
        }
        // Rebuilds the key lookup so the added mapping and any restored key take effect.
        KeyMapping.resetMapping();
    }
}

package obvino.obvino_sign.forge.mc1_21_1;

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
 * Connects the core to Minecraft.
 *
 * <p>The core is driven by its own timer, which queues a tick onto the
 * Minecraft thread every {@link #INTERVAL} milliseconds.</p>
 */
public final class Adapter {

    /** One game tick, in milliseconds. */
    private static final long INTERVAL = 50L;

    /** Open menu on "B". */
    private static final int KEY_B = 66;

    /**
     * started makes start run once; pending allows at most one queued tick.
     */
    private static final AtomicBoolean started = new AtomicBoolean();
    private static final AtomicBoolean pending = new AtomicBoolean();

    private static String loaderName;
    private static boolean active;
    private static boolean initialized;
    private static KeyMapping openMenu;

    private Adapter() {
    }

    /** Called once by the loader's entry point. */
    public static void start(String loader) {
        // A second call is ignored, so only one timer ever exists.
        if (!started.compareAndSet(false, true)) return;
        loaderName = loader;

        // The timer is a daemon thread, so it never keeps the JVM alive; its first run comes after
        // one interval.
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            @Override
            public void run() {
                Minecraft mc = Minecraft.getInstance();
                // Before the client exists there is nothing to queue onto.
                if (mc == null) return;
                // At most one tick is queued at a time.
                if (pending.compareAndSet(false, true)) {
                    mc.execute(Adapter::tick);
                }
            }
        }, INTERVAL, INTERVAL);
    }

    private static void tick() {
        // Cleared first, so the timer can queue the next tick even when this one returns early or
        // throws.
        pending.set(false);
        Minecraft mc = Minecraft.getInstance();

        // Initialize at the first tick where mc.options exists.
        if (!initialized) {
            // Not set yet; the next tick tries again.
            if (mc.options == null) return;
            // Set before the isInitialized check, so that check runs only once.
            initialized = true;
            // The core is already running elsewhere; this copy stays inactive.
            if (MarumaSign.isInitialized()) return;
            MarumaSign.init(new PlatformImpl(loaderName));
            active = true;
            registerKey(mc);
        }
        if (!active) return;

        // Keep the sign renderer and the sign items installed.
        SignRendererBase.install(mc);
        SignItems.install(mc);

        MarumaSign.tick();

        // Only the "forge" loader name triggers this call.
        if (mc.player != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(mc);
        }

        // The key opens the menu only in a world with no screen open.
        while (openMenu.consumeClick()) {
            if (mc.player != null && Mc.screen(mc) == null) MarumaSign.openMenu();
        }

        // Fill an open sign editor with the pending lines and close it.
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            // A null result still closes the editor.
            if (lines != null) Mc.fillSign(Mc.screen(mc), lines);
            Mc.setScreen(mc, null);
        }
    }

    // ------------------------------------------------------------------ key

    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        // Options.keyMappings is a fixed array, so it is replaced with one
        // that also holds the new binding.
        KeyMapping[] current = mc.options.keyMappings;
        // One slot longer than the current array; the existing bindings keep their order.
        KeyMapping[] extended = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        // The options field is found by the array it currently holds.
        Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);

        // The binding did not exist when options.txt was read, so its saved key is loaded here.
        String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.setKey(InputConstants.getKey(saved));
            } catch (RuntimeException e) {
                // An unknown key name keeps the default binding.
            }
        }
        // Rebuilds the key lookup so the loaded key takes effect.
        KeyMapping.resetMapping();
    }
}

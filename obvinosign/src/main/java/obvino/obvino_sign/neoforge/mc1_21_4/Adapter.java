package obvino.obvino_sign.neoforge.mc1_21_4;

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
 * The once-per-tick driver. It routes everything runtime related through {@link
 * Mc}.
 */
public final class Adapter {
    /** 20 TPS. */
    private static final long INTERVAL = 50L;

    /**
     * GLFW key code for B, the default binding.
     */
    private static final int KEY_B = 66;

    /**
     * started makes start run once; pending keeps at most one tick queued on the client thread.
     */
    private static final AtomicBoolean started = new AtomicBoolean();
    private static final AtomicBoolean pending = new AtomicBoolean();
    private static String loaderName;
    private static boolean active;
    private static boolean initialized;
    private static KeyMapping openMenu;

    private Adapter() {
    }

    /** Starts the tick timer once; later calls do nothing. */
    public static void start(String loader) {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        loaderName = loader;
        // A daemon timer, first fired after 50 ms and then every 50 ms.
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            @Override
            public void run() {
                Minecraft mc = Minecraft.getInstance();
                // While a tick is still queued, timer fires are skipped instead of piling up.
                if (mc != null && pending.compareAndSet(false, true)) {
                    mc.execute(Adapter::tick);
                }
            }
        }, INTERVAL, INTERVAL);
    }

    private static void tick() {
        // Cleared first so the next timer fire can queue a tick even when this one returns early.
        pending.set(false);
        Minecraft mc = Minecraft.getInstance();
        if (!initialized) {
            if (mc.options == null) {
                return; // options not loaded yet, try again next tick
            }
            // Set before the isInitialized check, so when another copy already runs this one stays
            // inactive for good.
            initialized = true;
            if (MarumaSign.isInitialized()) {
                return; // another copy already runs
            }
            MarumaSign.init(new PlatformImpl(loaderName));
            active = true;
            registerKey(mc);
        }
        if (!active) {
            return;
        }
        // Both installs run every tick; SignItems.install returns early once the models are
        // wrapped.
        SignRendererBase.install(mc);
        SignItems.install(mc);
        MarumaSign.tick();

        if (mc.player != null && "forge".equals(loaderName)) {
            // Forge only.
            Mc.avoidExactAngles(mc);
        }

        // Keybind (consume all pending clicks so the edge never piles up).
        while (openMenu.consumeClick()) {
            // Clicks with no player or with a screen open are consumed and discarded.
            if (mc.player != null && Mc.screen(mc) == null) {
                MarumaSign.openMenu();
            }
        }

        // Fill a freshly opened sign edit screen with the requested lines and
        // close it.
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) {
                Mc.fillSign(Mc.screen(mc), lines);
            }
            // The editor is closed even when no lines were taken.
            Mc.setScreen(mc, null);
        }
    }

    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        // Append it to the options' key array through reflection.
        KeyMapping[] current = mc.options.keyMappings;
        // The original mappings keep their order and openMenu goes last.
        KeyMapping[] extended = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        // The options field is found by holding the current array, then replaced with the longer
        // one.
        Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);
        // Restore the saved binding; default is B.
        String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.setKey(InputConstants.getKey(saved));
            } catch (RuntimeException ignored) {
                // Unknown key name: keep the default binding.
            }
        }
        // Rebuilds the key lookup so the added mapping and any restored key take effect.
        KeyMapping.resetMapping();
    }
}

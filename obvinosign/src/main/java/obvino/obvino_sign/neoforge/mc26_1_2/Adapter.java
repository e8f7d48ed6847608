package obvino.obvino_sign.neoforge.mc26_1_2;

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
 * NeoForge client adapter. Ticking is driven by a fixed-rate {@link Timer}:
 * each timer tick posts one task to the client thread, and no further task
 * is posted until the previous one has run. The sign renderer is substituted
 * lazily on that client thread (see {@link SignRendererBase}).
 */
public final class Adapter {

    /** One tick interval in milliseconds (20 ticks per second). */
    private static final long INTERVAL = 50L;

    /** {@link org.lwjgl.glfw.GLFW#GLFW_KEY_B}. */
    private static final int KEY_B = 66;

    /**
     * started makes start() run once. pending is true while a tick task is queued and has not yet
     * run.
     */
    private static final AtomicBoolean started = new AtomicBoolean();
    private static final AtomicBoolean pending = new AtomicBoolean();

    private static String loaderName;
    private static boolean active;
    private static boolean initialized;

    private static KeyMapping openMenu;

    private Adapter() {
    }

    public static void start(String loader) {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        loaderName = loader;
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            @Override
            public void run() {
                Minecraft current = Minecraft.getInstance();
                // Skips this timer tick while no client exists or a tick is already queued, so a
                // busy client thread never builds a backlog.
                if (current == null || !pending.compareAndSet(false, true)) {
                    return;
                }
                current.execute(Adapter::tick);
            }
        }, INTERVAL, INTERVAL);
    }

    /** Runs on the client thread. */
    private static void tick() {
        // Cleared first so the next timer tick can queue again even if this tick returns early.
        pending.set(false);
        Minecraft mc = Minecraft.getInstance();
        if (!initialized) {
            // Wait until the client options exist.
            if (mc.options == null) {
                return;
            }
            // Set before the core check, so initialization is tried only once. If the core was
            // already initialized, active stays false and every later tick returns immediately.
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
        // Sign item models are wrapped lazily: they only exist once resources
        // have loaded, and a reload can replace them.
        SignItems.install(mc);
        MarumaSign.tick();

        // Runs only for the loader name "forge". Entry starts this adapter as "neoforge", and
        // Mc.avoidExactAngles does nothing on this version.
        if (mc.player != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(mc);
        }
        // Drains every queued press. The menu opens only with a player present and no screen open.
        while (openMenu.consumeClick()) {
            if (mc.player != null && Mc.screen(mc) == null) {
                MarumaSign.openMenu();
            }
        }
        // Sign write-back: a pending write fills the open sign editor, which
        // is then closed.
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) {
                Mc.fillSign(Mc.screen(mc), lines);
            }
            Mc.setScreen(mc, null);
        }
    }

    /**
     * The menu shortcut ({@code B} by default, changeable in the vanilla
     * controls screen). Registered directly so each Minecraft API difference
     * stays in the version-specific {@link Mc} class.
     */
    private static void registerKey(Minecraft mc) {
        // Appended to options.keyMappings through reflection so the vanilla controls screen lists
        // and saves it. The field is located by holding the current array.
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        KeyMapping[] current = mc.options.keyMappings;
        KeyMapping[] extended = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);

        // Restore a previous rebind like vanilla does (options.txt in the
        // game directory).
        String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
        // An unparseable saved name throws, and the default B binding is kept.
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.setKey(InputConstants.getKey(saved));
            } catch (RuntimeException ignored) {
                // Keep the default key.
            }
        }
        // Rebuilds vanilla's key lookup so the appended mapping and any restored key take effect.
        KeyMapping.resetMapping();
    }
}

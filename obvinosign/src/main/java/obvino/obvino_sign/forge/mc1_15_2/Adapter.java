/*
 * Drives the core from a daemon timer thread while running all game calls on the client thread.
 * start records the loader name and schedules a task that posts tick to the client's executor. The
 * pending flag, shared by both threads, keeps at most one tick queued. The first tick that finds
 * field_71474_y set initializes the core with a PlatformImpl and appends the menu key. Later ticks
 * rewrap the sign renderers, advance the core, poll the key and apply a queued sign write.
 */
package obvino.obvino_sign.forge.mc1_15_2;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.util.OptionsFile;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.client.util.InputMappings;

/**
 * Game-thread bridge for this game build. A background timer queues one tick on the client thread
 * every 50 ms, and all Minecraft calls in the tick happen there.
 */
public final class Adapter {
    private static final long INTERVAL = 50L;
    /**
     * Default key code for the menu binding; a non-empty "key_MarumaSign" entry in the options
     * file overrides it.
     */
    private static final int KEY_B = 66;
    /**
     * Makes start run once; later calls, from any thread, return at once.
     */
    private static final AtomicBoolean started = new AtomicBoolean();
    /**
     * Set by the timer when it queues a tick and cleared when that tick begins.
     */
    private static final AtomicBoolean pending = new AtomicBoolean();
    private static String loaderName;
    /**
     * Set only when this adapter did the core init; if the core was already initialized, it stays
     * false and every tick returns early.
     */
    private static boolean active;
    private static boolean initialized;
    private static KeyBinding openMenu;

    private Adapter() {
    }

    public static void start(String loader) {
        if (!started.compareAndSet(false, true)) return;
        loaderName = loader;
        // The second Timer argument makes the thread a daemon, so it does not keep the JVM alive.
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            @Override public void run() {
                Minecraft mc = Minecraft.func_71410_x();
                // Skips while no client exists or a tick is still waiting, so a busy client thread
                // never builds a backlog of ticks.
                if (mc == null || !pending.compareAndSet(false, true)) return;
                mc.execute(Adapter::tick);
            }
        }, INTERVAL, INTERVAL);
    }

    private static void tick() {
        // Cleared first, so the timer can queue the next tick while this one runs; if tick threw
        // with the flag still set, no tick would ever be queued again.
        pending.set(false);
        Minecraft mc = Minecraft.func_71410_x();
        if (!initialized) {
            // Early in startup the options object can still be null; return without marking
            // initialized so a later tick tries again.
            if (mc.field_71474_y == null) return;
            initialized = true;
            if (MarumaSign.isInitialized()) return;
            MarumaSign.init(new PlatformImpl(loaderName));
            active = true;
            registerKey(mc);
        }
        if (!active) return;
        // Both installs check whether their wrapper is already in place, so calling them every
        // tick costs little and wraps again whenever the current renderer is not a wrapper.
        SignRendererBase.install(mc);
        SignItems.install(mc);
        MarumaSign.tick();
        if (mc.field_71439_g_3 != null && "forge".equals(loaderName)) Mc.avoidExactAngles(mc);
        // Loops until func_151468_f returns false, so presses are consumed even when the menu
        // cannot open because no player exists or a screen is showing.
        while (openMenu.func_151468_f())
            if (mc.field_71439_g_3 != null && Mc.screen(mc) == null) MarumaSign.openMenu();
        // A write is applied only while a sign edit screen is open; the screen is closed even if
        // takePendingWrite returns null.
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) Mc.fillSign(Mc.screen(mc), lines);
            Mc.setScreen(mc, null);
        }
    }

    /**
     * Appends openMenu by building a copy of the array one entry longer and writing it into
     * whichever field of field_71474_y holds the current array, found by Reflect.fieldHolding. A
     * saved key name that fails to parse leaves B in place. func_74508_b runs after both the array
     * swap and any rebinding.
     */
    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        KeyBinding[] current = mc.field_71474_y.field_74324_K;
        KeyBinding[] extended = new KeyBinding[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        Reflect.set(Reflect.fieldHolding(mc.field_71474_y, current), mc.field_71474_y, extended);
        String saved = OptionsFile.read(mc.field_71412_D, "key_MarumaSign");
        if (saved != null && !saved.isEmpty())
            try { openMenu.func_197979_b(InputMappings.func_197955_a(saved)); } catch (RuntimeException ignored) { }
        KeyBinding.func_74508_b();
    }
}

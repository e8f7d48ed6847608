package obvino.obvino_sign.forge.mc1_16_5;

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
 * The Minecraft adapter. A daemon timer posts one tick every 50ms onto the main thread and skips a
 * tick while the previous one is still pending.
 */
public final class Adapter {
    /**
     * 50 ms gives at most 20 ticks per second.
     */
    private static final long INTERVAL = 50;
    /**
     * 66 is the GLFW key code for B.
     */
    private static final int KEY_B = 66;

    /**
     * Guards against a second timer.
     */
    private static final AtomicBoolean started = new AtomicBoolean();
    /**
     * Set on the timer thread and cleared on the main thread, so at most one tick waits in the
     * queue.
     */
    private static final AtomicBoolean pending = new AtomicBoolean();

    private static String loaderName;
    private static boolean active;
    private static boolean initialized;
    private static KeyBinding openMenu;

    private Adapter() {
    }

    /** Starts the tick timer; later calls do nothing. */
    public static void start(String loader) {
        if (!started.compareAndSet(false, true)) return;
        loaderName = loader;
        // A daemon thread, so the timer never keeps the JVM alive.
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            @Override
            public void run() {
                Minecraft mc = Minecraft.func_71410_x();
                // no client yet, or a tick is still pending on the main thread
                if (mc == null || !pending.compareAndSet(false, true)) return;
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
        // Cleared first, so a tick that throws still lets the next one be queued.
        pending.set(false);
        final Minecraft mc = Minecraft.func_71410_x();

        // Runs once; while the settings are null it is retried on each tick.
        if (!initialized) {
            // wait until the game settings exist
            if (mc.field_71474_y == null) return;
            initialized = true;

            // In that case active stays false and every later tick returns at once.
            if (MarumaSign.isInitialized()) return; // the core was already initialized elsewhere
            MarumaSign.init(new PlatformImpl(loaderName));
            active = true;
            registerKey(mc);
        }

        if (!active) return;
        SignRendererBase.install(mc);
        SignItems.install(mc);

        MarumaSign.tick();
        // The angle nudge runs only under the forge loader and only while a player exists.
        if (mc.field_71439_g_3 != null && "forge".equals(loaderName)) Mc.avoidExactAngles(mc);

        // Drains all queued presses, so presses made with a screen open are dropped instead of
        // kept.
        while (openMenu.func_151468_f()) {
            if (mc.field_71439_g_3 != null && Mc.screen(mc) == null) MarumaSign.openMenu();
        }
        // The pending write stays queued until a sign editor is open; the editor is closed even
        // when no lines come back.
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) Mc.fillSign(Mc.screen(mc), lines);
            Mc.setScreen(mc, null);
        }
    }

    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        // The array grows by one slot, and the new key goes last.
        KeyBinding[] current = mc.field_71474_y.field_74324_K;
        KeyBinding[] extended = new KeyBinding[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        // replace the key binding array through the field that currently holds it
        Reflect.set(Reflect.fieldHolding(mc.field_71474_y, current), mc.field_71474_y, extended);
        // A saved binding replaces B; if it cannot be parsed, B stays.
        String saved = OptionsFile.read(mc.field_71412_D, "key_MarumaSign"); // saved binding from the options file
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.func_197979_b(InputMappings.func_197955_a(saved));
            } catch (RuntimeException ignored) {
            }
        }
        KeyBinding.func_74508_b();
    }
}

/*
 * Drives MarumaSign from a daemon timer that queues one tick onto the game's executor every 50 ms,
 * so the work runs on the game thread. The first tick that finds options loaded initializes
 * MarumaSign with a PlatformImpl and registers the menu key. Later ticks install the renderers,
 * advance MarumaSign, handle the menu key and push pending sign text into an open sign edit
 * screen. Only the first call to start has any effect.
 */
package obvino.obvino_sign.forge.mc1_14_4;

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
 * MarumaSign の定期処理をゲームスレッドで回します<br>
 * 
 * 
 *
 */
public final class Adapter {
    private static final long INTERVAL = 50L;
    private static final int KEY_B = 66;
    private static final AtomicBoolean started = new AtomicBoolean();
    /**
     * True while a tick is queued but not yet run, so a slow game thread never piles up ticks;
     * tick clears it first.
     */
    private static final AtomicBoolean pending = new AtomicBoolean();
    private static String loaderName;
    /**
     * Stays false if MarumaSign was already initialized elsewhere, which leaves every later tick
     * doing nothing.
     */
    private static boolean active;
    private static boolean initialized;
    private static KeyBinding openMenu;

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
                Minecraft mc = Minecraft.func_71410_x();
                if (mc != null && pending.compareAndSet(false, true)) {
                    mc.execute(() -> Adapter.tick());
                }
            }
        }, INTERVAL, INTERVAL);
    }

    private static void tick() {
        pending.set(false);
        Minecraft mc = Minecraft.func_71410_x();
        if (!initialized) {
            // Options are not loaded yet; initialized stays false so the next tick tries again.
            if (mc.field_71474_y == null) {
                return;
            }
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
        if (mc.field_71439_g_3 != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(mc);
        }
        // Drains every queued press, so presses made while a screen is open or no player exists
        // are discarded rather than saved.
        while (openMenu.func_151468_f()) {
            if (mc.field_71439_g_3 != null && Mc.screen(mc) == null) {
                MarumaSign.openMenu();
            }
        }
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) {
                Mc.fillSign(Mc.screen(mc), lines);
            }
            // The edit screen is closed even when takePendingWrite returns null.
            Mc.setScreen(mc, null);
        }
    }

    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        KeyBinding[] current = mc.field_71474_y.field_74324_K;
        KeyBinding[] extended = new KeyBinding[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        // Swaps the extended array into whichever options field currently holds the old one, as
        // found by Reflect.fieldHolding.
        Reflect.set(
            Reflect.fieldHolding(mc.field_71474_y, current),
            mc.field_71474_y,
            extended);
        // A saved key_MarumaSign value overrides the default 66; an empty or unparseable value is
        // ignored and the default stays.
        String saved = OptionsFile.read(mc.field_71412_D, "key_MarumaSign");
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.func_197979_b(InputMappings.func_197955_a(saved));
            } catch (RuntimeException ignored) {
            }
        }
        KeyBinding.func_74508_b();
    }
}

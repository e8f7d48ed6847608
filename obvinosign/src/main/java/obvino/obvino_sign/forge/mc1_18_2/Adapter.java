/*
 * Drives the mod from a background timer rather than game events: start launches a daemon timer
 * that every 50 ms queues tick onto the client's executor, with at most one queued at a time. The
 * first tick after options exist initializes MarumaSign with a PlatformImpl and registers the menu
 * key. Later ticks install the sign renderer and item hooks, advance MarumaSign, open the menu on
 * key presses and deliver pending sign text to an open sign-edit screen.
 */
package obvino.obvino_sign.forge.mc1_18_2;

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

    private static final AtomicBoolean started = new AtomicBoolean();
    private static final AtomicBoolean pending = new AtomicBoolean();

    private static String loaderName;
    private static boolean active;
    private static boolean initialized;

    private static KeyMapping openMenu;

    private Adapter() {}

    public static void start(String loader) {
        // compareAndSet makes repeated calls start only one timer.
        if (!started.compareAndSet(false, true)) return;
        loaderName = loader;
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            @Override
            public void run() {
                Minecraft mc = Minecraft.m_91087_();
                // pending stays true until tick runs, so a slow client thread never gets more than
                // one queued tick.
                if (mc == null || !pending.compareAndSet(false, true)) return;
                mc.execute(Adapter::tick);
            }
        }, INTERVAL, INTERVAL);
    }

    private static void tick() {
        // Cleared first so the timer can queue the next tick even if this one returns early.
        pending.set(false);
        Minecraft mc = Minecraft.m_91087_();

        if (!initialized) {
            if (mc.f_91066_ == null) return;
            initialized = true;
            // initialized is already set, so when MarumaSign was initialized elsewhere this
            // adapter stays inactive for good.
            if (MarumaSign.isInitialized()) return;
            MarumaSign.init(new PlatformImpl(loaderName));
            active = true;
            registerKey(mc);
        }
        if (!active) return;

        SignRendererBase.install(mc);
        SignItems.install(mc);

        MarumaSign.tick();

        if (mc.f_91074_ != null && "forge".equals(loaderName)) Mc.avoidExactAngles(mc);

        // Loops until m_90859_ returns false; a press only opens the menu when a player exists and
        // no screen is showing.
        while (openMenu.m_90859_()) {
            if (mc.f_91074_ != null && Mc.screen(mc) == null) MarumaSign.openMenu();
        }

        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) Mc.fillSign(Mc.screen(mc), lines);
            // The screen is closed even when takePendingWrite returned null.
            Mc.setScreen(mc, null);
        }
    }

    // Appends the key mapping to the options' key array via reflection and restores its saved binding.
    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        KeyMapping[] current = mc.f_91066_.f_92059_;
        KeyMapping[] extended = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        // fieldHolding locates the field whose value is the current array, so the field is found
        // without knowing its name.
        Reflect.set(Reflect.fieldHolding(mc.f_91066_, current), mc.f_91066_, extended);

        String saved = OptionsFile.read(mc.f_91069_, "key_MarumaSign");
        // An unparsable saved value throws and is ignored, leaving the default key B.
        if (saved != null && !saved.isEmpty()) try {
            openMenu.m_90848_(InputConstants.m_84851_(saved));
        } catch (RuntimeException ignored) { }

        KeyMapping.m_90854_();
    }
}

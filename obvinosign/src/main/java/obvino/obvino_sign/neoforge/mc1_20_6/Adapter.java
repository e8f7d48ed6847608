/*
 * Drives the client side of the mod from a daemon timer that queues tick onto the game thread
 * every 50 ms, with at most one tick waiting at a time. The first tick that finds options loaded
 * initializes the core and registers the menu key. If the core was already initialized elsewhere,
 * this adapter stays inactive instead. Each active tick reinstalls the sign renderers, ticks the
 * core, handles menu key presses and applies any pending sign write to an open sign edit screen.
 */
package obvino.obvino_sign.neoforge.mc1_20_6;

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
    private static final long INTERVAL = 50;
    private static final int KEY_B = 66;

    /**
     * started makes start run only once; pending is true while a tick is queued but has not run
     * yet.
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
            @SuppressWarnings("resource")
            public void run() {
                Minecraft mc = Minecraft.getInstance();
                // If a tick is still queued, this run skips it rather than piling tasks onto the
                // game thread.
                if (mc == null || !pending.compareAndSet(false, true)) {
                    return;
                }
                // tick は game thread で実行する。
                mc.execute(Adapter::tick);
            }
        }, INTERVAL, INTERVAL);
    }

    private static void tick() {
        // Cleared first, so the timer can queue the next tick even if this one returns early.
        pending.set(false);
        Minecraft mc = Minecraft.getInstance();

        if (!initialized) {
            if (mc.options == null) {
                return; // 最初の tick は早すぎることがある。次回再実行する。
            }
            // Set before the isInitialized check, so a duplicate entry point decides once and
            // never retries.
            initialized = true;
            if (MarumaSign.isInitialized()) {
                return; // 重複 entry point は core を 2 回初期化しない。
            }
            MarumaSign.init(new PlatformImpl(loaderName));
            active = true;
            registerKey(mc);
        }
        if (!active) {
            return;
        }

        // Both installs skip wrappers that are already in place, so calling them every tick only
        // re-applies a wrapper that was replaced.
        SignRendererBase.install(mc);
        SignItems.install(mc);
        MarumaSign.tick();

        // forge ローダーでのみ pitch の補正を行う。
        if (mc.player != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(mc);
        }

        // Drains every queued press. Presses made while a screen is open or outside a world are
        // consumed and dropped.
        while (openMenu.consumeClick()) {
            if (mc.player != null && Mc.screen(mc) == null) {
                MarumaSign.openMenu();
            }
        }

        // 保留中の看板書き込みを編集画面に適用して閉じる。
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) {
                Mc.fillSign(Mc.screen(mc), lines);
            }
            // The screen is closed even when takePendingWrite returned null.
            Mc.setScreen(mc, null);
        }
    }

    /**
     * Appends the menu key by building an array one longer than keyMappings and writing it back
     * through whichever field of options holds the current array.
     */
    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        KeyMapping[] current = mc.options.keyMappings;
        KeyMapping[] extended = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);

        // A missing or empty saved entry keeps the default key.
        String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.setKey(InputConstants.getKey(saved));
            } catch (RuntimeException ignored) {
                // 保存されたキーを解釈できない場合は既定キーのまま。
            }
        }
        // Rebuilds the key lookup so the new mapping and its bound key take effect.
        KeyMapping.resetMapping();
    }
}

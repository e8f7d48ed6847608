/*
 * Drives the client side from a daemon timer that queues tick onto the Minecraft main thread every
 * 50 ms, with at most one tick queued at a time. The first tick that finds options loaded
 * initializes the core with a PlatformImpl and registers the menu key. If the core was already
 * initialized elsewhere, this adapter stays inactive instead. Active ticks install the sign
 * renderer and item model hooks, tick the core, open the menu on key clicks, and fill a pending
 * sign edit.
 */
package obvino.obvino_sign.forge.mc26_1_2;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.util.OptionsFile;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

// タイマーから定期的にMinecraftのメインスレッドへtick処理を投げる。
public final class Adapter {
    // 50msごと = 20回/秒
    private static final long INTERVAL = 50L;
    // 既定キーは B (GLFW のキーコード)
    private static final int KEY_B = 66;

    /**
     * Guards start so that repeated calls create only one timer.
     */
    private static final AtomicBoolean started = new AtomicBoolean();
    // メインスレッドへの投入を同時に1つまでに抑える
    private static final AtomicBoolean pending = new AtomicBoolean();

    private static String loaderName;
    /**
     * Set only when this adapter performed the core initialization; otherwise it stays false for
     * good.
     */
    private static boolean active;
    private static boolean initialized;
    private static KeyMapping openMenu;

    private Adapter() {}

    public static void start(String loader) {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        loaderName = loader;
        // The timer thread is a daemon, so it does not keep the JVM alive. Both the first delay
        // and the period are INTERVAL.
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            @Override
            public void run() {
                Minecraft mc = Minecraft.getInstance();
                // When a tick is still queued and has not run yet, this firing is skipped instead
                // of piling up tasks.
                if (mc == null || !pending.compareAndSet(false, true)) {
                    return;
                }
                mc.execute(Adapter::tick);
            }
        }, INTERVAL, INTERVAL);
    }

    private static void tick() {
        // Cleared first, so the timer can queue the next tick while this one runs.
        pending.set(false);
        Minecraft mc = Minecraft.getInstance();
        if (!initialized) {
            // Waits for options to exist because registerKey edits mc.options.keyMappings.
            // initialized stays false until then, so later ticks retry.
            if (mc.options == null) {
                return;
            }
            initialized = true;
            if (MarumaSign.isInitialized()) {
                // initialized is already true here, so this branch is taken only once and active
                // remains false afterwards.
                return;
            }
            // 他の経路で初期化済みでなければ、ここで初期化する。
            MarumaSign.init(new PlatformImpl(loaderName));
            active = true;
            registerKey(mc);
        }
        if (!active) {
            return;
        }

        // 看板の描画器とアイテムモデルの差し込みをtickごとに確認する
        SignRendererBase.install(mc);
        SignItems.install(mc);

        MarumaSign.tick();

        if (mc.player != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(mc);
        }

        // consumeClick drains every queued press. A press is ignored when there is no player or
        // any screen is open.
        while (openMenu.consumeClick()) {
            if (mc.player != null && Mc.screen(mc) == null) {
                MarumaSign.openMenu();
            }
        }

        // 書き込み待ちの文面があり看板編集画面が開いていれば、文面を流し込んで画面を閉じる。
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] txt = MarumaSign.takePendingWrite();
            if (txt != null) {
                Mc.fillSign(Mc.screen(mc), txt);
            }
            // The edit screen is closed even when takePendingWrite returned null.
            Mc.setScreen(mc, null);
        }
    }

    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        KeyMapping[] current = mc.options.keyMappings;
        // The copy has one extra slot at the end for the new mapping; for example, 40 existing
        // mappings become 41.
        KeyMapping[] extended = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        // The extended array replaces the old one by reflection, through the field that
        // Reflect.fieldHolding locates from the options object and the current array.
        Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);
        // A non-empty saved value under key_MarumaSign in the game directory's options replaces
        // the default B.
        String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.setKey(InputConstants.getKey(saved));
            } catch (RuntimeException ignored) {
                // 読めない設定値は無視して既定キーのままにする
            }
        }
        // resetMapping rebuilds the key-to-mapping lookup, so the new binding, and any saved key,
        // take effect.
        KeyMapping.resetMapping();
    }
}

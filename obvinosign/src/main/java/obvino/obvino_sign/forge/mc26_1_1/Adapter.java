/*
 * Runs a daemon timer that every 50 ms queues one tick onto the client thread, with the pending
 * flag keeping at most one tick waiting at a time. The first tick that sees client options
 * initializes MarumaSign with a PlatformImpl and registers the menu key. Only if this path did
 * that does each later tick do any work. That work reinstalls the sign renderer and item model
 * wrappers, ticks the core, opens the menu on key presses, and writes queued text into an open
 * sign editor.
 */
package obvino.obvino_sign.forge.mc26_1_1;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.util.OptionsFile;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** MinecraftにMarumaSignを橋渡し。 */
public final class Adapter {
    /**
     * A 50 ms period queues at most about 20 ticks per second.
     */
    private static final long INTERVAL = 50L;
    private static final int KEY_B = 66;

    /**
     * Set by the first start call, so later calls return without creating a second timer.
     */
    private static final AtomicBoolean started = new AtomicBoolean();
    /**
     * Set by the timer thread when it queues a tick and cleared when the tick runs, so a stalled
     * client thread never collects a backlog of ticks.
     */
    private static final AtomicBoolean pending = new AtomicBoolean();

    private static String loaderName;
    private static boolean active;
    private static boolean initialized;

    private static KeyMapping openMenu;

    private Adapter() {}

    /**
     * The loader name is stored before the timer is scheduled, so the first tick already sees it.
     */
    public static void start(final String loader) {
        if (!started.compareAndSet(false, true)) return;
        loaderName = loader;
        // The timer thread is a daemon, so it does not keep the JVM alive after the client exits.
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            @Override public void run() {
                Minecraft mc = Minecraft.getInstance();
                // The null check covers timer runs that happen before the client instance exists;
                // no tick is queued then.
                if (mc != null && pending.compareAndSet(false, true)) {
                    mc.execute(Adapter::tick);
                }
            }
        }, INTERVAL, INTERVAL);
    }

    private static void tick() {
        // The flag is cleared first, so the timer can queue the next tick while this one is still
        // running.
        pending.set(false);
        Minecraft mc = Minecraft.getInstance();

        // initialized becomes true even when another path already ran init, but active stays false
        // then, so every later tick stops at the active check.
        if (!initialized) {
            if (mc.options == null) return; // オプションがまだ用意されていない
            initialized = true;
            if (MarumaSign.isInitialized()) return; // 既に別経路で初期化済み
            MarumaSign.init(new PlatformImpl(loaderName));
            active = true;
            registerKey(mc);
        }
        if (!active) return;

        // Both installs run on every tick and return early once their wrapper is in place, so they
        // also catch a renderer or model map that was rebuilt later.
        SignRendererBase.install(mc);
        SignItems.install(mc);
        MarumaSign.tick();
        if (mc.player != null) {
            if ("forge".equals(loaderName)) Mc.avoidExactAngles(mc);
        }

        // Every queued press is drained, but the menu opens only while in a world with no screen
        // shown.
        while (openMenu.consumeClick()) {
            if (mc.player != null && Mc.screen(mc) == null) {
                MarumaSign.openMenu();
            }
        }

        // 看板を開いたら元のテキストを即座に上書きする。
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            // The editor is closed even if takePendingWrite returns null.
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) Mc.fillSign(Mc.screen(mc), lines);
            Mc.setScreen(mc, null);
        }
    }

    /**
     * The key must already be in the options array before resetMapping rebuilds the key lookup;
     * otherwise the new mapping would not react to presses.
     */
    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        KeyMapping[] current = mc.options.keyMappings;
        KeyMapping[] extended = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        // The one-longer array is written back into mc.options through Reflect, replacing the
        // field that held the old array.
        Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);

        // オプションファイルに保存されたキー設定を復元。
        String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
        // A missing or empty saved value leaves the default B key in place.
        if (saved != null && !saved.isEmpty()) {
            try {
                // An unparsable saved key name throws, is ignored, and leaves the default key.
                openMenu.setKey(InputConstants.getKey(saved));
            } catch (RuntimeException ignored) {}
        }
        KeyMapping.resetMapping();
    }
}

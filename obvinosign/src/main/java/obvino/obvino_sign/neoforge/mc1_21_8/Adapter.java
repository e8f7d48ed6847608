/*
 * Bootstraps the mod on the client. start launches a daemon timer that asks the game thread to run
 * tick through Minecraft.execute every 50 ms, and the pending flag keeps at most one tick queued
 * at a time. tick waits until the options exist, then initializes MarumaSign once with a
 * PlatformImpl and registers the menu key. On every later run it re-installs the sign renderer and
 * item model wrappers, advances MarumaSign, handles menu key presses and flushes a pending sign
 * write into an open sign edit screen.
 */
package obvino.obvino_sign.neoforge.mc1_21_8;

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
 * NeoForge 用のアダプタ。
 *
 * <p>デーモンタイマーを起動し、{@link Minecraft#execute} 経由でゲームスレッドへ仕事を渡す。
 */
public final class Adapter {

    /**
     * Timer delay and period in milliseconds, so the first tick is requested 50 ms after start and
     * then every 50 ms.
     */
    private static final long INTERVAL = 50L;
    /**
     * Default key code handed to Mc.newKey; a binding saved under key_MarumaSign replaces it in
     * registerKey.
     */
    private static final int KEY_B = 66;

    private static final AtomicBoolean started = new AtomicBoolean();
    /**
     * True from the moment a tick is queued until it starts, so a stalled game thread doesn't
     * collect a backlog of tick tasks.
     */
    private static final AtomicBoolean pending = new AtomicBoolean();

    private static String loaderName;
    /**
     * Set only when this adapter performed MarumaSign.init; if MarumaSign was already initialized,
     * it stays false and every tick stops at the !active check.
     */
    private static boolean active;
    private static boolean initialized;
    private static KeyMapping openMenu;

    private Adapter() {
    }

    /**
     * 有効なのは最初の 1 回だけで、再呼び出しは無視される。
     *
     * @param loader ローダー名 ("forge" / "neoforge")
     */
    public static void start(String loader) {
        // compareAndSet lets exactly one caller through, even when calls race.
        if (!started.compareAndSet(false, true)) {
            return;
        }
        loaderName = loader;

        // The daemon flag keeps the timer thread from holding the JVM open at shutdown.
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            @Override
            public void run() {
                Minecraft mc = Minecraft.getInstance();
                if (mc == null || !pending.compareAndSet(false, true)) {
                    return;
                }
                mc.execute(Adapter::tick);
            }
        }, INTERVAL, INTERVAL);
    }

    private static void tick() {
        // Cleared first, so the timer can queue the next tick even if this one returns early.
        pending.set(false);
        Minecraft mc = Minecraft.getInstance();

        if (!initialized) {
            // Options are still null early in startup; tick returns without setting initialized,
            // so the next timer run tries again.
            if (mc.options == null) {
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

        // Called every tick, and each install returns early when its wrapper is already in place,
        // so the wrappers come back whenever the game's tables no longer hold them.
        SignRendererBase.install(mc);
        SignItems.install(mc);
        MarumaSign.tick();
        if (mc.player != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(mc);
        }

        // Drains every press queued since the last tick; presses made while a screen is open or
        // while there is no player are dropped, not kept.
        while (openMenu.consumeClick()) {
            if (mc.player != null && Mc.screen(mc) == null) {
                MarumaSign.openMenu();
            }
        }

        // setScreen(null) closes the edit screen even when takePendingWrite returned null and
        // nothing was filled.
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) {
                Mc.fillSign(Mc.screen(mc), lines);
            }
            Mc.setScreen(mc, null);
        }
    }

    /** キー割り当て一覧の末尾にメニューキーを追加し、保存済みのキー設定を読み込む。 */
    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        KeyMapping[] current = mc.options.keyMappings;
        KeyMapping[] extended = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);
        String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.setKey(InputConstants.getKey(saved));
            } catch (RuntimeException ignored) {
            }
        }
        KeyMapping.resetMapping();
    }
}

/*
 * Drives the client-side integration from a daemon timer that every 50 ms posts a tick to the game
 * thread through mc.execute. The pending flag keeps at most one posted tick waiting at a time. The
 * first tick that finds mc.f_91066_ set decides, once, whether this adapter becomes active; if it
 * does, it initialises MarumaSign with a PlatformImpl and registers the menu key. Each active tick
 * then re-applies the sign and item render hooks and ticks the core. It also handles menu key
 * presses and, when the core holds a pending write and a sign edit screen is open, fills that
 * screen and closes it.
 */
package obvino.obvino_sign.forge.mc1_17_1;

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
 * Forge 1.17.1 向けのクライアント側アダプタ。タイマーからメインスレッドへ tick を送り、
 * 描画フックの設置・メニューキー・看板への書き込みを処理する。
 */
public final class Adapter {
    /**
     * Tick period in milliseconds, used as both the initial delay and the repeat interval.
     */
    private static final long INTERVAL = 50L;
    /**
     * Default key code given to Mc.newKey for the menu key when no saved binding applies.
     */
    private static final int KEY_B = 66;
    /**
     * Set by the first start call; later calls return at once, so only one timer is ever created.
     */
    private static final AtomicBoolean started = new AtomicBoolean();
    // メインスレッドへ投入した tick が未処理の間は重ねて投入しない
    private static final AtomicBoolean pending = new AtomicBoolean();
    private static String loaderName;
    /**
     * True only if this adapter called MarumaSign.init itself; while false, every tick returns
     * right after the init block.
     */
    private static boolean active;
    /**
     * Becomes true on the first tick that sees mc.f_91066_ non-null, whether or not this adapter
     * then becomes active, so the init block runs at most once.
     */
    private static boolean initialized;
    private static KeyMapping openMenu;

    private Adapter() {}

    public static void start(String loader) {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        loaderName = loader;
        // The timer runs as a daemon so it does not keep the JVM alive, and it only posts work;
        // all game state is touched inside tick on the game thread.
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            @Override
            public void run() {
                Minecraft mc = Minecraft.m_91087_();
                // mc can still be null early in startup. The compareAndSet both checks and claims
                // the pending slot, so ticks never pile up in the executor queue when the game
                // thread falls behind.
                if (mc != null && Adapter.pending.compareAndSet(false, true)) {
                    mc.execute(() -> Adapter.tick());
                }
            }
        }, INTERVAL, INTERVAL);
    }

    private static void tick() {
        // Cleared first so the timer can post the next tick even when this one returns early.
        pending.set(false);
        Minecraft mc = Minecraft.m_91087_();
        if (!initialized) {
            // オプションが読み込まれるまで待つ
            if (mc.f_91066_ == null) {
                return;
            }
            initialized = true;
            // 別のアダプタが初期化済みならこちらは動かない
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
        // Both installs run every tick because each one does nothing while its wrapper is in
        // place, and wraps again if the wrapped object has been replaced.
        SignRendererBase.install(mc);
        SignItems.install(mc);
        MarumaSign.tick();
        // The angle adjustment only runs when the loader name passed to start is forge and
        // mc.f_91074_ is set.
        if (mc.f_91074_ != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(mc);
        }
        // Loops until openMenu.m_90859_() returns false; an iteration that finds a screen open or
        // no mc.f_91074_ opens nothing.
        while (openMenu.m_90859_()) {
            if (mc.f_91074_ != null && Mc.screen(mc) == null) {
                MarumaSign.openMenu();
            }
        }
        // The pending write is taken only while a sign edit screen is current; otherwise it stays
        // queued for a later tick. The screen is closed even when takePendingWrite returns null.
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) {
                Mc.fillSign(Mc.screen(mc), lines);
            }
            Mc.setScreen(mc, null);
        }
    }

    /** オプションのキー割り当て配列を拡張してメニューキーを追加し、保存済みの割り当てを反映する。 */
    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        // The options' key array is replaced with a copy one slot longer. Reflect.fieldHolding
        // finds the field by the array instance it holds, so current must be the value read from
        // the same options object.
        KeyMapping[] current = mc.f_91066_.f_92059_;
        KeyMapping[] extended = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        Reflect.set(Reflect.fieldHolding(mc.f_91066_, current), mc.f_91066_, extended);
        // The saved binding is read from the options file in mc.f_91069_ under key_MarumaSign; a
        // null or empty value keeps KEY_B.
        String saved = OptionsFile.read(mc.f_91069_, "key_MarumaSign");
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.m_90848_(InputConstants.m_84851_(saved));
            } catch (RuntimeException e) {
                // 解釈できない保存値は無視して既定のキーのままにする
            }
        }
        // Called last, after the array swap and any saved binding have been applied.
        KeyMapping.m_90854_();
    }
}

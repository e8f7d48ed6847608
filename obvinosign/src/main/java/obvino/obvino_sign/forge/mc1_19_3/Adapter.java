/*
 * Drives the mod from a daemon timer. start schedules a task every 50 ms that hands one tick to
 * the client thread, and the pending flag keeps at most one tick queued. The first tick that finds
 * the options loaded either initializes MarumaSign, registers the menu key and becomes active, or,
 * if MarumaSign was already initialized, stays inactive for good. Each active tick installs the
 * renderer and item hooks, advances MarumaSign, handles menu key presses and pushes pending lines
 * into an open sign edit screen.
 */
package obvino.obvino_sign.forge.mc1_19_3;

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
 * 初期化、キー登録、毎 tick の進行を担う。
 */
public final class Adapter {

    private static final long INTERVAL = 50L;
    private static final int KEY_B = 66;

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
            return; // 二度目以降の呼び出しはタイマーを重ねない
        }
        loaderName = loader;
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            @Override
            public void run() {
                Minecraft mc = Minecraft.m_91087_();
                if (mc == null || !pending.compareAndSet(false, true)) {
                    return; // メインスレッドへ渡した tick が未処理なら重ねない
                }
                mc.execute(Adapter::tick);
            }
        }, INTERVAL, INTERVAL);
    }

    private static void tick() {
        // Cleared first, so the timer can queue the next tick even when this one returns early.
        pending.set(false);
        Minecraft mc = Minecraft.m_91087_();
        if (!initialized) {
            // The options are not loaded yet; initialized stays false, so the next tick tries
            // again.
            if (mc.f_91066_ == null) {
                return;
            }
            // Set before the isInitialized check so that this branch runs at most once. If
            // MarumaSign is already initialized, active stays false and every later tick returns
            // at once.
            initialized = true;
            if (MarumaSign.isInitialized()) {
                return; // 既に別の経路で初期化済み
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
        if (mc.f_91074_ != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(mc);
        }
        // Drains every queued press of the key. The menu opens only when a player exists and no
        // other screen is showing.
        while (openMenu.m_90859_()) {
            if (mc.f_91074_ != null && Mc.screen(mc) == null) {
                MarumaSign.openMenu();
            }
        }
        // The sign edit screen is closed even when takePendingWrite returns null.
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) {
                Mc.fillSign(Mc.screen(mc), lines);
            }
            Mc.setScreen(mc, null);
        }
    }

    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        KeyMapping[] mappings = mc.f_91066_.f_92059_;
        // The mappings array is rebuilt one entry longer and written back by reflection into
        // whichever options field holds the original array.
        KeyMapping[] extended = new KeyMapping[mappings.length + 1];
        System.arraycopy(mappings, 0, extended, 0, mappings.length);
        extended[mappings.length] = openMenu;
        Reflect.set(Reflect.fieldHolding(mc.f_91066_, mappings), mc.f_91066_, extended);
        // 設定ファイルに保存された割り当てを戻す。
        String saved = OptionsFile.read(mc.f_91069_, "key_MarumaSign");
        if (saved != null && !saved.isEmpty()) {
            // A saved value that cannot be parsed is ignored, and the default key B (66) stays in
            // place.
            try {
                openMenu.m_90848_(InputConstants.m_84851_(saved));
            } catch (RuntimeException ignored) {
            }
        }
        // Rebuilds the key lookup so that the added mapping and its restored key take effect.
        KeyMapping.m_90854_();
    }
}

/*
 * Boots the core once and drives it from the game thread: start launches a daemon Timer that
 * queues tick through mc.execute every 50 ms. The first tick that finds options created does one
 * of two things. It either initialises MarumaSign with a PlatformImpl and registers the menu key,
 * or it leaves the adapter inactive when the core was already initialised. Active ticks install
 * the render hooks, advance the core, open the menu on key clicks and feed pending lines into an
 * open sign editor.
 */
package obvino.obvino_sign.forge.mc26_1;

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
 * Minecraft 側の共通処理。各ローダーの Entry から start する。
 * デーモンの Timer が tick 周期でゲームスレッドに処理を投入する。
 */
public final class Adapter {
    /** 周期タイマーの間隔 = 50ms = 20TPS。 */
    private static final long INTERVAL = 50L;
    private static final int KEY_B = 66;

    /**
     * Guards start so that a second call returns without creating a second timer.
     */
    private static final AtomicBoolean started = new AtomicBoolean();
    /**
     * True while a tick is queued but has not yet run, so at most one tick waits at a time.
     */
    private static final AtomicBoolean pending = new AtomicBoolean();

    private static String loaderName;
    /**
     * Set only when this adapter performed the core init; otherwise every tick returns after the
     * first pass.
     */
    private static boolean active;
    private static boolean initialized;
    private static KeyMapping openMenu;

    private Adapter() {
    }

    /** 最初の一度だけ有効。実際の初期化は周期タイマーからゲームスレッドで遅延して行う。 */
    public static void start(String loader) {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        loaderName = loader;
        Timer timer = new Timer("MarumaSign-Tick", true);
        timer.schedule(new TimerTask() {
            public void run() {
                Minecraft mc = Minecraft.getInstance();
                if (mc == null) {
                    return;
                }
                if (pending.compareAndSet(false, true)) {
                    // 未処理の tick があるうちは新しく積まない
                    mc.execute(() -> tick());
                }
            }
        }, INTERVAL, INTERVAL);
    }

    /** ゲームスレッド上で毎 tick 呼ばれる。初回は本体初期化、以降は入力・書き込み要求の処理。 */
    private static void tick() {
        // Cleared first, so the timer can queue the next tick even when this one returns early.
        pending.set(false);
        Minecraft mc = Minecraft.getInstance();
        if (!initialized) {
            // options が未作成のうちは初期化しない
            if (mc.options == null) {
                return;
            }
            // Set before the core check, so the check and the key registration happen at most
            // once.
            initialized = true;
            // 本体が既に初期化済みならこのアダプタは動かさない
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
        if (mc.player != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(mc);
        }

        // 画面を開いていないときだけメニューを開く
        while (openMenu.consumeClick()) {
            if (mc.player != null && Mc.screen(mc) == null) {
                MarumaSign.openMenu();
            }
        }

        // 書き込み待ちの行があれば看板編集画面に流し込んで閉じる
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) {
                Mc.fillSign(Mc.screen(mc), lines);
            }
            // The editor is closed even when takePendingWrite returned null.
            Mc.setScreen(mc, null);
        }
    }

    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        KeyMapping[] all = mc.options.keyMappings;
        KeyMapping[] extended = new KeyMapping[all.length + 1];
        System.arraycopy(all, 0, extended, 0, all.length);
        extended[all.length] = openMenu;
        // options の keyMappings に追加し、options.txt に保存済みの割り当てがあれば読み戻す
        Reflect.set(Reflect.fieldHolding(mc.options, all), mc.options, extended);
        String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.setKey(InputConstants.getKey(saved));
            } catch (RuntimeException ignored) {
                // 壊れた値は無視
            }
        }
        KeyMapping.resetMapping();
    }
}

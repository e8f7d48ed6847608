/*
 * Entry point of the 1.21.5 adapter. start() runs a daemon timer that queues a tick on the client
 * thread every 50 ms, and only one tick is queued at a time. The first tick that sees options
 * initialises the core and registers the menu key, unless the core was already initialised, in
 * which case the adapter stays idle. Each active tick installs the sign renderer and items and
 * ticks the core. It also turns menu-key presses into the menu and fills any sign edit screen that
 * is waiting for text.
 */
package obvino.obvino_sign.forge.mc1_21_5;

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
 * 1.21.5 系アダプタの入口。周期タイマーからメインスレッドへ tick を送る。
 */
public final class Adapter {

    /** メニューキーの既定値（GLFW の B キー）。 */
    private static final int KEY_B = 66;

    /** tick の周期（ミリ秒）。20 Hz。 */
    private static final long INTERVAL = 50;

    /**
     * Guards start() so only the first call starts a timer.
     */
    private static final AtomicBoolean started = new AtomicBoolean();
    /** tick を積んだら、それが実行されるまで次を積まない。 */
    private static final AtomicBoolean pending = new AtomicBoolean();

    /**
     * Apart from loaderName, which start() sets, these fields are read and written only inside
     * tick() on the client thread.
     */
    private static String loaderName;
    private static boolean active;
    private static boolean initialized;

    private static KeyMapping openMenu;

    private Adapter() {
    }

    /**
     * デーモンスレッドの周期タイマーを起動する。二度目以降の呼び出しは何もしない。
     *
     * @param loader ローダー名（Forge なら {@code "forge"}）
     */
    public static void start(final String loader) {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        loaderName = loader;
        // The timer thread is a daemon, so it does not keep the JVM running on its own.
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            @Override
            public void run() {
                final Minecraft mc = Minecraft.getInstance();
                // The pending flag stops ticks from piling up in the client queue when the main
                // thread falls behind.
                if (mc != null && pending.compareAndSet(false, true)) {
                    mc.execute(new Runnable() {
                        @Override
                        public void run() {
                            tick();
                        }
                    });
                }
            }
        }, INTERVAL, INTERVAL);
    }

    /**
     * メインスレッドで呼ばれる tick 本体。
     *
     * <p>options が用意できた最初の tick で一度だけ初期化する。コアが既に初期化
     * 済みなら、このアダプタは以後何もしない。</p>
     */
    private static void tick() {
        // Cleared first so the timer can queue the next tick while this one runs.
        pending.set(false);
        final Minecraft mc = Minecraft.getInstance();
        if (!initialized) {
            // options がまだなければ次の tick まで待つ
            if (mc.options == null) {
                return;
            }
            // Set even when the core is already initialised; active then stays false and every
            // later tick returns early.
            initialized = true;
            if (!MarumaSign.isInitialized()) {
                MarumaSign.init(new PlatformImpl(loaderName));
                active = true;
                registerKey(mc);
            }
        }
        if (!active) {
            return;
        }
        // Called on every active tick rather than once.
        SignRendererBase.install(mc);
        SignItems.install(mc);
        MarumaSign.tick();
        // The angle adjustment runs only under the forge loader and only when a player exists.
        if (mc.player != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(mc);
        }

        // Drains every click recorded since the last tick; the menu opens only in a world with no
        // other screen open.
        while (openMenu.consumeClick()) {
            if (mc.player != null && Mc.screen(mc) == null) {
                MarumaSign.openMenu();
            }
        }

        // 看板の編集画面が開いたら、保留中の文面を書き込んで画面を閉じる
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            final String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) {
                Mc.fillSign(Mc.screen(mc), lines);
            }
            // The edit screen is closed even when takePendingWrite() returns null.
            Mc.setScreen(mc, null);
        }
    }

    /**
     * メニューを開くキーを options のキー一覧に加え、options ファイルに保存済みの
     * 割り当てがあれば読み戻す。
     */
    private static void registerKey(final Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        // Adds the key by copying the array with one extra slot and putting the new array into
        // whichever options field holds the current one.
        final KeyMapping[] current = mc.options.keyMappings;
        final KeyMapping[] extended = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);

        // Reads the binding stored under key_MarumaSign in the options file; a missing or empty
        // value keeps B.
        final String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.setKey(InputConstants.getKey(saved));
            } catch (final RuntimeException e) {
                // 読めない割り当ては無視して既定のキーを使う
            }
        }
        // Rebuilds the key lookup so the new mapping and any restored binding take effect.
        KeyMapping.resetMapping();
    }
}

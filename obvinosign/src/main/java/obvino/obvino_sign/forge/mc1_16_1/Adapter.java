/*
 * Drives the mod from a daemon timer rather than from game events. Every 50 ms the timer queues
 * tick onto the client thread, and the pending flag keeps at most one tick queued. tick
 * initialises the core once mc.field_71474_y is non-null. After that, each run installs the render
 * hooks and advances the core. It also handles the menu key and flushes any pending sign text into
 * an open sign editor.
 */
package obvino.obvino_sign.forge.mc1_16_1;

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
 * ゲームへのフック。独立したタイマースレッドが周期的に {@link #tick} を
 * クライアントスレッドへ渡し、初期化・キー入力・看板への書き込みを処理する。
 */
public final class Adapter {
    private Adapter() { }

    private static final AtomicBoolean started = new AtomicBoolean();
    private static final AtomicBoolean pending = new AtomicBoolean();
    private static String loaderName;
    /**
     * Set only when this class ran the core init; if another path initialised the core first,
     * every later tick returns early and openMenu stays null.
     */
    private static boolean active;
    private static boolean initialized;
    private static KeyBinding openMenu;

    /** ゲームループから切り離した独立スレッドの周期（ms） */
    private static final long INTERVAL = 50;

    /** 最初の呼び出しでだけタイマーを起動する */
    public static void start(String loader) {
        if (!started.compareAndSet(false, true)) return;
        // Stored before the timer is scheduled, so tick always sees it.
        loaderName = loader;
        // タイマーは tick を Minecraft.execute へ渡すだけで、前回分が未処理なら積まない
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            public void run() {
                Minecraft mc = Minecraft.func_71410_x();
                if (mc != null && pending.compareAndSet(false, true)) {
                    mc.execute(Adapter::tick);
                }
            }
        }, INTERVAL, INTERVAL);
    }

    private static final int KEY_B = 66;

    /** クライアントスレッドで走る tick 本体 */
    private static void tick() {
        // Cleared first, so the timer may queue the next tick while this one is still running.
        pending.set(false);
        Minecraft mc = Minecraft.func_71410_x();
        if (!initialized) {
            if (mc.field_71474_y == null) return;
            // Set before the core check, so the init branch runs at most once even when it returns
            // early.
            initialized = true;
            // 既に別経路で初期化済みなら何もしない
            if (MarumaSign.isInitialized()) return;
            MarumaSign.init(new PlatformImpl(loaderName));
            active = true;
            registerKey(mc);
        }
        if (!active) return;

        SignRendererBase.install(mc);
        SignItems.install(mc);
        MarumaSign.tick();
        if (mc.field_71439_g_3 != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(mc);
        }
        // Drains every queued press; each press opens the menu only with a player present and no
        // screen shown.
        while (openMenu.func_151468_f()) {
            if (mc.field_71439_g_3 != null && Mc.screen(mc) == null) {
                MarumaSign.openMenu();
            }
        }

        // 保留中の書き込みがあれば看板の編集画面へ流し込んで閉じる
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) {
                Mc.fillSign(Mc.screen(mc), lines);
            }
            // The editor is closed even when takePendingWrite returns null.
            Mc.setScreen(mc, null);
        }
    }

    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        // キー一覧の配列を 1 つ長いものへ差し替えて追加する
        KeyBinding[] current = mc.field_71474_y.field_74324_K;
        KeyBinding[] extended = new KeyBinding[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        // The owning field is located by the array it currently holds, then pointed at the longer
        // copy.
        Reflect.set(Reflect.fieldHolding(mc.field_71474_y, current), mc.field_71474_y, extended);
        // 保存済みのキー割り当てを options.txt から復元する
        String saved = OptionsFile.read(mc.field_71412_D, "key_MarumaSign");
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.func_197979_b(InputMappings.func_197955_a(saved));
            } catch (RuntimeException ignored) {
            }
        }
        // Runs last, after both the append and the restore.
        KeyBinding.func_74508_b();
    }
}

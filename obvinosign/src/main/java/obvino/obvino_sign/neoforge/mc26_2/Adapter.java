/*
 * Drives the core from the client: a daemon timer fires every 50 ms and, through
 * Minecraft.execute, queues tick on the game thread. tick initializes the core once, keeps the
 * sign models wrapped, runs MarumaSign.tick, polls the menu key and writes pending sign text into
 * an open sign edit screen. started makes start run only once, and pending keeps at most one
 * queued tick waiting.
 */
package obvino.obvino_sign.neoforge.mc26_2;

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
 * 一定周期のタイマーから {@code minecraft.execute(...)} 経由でゲームスレッド上の
 * {@link obvino.obvino_sign.core.MarumaSign#tick()} を駆動する。
 */
public final class Adapter {

    /** タイマー周期ミリ秒数。約20Hz。 */
    private static final long INTERVAL = 50L;

    /** B キーのキーコード。 */
    private static final int KEY_B = 66;

    /** タイマーを起動済みかどうか。 */
    private static final AtomicBoolean started = new AtomicBoolean();
    /** ゲームスレッドへ投入した tick が未実行の間 true (重複投入を防ぐ)。 */
    private static final AtomicBoolean pending = new AtomicBoolean();

    private static String loaderName;
    /**
     * True only if this adapter initialized the core; otherwise every tick returns right after the
     * init block.
     */
    private static boolean active;
    private static boolean initialized;
    private static KeyMapping openMenu;

    private Adapter() {
    }

    /**
     * 指定ローダー名でタイマーを一度だけ起動する。2回目以降の呼び出しは何もしない。
     */
    public static void start(String loader) {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        loaderName = loader;
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            @Override
            public void run() {
                Minecraft mc = Minecraft.getInstance();
                if (mc == null) {
                    return;
                }
                // While a tick is still queued, this period adds no other; tick clears the flag
                // when it begins.
                if (pending.compareAndSet(false, true)) {
                    mc.execute(Adapter::tick);
                }
            }
        }, INTERVAL, INTERVAL);
    }

    /** ゲームスレッド上のティック処理。 */
    private static void tick() {
        // Cleared first so the timer can queue the next tick while this one runs.
        pending.set(false);
        Minecraft mc = Minecraft.getInstance();
        if (!initialized) {
            // options が用意されるまで初期化を待つ。
            if (mc.options == null) {
                return;
            }
            // Set before the core check, so this adapter never retries when the core was
            // initialized elsewhere.
            initialized = true;
            if (MarumaSign.isInitialized()) {
                // コアが既に初期化済みなら、このアダプタは以後何もしない。
                return;
            }
            MarumaSign.init(new PlatformImpl(loaderName));
            active = true;
            registerKey(mc);
        }
        if (!active) {
            return;
        }

        // 看板レンダラーとアイテムモデルの差し替え。
        SignRendererBase.install(mc);
        // SignItems.install returns early once all sign item models are wrapped, so calling it
        // every tick is cheap.
        SignItems.install(mc);

        // コアを駆動。
        MarumaSign.tick();

        if (mc.player != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(mc);
        }

        // メニューキーの押下を処理。
        while (openMenu.consumeClick()) {
            // Every buffered press is consumed, even when there is no player or a screen is open,
            // so presses do not pile up.
            if (mc.player != null && Mc.screen(mc) == null) {
                MarumaSign.openMenu();
            }
        }

        // コアが用意した書き込み内容を看板編集画面に流し込み、画面を閉じる。
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) {
                Mc.fillSign(Mc.screen(mc), lines);
            }
            Mc.setScreen(mc, null);
        }
    }

    /**
     * メニューキーをバニラのキーマッピング配列に追加し、保存済みの割り当てを options ファイルから復元する。
     */
    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);

        KeyMapping[] current = mc.options.keyMappings;
        // Builds a copy one slot longer with the new mapping last, for example 100 mappings become
        // 101 with openMenu at index 100. The copy is stored in whichever options field held the
        // old array.
        KeyMapping[] extended = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);

        // 割り当てをファイルから復元
        String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.setKey(InputConstants.getKey(saved));
            } catch (RuntimeException ignored) {
                // 無効な割り当て — 既定を保持
            }
        }
        // Rebuilds the key lookup so the restored binding is used.
        KeyMapping.resetMapping();
    }
}

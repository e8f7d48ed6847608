/*
 * Runs the client-side loop: start launches a daemon timer that queues one tick on the game thread
 * every 50 ms. The first tick after the options exist initializes the core with PlatformImpl and
 * registers the menu key. Later ticks install the sign renderers, advance the core, open the menu
 * on key presses and hand pending sign lines to an open sign edit screen. The two atomic flags
 * coordinate the timer thread with the game thread.
 */
package obvino.obvino_sign.forge.mc1_21_4;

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
 * Forge 向けの実装の起点。
 *
 * 独自のタイマーでクライアントのティックを作り、初期化・キー登録・
 * 標識描画の差し替えを行う。
 */
public final class Adapter {

    private Adapter() {
    }

    private static final long INTERVAL = 50L;
    private static final int KEY_B = 66;

    private static final AtomicBoolean started = new AtomicBoolean();
    /**
     * Set while a tick is queued, so a busy game thread never has more than one tick waiting.
     */
    private static final AtomicBoolean pending = new AtomicBoolean();

    private static String loaderName;
    private static boolean active;
    private static boolean initialized;
    private static KeyMapping openMenu;

    /**
     * ティックを開始する。Mod 読み込み時に呼び、独自タイマーで
     * クライアントのティックを作る。
     */
    public static void start(String loader) {
        // Only the first call starts a timer; later calls return here whatever loader name they
        // pass.
        if (!started.compareAndSet(false, true)) {
            return;
        }
        loaderName = loader;
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            @Override
            public void run() {
                Minecraft mc = Minecraft.getInstance();
                // Before the client instance exists, or while a tick is still queued, this firing
                // is skipped.
                if (mc == null || !pending.compareAndSet(false, true)) {
                    return;
                }
                mc.execute(() -> tick());
            }
        }, INTERVAL, INTERVAL);
    }

    private static void tick() {
        // Cleared first so the timer may queue the next tick while this one runs.
        pending.set(false);

        Minecraft mc = Minecraft.getInstance();
        if (!initialized) {
            // Options not loaded yet: initialized stays false and the next tick tries again.
            if (mc.options == null) {
                return;
            }
            initialized = true;
            // If the core was already initialized, active stays false and every later tick returns
            // at the check below.
            boolean fresh = !MarumaSign.isInitialized();
            if (fresh) {
                MarumaSign.init(new PlatformImpl(loaderName));
                active = true;
                registerKey(mc);
            }
        }
        if (!active) {
            return;
        }

        // Both installs run every tick; SignItems.install changes nothing once its models are
        // wrapped.
        SignRendererBase.install(mc);
        SignItems.install(mc);
        MarumaSign.tick();

        // Forge でプレイヤーがいる時だけ、視線の角度を補正する。
        if (mc.player != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(mc);
        }

        // Drains every queued press; openMenu is non-null here because active is set only after
        // registerKey runs, and the menu opens only with a player and no screen showing.
        while (openMenu.consumeClick()) {
            if (mc.player != null && Mc.screen(mc) == null) {
                MarumaSign.openMenu();
            }
        }

        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) {
                Mc.fillSign(Mc.screen(mc), lines);
            }
            // The edit screen is closed even when takePendingWrite returned null.
            Mc.setScreen(mc, null);
        }
    }

    /** メニューを開くキーを登録し、保存済みの割り当てを読み戻す。 */
    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);

        // The options key array is replaced by a copy one entry longer, set through reflection on
        // the field that Reflect.fieldHolding finds for the current array.
        KeyMapping[] current = mc.options.keyMappings;
        KeyMapping[] extended = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);

        // 保存済みのキー割り当てを options ファイルから読み戻す。
        String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.setKey(InputConstants.getKey(saved));
            } catch (RuntimeException ignored) {
                // 壊れた記録は無視し、初期値のままにする。
            }
        }
        // Rebuilds the key lookup so the new mapping and any restored key take effect.
        KeyMapping.resetMapping();
    }
}

/*
 * Drives the mod from a daemon timer: every 50 ms the timer task, if a client instance exists and
 * no earlier tick is still queued, hands tick to client.execute. The first tick that finds
 * f_91066_ set initializes MarumaSign with a PlatformImpl and registers the menu key. Each later
 * tick re-installs the sign block and item renderers, advances MarumaSign, polls the menu key and
 * pushes a pending write into an open sign edit screen. Only the first start call has any effect;
 * later calls return at once.
 */
package obvino.obvino_sign.forge.mc1_19_2;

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
 * Minecraft 1.19.2 アダプタ.
 *
 * <p>タイマーで定期的にクライアントスレッドへ tick を投入し,
 * 初期化・描画差し替え・キー入力・看板への書き込みを行う.
 */
public final class Adapter {
    /**
     * Serves as both the first delay and the period of the timer, in milliseconds, so the tick is
     * queued at most 20 times a second.
     */
    private static final long INTERVAL = 50L;
    /**
     * Default code for the menu key, handed to Mc.newKey; a saved binding read from the options
     * file replaces it.
     */
    private static final int KEY_B = 66;
    /**
     * Set by the first start call, so a second call cannot create another timer.
     */
    private static final AtomicBoolean started = new AtomicBoolean();
    /** tick をクライアントスレッドへ投入済みで, まだ実行されていないか. */
    private static final AtomicBoolean pending = new AtomicBoolean();
    private static String loaderName;
    /**
     * initialized records that setup was attempted. active is set only when this adapter itself
     * ran MarumaSign.init, so if MarumaSign was already initialized, every later tick returns
     * early and installs nothing.
     */
    private static boolean active;
    private static boolean initialized;
    private static KeyMapping openMenu;

    private Adapter() {
    }

    public static void start(String loader) {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        loaderName = loader;
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            @Override
            public void run() {
                Minecraft client = Minecraft.m_91087_();
                // pending is cleared at the start of tick, so at most one tick waits in the queue;
                // while the client thread is busy, timer firings are dropped instead of piling up.
                if (client != null && pending.compareAndSet(false, true)) {
                    client.execute(() -> Adapter.tick());
                }
            }
        }, INTERVAL, INTERVAL);
    }

    private static void tick() {
        pending.set(false);
        Minecraft client = Minecraft.m_91087_();
        if (!initialized) {
            // The options are not there yet, so initialized stays false and the check repeats on
            // the next tick.
            if (client.f_91066_ == null) {
                return;
            }
            // Set before the MarumaSign check, so setup is tried only once even when that check
            // returns early.
            initialized = true;
            if (MarumaSign.isInitialized()) {
                return;
            }
            MarumaSign.init(new PlatformImpl(loaderName));
            active = true;
            registerKey(client);
        }

        if (!active) {
            return;
        }
        // Runs every tick, not once: each install returns without change when its wrapper is
        // already in place, and wraps again if the wrapped object was replaced since.
        SignRendererBase.install(client);
        SignItems.install(client);
        MarumaSign.tick();
        if (client.f_91074_ != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(client);
        }

        // Loops until m_90859_ returns false, so no press is left over for the next tick; a press
        // while a screen is open or while f_91074_ is null is dropped without opening the menu.
        while (openMenu.m_90859_()) {
            if (client.f_91074_ != null && Mc.screen(client) == null) {
                MarumaSign.openMenu();
            }
        }

        // A pending write waits until a sign edit screen is open. The screen is closed even when
        // takePendingWrite returns null.
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(client))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) {
                Mc.fillSign(Mc.screen(client), lines);
            }
            Mc.setScreen(client, null);
        }
    }

    /** メニューを開くキーをオプションのキー一覧に追加し, 保存済みの割り当てを復元する. */
    private static void registerKey(Minecraft mc) {
        // The key array has a fixed size, so a copy one element longer, with the new mapping last,
        // is written into whichever field of f_91066_ holds the current array.
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        KeyMapping[] current = mc.f_91066_.f_92059_;
        KeyMapping[] extended = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        Reflect.set(Reflect.fieldHolding(mc.f_91066_, current), mc.f_91066_, extended);

        // An empty or missing saved value keeps KEY_B; a value that makes m_84851_ or m_90848_
        // throw is ignored the same way.
        String saved = OptionsFile.read(mc.f_91069_, "key_MarumaSign");
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.m_90848_(InputConstants.m_84851_(saved));
            }
            catch (RuntimeException ignored) {
            }
        }
        // Called last, after the mapping has its final key code.
        KeyMapping.m_90854_();
    }
}

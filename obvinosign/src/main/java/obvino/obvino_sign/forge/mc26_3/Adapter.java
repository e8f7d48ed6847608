/*
 * Runs the client side of MarumaSign. start launches a daemon timer that, every INTERVAL
 * milliseconds, queues tick onto the Minecraft thread. tick does one-time setup (core init and key
 * registration) once the options object exists, and then drives the per-tick work. The pending
 * flag keeps at most one tick queued, so a stalled game thread does not build up a backlog. Apart
 * from the two atomic flags, all static state is touched only from tick on the game thread.
 */
package obvino.obvino_sign.forge.mc26_3;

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
 * Forge / Minecraft 26.3版のMarumaSignを動かすアダプター。
 * タイマーでtickをMinecraftのスレッドに送り、MarumaSignの初期化と更新を行う。
 */
public final class Adapter {

    private static final long INTERVAL = 50L;
    private static final int KEY_B = 66;

    /**
     * Set by the first start call, so any later call returns before creating a second timer.
     */
    private static final AtomicBoolean started = new AtomicBoolean();
    /**
     * True from the moment the timer queues a tick until that tick begins; while it is true the
     * timer skips its slot.
     */
    private static final AtomicBoolean pending = new AtomicBoolean();

    private static String loaderName;
    private static boolean active;
    private static boolean initialized;
    /** メニューを開くキー */
    private static KeyMapping openMenu;

    private Adapter() {
    }

    /**
     * 一度だけ有効。INTERVALごとにtickをMinecraftのスレッドへ送るタイマーを開始する
     * @param loader 現在のModプラットフォームの名前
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
                // Early in startup getInstance may still return null; that slot is skipped and the
                // next one tries again.
                if (mc == null || !pending.compareAndSet(false, true)) {
                    return;
                }
                mc.execute(Adapter::tick);
            }
        }, INTERVAL, INTERVAL);
    }

    /**
     * タイマーから、Minecraftのスレッド上で呼び出される
     */
    private static void tick() {
        // Cleared first, so the timer may queue the next tick while this one is still running.
        pending.set(false);

        Minecraft mc = Minecraft.getInstance();

        if (!initialized) {
            if (mc.options == null) {
                return;
            }
            // Marked even when the core was already initialized elsewhere; in that case active
            // stays false and this adapter does nothing from then on.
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

        // Runs every tick; SignItems.install returns early while its models are still wrapped, so
        // only a reload that brings back plain models causes rewrapping.
        SignRendererBase.install(mc);
        SignItems.install(mc);

        MarumaSign.tick();

        if (mc.player != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(mc);
        }

        // Drains every queued press; a press made while a screen is open or outside a world is
        // dropped rather than kept for later.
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
            // The sign editor is closed even when takePendingWrite returned null.
            Mc.setScreen(mc, null);
        }
    }

    /** キーをゲームのキーマップに追加する。 */
    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);

        // Builds a copy one entry longer with the new mapping at the end; Reflect.fieldHolding
        // then finds the options field that currently holds the old array, and the copy is stored
        // in it.
        KeyMapping[] existing = mc.options.keyMappings;
        KeyMapping[] grown = new KeyMapping[existing.length + 1];
        System.arraycopy(existing, 0, grown, 0, existing.length);
        grown[existing.length] = openMenu;

        Reflect.set(Reflect.fieldHolding(mc.options, existing), mc.options, grown);

        // 保存済みの割り当てがあれば読み込んで適用する
        String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
        // InputConstants.getKey throws on an unreadable saved key name; the exception is ignored
        // and the default key stays.
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.setKey(InputConstants.getKey(saved));
            } catch (RuntimeException ignored) {
            }
        }

        // Rebuilds the key lookup so the added mapping and any loaded binding take effect.
        KeyMapping.resetMapping();
    }
}

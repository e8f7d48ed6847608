package obvino.obvino_sign.neoforge.mc26_1_1;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.util.OptionsFile;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** The Minecraft-facing half of the NeoForge 26.1.1 adapter. */
public final class Adapter {
    private Adapter() {}

    private static String loaderName;
    private static boolean active;
    private static boolean initialized;

    private static final long INTERVAL = 50;
    private static final int KEY_B = 66;
    private static KeyMapping openMenu;

    private static final AtomicBoolean started = new AtomicBoolean();
    private static final AtomicBoolean pending = new AtomicBoolean();

    /**
     * Starts the background timer that schedules {@link #tick()} on the client
     * thread every {@link #INTERVAL} ms.
     */
    public static void start(String loader) {
        // Repeat calls return here, so loaderName keeps its first value and only one timer ever
        // exists.
        if (!started.compareAndSet(false, true)) {
            return;
        }
        loaderName = loader;
        // A daemon timer never keeps the JVM alive. The first run comes after INTERVAL ms, then
        // one run every INTERVAL ms (50 ms).
        new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
            @Override
            public void run() {
                Minecraft mc = Minecraft.getInstance();
                if (mc == null || !pending.compareAndSet(false, true)) {
                    return; // a tick is already queued: never pile up
                }
                mc.execute(Adapter::tick);
            }
        }, INTERVAL, INTERVAL);
    }

    private static void tick() {
        // Cleared first, so the timer can queue the next tick even when this one returns early.
        pending.set(false);
        Minecraft mc = Minecraft.getInstance();
        if (!initialized) {
            if (mc.options == null) {
                return; // game still starting up
            }
            // Set before the core check. If another adapter already initialized MarumaSign, this
            // one stays inactive for good because active is never set.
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

        // Runs every tick. Both installs return early while their wrapper is still in place, so
        // they only act again after the game replaces its renderer or model maps.
        SignRendererBase.install(mc);
        SignItems.install(mc);
        MarumaSign.tick();
        if (mc.player != null && "forge".equals(loaderName)) {
            Mc.avoidExactAngles(mc);
        }

        // Drains every queued press. A press while a screen is open or no player exists is
        // dropped, not kept for later.
        while (openMenu.consumeClick()) {
            if (mc.player != null && Mc.screen(mc) == null) {
                MarumaSign.openMenu();
            }
        }

        // The pending write is taken only while a sign-edit screen is open. The screen is closed
        // even when takePendingWrite returns null.
        if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
            String[] lines = MarumaSign.takePendingWrite();
            if (lines != null) {
                Mc.fillSign(Mc.screen(mc), lines);
            }
            Mc.setScreen(mc, null);
        }
    }

    /** Adds the open-menu keybinding to the game's keymapping list. */
    private static void registerKey(Minecraft mc) {
        openMenu = Mc.newKey("MarumaSign", KEY_B);
        KeyMapping[] current = mc.options.keyMappings;
        // One slot longer than the current array; openMenu goes in the last slot.
        KeyMapping[] extended = new KeyMapping[current.length + 1];
        System.arraycopy(current, 0, extended, 0, current.length);
        extended[current.length] = openMenu;
        // Find the options field holding the current array and swap in the extended one.
        Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);
        // Apply the binding saved in options.txt ourselves.
        String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
        // A missing or empty saved value keeps the default B key.
        if (saved != null && !saved.isEmpty()) {
            try {
                openMenu.setKey(InputConstants.getKey(saved));
            } catch (RuntimeException ignored) {
                // Saved key name not mappable on this version; keep B.
            }
        }
        // Rebuilds the key lookup so the added mapping and any loaded key take effect.
        KeyMapping.resetMapping();
    }
}

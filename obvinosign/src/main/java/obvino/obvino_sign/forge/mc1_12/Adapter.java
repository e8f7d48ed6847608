/*
 * Connects the shared MarumaSign core to the Minecraft client. init creates the platform,
 * registers a key binding and restores its saved code. tick then runs once per client tick: it
 * installs the world sign renderer once, keeps item rendering swapped, advances the core, opens
 * the menu on key presses and, while an edit-sign screen is open, writes any pending lines into
 * it. The static flags active and rendererInstalled are shared state, and tick and renderWorld do
 * nothing until init has succeeded.
 */
package obvino.obvino_sign.forge.mc1_12;

import java.lang.reflect.Field;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.util.OptionsFile;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.inventory.GuiEditSign;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.tileentity.TileEntitySign;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Minecraft bridge: key binding, rendering, and writing pending text into an open
 * sign edit screen.
 */
public final class Adapter {
    private static final Minecraft mc = Minecraft.func_71410_x();

    /**
     * Set only by a successful init; tick and renderWorld return early until then.
     */
    private static boolean active;
    private static KeyBinding openMenu;
    private static boolean rendererInstalled;
    /**
     * Cached lookup of the sign field inside the edit screen, found on the first write and reused
     * afterwards.
     */
    private static Field editSignTile;

    private Adapter() {
    }

    /**
     * Synchronized and guarded by MarumaSign.isInitialized, so a second call returns false without
     * adding a second binding; Entry uses the result to avoid registering handlers twice.
     */
    public static synchronized boolean init(final String loader) {
        if (MarumaSign.isInitialized()) {
            return false;
        }
        MarumaSign.init(new PlatformImpl(loader));
        active = true;

        openMenu = new KeyBinding("MarumaSign", 48, "key.categories.misc");
        // ArrayUtils.add returns a new array one element longer, so the field must be reassigned
        // for the binding to be included.
        mc.field_71474_y_2.field_74324_K = ArrayUtils.add(mc.field_71474_y_2.field_74324_K, openMenu);
        // A saved code that is missing or not an integer leaves the default of 48.
        final String savedKey = OptionsFile.read(Mc.gameDirectory(), "key_MarumaSign");
        if (savedKey != null) {
            try {
                openMenu.func_151462_b(Integer.parseInt(savedKey));
            } catch (final NumberFormatException ignored) {
                // corrupted saved key: keep the default
            }
        }
        KeyBinding.func_74508_b();
        return true;
    }

    // ---- main-thread hooks, called by the event entry points -------------------

    public static void tick() {
        if (!active) {
            return;
        }
        if (!rendererInstalled) {
            installRenderer();
        }
        SignItems.install(mc);
        MarumaSign.tick();

        // Drains every queued press; presses made outside a world or while a screen is open are
        // consumed and dropped.
        while (openMenu.func_151468_f()) {
            if (Mc.inWorld() && mc.field_71462_r == null) {
                MarumaSign.openMenu();
            }
        }

        // The pending write is applied only once an edit-sign screen is the current screen; until
        // then it waits for a later tick.
        if (MarumaSign.hasPendingWrite() && mc.field_71462_r instanceof GuiEditSign) {
            writeSign((GuiEditSign) mc.field_71462_r);
        }
    }

    public static void renderWorld() {
        if (active) {
            WorldPass.render();
        }
    }

    // ---- Minecraft glue --------------------------------------------------------

    private static void installRenderer() {
        final TileEntityRendererDispatcher dispatcher = TileEntityRendererDispatcher.field_147556_a;
        // Reflect finds the dispatcher's Map-typed field; putting the renderer under
        // TileEntitySign.class makes the dispatcher use it for every sign.
        final Field field = Reflect.fieldOfType(TileEntityRendererDispatcher.class, Map.class);
        @SuppressWarnings("unchecked")
        final Map<Class<?>, Object> renderers = (Map<Class<?>, Object>) Reflect.get(field, dispatcher);
        final SignRenderer renderer = new SignRenderer();
        // Attached before it is put into the map, so it already holds the dispatcher when first
        // used.
        Mc.attach(renderer, dispatcher);
        renderers.put(TileEntitySign.class, renderer);
        rendererInstalled = true;
    }

    private static void writeSign(final GuiEditSign screen) {
        if (editSignTile == null) {
            editSignTile = Reflect.fieldOfType(GuiEditSign.class, TileEntitySign.class);
        }
        final TileEntitySign sign = (TileEntitySign) Reflect.get(editSignTile, screen);
        final String[] lines = MarumaSign.takePendingWrite();
        if (sign != null && lines != null) {
            Mc.setSignText(sign, lines);
            // Marks the tile entity dirty.
            sign.func_70296_d();
        }
        // The screen is closed even when the sign or the lines were null.
        mc.func_147108_a(null);
    }

}

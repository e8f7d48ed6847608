package obvino.obvino_sign.forge.mc1_8_9;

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
import org.lwjgl.input.Keyboard;

/**
 * Bridges the Forge entry points to the loader agnostic core for the
 * 1.8.9 distribution.
 *
 * <p>Render calls, GL state and Minecraft UI access all happen on the client
 * thread.</p>
 */
public final class Adapter {

    private static final Minecraft mc = Minecraft.func_71410_x();

    /** Lifecycle gate, true after a successful {@link #init}. */
    private static boolean active;

    /** Key that opens the menu. */
    private static KeyBinding openMenu;

    /** Whether the sign tile entity renderer has been swapped in. */
    private static boolean rendererInstalled;

    /** The sign field of {@link GuiEditSign}, found by type on first use. */
    private static Field editSignTile;

    private Adapter() {
    }

    /**
     * Start the mod and register the menu keybind. The keybind is appended to
     * {@code gameSettings.keys} directly.
     */
    public static synchronized boolean init(String loaderName) {
        // A second call returns false without touching the key list, so Entry registers its
        // listeners only once.
        if (MarumaSign.isInitialized()) {
            return false;
        }
        MarumaSign.init(new PlatformImpl(loaderName));
        active = true;

        openMenu = new KeyBinding("MarumaSign", Keyboard.KEY_B, "key.categories.misc");
        // The binding is appended to the existing array, so bindings already in the list keep
        // their positions.
        mc.field_71474_y_2.field_74324_K = ArrayUtils.add(mc.field_71474_y_2.field_74324_K, openMenu);

        // Apply the saved binding from the options file by hand.
        String saved = OptionsFile.read(Mc.gameDirectory(), "key_MarumaSign");
        // A missing entry keeps the default B key.
        if (saved != null) {
            try {
                openMenu.func_151462_b(Integer.parseInt(saved));
            } catch (NumberFormatException ignored) {
                // Unparsable value. Keep the default binding.
            }
        }
        // Kept after the saved code is applied, so openMenu already holds its final key when this
        // runs.
        KeyBinding.func_74508_b();

        return true;
    }

    /** Per frame driver, called on the client thread. */
    public static void tick() {
        if (!active) {
            return;
        }
        // Tried every tick until the swap succeeds. The flag is set only after the map put, so a
        // throw leaves the next tick to try again.
        if (!rendererInstalled) {
            installRenderer();
        }
        // Called every tick, with no flag guarding it here.
        SignItems.install(mc);

        MarumaSign.tick();

        // Drains every queued press in one tick. Presses made outside a world or while a screen is
        // open are consumed and dropped.
        while (openMenu.func_151468_f()) {
            if (Mc.inWorld() && mc.field_71462_r == null) {
                MarumaSign.openMenu();
            }
        }

        // Commit edits by writing into the live tile entity.
        if (MarumaSign.hasPendingWrite() && mc.field_71462_r instanceof GuiEditSign) {
            writeSign((GuiEditSign) mc.field_71462_r);
        }
    }

    /** Draws the signs during {@code RenderWorldLastEvent}. */
    public static void renderWorld() {
        if (!active) {
            return;
        }
        WorldPass.render();
    }

    private static void installRenderer() {
        TileEntityRendererDispatcher dispatcher = TileEntityRendererDispatcher.field_147556_a;
        // The first Map-typed field of the dispatcher is taken as its renderer table, and the sign
        // entry is overwritten in place.
        @SuppressWarnings("unchecked")
        Map<Class<?>, Object> renderers = (Map<Class<?>, Object>) Reflect.get(
                Reflect.fieldOfType(TileEntityRendererDispatcher.class, Map.class), dispatcher);

        // Attached to the dispatcher before it is put in the map, so it is never found unbound.
        SignRenderer renderer = new SignRenderer();
        Mc.attach(renderer, dispatcher);
        renderers.put(TileEntitySign.class, renderer);
        rendererInstalled = true;
    }

    /** Write the pending lines through the live tile entity. */
    private static void writeSign(GuiEditSign screen) {
        // Looked up by type once, then cached for later writes.
        if (editSignTile == null) {
            editSignTile = Reflect.fieldOfType(GuiEditSign.class, TileEntitySign.class);
        }
        TileEntitySign sign = (TileEntitySign) Reflect.get(editSignTile, screen);
        String[] lines = MarumaSign.takePendingWrite();
        // Either value may be null, and the screen is still dismissed below. setSignText needs at
        // least four lines.
        if (sign != null && lines != null) {
            Mc.setSignText(sign, lines);
            sign.func_70296_d();
        }
        // Runs even when nothing was written.
        mc.func_147108_a(null);
    }
}

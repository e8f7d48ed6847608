package obvino.obvino_sign.forge.mc1_12_2;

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
 * Translates the shared {@linkplain MarumaSign core} into Forge calls: registers the menu key,
 * installs the sign renderer and drives the core from the client tick.
 */
public final class Adapter {

    private static final Minecraft mc = Minecraft.func_71410_x();

    private static boolean active;
    private static KeyBinding openMenu;
    private static boolean rendererInstalled;

    private Adapter() {}

    /** Starts the mod; returns {@code false} if the core is already initialized. */
    public static synchronized boolean init(String loaderName) {
        // A second call returns false here, so Entry registers its event handlers only once.
        if (MarumaSign.isInitialized()) {
            return false;
        }
        MarumaSign.init(new PlatformImpl(loaderName));
        active = true;

        // the key binding is added to the options by hand and polled from the client tick;
        // a saved key code is restored from the options file
        openMenu = new KeyBinding("MarumaSign", 48, "key.categories.misc");
        mc.field_71474_y_2.field_74324_K = ArrayUtils.add(mc.field_71474_y_2.field_74324_K, openMenu);

        String saved = OptionsFile.read(Mc.gameDirectory(), "key_MarumaSign");
        if (saved != null) {
            try {
                // A saved value that is not a number is ignored, and the default key code 48 stays
                // bound.
                openMenu.func_151462_b(Integer.parseInt(saved));
            } catch (NumberFormatException ignored) {
            }
        }
        KeyBinding.func_74508_b();
        return true;
    }

    /** Drives everything that has per-frame state, once per client tick. */
    public static void tick() {
        if (!active) {
            return;
        }
        // The renderer is installed on the first active tick, and only once.
        if (!rendererInstalled) {
            installRenderer();
        }
        // This runs every tick, but it does nothing while SignItems' renderer is still in place.
        SignItems.install(mc);
        MarumaSign.tick();
        // Every queued press is drained in one tick. The menu opens only in a world with no screen
        // open.
        while (openMenu.func_151468_f()) {
            if (Mc.inWorld() && mc.field_71462_r == null) {
                MarumaSign.openMenu();
            }
        }
        // a built text sign is typed straight onto the open editor
        if (MarumaSign.hasPendingWrite() && (Object) mc.field_71462_r instanceof GuiEditSign) {
            writeSign((GuiEditSign) (Object) mc.field_71462_r);
        }
    }

    public static void renderWorld() {
        if (active) {
            WorldPass.render();
        }
    }

    /** Registers the sign renderer with the tile entity renderer dispatcher. */
    private static void installRenderer() {
        TileEntityRendererDispatcher dispatcher = TileEntityRendererDispatcher.field_147556_a;
        @SuppressWarnings("unchecked")
        Map<Class<?>, Object> renderers = (Map<Class<?>, Object>) Reflect.get(
                Reflect.fieldOfType(TileEntityRendererDispatcher.class, Map.class), dispatcher);
        SignRenderer renderer = new SignRenderer();
        Mc.attach(renderer, dispatcher);
        // Mapping TileEntitySign here replaces whatever renderer the dispatcher held for that
        // class.
        renderers.put(TileEntitySign.class, renderer);
        rendererInstalled = true;
    }

    private static Field editSignTile;

    /** Writes the pending sign text into the open editor and closes it. */
    private static void writeSign(GuiEditSign screen) {
        // The reflective lookup runs once, and the field is reused for later calls.
        if (editSignTile == null) {
            editSignTile = Reflect.fieldOfType(GuiEditSign.class, TileEntitySign.class);
        }
        TileEntitySign sign = (TileEntitySign) Reflect.get(editSignTile, screen);
        // The pending text is taken even if it cannot be written, so it is never applied twice.
        String[] lines = MarumaSign.takePendingWrite();
        if (sign != null && lines != null) {
            Mc.setSignText(sign, lines);
            sign.func_70296_d();
        }
        // The editor closes even when nothing was written.
        mc.func_147108_a((GuiScreen) null);
    }
}

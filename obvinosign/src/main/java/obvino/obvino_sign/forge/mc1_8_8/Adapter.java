package obvino.obvino_sign.forge.mc1_8_8;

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
 * The point through which the 1.8.8 platform layer enters the shared core: key handling, menu opening,
 * writing sign text back and installing the sign renderer. Entry only forwards events to these methods.
 */
public final class Adapter {

    private static final Minecraft mc = Minecraft.func_71410_x();

    private static boolean active;
    private static KeyBinding openMenu;
    private static boolean rendererInstalled;
    private static Field editSignTile;

    private Adapter() {
    }

    /**
     * one-time init: creates the platform services, registers the open-menu key and restores the
     * persisted binding. Returns false if the core was already initialized.
     */
    public static synchronized boolean init(String loaderName) {
        // A second call returns false before touching any state, so the key is registered only
        // once.
        if (MarumaSign.isInitialized()) return false;
        MarumaSign.init(new PlatformImpl(loaderName));
        active = true;

        openMenu = new KeyBinding("MarumaSign", Keyboard.KEY_B, "key.categories.misc");
        // ArrayUtils.add returns a new array with openMenu appended. The field is reassigned, not
        // modified in place.
        mc.field_71474_y_2.field_74324_K = ArrayUtils.add(mc.field_71474_y_2.field_74324_K, openMenu);

        // restore a persisted binding
        String msk = OptionsFile.read(Mc.gameDirectory(), "key_MarumaSign");
        if (msk != null) {
            try {
                // The stored value is a key code. A value that does not parse leaves
                // Keyboard.KEY_B.
                openMenu.func_151462_b(Integer.parseInt(msk));
            } catch (NumberFormatException ignore) {
            }
        }
        KeyBinding.func_74508_b();
        return true;
    }

    /** runs once per client tick */
    public static void tick() {
        if (!active) return;
        // Installed on the first tick; the flag keeps it to a single install.
        if (!rendererInstalled) {
            installRenderer();
        }
        // Repeated every tick. The install is idempotent and wraps again if the wrapped objects
        // were replaced.
        SignItems.install(mc);
        MarumaSign.tick();
        // The loop drains every queued press. Presses outside a world, or while a screen is open,
        // are consumed and dropped.
        while (openMenu.func_151468_f()) {
            if (Mc.inWorld() && mc.field_71462_r == null) {
                MarumaSign.openMenu();
            }
        }
        // a pending write goes into the sign of the open sign editing screen, which is then closed
        if (MarumaSign.hasPendingWrite() && mc.field_71462_r instanceof GuiEditSign) {
            writeSign((GuiEditSign) mc.field_71462_r);
        }
    }

    /** the per-frame in-world pass (hooked into RenderWorldLastEvent) */
    public static void renderWorld() {
        if (!active) return;
        WorldPass.render();
    }

    /**
     * replaces the vanilla sign renderer; the renderer map is found by its field type instead of
     * by field name
     */
    @SuppressWarnings("unchecked")
    private static void installRenderer() {
        TileEntityRendererDispatcher disp = TileEntityRendererDispatcher.field_147556_a;
        Map<Class<?>, Object> renderers = (Map<Class<?>, Object>)
                Reflect.get(Reflect.fieldOfType(TileEntityRendererDispatcher.class, Map.class), disp);
        SignRenderer sr = new SignRenderer();
        // The renderer gets the dispatcher before it is put into the map.
        Mc.attach(sr, disp);
        // Replaces whatever renderer was mapped to TileEntitySign.
        renderers.put(TileEntitySign.class, sr);
        rendererInstalled = true;
    }

    /**
     * writes the pending texts into the sign tile entity of the GuiEditSign, marks it dirty and
     * closes the screen
     */
    private static void writeSign(GuiEditSign screen) {
        if (editSignTile == null) {
            editSignTile = Reflect.fieldOfType(GuiEditSign.class, TileEntitySign.class);
        }
        TileEntitySign tile = (TileEntitySign) Reflect.get(editSignTile, screen);
        // takePendingWrite consumes the pending write even if the tile field is null.
        String[] texts = MarumaSign.takePendingWrite();
        if (tile != null && texts != null) {
            Mc.setSignText(tile, texts);
            tile.func_70296_d();
        }
        // The screen is closed even when nothing was written, so the write is never retried
        // against it.
        mc.func_147108_a(null);
    }
}

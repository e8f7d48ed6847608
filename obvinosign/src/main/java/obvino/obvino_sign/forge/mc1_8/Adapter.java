/*
 * Connects core MarumaSign logic to the 1.8 client. init gives MarumaSign a PlatformImpl and adds
 * a key binding with its saved key. tick runs each client tick: it installs the sign renderer
 * once, runs core work, opens the menu on key presses and applies a pending sign write. tick and
 * renderWorld do nothing until init succeeds, because both check the shared active flag.
 */
package obvino.obvino_sign.forge.mc1_8;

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

/** Boundary with Minecraft 1.8 (the obfuscated {@code field_} names map to
 * this version's mappings). */
public final class Adapter {

    private static final Minecraft mc = Minecraft.func_71410_x();

    private static boolean active;
    private static KeyBinding openMenu;
    private static boolean rendererInstalled;
    /**
     * Cached reflective handle to the GuiEditSign field whose type is TileEntitySign, looked up on
     * the first write.
     */
    private static Field editSignTile;

    private Adapter() {
        // static only
    }

    /** Wires MarumaSign into this Minecraft client. Returns false when it is
     * already initialized. */
    public static synchronized boolean init(String loaderName) {
        // A repeated call returns false, and Entry uses that to skip registering its handlers a
        // second time.
        if (MarumaSign.isInitialized()) {
            return false;
        }
        MarumaSign.init(new PlatformImpl(loaderName));
        active = true;

        openMenu = new KeyBinding("MarumaSign", 48, "key.categories.misc");
        // ArrayUtils.add returns a new array with the binding appended, and that array replaces
        // the old one.
        mc.field_71474_y_2.field_74324_K = ArrayUtils.add(mc.field_71474_y_2.field_74324_K, openMenu);

        // A missing entry yields null and keeps the default key; a value like "abc" fails parsing
        // and is also ignored.
        String saved = OptionsFile.read(Mc.gameDirectory(), "key_MarumaSign");
        if (saved != null) {
            try {
                openMenu.func_151462_b(Integer.parseInt(saved));
            } catch (NumberFormatException ignored) {
                // keep the default key
            }
        }
        KeyBinding.func_74508_b();
        return true;
    }

    /** Per-client-tick work: key handling and the deferred sign write. */
    public static void tick() {
        if (!active) {
            return;
        }

        if (!rendererInstalled) {
            installRenderer();
        }
        SignItems.install(mc);
        MarumaSign.tick();

        // Loops until func_151468_f reports false, so every press recorded since the last tick is
        // consumed; the menu opens only in a world with no screen showing.
        while (openMenu.func_151468_f()) {
            if (Mc.inWorld() && mc.field_71462_r == null) {
                MarumaSign.openMenu();
            }
        }

        if (MarumaSign.hasPendingWrite() && mc.field_71462_r instanceof GuiEditSign) {
            writeSign((GuiEditSign) mc.field_71462_r);
        }
    }

    public static void renderWorld() {
        if (active) {
            WorldPass.render();
        }
    }

    /** Installs the sign renderer into the dispatcher. Done lazily, on the first
     * tick after init. */
    private static void installRenderer() {
        TileEntityRendererDispatcher dispatcher = TileEntityRendererDispatcher.field_147556_a;
        @SuppressWarnings("unchecked")
        Map<Class<?>, Object> renderers = (Map<Class<?>, Object>) Reflect.get(
                Reflect.fieldOfType(TileEntityRendererDispatcher.class, Map.class), dispatcher);
        SignRenderer renderer = new SignRenderer();
        Mc.attach(renderer, dispatcher);
        renderers.put(TileEntitySign.class, renderer);
        rendererInstalled = true;
    }

    /** Writes the lines into the edited sign and closes the editor. */
    private static void writeSign(GuiEditSign screen) {
        if (editSignTile == null) {
            editSignTile = Reflect.fieldOfType(GuiEditSign.class, TileEntitySign.class);
        }
        TileEntitySign sign = (TileEntitySign) Reflect.get(editSignTile, screen);

        // The lines are taken before the null check, so they are consumed even when the tile is
        // missing, and the editor is still closed below.
        String[] lines = MarumaSign.takePendingWrite();
        if (sign != null && lines != null) {
            Mc.setSignText(sign, lines);
            sign.func_70296_d();
        }
        mc.func_147108_a(null);
    }

}

/*
 * Runs the client side once the loader entry has called init. init installs the platform only when
 * MarumaSign is not yet initialized and adds a menu key binding. Each tick then installs the sign
 * tile renderer on its first run, refreshes the item hooks and ticks the core. It also handles
 * menu key presses and finishes a pending sign write when the edit-sign screen is open.
 * renderWorld draws the sign images while active.
 */
package obvino.obvino_sign.forge.mc1_9;

import java.lang.reflect.Field;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.util.OptionsFile;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.inventory.GuiEditSign;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.tileentity.TileEntitySign;

import org.apache.commons.lang3.ArrayUtils;
import org.lwjgl.input.Keyboard;

/**
 * The whole per-tick lifecycle of the client, once the loader entry has started it.
 */
public final class Adapter {
    private static final Minecraft mc = Minecraft.func_71410_x();

    /**
     * Set by init; tick and renderWorld do nothing until then.
     */
    private static boolean active;
    private static KeyBinding openMenu;
    private static boolean rendererInstalled;
    private static Field editSignTile;

    private Adapter() {}

    /** Installs the platform and the menu hotkey; false if already initialized. */
    public static synchronized boolean init(String loader) {
        if (MarumaSign.isInitialized()) return false;
        MarumaSign.init(new PlatformImpl(loader));
        active = true;
        openMenu = new KeyBinding("MarumaSign", Keyboard.KEY_B, "key.categories.misc");
        // A new array, one longer, is assigned back so the game's own binding list includes the
        // hotkey.
        mc.field_71474_y_2.field_74324_K = ArrayUtils.add(mc.field_71474_y_2.field_74324_K, openMenu); // keyBindings
        String saved = OptionsFile.read(Mc.gameDirectory(), "key_MarumaSign");
        if (saved != null) {
            try {
                // A saved key code replaces the default B; a non-numeric value is ignored.
                openMenu.func_151462_b(Integer.parseInt(saved)); // setKeyCode
            } catch (NumberFormatException ignored) {
            }
        }
        // Rebuilds the key-code lookup so the binding answers to the restored code.
        KeyBinding.func_74508_b(); // resetKeyBindingArrayAndHash
        return true;
    }

    public static void tick() {
        if (!active) return;
        if (!rendererInstalled) installRenderer();
        SignItems.install(mc);
        MarumaSign.tick();
        // Draining every queued press means presses made outside a world or over a screen are
        // consumed without opening the menu.
        while (openMenu.func_151468_f()) { // isPressed
            if (Mc.inWorld() && mc.field_71462_r == null) { // currentScreen
                MarumaSign.openMenu();
            }
        }
        if (MarumaSign.hasPendingWrite() && mc.field_71462_r instanceof GuiEditSign) {
            writeSign((GuiEditSign) mc.field_71462_r);
        }
    }

    public static void renderWorld() {
        if (active) WorldPass.render();
    }

    private static void installRenderer() {
        TileEntityRendererDispatcher dispatcher = TileEntityRendererDispatcher.field_147556_a; // instance
        // fieldOfType picks the dispatcher's Map field, its per-class renderer registry; putting
        // SignRenderer under TileEntitySign replaces the vanilla sign renderer.
        Map<Class<?>, Object> renderers = (Map<Class<?>, Object>) Reflect.get(
                Reflect.fieldOfType(TileEntityRendererDispatcher.class, Map.class), dispatcher);
        SignRenderer renderer = new SignRenderer();
        Mc.attach(renderer, dispatcher);
        renderers.put(TileEntitySign.class, renderer);
        rendererInstalled = true;
    }

    private static void writeSign(GuiEditSign screen) {
        if (editSignTile == null) {
            editSignTile = Reflect.fieldOfType(GuiEditSign.class, TileEntitySign.class);
        }
        TileEntitySign sign = (TileEntitySign) Reflect.get(editSignTile, screen);
        String[] lines = MarumaSign.takePendingWrite();
        if (sign != null && lines != null) {
            Mc.setSignText(sign, lines);
            sign.func_70296_d(); // markDirty
        }
        // The screen is closed even when no tile or lines were found.
        mc.func_147108_a(null); // displayGuiScreen
    }
}

/*
 * Static helpers that read and change client state through one cached Minecraft instance, for this
 * package's adapter, renderers and platform code. Helpers that read mc.field_71441_e or the player
 * (tileEntities, applyLight, selectSign) do not null-check them, so callers check inWorld first.
 * look, isSpectator and inWorld do their own checks.
 */
package obvino.obvino_sign.forge.mc1_12_1;

import java.io.File;
import java.util.List;

import net.minecraft.block.BlockWallSign;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntitySign;
import net.minecraft.util.text.TextComponentString;

/** Wraps the obfuscated Minecraft calls the adapter needs. */
final class Mc {

    /**
     * The largest sign line length reported to the core through PlatformImpl.maxSignLineLength.
     */
    static final int MAX_SIGN_LINE_LENGTH = 80;

    private static final Minecraft mc = Minecraft.func_71410_x();

    private Mc() {}

    static boolean inWorld() {
        return mc.field_71441_e != null && mc.field_71439_g_2 != null;
    }

    static boolean isSpectator() {
        return mc.field_71439_g_2 != null && mc.field_71439_g_2.func_175149_v();
    }

    static File gameDirectory() {
        return mc.field_71412_D;
    }

    static void execute(final Runnable task) {
        mc.func_152344_a(task);
    }

    static void chat(String message) {
        mc.field_71456_v.func_146158_b().func_146227_a(new TextComponentString(message));
    }

    static void attach(SignRenderer renderer, TileEntityRendererDispatcher dispatcher) {
        renderer.func_147497_a(dispatcher);
    }

    /**
     * The four lines are joined with no separator and null lines are skipped; for example, lines
     * giving "ab", null, "c" and "" produce "abc".
     */
    static String signText(TileEntitySign sign) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            if (sign.field_145915_a_3[i] != null) {
                text.append(sign.field_145915_a_3[i].func_150260_c());
            }
        }
        return text.toString();
    }

    /**
     * lines must have at least four entries, or an ArrayIndexOutOfBoundsException is thrown; any
     * entries past the fourth are ignored.
     */
    static void setSignText(TileEntitySign tile, String[] lines) {
        for (int i = 0; i < 4; i++) {
            tile.field_145915_a_3[i] = new TextComponentString(lines[i]);
        }
    }

    static boolean isWallSign(TileEntitySign tile) {
        return tile.func_145838_q() instanceof BlockWallSign;
    }

    static List<?> tileEntities() {
        return mc.field_71441_e.field_147482_g;
    }

    /**
     * x, y and z each read one component of the same func_174877_v position, widened to double.
     */
    static double x(TileEntitySign tile) {
        return tile.func_174877_v().func_177958_n();
    }

    static double y(TileEntitySign tile) {
        return tile.func_174877_v().func_177956_o();
    }

    static double z(TileEntitySign tile) {
        return tile.func_174877_v().func_177952_p();
    }

    static void enableLightmap() {
        mc.field_71460_t.func_180436_i();
    }

    static void disableLightmap() {
        mc.field_71460_t.func_175072_h();
    }

    /** Sets the lightmap coordinates to the world light at the sign's position. */
    static void applyLight(TileEntitySign tile) {
        // The packed value carries one coordinate in its low 16 bits and the other in its high
        // bits; for example, 0x00F000F0 splits into 240 and 240.
        int packed = mc.field_71441_e.func_175626_b(tile.func_174877_v(), 0);
        OpenGlHelper.func_77475_a(
                OpenGlHelper.field_77476_b, packed % 0x10000, packed / 0x10000);
    }

    static void look(float pitch) {
        if (mc.field_71439_g_2 != null) {
            mc.field_71439_g_2.field_70125_A = pitch;
        }
    }

    /** Selects the last hotbar slot that holds a sign, if any. */
    static void selectSign() {
        // The loop keeps scanning after a match, so with signs in slots 2 and 6 it selects slot 2
        // and then slot 6. With no sign the selection is unchanged.
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = mc.field_71439_g_2.field_71071_by.field_70462_a.get(slot);
            if (stack != null && stack.func_77973_b() == Items.field_151155_ap) {
                mc.field_71439_g_2.field_71071_by.field_70461_c = slot;
            }
        }
    }
}

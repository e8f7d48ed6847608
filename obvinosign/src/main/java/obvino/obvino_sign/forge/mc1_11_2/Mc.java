/*
 * Gathers the direct client calls this package needs into static helpers: world and player checks,
 * sign text access, tile entity positions and lighting for rendering, and input for self-tests.
 * tileEntities, applyLight and selectSign use the world or player without null checks, so their
 * callers check inWorld first.
 */
package obvino.obvino_sign.forge.mc1_11_2;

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

final class Mc {

    /**
     * PlatformImpl.maxSignLineLength passes this value to the core.
     */
    static final int MAX_SIGN_LINE_LENGTH = 80;

    private static final Minecraft mc = Minecraft.func_71410_x();

    private Mc() {
    }

    static boolean inWorld() {
        return mc.field_71441_e != null && mc.field_71439_g_2 != null;
    }

    static boolean isSpectator() {
        return mc.field_71439_g_2 != null && mc.field_71439_g_2.func_175149_v();
    }

    static File gameDirectory() {
        return mc.field_71412_D;
    }

    static void execute(Runnable task) {
        mc.func_152344_a(task);
    }

    static void chat(String text) {
        mc.field_71456_v.func_146158_b().func_146227_a(new TextComponentString(text));
    }

    static void attach(SignRenderer renderer, TileEntityRendererDispatcher dispatcher) {
        renderer.func_147497_a(dispatcher);
    }

    // ---- Sign text ----

    static String signText(TileEntitySign sign) {
        StringBuilder builder = new StringBuilder();
        // Joins the four lines with no separator and skips null ones: lines "ab", null, "c" and ""
        // give "abc".
        for (int i = 0; i < 4; i++) {
            if (sign.field_145915_a_3[i] != null) {
                builder.append(sign.field_145915_a_3[i].func_150260_c());
            }
        }
        return builder.toString();
    }

    static void setSignText(TileEntitySign sign, String[] lines) {
        // lines needs at least four entries, or this throws ArrayIndexOutOfBoundsException;
        // entries past the fourth are ignored.
        for (int i = 0; i < 4; i++) {
            sign.field_145915_a_3[i] = new TextComponentString(lines[i]);
        }
    }

    static boolean isWallSign(TileEntitySign sign) {
        return sign.func_145838_q() instanceof BlockWallSign;
    }

    // ---- Rendering ----

    static List<?> tileEntities() {
        return mc.field_71441_e.field_147482_g;
    }

    static double x(TileEntitySign sign) {
        // Returns the block's integer coordinate widened to double, so WorldPass offsets are
        // measured from the block position.
        return sign.func_174877_v().func_177958_n();
    }

    static double y(TileEntitySign sign) {
        return sign.func_174877_v().func_177956_o();
    }

    static double z(TileEntitySign sign) {
        return sign.func_174877_v().func_177952_p();
    }

    static void enableLightmap() {
        mc.field_71460_t.func_180436_i();
    }

    static void disableLightmap() {
        mc.field_71460_t.func_175072_h();
    }

    static void applyLight(TileEntitySign sign) {
        int light = mc.field_71441_e.func_175626_b(sign.func_174877_v(), 0);
        // Splits the packed value into its low and high 16 bits: 983280 gives 240 and 15.
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, light % 65536, light / 65536);
    }

    // ---- Input ----

    static void look(float pitch) {
        if (mc.field_71439_g_2 != null) {
            // Does nothing when there is no player.
            mc.field_71439_g_2.field_70125_A = pitch;
        }
    }

    /** Makes a hotbar slot holding a sign the active slot. */
    static void selectSign() {
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = (ItemStack) mc.field_71439_g_2.field_71071_by.field_70462_a.get(slot);
            // The loop doesn't stop at a match, so with several matching slots the
            // highest-numbered one ends up selected; with none, the selection is unchanged.
            if (stack != null && stack.func_77973_b() == Items.field_151155_ap) {
                mc.field_71439_g_2.field_71071_by.field_70461_c = slot;
            }
        }
    }
}

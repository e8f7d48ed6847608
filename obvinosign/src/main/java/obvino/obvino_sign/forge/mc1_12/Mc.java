/*
 * Wraps the direct client calls used by the rest of the package: world and player checks, chat
 * output, sign text access, block position and lighting for drawing, and two helpers that drive
 * the self test. Most methods dereference client fields without checks, so callers such as
 * PlatformImpl test inWorld or a null field first.
 */
package obvino.obvino_sign.forge.mc1_12;

import java.io.File;
import java.util.List;

import net.minecraft.block.BlockWallSign;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntitySign;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;

/** Small helpers around direct Minecraft client calls. */
final class Mc {
    static final int MAX_SIGN_LINE_LENGTH = 80;

    private static final Minecraft mc = Minecraft.func_71410_x();

    private Mc() {
    }

    static boolean inWorld() {
        // True only when both mc.field_71441_e and mc.field_71439_g_2 are set; tileEntities,
        // applyLight and selectSign depend on this holding.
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

    static void chat(final String message) {
        // No null check here; PlatformImpl.showMessage tests field_71456_v before calling.
        mc.field_71456_v.func_146158_b().func_146227_a(new TextComponentString(message));
    }

    // ---- world signs -----------------------------------------------------------

    static void attach(final SignRenderer renderer, final TileEntityRendererDispatcher dispatcher) {
        renderer.func_147497_a(dispatcher);
    }

    /**
     * Joins the four lines with no separator and skips null rows, so lines "ab","c" and "a","bc"
     * give the same string "abc"; SignDraw.find uses this string to look up the image.
     */
    static String signText(final TileEntitySign sign) {
        final StringBuilder combined = new StringBuilder();
        final ITextComponent[] lines = sign.field_145915_a_3;
        for (int row = 0; row < 4; row++) {
            if (lines[row] != null) {
                combined.append(lines[row].func_150260_c());
            }
        }
        return combined.toString();
    }

    /**
     * Replaces all four rows with new components, so lines must hold at least four entries.
     */
    static void setSignText(final TileEntitySign sign, final String[] lines) {
        final ITextComponent[] target = sign.field_145915_a_3;
        for (int row = 0; row < 4; row++) {
            target[row] = new TextComponentString(lines[row]);
        }
    }

    static boolean isWallSign(final TileEntitySign sign) {
        return sign.func_145838_q() instanceof BlockWallSign;
    }

    static List<?> tileEntities() {
        // Dereferences field_71441_e directly, so call it only while inWorld is true.
        return mc.field_71441_e.field_147482_g;
    }

    static double x(final TileEntitySign sign) {
        // Block coordinates are integers, widened to double for the renderer.
        return sign.func_174877_v().func_177958_n();
    }

    static double y(final TileEntitySign sign) {
        return sign.func_174877_v().func_177956_o();
    }

    static double z(final TileEntitySign sign) {
        return sign.func_174877_v().func_177952_p();
    }

    static void enableLightmap() {
        mc.field_71460_t.func_180436_i();
    }

    static void disableLightmap() {
        mc.field_71460_t.func_175072_h();
    }

    static void applyLight(final TileEntitySign sign) {
        // The packed value carries two 16-bit halves: 15728880 (0xF000F0) gives 240 from the
        // remainder and 240 from the quotient, passed as the two values after
        // OpenGlHelper.field_77476_b.
        final int packedLight = mc.field_71441_e.func_175626_b(sign.func_174877_v(), 0);
        OpenGlHelper.func_77475_a(
                OpenGlHelper.field_77476_b,
                packedLight % 0x10000,
                packedLight / 0x10000);
    }

    // ---- self test drivers -----------------------------------------------------

    static void look(final float pitch) {
        // Sets the pitch field directly; without a player nothing happens.
        if (mc.field_71439_g_2 != null) {
            mc.field_71439_g_2.field_70125_A = pitch;
        }
    }

    /**
     * Scans slots 0 to 8 and selects each match in turn, so the last slot holding
     * Items.field_151155_ap wins; with no match the selection is unchanged.
     */
    static void selectSign() {
        for (int slot = 0; slot < 9; slot++) {
            final ItemStack stack = mc.field_71439_g_2.field_71071_by.field_70462_a.get(slot);
            if (stack != null && stack.func_77973_b() == Items.field_151155_ap) {
                mc.field_71439_g_2.field_71071_by.field_70461_c = slot;
            }
        }
    }

}

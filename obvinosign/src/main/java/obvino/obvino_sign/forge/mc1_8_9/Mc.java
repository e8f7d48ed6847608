/*
 * Gathers the direct client calls used by this distribution into static helpers over one client
 * instance fetched at class load. Other classes go through them for world checks, sign text reads
 * and writes, block positions, lightmap state, chat output, task scheduling and hotbar selection.
 * tileEntities, applyLight and selectSign dereference client fields without a null check, so
 * callers need inWorld() to be true first.
 */
package obvino.obvino_sign.forge.mc1_8_9;

import java.io.File;
import java.util.List;

import net.minecraft.block.BlockWallSign;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntitySign;
import net.minecraft.util.ChatComponentText;

/** Every direct Minecraft call for the 1.8.9 distribution. */
final class Mc {

    /**
     * Reported to core as the line limit through PlatformImpl.maxSignLineLength.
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

    /** The {@code .minecraft} directory. */
    static File gameDirectory() {
        return mc.field_71412_D;
    }

    static void execute(Runnable task) {
        mc.func_152344_a(task);
    }

    static void chat(String message) {
        mc.field_71456_v.func_146158_b().func_146227_a(
                new ChatComponentText(message));
    }

    /** Binds a renderer to the dispatcher so it can draw. */
    static void attach(SignRenderer renderer, TileEntityRendererDispatcher dispatcher) {
        renderer.func_147497_a(dispatcher);
    }

    static String signText(TileEntitySign sign) {
        StringBuilder text = new StringBuilder();
        // Joins the four lines with no separator and skips null slots, so lines "ab", "", "cd",
        // null give "abcd"; SignDraw uses this joined string as the lookup key for the image.
        for (int i = 0; i < 4; i++) {
            if (sign.field_145915_a_2[i] != null) {
                text.append(sign.field_145915_a_2[i].func_150260_c());
            }
        }
        return text.toString();
    }

    static void setSignText(TileEntitySign sign, String[] lines) {
        // lines must hold at least four entries; each slot gets a new text component, and entries
        // beyond the fourth are ignored.
        for (int i = 0; i < 4; i++) {
            sign.field_145915_a_2[i] = new ChatComponentText(lines[i]);
        }
    }

    static boolean isWallSign(TileEntitySign sign) {
        return sign.func_145838_q() instanceof BlockWallSign;
    }

    /** The world's loaded tile entity list. */
    static List<?> tileEntities() {
        return mc.field_71441_e.field_147482_g;
    }

    static double x(TileEntitySign sign) {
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

    // Lights the sign from the light level sampled at its position.
    static void applyLight(TileEntitySign sign) {
        int light = mc.field_71441_e.func_175626_b(sign.func_174877_v(), 0);
        // The packed value holds one lightmap coordinate in its low 16 bits and the other above
        // them; for example 15728880 splits into 15728880 % 65536 = 240 and 15728880 / 65536 =
        // 240.
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, light % 65536, light / 65536);
    }

    static void look(float pitch) {
        if (mc.field_71439_g_2 != null) {
            mc.field_71439_g_2.field_70125_A = pitch;
        }
    }

    /** Selects a hotbar slot that holds a sign. */
    static void selectSign() {
        // The loop does not stop at the first match, so when several slots hold the item the last
        // one is selected; with no match the current slot is left unchanged.
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = mc.field_71439_g_2.field_71071_by.field_70462_a_2[slot];
            if (stack != null && stack.func_77973_b() == Items.field_151155_ap) {
                mc.field_71439_g_2.field_71071_by.field_70461_c = slot;
            }
        }
    }
}

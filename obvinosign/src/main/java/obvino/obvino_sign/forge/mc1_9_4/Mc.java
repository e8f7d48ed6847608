/*
 * Wraps direct access to game client state for the other classes. It covers world and player
 * presence, the game directory, main-thread execution, chat output, sign text, type and position,
 * lightmap calls and two self-test actions. The methods are static over the single client instance
 * and hold no state of their own. tileEntities, applyLight and selectSign read the world or player
 * without a null check, so callers must make sure Mc.inWorld holds first.
 */
package obvino.obvino_sign.forge.mc1_9_4;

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

/** Direct Minecraft API access; everything mapping-sensitive per version. */
final class Mc {
    /**
     * Reported to the core as the platform's maximum sign line length.
     */
    static final int MAX_SIGN_LINE_LENGTH = 80;
    private static final Minecraft mc = Minecraft.func_71410_x();

    private Mc() {
    }

    static boolean inWorld() {
        return mc.field_71441_e != null && mc.field_71439_g_2 != null;
    }

    static boolean isSpectator() {
        // Returns false when no player exists.
        return mc.field_71439_g_2 != null && mc.field_71439_g_2.func_175149_v();
    }

    static File gameDirectory() {
        return mc.field_71412_D;
    }

    static void execute(final Runnable task) {
        mc.func_152344_a(task);
    }

    static void chat(final String message) {
        mc.field_71456_v.func_146158_b().func_146227_a(new TextComponentString(message));
    }

    /** Wire a sign renderer to the dispatcher it will be registered into. */
    static void attach(final SignRenderer renderer, final TileEntityRendererDispatcher dispatcher) {
        renderer.func_147497_a(dispatcher);
    }

    // ---- Tile entity accessors ----

    static String signText(final TileEntitySign sign) {
        final StringBuilder text = new StringBuilder();
        // Joins the four lines with no separator and skips null lines; this string is the key
        // SignDraw.find looks images up by. For example, lines reading "ab", "", "cd" and a null
        // line give "abcd".
        for (int i = 0; i < 4; ++i) {
            if (sign.field_145915_a_3[i] != null) {
                text.append(sign.field_145915_a_3[i].func_150260_c());
            }
        }
        return text.toString();
    }

    static void setSignText(final TileEntitySign sign, final String[] lines) {
        // lines must have at least four entries; all four sign lines are replaced with new text
        // components.
        for (int i = 0; i < 4; ++i) {
            sign.field_145915_a_3[i] = new TextComponentString(lines[i]);
        }
    }

    static boolean isWallSign(final TileEntitySign sign) {
        // Decided by the block's class, not by metadata.
        return sign.func_145838_q() instanceof BlockWallSign;
    }

    static List<?> tileEntities() {
        // Returns the world's own list rather than a copy, and fails if no world is loaded.
        return mc.field_71441_e.field_147482_g;
    }

    static double x(final TileEntitySign sign) {
        // Block coordinates returned as doubles; y and z below work the same way.
        return sign.func_174877_v().func_177958_n();
    }

    static double y(final TileEntitySign sign) {
        return sign.func_174877_v().func_177956_o();
    }

    static double z(final TileEntitySign sign) {
        return sign.func_174877_v().func_177952_p();
    }

    // ---- Rendering helpers ----

    static void enableLightmap() {
        mc.field_71460_t.func_180436_i();
    }

    static void disableLightmap() {
        mc.field_71460_t.func_175072_h();
    }

    static void applyLight(final TileEntitySign sign) {
        // The packed light value is split into its low and high 16 bits and passed to OpenGlHelper
        // as two coordinates; for example, 15728880 gives 15728880 % 65536 = 240 and 15728880 /
        // 65536 = 240.
        final int light = mc.field_71441_e.func_175626_b(sign.func_174877_v(), 0);
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, light % 65536, light / 65536);
    }

    // ---- Self-test hooks ----

    static void look(final float pitch) {
        if (mc.field_71439_g_2 != null) {
            // Sets the player's pitch directly; without a player it does nothing.
            mc.field_71439_g_2.field_70125_A = pitch;
        }
    }

    static void selectSign() {
        // Scans the nine hotbar slots for the item that SignItems.find treats as a sign. The loop
        // does not stop at a match, so the last matching slot is selected, and the selection stays
        // unchanged if none matches.
        for (int slot = 0; slot < 9; ++slot) {
            final ItemStack stack = mc.field_71439_g_2.field_71071_by.field_70462_a_2[slot];
            if (stack != null && stack.func_77973_b() == Items.field_151155_ap) {
                mc.field_71439_g_2.field_71071_by.field_70461_c = slot;
            }
        }
    }

}

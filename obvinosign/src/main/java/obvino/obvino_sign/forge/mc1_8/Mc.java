/*
 * Wraps the 1.8 client's fields and calls behind plain static methods used by Adapter,
 * PlatformImpl and the renderers. These cover world and player checks, chat, sign tile text and
 * position, lightmap state and self-test player control. All state is read from the client
 * instance cached when the class loads.
 */
package obvino.obvino_sign.forge.mc1_8;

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

/**
 * Version-specific helpers for the rest of this module, so callers can use
 * plain methods instead of the version's own API.
 */
final class Mc {

    /**
     * Returned to core code by PlatformImpl.maxSignLineLength.
     */
    static final int MAX_SIGN_LINE_LENGTH = 80;

    private static final Minecraft mc = Minecraft.func_71410_x();

    private Mc() {
        // static only
    }

    static boolean inWorld() {
        // Both must be non-null; callers such as selfTestUseItem rely on this before touching the
        // player.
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

    static void chat(String message) {
        mc.field_71456_v.func_146158_b().func_146227_a(new ChatComponentText(message));
    }

    // --- sign tiles ---

    static void attach(SignRenderer renderer, TileEntityRendererDispatcher dispatcher) {
        renderer.func_147497_a(dispatcher);
    }

    static String signText(TileEntitySign sign) {
        // Concatenates the four lines without separators and skips null ones, so "ab", "", "cd",
        // null gives "abcd".
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            if (sign.field_145915_a_2[i] != null) {
                text.append(sign.field_145915_a_2[i].func_150260_c());
            }
        }
        return text.toString();
    }

    static void setSignText(TileEntitySign sign, String[] lines) {
        // lines must hold at least four entries; each one replaces a sign line as a new
        // ChatComponentText.
        for (int i = 0; i < 4; i++) {
            sign.field_145915_a_2[i] = new ChatComponentText(lines[i]);
        }
    }

    static boolean isWallSign(TileEntitySign sign) {
        return sign.func_145838_q() instanceof BlockWallSign;
    }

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

    // --- lighting ---

    static void enableLightmap() {
        mc.field_71460_t.func_180436_i();
    }

    static void disableLightmap() {
        mc.field_71460_t.func_175072_h();
    }

    static void applyLight(TileEntitySign sign) {
        int light = mc.field_71441_e.func_175626_b(sign.func_174877_v(), 0);
        // Splits the packed value into its low and high 16-bit halves: 15728880 gives 15728880 %
        // 65536 = 240 and 15728880 / 65536 = 240.
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, light % 65536, light / 65536);
    }

    // --- self-test helpers ---

    /** Sets the player's pitch (yaw is left as is). */
    static void look(float pitch) {
        // Does nothing when there is no player.
        if (mc.field_71439_g_2 != null) {
            mc.field_71439_g_2.field_70125_A = pitch;
        }
    }

    /** Selects a hotbar slot holding a sign, so the next use places it. */
    static void selectSign() {
        // There is no break, so the last hotbar slot holding a sign wins; with none, the selection
        // is unchanged.
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = mc.field_71439_g_2.field_71071_by.field_70462_a_2[slot];
            if (stack != null && stack.func_77973_b() == Items.field_151155_ap) {
                mc.field_71439_g_2.field_71071_by.field_70461_c = slot;
            }
        }
    }

}

/*
 * Static helpers that read and change client state through the shared Minecraft instance.
 * tileEntities, applyLight and selectSign dereference the world or player without a null check, so
 * callers test inWorld first.
 */
package obvino.obvino_sign.forge.mc1_8_8;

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
 * Wraps the direct accesses to the 1.8.8 Minecraft API (SRG names) used by the adapter.
 */
final class Mc {

    static final int MAX_SIGN_LINE_LENGTH = 80;

    private static final Minecraft mc = Minecraft.func_71410_x();

    private Mc() {
    }

    static boolean inWorld() {
        // In world only when both the world and the player are non-null.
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

    static void attach(SignRenderer renderer, TileEntityRendererDispatcher dispatcher) {
        renderer.func_147497_a(dispatcher);
    }

    /** the unformatted text of the sign's four lines, joined */
    static String signText(TileEntitySign sign) {
        // The lines are joined with no separator and null lines are skipped, so "Hi" and "there"
        // give "Hithere".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            if (sign.field_145915_a_2[i] != null) {
                sb.append(sign.field_145915_a_2[i].func_150260_c());
            }
        }
        return sb.toString();
    }

    /** replaces the four lines of the sign tile entity with the given texts */
    static void setSignText(TileEntitySign sign, String[] lines) {
        // The array needs at least four entries, and any entries beyond four are ignored.
        for (int i = 0; i < 4; i++) {
            sign.field_145915_a_2[i] = new ChatComponentText(lines[i]);
        }
    }

    static boolean isWallSign(TileEntitySign sign) {
        return sign.func_145838_q() instanceof BlockWallSign;
    }

    static List<?> tileEntities() {
        // This is the world's own list rather than a copy, and it needs a loaded world.
        return mc.field_71441_e.field_147482_g; // loadedTileEntityList
    }

    /**
     * The block's integer position is returned, which is its corner and not its center.
     */
    static double x(TileEntitySign sign) { return sign.func_174877_v().func_177958_n(); }
    static double y(TileEntitySign sign) { return sign.func_174877_v().func_177956_o(); }
    static double z(TileEntitySign sign) { return sign.func_174877_v().func_177952_p(); }

    static void enableLightmap() {
        mc.field_71460_t.func_180436_i(); // net.minecraft.client.renderer.EntityRenderer.enableLightmap
    }

    static void disableLightmap() {
        mc.field_71460_t.func_175072_h();
    }

    /** sets the lightmap coordinates to the packed light at the sign position */
    static void applyLight(TileEntitySign sign) {
        int packed = mc.field_71441_e.func_175626_b(sign.func_174877_v(), 0);
        // The low 16 bits and the high 16 bits become the two lightmap coordinates; for example,
        // 15728880 splits into 240 and 240.
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, packed % 65536, packed / 65536);
    }

    /** sets the player's pitch in degrees */
    static void look(float pitch) {
        if (mc.field_71439_g_2 != null) {
            // Only the pitch is set, with no clamping.
            mc.field_71439_g_2.field_70125_A = pitch;
        }
    }

    /** selects a hotbar slot that holds a sign item */
    static void selectSign() {
        // The loop never breaks, so the last matching slot from 0 to 8 wins, and with no sign in
        // the hotbar the selection is left unchanged.
        for (int i = 0; i < 9; i++) {
            ItemStack st = mc.field_71439_g_2.field_71071_by.field_70462_a_2[i];
            if (st != null && st.func_77973_b() == Items.field_151155_ap) {
                mc.field_71439_g_2.field_71071_by.field_70461_c = i;
            }
        }
    }
}
